/*
 * Shows conversations, each joined with its cached participant, as rows of a RecyclerView, picking
 * a title and one of five icons per row. Rows come from ListAdapter's submitted list, diffed by
 * ChatAndParticipantDiffUtil. Binding the last row calls the pagination callback. Clicks on a row
 * or its checkbox are passed to the SmsRowSelector with the row's current adapter position.
 * showCheckbox toggles delete mode by rebinding every row.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.widget.EmojiTextView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.Interface.PaginationCallback;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.message.data.ChatAndParticipantDiffUtil;
import com.calvovio.tccall.message.data.MessageChatAndParticipant;
import com.calvovio.tccall.message.libs.MessageModule;

import java.util.Date;

/**
 * 대화방 목록 어댑터. Binding the last row asks for the next page; the checkbox shows only in
 * delete mode.
 */
public class MessageAllListAdapter extends ListAdapter<MessageChatAndParticipant, MessageAllListAdapter.ItemViewHolder>
{
    /**
     * Used for EmojiCompat setup and for MessageModule lookups on each bind.
     */
    private final Context mContext;
    /**
     * Receives every row and checkbox click along with the clicked view and adapter position.
     */
    private final SmsRowSelector mRowSelector;
    /**
     * Asked for the next page whenever the last row is bound.
     */
    private final PaginationCallback mPagingCallback;

    /**
     * Delete-mode flag read on every bind; changed only through showCheckbox, which rebinds all
     * rows.
     */
    private boolean mIsUseItemCheckbox = false;

    public MessageAllListAdapter(Context context, SmsRowSelector rowSelector, PaginationCallback paginationCallback)
    {
        // Item identity and content equality for list diffs come from ChatAndParticipantDiffUtil.
        super(new ChatAndParticipantDiffUtil());

        this.mContext = context;
        this.mRowSelector = rowSelector;
        this.mPagingCallback = paginationCallback;

        // EmojiCompat is initialised with the bundled font each time an adapter is constructed, so
        // the EmojiTextView body can draw emoji without a downloaded font.
        EmojiCompat.init(new BundledEmojiCompatConfig(mContext));
    }

