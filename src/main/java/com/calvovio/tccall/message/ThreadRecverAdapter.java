/*
 * Shows a list of Participant recipients in a RecyclerView, one row each with a label and a delete
 * button. A row's label is the participant's info, else its name, else its formatted phone number.
 * Pressing delete passes the button and the row position to the SmsRowSelector given at
 * construction. Every mutator changes the list and then redraws all rows through
 * notifyDataSetChanged.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.message.data.Participant;

import java.util.ArrayList;

public class ThreadRecverAdapter extends RecyclerView.Adapter<ThreadRecverAdapter.ItemViewHolder> {

    /**
     * Starts empty and is replaced by reference in setList, so later add, remove and clear calls
     * change the caller's own list.
     */
    private ArrayList<Participant> mList;
    private Context mContext;
    private final SmsRowSelector mRowSelector;

    public ThreadRecverAdapter(Context context, SmsRowSelector action) {
        mContext = context;
        mList = new ArrayList<>();
        mRowSelector = action;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_name)
        TextView recvName;

        @BindView(R.id.ib_delete)
        ImageButton deleteBtn;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_thread_recver_row , parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        Participant participant = mList.get(position);
        String label = "";

        // Example: an empty info and the name "Kim" give "Kim"; when info and name are both empty,
        // the label falls through to the formatted phone number.
        if(TextUtils.isEmpty(participant.getInfo())) {
            label = participant.getName();
        } else {
            label = participant.getInfo();
        }

        if (TextUtils.isEmpty(label)) {
            label = PhoneNumberUtils.formatNumber(participant.getPhoneNumber());
        }

        viewHolder.recvName.setText(label);

        // The position is fixed when the row is bound, so the listener reports the index the row
        // had at that bind.
        viewHolder.deleteBtn.setOnClickListener(v -> {
            mRowSelector.doSelect(v, position);
        });
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public long getItemId(int position) {
        // Parses the raw phone number as the id, so a number holding dashes, spaces or other
        // non-digits throws NumberFormatException.
        return Long.parseLong(mList.get(position).getPhoneNumber());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setList(ArrayList<Participant> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addItem(Participant participant) {
        mList.add(participant);
        notifyDataSetChanged();
    }

    public Participant getItem(int index) {
        return mList.get(index);
    }

    /**
     * An index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        mList.remove(index);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }
}
