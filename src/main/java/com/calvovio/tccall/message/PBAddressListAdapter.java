/*
 * Feeds a RecyclerView with address-book entries held in one internal list, drawing each entry as
 * a checkbox, a name, a group and a one-line body, and bolding and coloring the last match of the
 * current search keyword. The list methods change that list and then send the matching
 * RecyclerView notification. Most of them also write the new total to the fragment's static label
 * through PBAddressListFragment.viewTotalCount, so that fragment's view must be set up before they
 * run. Selection lives on the entries: checkbox clicks and setSelectAll change it, and the
 * selected count is recounted over the whole list.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.message.data.MessageBookAddress;

import java.util.ArrayList;
import java.util.Iterator;

public class PBAddressListAdapter extends RecyclerView.Adapter<PBAddressListAdapter.ItemViewHolder> {
    /**
     * setList copies the given entries in rather than keeping the caller's list, yet getList hands
     * out this same list, so a caller that edits it must notify the adapter itself.
     */
    private final ArrayList<MessageBookAddress> mMessageBookAddressList = new ArrayList();
    /**
     * Keyword last given to setListWithKwd; it stays set through later addList and setList calls,
     * and a null or empty value turns highlighting off.
     */
    private String findedKwd;

    /**
     * Row views are filled in by ButterKnife.bind from the annotated ids when the holder is
     * created.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_body)
        TextView itemBody;
        @BindView(R.id.item_checkbox)
        CheckBox itemCheckbox;
        @BindView(R.id.item_group)
        TextView itemGroup;
        @BindView(R.id.item_name)
        TextView itemName;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public PBAddressListAdapter(Context context) {
    }

    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView adds the row to parent itself while
        // the layout params from parent still apply.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_book_address_item, parent, false));
    }

    public void onBindViewHolder(ItemViewHolder holder, int position) {
        MessageBookAddress item = this.mMessageBookAddressList.get(position);
        // A null entry leaves the recycled row showing whatever it held before.
        if (item == null) {
            return;
        }
        boolean isSelected = item.isSelected();
        String bk_name = item.getBk_name();
        String dec_hp = item.getBk_hp();
        // Extra and memo are trimmed before the empty checks, so whitespace-only values count as
        // empty; the phone is not trimmed.
        String dec_extra = item.getBk_extra().trim();
        String dec_memo = item.getBk_memo().trim();
        String bg_name = item.getBg_name();
        String name = bk_name.trim();
        String body = "";
        // Only one body line is shown, chosen in the order extra, memo, phone: an entry with memo
        // "a\nb" and no extra shows the memo prefix followed by "a b", and with none of the three
        // the body stays empty.
        if (!TextUtils.isEmpty(dec_extra)) {
            body = "부가: " + dec_extra;
        } else if (!TextUtils.isEmpty(dec_memo)) {
            body = "기타: " + dec_memo.replace("\n", " ");
        } else if (!TextUtils.isEmpty(dec_hp)) {
            body = "전화: " + PhoneNumberUtils.formatNumber(dec_hp);
        }
        holder.itemCheckbox.setChecked(isSelected);
        // A new listener is set on every bind, so a recycled row never keeps the listener of the
        // entry it showed before; a click writes the box state into the entry and recounts the
        // whole list for the label.
        holder.itemCheckbox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                item.setSelected(((CheckBox) v).isChecked());
                PBAddressListFragment.viewSelectedCount(PBAddressListAdapter.this.getSelectedCount());
            }
        });
        holder.itemName.setText(name);
        holder.itemBody.setText(body);
        // Cleared first so that a recycled row which showed a group does not keep it when this
        // entry has none.
        holder.itemGroup.setText("");
        if (!TextUtils.isEmpty(bg_name)) {
            holder.itemGroup.setText(bg_name);
        }
        // Runs after the texts are set, since the spans are put on the text now held by the views.
        if (!TextUtils.isEmpty(this.findedKwd)) {
            setSpannableView(holder, this.findedKwd);
        }
    }

    public int getItemCount() {
        return this.mMessageBookAddressList.size();
    }

    public ArrayList<MessageBookAddress> getList() {
        return this.mMessageBookAddressList;
    }

    /**
     * Replaces all entries and redraws every row; an empty list leaves the adapter empty and the
     * total label at zero.
     */
    public void setList(ArrayList<MessageBookAddress> item) {
        this.mMessageBookAddressList.clear();
        this.mMessageBookAddressList.addAll(item);
        PBAddressListFragment.viewTotalCount(item.size());
        notifyDataSetChanged();
    }

    public void setListWithKwd(ArrayList<MessageBookAddress> item, String kwd) {
        this.findedKwd = kwd;
        setList(item);
    }

    /**
     * Appends and notifies only the new range: with 20 entries and 5 added, positions 20 to 24 are
     * inserted and the total becomes 25.
     */
    public void addList(ArrayList<MessageBookAddress> item) {
        int preCount = this.mMessageBookAddressList.size();
        int addSize = item.size();
        this.mMessageBookAddressList.addAll(item);
        PBAddressListFragment.viewTotalCount(preCount + addSize);
        notifyItemRangeInserted(preCount, addSize);
    }

    public void addList(MessageBookAddress item) {
        this.mMessageBookAddressList.add(item);
        int size = this.mMessageBookAddressList.size();
        PBAddressListFragment.viewTotalCount(size);
        // The new entry sits at the end, at index size minus one.
        notifyItemInserted(size - 1);
    }

    public MessageBookAddress getItem(int position) {
        return this.mMessageBookAddressList.get(position);
    }

    /**
     * Swaps one entry without touching the total label, since the size does not change.
     */
    public void setItem(int position, MessageBookAddress item) {
        this.mMessageBookAddressList.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * The total is written after the removal so that it shows the new size.
     */
    public void removeItem(int position) {
        this.mMessageBookAddressList.remove(position);
        PBAddressListFragment.viewTotalCount(this.mMessageBookAddressList.size());
        notifyItemRemoved(position);
    }

    /**
     * The total label is set to zero even when the list is already empty; the removal notice is
     * sent only when something was removed.
     */
    public void clear() {
        int removeSize = this.mMessageBookAddressList.size();
        PBAddressListFragment.viewTotalCount(0);
        if (removeSize > 0) {
            this.mMessageBookAddressList.clear();
            notifyItemRangeRemoved(0, removeSize);
        }
    }

    // Highlights the keyword in the body for numeric keywords, otherwise in the name.
    private void setSpannableView(ItemViewHolder holder, String kwd) {
        // Only the last occurrence is marked: for the name "ab ab" and the keyword "ab",
        // lastIndexOf gives 3 and the spans cover 3 to 5.
        int strIdx;
        int strEnd;
        if (!TextUtils.isEmpty(kwd)) {
            if (RegularExp.isNumberChar(kwd)) {
                Spannable body = (Spannable) holder.itemBody.getText();
                strIdx = holder.itemBody.getText().toString().lastIndexOf(kwd);
                strEnd = kwd.length() + strIdx;
                // lastIndexOf gives -1 when the keyword is not in the text, and no span is set
                // then.
                if (strIdx < 0) {
                    return;
                }
                // Exclusive at both ends, so text added at either edge is not styled.
                body.setSpan(new ForegroundColorSpan(Color.rgb(3, 169, 244)), strIdx, strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                body.setSpan(new StyleSpan(Typeface.BOLD), strIdx, strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            }
            Spannable name = (Spannable) holder.itemName.getText();
            strIdx = holder.itemName.getText().toString().lastIndexOf(kwd);
            strEnd = kwd.length() + strIdx;
            if (strIdx < 0) {
                return;
            }
            name.setSpan(new ForegroundColorSpan(Color.rgb(3, 169, 244)), strIdx, strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            name.setSpan(new StyleSpan(Typeface.BOLD), strIdx, strEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public int getTotalCount() {
        return this.mMessageBookAddressList.size();
    }

    /**
     * Counted afresh on each call by walking the whole list, so each checkbox click costs one full
     * pass.
     */
    public int getSelectedCount() {
        int selectedCount = 0;
        Iterator<MessageBookAddress> it = this.mMessageBookAddressList.iterator();
        while (it.hasNext()) {
            if (it.next().isSelected()) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Changes every entry, not only the rows on screen, then redraws all rows so that the
     * checkboxes match.
     */
    public void setSelectAll(boolean selected) {
        Iterator<MessageBookAddress> it = this.mMessageBookAddressList.iterator();
        while (it.hasNext()) {
            it.next().setSelected(selected);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the selected entries in list order; it is empty, not null, when nothing
     * is selected.
     */
    public ArrayList<MessageBookAddress> getSelectedMessageBookAddressList() {
        MessageBookAddress item;
        ArrayList<MessageBookAddress> list = new ArrayList();
        Iterator<MessageBookAddress> it = this.mMessageBookAddressList.iterator();
        while (it.hasNext()) {
            item = it.next();
            if (item.isSelected()) {
                list.add(item);
            }
        }
        return list;
    }
}
