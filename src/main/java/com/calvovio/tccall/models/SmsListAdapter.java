/*
 * Shows a list of SMS messages as RecyclerView rows and passes button taps back to a selector
 * supplied by the caller. setMsgList replaces the contents of the adapter's own list and redraws
 * every row. onCreateViewHolder inflates a row whose views ItemViewHolder binds through
 * ButterKnife. onBindViewHolder fills those views from the message at the row's position. A tap on
 * a row's read button reports the tapped view and the row position to the SmsRowSelector given at
 * construction.
 */
package com.calvovio.tccall.models;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beardedhen.androidbootstrap.AwesomeTextView;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;

import java.util.ArrayList;

public class SmsListAdapter extends RecyclerView.Adapter<SmsListAdapter.ItemViewHolder> {
    Context mContext;

    ArrayList<SmsMsg> mMsgList;

    SmsRowSelector mRowSelector;

    public SmsListAdapter(Context context, SmsRowSelector smsRowSelector) {
        // The adapter owns this list. setMsgList adds the caller's elements into it rather than
        // keeping the caller's list, so later additions to or removals from that list do not reach
        // the adapter.
        mMsgList = new ArrayList<>();
        mContext = context;
        mRowSelector = smsRowSelector;
    }

    @NonNull
    @Override
    public SmsListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_list_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SmsListAdapter.ItemViewHolder holder, int position) {
        SmsMsg item_data = mMsgList.get(position);
        // A null entry returns early, so the recycled row keeps showing whatever it displayed
        // before.
        if (item_data == null)
            return;

        String sRegDate = DateTimeLib.reSimplizeDatetime(DateTimeLib.convertTimestampToDate(item_data.timestamp));

        // Numbers starting with 01, such as 01012345678, get the mobile icon. Any other prefix,
        // such as 0212345678, gets the plain phone icon.
        if (item_data.getAddress().startsWith("01")) {
            holder.tvCallerType.setBootstrapText(new BootstrapText.Builder(mContext)
                    .addFontAwesomeIcon("fa_mobile_phone")
                    .build());
        }
        else {
            holder.tvCallerType.setBootstrapText(new BootstrapText.Builder(mContext)
                    .addFontAwesomeIcon("fa_phone")
                    .build());
        }

        if (TextUtils.isEmpty(item_data.getAddressName())) {
            holder.tvCaller.setText(PhoneNumberUtils.formatNumber(item_data.getAddress()));
        }
        else {
            // With a name, the caller text reads as Name(formatted number). Without a name, only
            // the formatted number is shown.
            String callerDesc = String.format("%s(%s)", item_data.getAddressName(), PhoneNumberUtils.formatNumber(item_data.getAddress()));
            holder.tvCaller.setText(callerDesc);
        }

        holder.tvMsg.setText(item_data.body);

        holder.tvRegDate.setText(sRegDate);

        // The listener is replaced on every bind, so a recycled row reports the position from its
        // latest bind.
        holder.btnReadMsg.setOnClickListener(view -> {
            mRowSelector.doSelect(view, position);
        });
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getItemCount() minus 1.
     */
    public SmsMsg getItem(int position) { return mMsgList.get(position); }

    public void setMsgList(ArrayList<SmsMsg> list) {
        mMsgList.clear();
        mMsgList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_caller_type)
        AwesomeTextView tvCallerType;
        @BindView(R.id.tv_caller)
        TextView tvCaller;
        @BindView(R.id.tv_regdate)
        TextView tvRegDate;
        @BindView(R.id.tv_msg)
        TextView tvMsg;
        @BindView(R.id.btn_read_msg)
        BootstrapButton btnReadMsg;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }
}
