/*
 * Backs the search result list: it keeps an ordered list of MessageHistory rows, inflates a row
 * view per holder and fills it with a title, icon, message text and date. The title is picked by
 * priority (group thread, safety number, info, stored name, then formatted number), and each case
 * sets all five icon views, since recycled holders keep whatever the previous row left. Taps on
 * the title, body or date pass the row's current adapter position to the SmsRowSelector given by
 * the caller. The list mutators change the backing list and then send the matching RecyclerView
 * notification so rows rebind or animate.
 */
package com.calvovio.tccall.message;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.data.Participant;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

import java.util.ArrayList;
import java.util.Date;

/**
 * 문자 검색 목록 어댑터
 */
public class MessageSearchListAdapter extends RecyclerView.Adapter<MessageSearchListAdapter.ItemViewHolder>
{
    private final Context mContext;

    private final MessageDb mMessageDb;
    private final SmsRowSelector mRowSelector;
    /**
     * Backing list for every position; the field is final and only changed in place, so the list
     * returned by getList always shows the current rows.
     */
    private final ArrayList<MessageHistory> mMessageHistoryList = new ArrayList<>();

    /**
     * 생성자
     *
     * @param context
     * @param messageDb
     * @param rowSelector
     */
    public MessageSearchListAdapter(Context context, MessageDb messageDb, SmsRowSelector rowSelector)
    {
        this.mContext = context;
        this.mMessageDb = messageDb;
        this.mRowSelector = rowSelector;

        // Initialises EmojiCompat with the bundled emoji font so the EmojiTextView body can draw
        // emoji; this runs each time an adapter is constructed.
        EmojiCompat.init(new BundledEmojiCompatConfig(mContext));
    }

    /**
     * Row holder; its annotated fields are filled by ButterKnife.bind in the constructor.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder
    {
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

        /**
         * 생성자
         *
         * @param itemView
         */
        public ItemViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * 뷰 홀더 생성하여 반환
     *
     * @param parent
     * @param viewType
     *
     * @return
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot false lets RecyclerView attach the row itself while the inflater still
        // applies the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_search_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * 뷰 홀더 + 항목 데이터 결합
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        MessageHistory messageHistory = mMessageHistoryList.get(position);
        // A null entry leaves the holder showing whatever it was last bound with.
        if (messageHistory == null)
        {
            return;
        }

        String messageType = messageHistory.getMessageType();
        String phoneNumber = messageHistory.getPhoneNumber();
        String subject = messageHistory.getSubject();
        String body = messageHistory.getBody();
        String info = messageHistory.getInfo();
        String name = messageHistory.getName();
        long date = messageHistory.getDate();

        MessageModule messageModule = MessageModule.getInstance(mContext);

