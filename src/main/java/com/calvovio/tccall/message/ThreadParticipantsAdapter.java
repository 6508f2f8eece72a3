/*
 * Shows the participants of a message thread, one row each, with an avatar, a name line and a
 * formatted phone number. The avatar is picked in a fixed order: the security flag first, with a
 * fixed icon, then a contact photo loaded through ContactsHelper, then the first character of the
 * name, then a generic person icon. The adapter reads the list it was given without copying it.
 * Only taps on the number are reported to the SmsRowSelector. Image loads and clears are skipped
 * once the hosting activity is finishing or destroyed.
 */
package com.calvovio.tccall.message;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.message.data.Participant;
import com.calvovio.tccall.message.libs.ContactsHelper;

import java.util.ArrayList;

public class ThreadParticipantsAdapter extends RecyclerView.Adapter<ThreadParticipantsAdapter.ItemViewHolder> {
    /**
     * The constructor replaces this initial list with the caller's list and holds it by reference.
     * Later changes to that list appear only after the caller notifies the adapter.
     */
    private ArrayList<Participant> mParticipantLst = new ArrayList<>();
    private Context mContext;
    private Activity mActivity;
    private final SmsRowSelector mRowSelector;

    public ThreadParticipantsAdapter(Context context, ArrayList<Participant> list, SmsRowSelector listener){
        mContext = context;
        mParticipantLst = list;
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        mActivity = (Activity) mContext;
        mRowSelector = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_thread_participant, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ThreadParticipantsAdapter.ItemViewHolder holder, int position) {
        Participant row = mParticipantLst.get(position);
        if(row == null) return;

        // 이미지: every branch sets the icon and the initial, since a recycled holder keeps what the
        // row it showed before set.
        if(row.getIsSecurity() == 1){
            holder.itemIcon.setImageResource(R.drawable.ic_row_teachercall_person144);
            holder.itemIcon.setVisibility(View.VISIBLE);
            holder.itemNameLayout.setVisibility(View.GONE);
        }else if (!TextUtils.isEmpty(row.getPhotoUri())) {
            holder.itemIcon.setVisibility(View.VISIBLE);
            holder.itemNameLayout.setVisibility(View.GONE);
            // The photo is requested only while the activity is alive; otherwise the row shows the
            // icon view without starting a load.
            if (mActivity.isDestroyed() == false && mActivity.isFinishing() == false) {
                ContactsHelper.getInstance(mContext).loadContactImage(mContext, row.getPhotoUri(), holder.itemIcon);
            }
        } else {
            if (!TextUtils.isEmpty(row.getName())) {
                holder.itemIcon.setVisibility(View.GONE);
                holder.itemNameLayout.setVisibility(View.VISIBLE);
                // The name is known to be non-empty here, so taking its first character stays in
                // range; for example, "Kim" shows "K".
                holder.itemIconName.setText(row.getName().substring(0, 1));
            } else {
                holder.itemIcon.setImageResource(R.drawable.ic_person);
                holder.itemIcon.setVisibility(View.VISIBLE);
                holder.itemNameLayout.setVisibility(View.GONE);
            }
        }

        // 사용자명
        if(!TextUtils.isEmpty(row.getName())){
            // Info, when present, is shown in place of the name. The number uses 18sp beside a
            // name and 22sp when it stands alone.
            holder.itemName.setText( (TextUtils.isEmpty(row.getInfo())) ? row.getName() : row.getInfo() );
            holder.itemName.setVisibility(View.VISIBLE);
            holder.itemNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }else{
            holder.itemName.setVisibility(View.GONE);
            holder.itemNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        }

        // 전화번호
        holder.itemNumber.setText(PhoneNumberUtils.formatNumber(row.getPhoneNumber()));

        holder.itemNumber.setOnClickListener( (v) -> {
            // The position is looked up at tap time, so it reflects any moves since binding, and
            // it is -1 if the row is being removed.
            mRowSelector.doSelect(v, holder.getAdapterPosition());
        });
    }

    public Participant getItem(int position) {
        return mParticipantLst.get(position);
    }

    @Override
    public int getItemCount() {
        return mParticipantLst.size();
    }

    @Override
    public void onViewRecycled(@NonNull ThreadParticipantsAdapter.ItemViewHolder holder) {
        super.onViewRecycled(holder);

        // Clears any Glide request on the recycled icon so a late result cannot land on the row it
        // is reused for. The guard is there because Glide.with rejects a destroyed activity.
        if (mActivity.isDestroyed() == false && mActivity.isFinishing() == false) {
            Glide.with(mContext).clear(holder.itemIcon);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_icon_name_layout)
        FrameLayout itemNameLayout;

        @BindView(R.id.item_icon_name)
        TextView itemIconName;

        @BindView(R.id.item_icon)
        ImageView itemIcon;

        @BindView(R.id.item_name)
        TextView itemName;

        @BindView(R.id.item_number)
        TextView itemNumber;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
