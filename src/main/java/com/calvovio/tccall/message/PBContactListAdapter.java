/*
 * Shows the message book's contacts as checkable rows, each with an initial letter, the name, and
 * the formatted phone number, and highlights the current search keyword. The fragment fills it
 * through setListWithKwd, which replaces all rows and stores the keyword, and through addList,
 * which appends a page. Binding the last row calls the pagination callback to fetch more.
 * Selection is kept on each MessageContact rather than in the row, so it survives view recycling
 * and can be counted or collected later. Each checkbox click pushes the new count to the
 * fragment's static label.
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

import com.calvovio.tccall.Interface.PaginationCallback;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.message.data.MessageContact;

import java.util.ArrayList;

public class PBContactListAdapter extends RecyclerView.Adapter<PBContactListAdapter.ItemViewHolder> {

    /**
     * The adapter owns this list and copies items into it, so the caller's list object is never
     * kept. getList still hands out this live list.
     */
    private final ArrayList<MessageContact> mMessageContactList = new ArrayList<MessageContact>();
    private PaginationCallback mPagingCallback;

    /**
     * Keyword highlighted in every bound row. Only setListWithKwd sets it, and null or empty turns
     * highlighting off.
     */
    private String findedKwd;

    public PBContactListAdapter(Context context, PaginationCallback paginationCallback) {
        mPagingCallback = paginationCallback;
    }

    @Override
    public ItemViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType ) {
        final View view = LayoutInflater.from( parent.getContext() ).inflate(R.layout.view_message_book_contact_item, parent, false );
        return new ItemViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final ItemViewHolder viewHolder, final int position ) {
        // Binding the last row asks for the next page, for example position 39 in a 40-item list.
        // This fires each time that row is bound, not once per page.
        if(position + 1 == mMessageContactList.size()) mPagingCallback.loadNextPage();
        final MessageContact messageContact = mMessageContactList.get( position );
        if( messageContact == null ) return;

        final boolean check = messageContact.isSelected();
        final String phone_number = messageContact.getPhoneNumber();
        // For example, "  Kim " becomes "Kim" and the icon shows "K"; a contact without a name
        // shows no letter.
        final String name = messageContact.getName().trim();
        String first_name = name.isEmpty() ? "" : name.substring(0,1);
        // The body holds the formatted number, so a numeric keyword is later searched for in this
        // formatted text, not in the raw number.
        String body = "전화: " + PhoneNumberUtils.formatNumber(phone_number);

        viewHolder.itemCheckbox.setChecked(check);
        // The listener is set again on every bind because holders are recycled. It captures this
        // row's contact, so a click flips the right item and then recounts the whole list for the
        // fragment's label.
        viewHolder.itemCheckbox.setOnClickListener(v -> {
            messageContact.setSelected(((CheckBox) v).isChecked());
            PBContactListFragment.viewSelectedCount(getSelectedCount());
        });

        // A first letter that RegularExp counts as a special character is shown in the icon as
        // "&".
        if(RegularExp.isSpecialChars(first_name)) first_name = "&";

        viewHolder.itemIconName.setText(first_name);
        viewHolder.itemName.setText(name);
        viewHolder.itemBody.setText(body);

        // Highlighting runs last because it marks the text that setText has just put into the
        // views.
        if(!TextUtils.isEmpty(findedKwd)){
            setSpannableView(viewHolder, findedKwd);
        }
    }

    /**
     * Colours and bolds the last occurrence of kwd in one view. A keyword that RegularExp counts
     * as numeric is searched for in the phone line, and any other keyword in the name. For
     * example, with name "Kim Kimura" and kwd "Kim", lastIndexOf gives 4, so characters 4 to 6 are
     * marked, not the first "Kim".
     */
    private void setSpannableView(ItemViewHolder viewHolder, String kwd) {
        int kwd_index;
        if(TextUtils.isEmpty(kwd)) return;

        if(RegularExp.isNumberChar(kwd)){
            Spannable span = (Spannable) viewHolder.itemBody.getText();
            kwd_index = viewHolder.itemBody.getText().toString().lastIndexOf(kwd);
            if(kwd_index < 0) return; // <-- kwd_index 가 -1 값이어 크래시나는 경우 회피

            // Both spans cover [kwd_index, kwd_index + kwd.length()), and EXCLUSIVE_EXCLUSIVE
            // keeps them from growing when text is inserted at either edge.
            span.setSpan(new ForegroundColorSpan(Color.rgb(3, 169, 244)), kwd_index, kwd_index + kwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), kwd_index, kwd_index + kwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else{
            Spannable span = (Spannable) viewHolder.itemName.getText();
            kwd_index = viewHolder.itemName.getText().toString().lastIndexOf(kwd);
            if(kwd_index < 0) return; // <-- kwd_index 가 -1 값이어 크래시나는 경우 회피
            span.setSpan(new ForegroundColorSpan(Color.rgb(3, 169, 244)), kwd_index, kwd_index + kwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), kwd_index, kwd_index + kwd.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns the live internal list, not a copy. The fragment reads its size to decide whether to
     * keep paging.
     */
    public ArrayList<MessageContact> getList() {
        return mMessageContactList;
    }

    public void setList(ArrayList<MessageContact> messageContactList) {
        mMessageContactList.clear();
        mMessageContactList.addAll(messageContactList);
        notifyDataSetChanged();
    }

    /**
     * The keyword is stored before setList, so the rebinds that notifyDataSetChanged triggers
     * already see it.
     */
    public void setListWithKwd(ArrayList<MessageContact> messageContactList, String kwd) {
        findedKwd = kwd;
        setList(messageContactList);
    }

    /**
     * Notifies only the new range. For example, with 40 rows present and 40 added, positions 40 to
     * 79 are inserted.
     */
    public void addList(final ArrayList<MessageContact> messageContactList) {
        int previousSize = mMessageContactList.size();
        int addedSize = messageContactList.size();

        mMessageContactList.addAll(messageContactList);
        notifyItemRangeInserted(previousSize, addedSize);
    }

    public void addList(final MessageContact messageContact) {
        mMessageContactList.add(messageContact);
        notifyItemInserted( mMessageContactList.size() - 1);
    }

    public MessageContact getItem(int pos){
        return mMessageContactList.get(pos);
    }

    public void setItem(int pos, MessageContact messageContact){
        mMessageContactList.set(pos, messageContact);
        notifyItemChanged(pos);
    }

    public void removeItem(int pos){
        mMessageContactList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Notifies only when rows existed, so clearing an empty list sends no range event.
     */
    public void clear(){
        int size = mMessageContactList.size();
        if( size > 0 ){
            mMessageContactList.clear();
            notifyItemRangeRemoved( 0, size );
        }
    }

    @Override
    public int getItemCount() {
        return mMessageContactList.size();
    }

    /**
     * Counts only the rows loaded so far, not all contacts that match the search.
     */
    public int getTotalCount(){
        return mMessageContactList.size();
    }

    /**
     * Walks the whole loaded list on each call, which includes every checkbox click.
     */
    public int getSelectedCount(){
        int cnt=0;
        for( MessageContact messageContact : mMessageContactList ){
            if(messageContact.isSelected()) cnt++;
        }
        return cnt;
    }

    /**
     * Only loaded contacts are changed. Rows appended by later pages keep their own flags.
     */
    public void setSelectAll(boolean checked) {
        for( MessageContact messageContact : mMessageContactList ){
            messageContact.setSelected(checked);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list holding the same contact objects, in list order.
     */
    public ArrayList<MessageContact> getSelectedMessageContactList() {
        ArrayList<MessageContact> messageContactArrayList = new ArrayList<MessageContact>();
        for( MessageContact messageContact : mMessageContactList ){
            if(messageContact.isSelected()) messageContactArrayList.add(messageContact);
        }
        return messageContactArrayList;
    }

    /**
     * The fields are not private because the binding class in this package assigns them directly
     * during ButterKnife.bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_checkbox) CheckBox itemCheckbox;
        @BindView(R.id.item_icon_name) TextView itemIconName;
        @BindView(R.id.item_name) TextView itemName;
        @BindView(R.id.item_body) TextView itemBody;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