    /**
     * Holder for one row; its fields are filled by ButterKnife.bind in the constructor and stay
     * bound for the holder's lifetime.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.item_checkbox)
        CheckBox itemCheckbox;
        @BindView(R.id.item_icon_normal)
        ImageView itemIconNormal;
        @BindView(R.id.item_icon_group)
        ImageView itemIconGroup;
        @BindView(R.id.item_icon_050)
        ImageView itemIcon050;
        @BindView(R.id.item_icon_safety)
        ImageView itemIconSafety;
        @BindView(R.id.item_icon_name_layout)
        FrameLayout itemIconNameLayout;
        @BindView(R.id.item_icon_name)
        TextView itemIconName;
        @BindView(R.id.item_title)
        TextView itemTitle;
        @BindView(R.id.item_date)
        TextView itemDate;
        @BindView(R.id.item_body)
        EmojiTextView itemBody;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_all_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position)
    {
        // With 20 rows, binding position 19 triggers loadNextPage; this happens on every bind of
        // the last row, including rebinds, so the callback must cope with repeated calls for the
        // same page.
        if (position + 1 == getItemCount()) mPagingCallback.loadNextPage();

        MessageChatAndParticipant chat = getItem(position);

        // phoneNumber is used with contains below without a null check, so a chat always needs a
        // non-null number.
        String phoneNumber = chat.getPhoneNumber();
        String name = chat.getName();
        String info = chat.getInfo();

        MessageModule messageModule = MessageModule.getInstance(mContext);

        View iconView;
        String title;

        // A comma in the number list marks a group chat, checked before the safety and 050 cases
        // so groups always get the group icon.
        if (phoneNumber.contains(","))
        {
            // The participant cache holds "name외 N 명" for groups; without it the first number is
            // shown with the count of the others.
            String[] numberArray = TextUtils.split(phoneNumber, ",");
            // For "0101,0102,0103" with empty info and name, the title is the formatted first
            // number followed by "외 2 명"; a non-empty info wins over name.
            title = !TextUtils.isEmpty(info) ? info
                    : !TextUtils.isEmpty(name) ? name
                    : PhoneNumberUtils.formatNumber(numberArray[0]) + "외 " + (numberArray.length - 1) + " 명";
            iconView = holder.itemIconGroup;
        }
        else if (messageModule.isSafetyPhoneNumber(phoneNumber))
        {
            // A safety number takes its title from MessageModule and ignores any cached name or
            // info.
            title = messageModule.getSafetySubject(phoneNumber);
            iconView = holder.itemIconSafety;
        }
        else if (!TextUtils.isEmpty(info))
        {
            // A non-empty info label gets the 050 icon.
            title = info;
            iconView = holder.itemIcon050;
        }
        else if (!TextUtils.isEmpty(name))
        {
            title = name;
            // Safe because name is non-empty here; the first character becomes the letter drawn in
            // the name-initial icon.
            holder.itemIconName.setText(name.substring(0, 1));
            iconView = holder.itemIconNameLayout;
        }
        else
        {
            // An empty number is shown as the unknown-number label; otherwise the number is
            // formatted for display.
            title = TextUtils.isEmpty(phoneNumber) ? "[알수없는번호]" : PhoneNumberUtils.formatNumber(phoneNumber);
            iconView = holder.itemIconNormal;
        }

        // Recycled holders keep the previous row's icon, so every icon is set.
        holder.itemIconNormal.setVisibility(iconView == holder.itemIconNormal ? View.VISIBLE : View.GONE);
        holder.itemIconGroup.setVisibility(iconView == holder.itemIconGroup ? View.VISIBLE : View.GONE);
        holder.itemIcon050.setVisibility(iconView == holder.itemIcon050 ? View.VISIBLE : View.GONE);
        holder.itemIconSafety.setVisibility(iconView == holder.itemIconSafety ? View.VISIBLE : View.GONE);
        holder.itemIconNameLayout.setVisibility(iconView == holder.itemIconNameLayout ? View.VISIBLE : View.GONE);

        // If the timestamp cannot be converted, the date text is cleared rather than left over
        // from a recycled row.
        Date convertDate = DateTimeLib.convertTimestampToDate(chat.getUpdateDate());

        holder.itemTitle.setText(title);
        holder.itemBody.setText(chat.getContent());
        holder.itemDate.setText(convertDate != null ? DateTimeLib.reSimplizeDatetime(convertDate) : "");

        // Both visibility and checked state are set on every bind, since recycled holders keep the
        // previous row's values.
        holder.itemCheckbox.setVisibility(mIsUseItemCheckbox ? View.VISIBLE : View.GONE);
        // This is a click listener, not a checked-change listener, so setting the state here never
        // reports a selection.
        holder.itemCheckbox.setChecked(chat.isSelected());
        holder.itemCheckbox.setOnClickListener(v ->
        {
            // The row's selection is updated before the selector is told, so the selector reads
            // the new state.
            chat.setSelected(((CheckBox) v).isChecked());
            mRowSelector.doSelect(v, holder.getAdapterPosition());
        });

        // Tapping anywhere on the row goes to the same selector as the checkbox, without changing
        // the selection flag.
        holder.itemView.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));
    }

    /**
     * Made public so code outside the adapter can read a row by position, for example the position
     * passed to the selector.
     */
    @Override
    public MessageChatAndParticipant getItem(int position)
    {
        return super.getItem(position);
    }

    public void showCheckbox(boolean isVisible)
    {
        mIsUseItemCheckbox = isVisible;

        // Every row is rebound so each checkbox picks up the new visibility.
        notifyDataSetChanged();
    }

    public boolean isShowCheckbox()
    {
        return mIsUseItemCheckbox;
    }
}
