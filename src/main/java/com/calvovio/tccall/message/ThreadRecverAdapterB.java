/*
 * Adapts a Participant list for an AdapterView-style list and gives the same rows as the
 * RecyclerView adapter: a label from info, name or formatted number, and a delete button that
 * hands the button and position to the SmsRowSelector. The list comes from the constructor and is
 * held by reference, so the mutators change the caller's list before redrawing.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.message.data.Participant;

import java.util.ArrayList;

public class ThreadRecverAdapterB extends BaseAdapter {

    private Context mContext;
    private ArrayList<Participant> mList;
    private final SmsRowSelector mRowSelector;

    public ThreadRecverAdapterB(Context context, ArrayList<Participant> itemlist, SmsRowSelector action) {
        mContext = context;
        mList = itemlist;
        mRowSelector = action;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Participant getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Throws NumberFormatException when the phone number holds any non-digit beyond a leading
        // sign.
        return Long.parseLong(mList.get(position).getPhoneNumber());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Reuses the row passed back for recycling and inflates a new one only when none is given.
        if(null == view) {
           view = LayoutInflater.from(mContext).inflate(R.layout.view_thread_recver_row , viewGroup, false);
        }

        Participant item = getItem(i);


        TextView nameView = view.findViewById(R.id.tv_name);
        ImageButton deleteBtn = view.findViewById(R.id.ib_delete);

        String name = "";

        if(TextUtils.isEmpty(item.getInfo())) {
            name = item.getName();
        } else {
            name = item.getInfo();
        }

        if(TextUtils.isEmpty(name)) {
            name = PhoneNumberUtils.formatNumber(item.getPhoneNumber());
        }

        nameView.setText(name);
        // The listener is set again on every call, so a reused row reports its current position i,
        // not the one it was first built for.
        deleteBtn.setOnClickListener(v -> {
            mRowSelector.doSelect(v, i);
        });

        return view;
    }

    public void setItem(ArrayList<Participant> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void addItem(Participant participant) {
        mList.add(participant);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        mList.remove(index);
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }
}
