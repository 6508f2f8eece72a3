/*
 * Lists message book groups as checkable rows, each showing the trimmed group name and a member
 * count followed by "명". Selection is kept on each MessageBookGroup, so it stays with the item
 * across view recycling and getSelectedList collects it later. The rows live in one final list,
 * which setList, addList, setItem, removeItem and clear change and then notify the RecyclerView
 * about. getSelectedMessageBookAddressByGroupNo reads one group's addresses from the database
 * exposed statically by PhoneBookMainActivity.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.R;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.data.MessageBookGroup;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PBGroupListAdapter extends RecyclerView.Adapter<PBGroupListAdapter.ItemViewHolder> {

    /**
     * The adapter owns this list, and getList returns it live rather than copied.
     */
    private final ArrayList<MessageBookGroup> mMessageBookGroupList = new ArrayList<>();

    public PBGroupListAdapter(Context context) {}

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_row) LinearLayout itemRow;
        @BindView(R.id.item_checkbox) CheckBox itemCheckbox;
        @BindView(R.id.item_name) TextView itemName;
        @BindView(R.id.item_count) TextView itemCount;

        public ItemViewHolder( View itemView ) {
            super( itemView );
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType ) {
        final View view = LayoutInflater.from( parent.getContext() ).inflate(R.layout.view_message_book_group_item, parent, false );
        return new ItemViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final ItemViewHolder viewHolder, final int position ) {
        final MessageBookGroup bookGroup = mMessageBookGroupList.get( position );
        if( bookGroup == null ) return;

        final String conv_name = bookGroup.getBg_name();
        final long group_count = bookGroup.getBg_receipt();

        String title = conv_name.trim();
        // Formats with the default locale's grouping. For example, 1200 becomes "1,200명" where a
        // comma groups thousands.
        String convCount = NumberFormat.getInstance().format(group_count) + "명";

        final boolean check = bookGroup.isSelected();

        viewHolder.itemCheckbox.setChecked(check);
        // The listener is set again on every bind because holders are recycled. It only flips the
        // captured group's flag and updates no count label.
        viewHolder.itemCheckbox.setOnClickListener(v -> {
            bookGroup.setSelected(((CheckBox) v).isChecked());
        });

        viewHolder.itemName.setText(title);
        viewHolder.itemCount.setText(convCount);
    }

    public ArrayList<MessageBookGroup> getList() {
        return mMessageBookGroupList;
    }

    /**
     * Copies the given groups into the owned list and redraws every row.
     */
    public void setList(ArrayList<MessageBookGroup> bookGroupList) {
        mMessageBookGroupList.clear();
        mMessageBookGroupList.addAll(bookGroupList);
        notifyDataSetChanged();
    }

    /**
     * Notifies only the appended range, starting at the old size.
     */
    public void addList(final ArrayList<MessageBookGroup> bookGroupList) {
        int previousSize = mMessageBookGroupList.size();
        int addedSize = bookGroupList.size();

        mMessageBookGroupList.addAll(bookGroupList);
        notifyItemRangeInserted(previousSize, addedSize);
    }

    public void addList(final MessageBookGroup bookGroup) {
        mMessageBookGroupList.add(bookGroup);
        notifyItemInserted( mMessageBookGroupList.size() - 1);
    }

    public MessageBookGroup getItem(int pos){
        return mMessageBookGroupList.get(pos);
    }

    public void setItem(int pos, MessageBookGroup bookGroup){
        mMessageBookGroupList.set(pos, bookGroup);
        notifyItemChanged(pos);
    }

    public void removeItem(int pos){
        mMessageBookGroupList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Notifies only when rows existed, so clearing an empty list sends no range event.
     */
    public void clear(){
        int size = mMessageBookGroupList.size();
        if( size > 0 ){
            mMessageBookGroupList.clear();
            notifyItemRangeRemoved( 0, size );
        }
    }

    @Override
    public int getItemCount() {
        return mMessageBookGroupList.size();
    }

    public int getTotalCount(){
        return mMessageBookGroupList.size();
    }

    /**
     * Returns every address stored for group bg_no, whether or not any group is selected.
     * Try-with-resources closes the cursor. On SQLException, the empty list created above is
     * returned.
     */
    public ArrayList<MessageBookAddress> getSelectedMessageBookAddressByGroupNo(long bg_no){
        ArrayList<MessageBookAddress> messageBookAddressArrayList = new ArrayList<MessageBookAddress>();

        try (Cursor messageBookAddressCursor =
                PhoneBookMainActivity.mMessageDb.getMessageBookAddressList(bg_no)){
            messageBookAddressArrayList = PhoneBookMainActivity.mMessageDb
                    .getCursorToMessageBookAddressList(messageBookAddressCursor);
        }catch (SQLException e){
            e.printStackTrace();
        }

        return messageBookAddressArrayList;
    }

    /**
     * Builds a new list of the selected group objects, in list order.
     */
    public ArrayList<MessageBookGroup> getSelectedList() {
        ArrayList<MessageBookGroup> messageBookGroupArrayList = new ArrayList<MessageBookGroup>();
        for( MessageBookGroup messageBookGroup : mMessageBookGroupList ){
            if(messageBookGroup.isSelected()) messageBookGroupArrayList.add(messageBookGroup);
        }
        return messageBookGroupArrayList;
    }

}
