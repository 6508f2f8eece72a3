/*
 * Lists SmsRecver contacts in a RecyclerView and marks where each row matches a search keyword.
 * setListWithKwd stores the keyword and then replaces the list. Each bind fills the row and then
 * calls setSpannableView, which colours and bolds the last match: in the phone number for a
 * numeric keyword, otherwise in the name. Rows flagged as security show an icon and the info text
 * in place of the letter icon and name. A row tap passes its position to the SmsRowSelector.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.message.data.SmsRecver;

import java.util.ArrayList;
import java.util.List;

public class ThreadSmsRecverAdapter extends RecyclerView.Adapter<ThreadSmsRecverAdapter.ItemViewHolder> {

    private ArrayList<SmsRecver> mList;
    private Context mContext;
    private final SmsRowSelector mRowSelector;

    /**
     * Set only through setListWithKwd; setList keeps whatever keyword was stored before.
     */
    private String mKeyword;


    public ThreadSmsRecverAdapter(Context context, SmsRowSelector action) {
        mContext = context;
        mList = new ArrayList<>();
        mRowSelector = action;

        // This log adapter reports no priority as loggable, so the Logger.w calls in
        // setSpannableView print nothing through it. The adapters are cleared first, so each
        // construction replaces the one before rather than adding to Logger's global list.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ly_row)
        LinearLayout rowLayout;

        @BindView(R.id.ly_icon_name)
        FrameLayout nameLayout;

        @BindView(R.id.iv_050_img)
        ImageView securityIcon;

        @BindView(R.id.tv_icon_name)
        TextView iconNameView;

        @BindView(R.id.tv_name)
        TextView nameView;

        @BindView(R.id.tv_phone_number)
        TextView phoneNumberView;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_thread_contact_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        SmsRecver recver = mList.get(position);

        // Only the value 1 counts as security; any other value takes the name branch.
        if(recver.getIsSecurity() == 1) {
            viewHolder.securityIcon.setVisibility(View.VISIBLE);
            viewHolder.nameLayout.setVisibility(View.GONE);
            viewHolder.nameView.setText(recver.getInfo());
        } else {
            viewHolder.securityIcon.setVisibility(View.GONE);
            viewHolder.nameLayout.setVisibility(View.VISIBLE);
            // The letter icon is the name's first character, so this branch needs a name at least
            // one character long; an empty name throws StringIndexOutOfBoundsException.
            String iconName = recver.getName().substring(0,1);
            viewHolder.iconNameView.setText(iconName);
            viewHolder.nameView.setText(recver.getName());
        }

        // The displayed number is formatted and may contain dashes, and setSpannableView maps its
        // dashless match back across them.
        viewHolder.phoneNumberView.setText(PhoneNumberUtils.formatNumber(recver.getPhoneNumber()));

        viewHolder.rowLayout.setOnClickListener(v -> {
            mRowSelector.doSelect(v, position);
        });

        // Runs after the texts are set, because the highlight reads the text now in the name or
        // number view.
        setSpannableView(viewHolder, mKeyword);
    }

    /**
     * Returns every start index of str inside key, scanning on from just past each match so that
     * matches don't overlap. Example: str "-" and key "010-1234-5678" give [3, 8].
     */
    public List<Integer> findIndexes(String str, String key) {
        List<Integer> indexes = new ArrayList<Integer>();
        int index = key.indexOf(str);
        while (index != -1) {
            indexes.add(index);
            index = key.indexOf(str, index + str.length());
        }
        return indexes;
    }

    private void setSpannableView(ItemViewHolder viewHolder, String keyword) {

        // Which view is searched depends only on whether RegularExp.isNumberChar accepts the
        // keyword.
        if(RegularExp.isNumberChar(keyword)) {
            Spannable text = (Spannable) viewHolder.phoneNumberView.getText();

            // Match against the number without dashes, then shift the span past the dashes before it
            List<Integer> indexes = findIndexes("-", viewHolder.phoneNumberView.getText().toString());
            int rawStart = viewHolder.phoneNumberView.getText().toString().replaceAll("-", "").lastIndexOf(keyword);
            int rawEnd = rawStart + keyword.length();

            Logger.w("spannableView text >> " + mKeyword);
            Logger.w("spannableView data  >>  startIdx : %d , end Idx : %d", rawStart, rawEnd);

            // No match in the dashless number leaves the row without a highlight.
            if(rawStart < 0)
                return;

            // Each dash at or before the shifted start moves it on, and each dash before the
            // shifted end moves that. Example: with "010-1234-5678" and "5678", the dashless span
            // 7 to 11 becomes 9 to 13, exactly "5678"; with "1234", 3 to 7 becomes 4 to 8.
            int startIdx = rawStart;
            int endIdx = rawEnd;

            for(int idx : indexes) {
                if(idx <= startIdx)
                    ++startIdx;

                if(idx < endIdx)
                    ++endIdx;
            }

            // Exclusive-exclusive spans do not grow to cover text later inserted at either edge.
            text.setSpan(new ForegroundColorSpan(Color.rgb(3, 169, 244)), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            Spannable text = (Spannable) viewHolder.nameView.getText();
            // lastIndexOf picks the final occurrence and is case-sensitive. Example: the name
            // "Anna" with the keyword "n" spans 2 to 3.
            int startIdx = viewHolder.nameView.getText().toString().lastIndexOf(keyword);
            int endIdx = startIdx + keyword.length();

            if(startIdx < 0)
                return;

            text.setSpan(new ForegroundColorSpan(Color.rgb(3, 169, 244)), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public long getItemId(int position) {
        // Uses the raw phone number as the id; Long.parseLong throws NumberFormatException if it
        // holds dashes or other non-digits.
        return Long.parseLong(mList.get(position).getPhoneNumber());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setListWithKwd(ArrayList<SmsRecver> list, String kwd) {
        // The keyword is stored before setList, so the rebind that notifyDataSetChanged triggers
        // already highlights with it.
        mKeyword = kwd;
        setList(list);
    }

    public void setList(ArrayList<SmsRecver> list) {
        // Keeps the caller's list by reference, so addItem and clear later change that same list.
        mList = list;
        notifyDataSetChanged();
    }

    public void addItem(SmsRecver contact) {
        mList.add(contact);
        notifyDataSetChanged();
    }

    public SmsRecver getItem(int index) {
        return mList.get(index);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }
}