        // A comma in the number marks a group thread; for 'a,b,c' the split gives three numbers
        // and the title becomes '<first> 이외에 2 명'.
        if (phoneNumber.contains(","))
        {
            String firstMemberName = "";

            String[] numberArray = TextUtils.split(phoneNumber, ",");
            // The participant lookup runs only when the thread has no info; otherwise
            // firstMemberName stays empty.
            if (TextUtils.isEmpty(info))
            {
                String firstMemberNumber = numberArray[0];

                // Looks the first number up among participants; on the first matching row, a
                // non-empty info takes the place of the name.
                try (Cursor cursor = mMessageDb.getParticipantsSelect("phone_number = ?", new String[]{firstMemberNumber}))
                {
                    if (cursor != null)
                    {
                        if (cursor.moveToFirst())
                        {
                            Participant participant = mMessageDb.getCursorToMessageInfo(cursor);

                            firstMemberName = participant.getName();
                            String participantInfo = participant.getInfo();

                            if (!TextUtils.isEmpty(participantInfo))
                            {
                                firstMemberName = participantInfo;
                            }
                        }
                    }
                }
                catch (SQLException dbe)
                {
                    dbe.printStackTrace();
                }

                // No match, a failed query, or an empty name and info fall back to the number
                // formatted by PhoneNumberUtils.
                if (TextUtils.isEmpty(firstMemberName))
                {
                    firstMemberName = PhoneNumberUtils.formatNumber(firstMemberNumber);
                }
            }

            // The count is the number of members after the first, numberArray.length - 1.
            name = firstMemberName + " 이외에 " + (numberArray.length - 1) + " 명";

            holder.itemIconNormal.setVisibility(View.GONE);
            holder.itemIconGroup.setVisibility(View.VISIBLE);
            holder.itemIcon050.setVisibility(View.GONE);
            holder.itemIconSafety.setVisibility(View.GONE);
            holder.itemIconNameLayout.setVisibility(View.GONE);
        }
        else
        {
            // Safety numbers take their title from MessageModule instead of the stored name.
            if (messageModule.isSafetyPhoneNumber(phoneNumber))
            {
                name = messageModule.getSafetySubject(phoneNumber);

                holder.itemIconNormal.setVisibility(View.GONE);
                holder.itemIconGroup.setVisibility(View.GONE);
                holder.itemIcon050.setVisibility(View.GONE);
                holder.itemIconSafety.setVisibility(View.VISIBLE);
                holder.itemIconNameLayout.setVisibility(View.GONE);
            }
            else
            {
                // A non-empty info replaces the name and shows the 050 icon.
                if (!TextUtils.isEmpty(info))
                {
                    name = info;

                    holder.itemIconNormal.setVisibility(View.GONE);
                    holder.itemIconGroup.setVisibility(View.GONE);
                    holder.itemIcon050.setVisibility(View.VISIBLE);
                    holder.itemIconSafety.setVisibility(View.GONE);
                    holder.itemIconNameLayout.setVisibility(View.GONE);
                }
                else
                {
                    if (!TextUtils.isEmpty(name))
                    {
                        holder.itemIconNormal.setVisibility(View.GONE);
                        holder.itemIconGroup.setVisibility(View.GONE);
                        holder.itemIcon050.setVisibility(View.GONE);
                        holder.itemIconSafety.setVisibility(View.GONE);

                        // The first character of the name is drawn as a letter avatar in place of
                        // an icon.
                        holder.itemIconName.setText(name.substring(0, 1));
                        holder.itemIconNameLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // With no name, the title is the formatted number, or the fixed
                        // unknown-number label when the number is empty.
                        name = (TextUtils.isEmpty(phoneNumber) ? "[알수없는번호]" : PhoneNumberUtils.formatNumber(phoneNumber));

                        holder.itemIconNormal.setVisibility(View.VISIBLE);
                        holder.itemIconGroup.setVisibility(View.GONE);
                        holder.itemIcon050.setVisibility(View.GONE);
                        holder.itemIconSafety.setVisibility(View.GONE);
                        holder.itemIconNameLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The shown text is built by MessageModule from the message type, subject and body
        // together.
        String msgContent = messageModule.getMessageContent(messageType, subject, body);
        Date convertDate = DateTimeLib.convertTimestampToDate(date);
        // A null date conversion leaves the date text empty.
        String convertDateStr = (convertDate != null ? DateTimeLib.reSimplizeDatetime(convertDate) : "");

        holder.itemTitle.setText(name);
        holder.itemTitle.setOnClickListener(v ->
        {
            // getAdapterPosition is read at tap time, so the selector gets the row's current
            // position even if items were inserted or removed after binding.
            mRowSelector.doSelect(v, holder.getAdapterPosition());
        });

        holder.itemBody.setText(msgContent);
        holder.itemBody.setOnClickListener(v ->
        {
            mRowSelector.doSelect(v, holder.getAdapterPosition());
        });

        holder.itemDate.setText(convertDateStr);
        holder.itemDate.setOnClickListener(v ->
        {
            mRowSelector.doSelect(v, holder.getAdapterPosition());
        });
    }

    /**
     * 데이터 목록을 가져온다.
     *
     * @return
     */
    public ArrayList<MessageHistory> getList()
    {
        // Returns the backing list itself; edits made through it send no change notifications, and
        // passing it back to setList empties it because clear runs before addAll.
        return mMessageHistoryList;
    }

    /**
     * 데이터 목록을 설정한다.
     *
     * @param messageHistoryList
     */
    public void setList(ArrayList<MessageHistory> messageHistoryList)
    {
        // Replaces every row and redraws the whole list with notifyDataSetChanged.
        mMessageHistoryList.clear();
        mMessageHistoryList.addAll(messageHistoryList);

        notifyDataSetChanged();
    }

    /**
     * 데이터 목록에 일괄(배열) 추가한다. (리스트의 맨 아래에 추가한다.)
     *
     * @param messageHistoryList
     */
    public void addList(ArrayList<MessageHistory> messageHistoryList)
    {
        int oldSize = mMessageHistoryList.size();
        int addedCount = messageHistoryList.size();

        mMessageHistoryList.addAll(messageHistoryList);

        // With 5 rows and 3 added, this reports 3 inserts starting at position 5, so positions 5
        // to 7 are bound.
        notifyItemRangeInserted(oldSize, addedCount);
    }

    /**
     * 데이터 목록에 개별(단일) 추가한다. (리스트의 맨 아래에 추가한다.)
     *
     * @param messageHistory
     */
    public void addList(MessageHistory messageHistory)
    {
        mMessageHistoryList.add(messageHistory);

        // The new row is the last one, at index size - 1.
        notifyItemInserted(mMessageHistoryList.size() - 1);
    }

    /**
     * 현재 데이터 목록 중 지정한 위치의 개별(단일) 항목을 가져온다.
     *
     * @param position
     */
    public MessageHistory getItem(int position)
    {
        // Positions outside 0 to size - 1 throw IndexOutOfBoundsException from ArrayList.
        return mMessageHistoryList.get(position);
    }

    /**
     * 현재 데이터 목록 중 지정한 위치의 개별(단일) 항목을 변경한다.
     *
     * @param position
     * @param messageHistory
     */
    public void setItem(int position, MessageHistory messageHistory)
    {
        mMessageHistoryList.set(position, messageHistory);

        // Rebinds only the changed row.
        notifyItemChanged(position);
    }

    /**
     * 현재 데이터 목록 중 지정한 위치의 개별(단일) 항목을 삭제한다.
     *
     * @param position
     */
    public void removeItem(int position)
    {
        mMessageHistoryList.remove(position);

        // Later rows shift up by one, and the notification lets RecyclerView animate that shift.
        notifyItemRemoved(position);
    }

    /**
     * 데이터 목록을 초기화한다.
     */
    public void clear()
    {
        int oldSize = mMessageHistoryList.size();
        // Sends nothing when the list is already empty; otherwise it reports every old position
        // from 0 to oldSize - 1 as removed.
        if (oldSize > 0)
        {
            mMessageHistoryList.clear();

            notifyItemRangeRemoved(0, oldSize);
        }
    }

    /**
     * 항목 개수 반환
     *
     * @return
     */
    @Override
    public int getItemCount()
    {
        return mMessageHistoryList.size();
    }

    /**
     * 전체 목록 개수를 반환한다.
     *
     * @return
     */
    public int getTotalCount()
    {
        // Gives the same value as getItemCount.
        return mMessageHistoryList.size();
    }
}
