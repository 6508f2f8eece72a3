/*
 * Shows one conversation's messages as RecyclerView rows and keeps the backing list, the local
 * message store and the server-side send status in step. The adapter owns a single list of
 * MessageHistory items, which callers replace, append to, edit or prune through its public
 * methods; each change is followed by the matching notify call. Binding a row marks the message
 * read, caches whether a day separator shows, and builds either a sent or a received bubble with
 * media previews. It also asks the host for the next page whenever the last row binds. For web
 * sends still pending, binding starts a MessageStatusAsync poller that queries the server on the
 * main looper, writes a changed status to MessageDb and redraws the row it finds again by id.
 */
package com.calvovio.tccall.message;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji2.bundled.BundledEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.calvovio.tccall.Interface.PaginationCallback;
import com.calvovio.tccall.Interface.SmsRowSelector;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.message.data.MessageAttachment;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.data.MessageSend;
import com.calvovio.tccall.message.libs.MessageApi;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.RequestObjectResult;
import com.calvovio.tccall.models.RequestTypeResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThreadListAdapter extends RecyclerView.Adapter<ThreadListAdapter.ItemViewHolder> {

    private final Context mContext;
    /**
     * Backing rows in display order. Positions given to notify calls and to mRowSelector are
     * indices into this list. Binding and getPosition both skip null entries.
     */
    private final ArrayList<MessageHistory> mMessageHistoryList;
    private final MessageModule mMessageModule;
    private final MessageDb mMessageDb;
    /**
     * Receives clicks from the checkbox, message bodies and resend buttons, together with the
     * row's adapter position at the time of the click.
     */
    private final SmsRowSelector mRowSelector;

    /**
     * Day-only pattern, used just to compare two timestamps by calendar day when deciding whether
     * a date line shows.
     */
    private final SimpleDateFormat mDateFormat;
    /**
     * Read on every bind to show or hide the row checkbox; changed through showCheckbox.
     */
    private boolean mIsUseItemCheckbox;

    private RecyclerView mRecyclerView;
    private PaginationCallback mPagingCallback;

    /**
     * Line cap for mms bodies; all other message types get an unlimited line count.
     */
    private static final int mmsContentMaxLines = 20;

    public ThreadListAdapter(Context context, RecyclerView recyclerView, MessageDb messageDb, SmsRowSelector smsRowSelector) {
        mMessageHistoryList = new ArrayList<>();
        mDateFormat = new SimpleDateFormat("yyyyMMdd");
        mIsUseItemCheckbox = false;

        mContext = context;
        mMessageModule = MessageModule.getInstance(context);
        mMessageDb = messageDb;
        mRowSelector = smsRowSelector;

        // Runs on each adapter construction, using the bundled emoji font so the EmojiTextView
        // bodies can render emoji.
        EmojiCompat.init(new BundledEmojiCompatConfig(context));

        // 전달된 context는 PaginationCallback 인터페이스를 구현해야 합니다.
        mPagingCallback = (PaginationCallback) context;

        // Used only by scrollToPosition, to move to the newest row after the list changes.
        mRecyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent so its layout params apply, but not attached to it, because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_message_chat_conversation_item, parent, false);
        return new ItemViewHolder(view);
    }

    @SuppressLint({"CheckResult"})
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Binding the last row triggers paging. For example, with 30 items, binding position 29
        // calls loadNextPage, and this happens again each time that row is bound.
        if (position + 1 == mMessageHistoryList.size()) {
            mPagingCallback.loadNextPage();
        }
        MessageHistory messageData = mMessageHistoryList.get(position);
        // A null entry returns here, before any view reset below, so a recycled holder keeps
        // whatever it last showed.
        if (messageData == null) {
            return;
        }

        // clear image list
        holder.itemSendHolder.removeAllViews();
        holder.itemReceiveHolder.removeAllViews();
        // Reset here because the attachment loops below only turn the play icons on.
        holder.itemSendMessagePlayIcon.setVisibility(View.GONE);
        holder.itemReceiveMessagePlayIcon.setVisibility(View.GONE);

        int categoryKey = messageData.getCategoryKey();
        boolean selected = messageData.isSelected();
        String messageType = messageData.getMessageType();
        long threadId = messageData.getThreadId();
        int type = messageData.getType();
        String callbackType = messageData.getCallbackType();
        String subject = messageData.getSubject();
        String body = messageData.getBody();
        ArrayList<MessageAttachment> msgAttachments = messageData.getAttachments();
        long date = messageData.getDate();
        int read = messageData.getRead();
        int status = messageData.getStatus();
        long statusLastUpdate = messageData.getStatusLastUpdate();

        // Reading is a side effect of display: a message counts as read once its row has been
        // bound.
        if (read != 1) {
            // mark as read
            mMessageDb.setMessageRead(messageData, true);
            mMessageHistoryList.set(position, messageData);
        }

        // A value of -1 means the separator choice has not been made yet. The result (1 shows the
        // date line, 0 hides it) is stored on the item so later binds skip this step. The first
        // row always gets 1, and a null previous row gives 0.
        if (categoryKey == -1) {
            if (position > 0) {
                // show a date line when the day differs from the previous message
                MessageHistory previousMessageData = mMessageHistoryList.get(position-1);
                // Two timestamps on the same calendar day format to equal strings, which gives 0.
                // Any day change from the row above gives 1.
                if (previousMessageData == null || mDateFormat.format(previousMessageData.getDate()).equals(mDateFormat.format(messageData.getDate()))) {
                    categoryKey = 0;
                } else {
                    categoryKey = 1;
                }
            } else {
                categoryKey = 1;
            }
            messageData.setCategoryKey(categoryKey);
            mMessageHistoryList.set(position, messageData);
        }

        Date convertedDate = DateTimeLib.convertTimestampToDate(date);
        String simplizeTime = DateTimeLib.reSimplizeTime(convertedDate);

        // Polls a web-thread send whose status is neither done nor failed and whose last update is
        // nonzero and more than 5 s old. For example, an update 6000 ms ago starts a poller, while
        // one 3000 ms ago does not. Each bind that meets the conditions starts a new poller.
        if (threadId == MessageDb.MESSAGE_WEB_THREAD_ID) {
            if (status != MessageDb.MESSAGE_STATUS_DONE && status != MessageDb.MESSAGE_STATUS_FAILURE && statusLastUpdate != 0L && statusLastUpdate < System.currentTimeMillis() - 5000 && mMessageModule.isSendMessage(type)) {
                new MessageStatusAsync(messageData, ThreadActivity.mChatType);
            }
        }

        // Checkbox state comes from the item on every bind, since holders are reused across rows.
        holder.itemCheckbox.setVisibility(mIsUseItemCheckbox ? View.VISIBLE : View.GONE);
        holder.itemCheckbox.setChecked(selected);
        // getAdapterPosition is read at click time, so the position stays correct even if rows
        // shift after binding.
        holder.itemCheckbox.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));

        if (categoryKey == 1) {
            String simplizeDate = DateTimeLib.reSimplizeDate(convertedDate);
            holder.itemLineDate.setText(simplizeDate);
            holder.itemLineLayout.setVisibility(View.VISIBLE);
        } else {
            holder.itemLineLayout.setVisibility(View.GONE);
        }

        int countAttachment = msgAttachments.size();

        // For mms or lms messages with a non-empty subject that does not contain the fixed
        // placeholder text, the subject line is prefixed to the body, or stands alone when the
        // body is empty.
        if ((messageType.equals("mms") || messageType.equals("lms")) && !TextUtils.isEmpty(subject) && !subject.contains("제목없음")) {
            if (!TextUtils.isEmpty(body)) {
                body = "*제목 : " + subject + "\n" + body;
            } else {
                body = "*제목 : " + subject;
            }
        }

        // The message type decides between the sent and the received bubble; each branch shows one
        // layout and hides the other.
        if (mMessageModule.isSendMessage(type)) {
            // Send
            String callbackTypeLabel = "";
            // The label joins the callback-type string with the upper-cased message type. For
            // example, GRP with mms gives the group label followed by ", MMS". Any other value
            // shows the type alone, such as "SMS".
            switch (callbackType) {
                case "PERS":
                    callbackTypeLabel = (mContext.getString(R.string.label_message_callback_type_pers) + ", " + messageType.toUpperCase());
                    break;
                case "GRP":
                    callbackTypeLabel = (mContext.getString(R.string.label_message_callback_type_grp) + ", " + messageType.toUpperCase());
                    break;
                case "SAFE":
                    callbackTypeLabel = (mContext.getString(R.string.label_message_callback_type_safe) + ", " + messageType.toUpperCase());
                    break;
                default:
                    callbackTypeLabel = messageType.toUpperCase();
                    break;
            }

            holder.itemSendLayout.setVisibility(View.VISIBLE);
            holder.itemReceiveLayout.setVisibility(View.GONE);


            // cnt counts the media attachments already placed. From the second one on, each new
            // view gets a 10 px top margin so stacked previews do not touch.
            int cnt = 0;
            for (MessageAttachment msgAttach : msgAttachments) {
                // Every attachment adds a view to the holder. Only image or video ones also get a
                // preview, a click handler, and a step of cnt.
                ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_attachment_image,null);
                if(cnt > 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 10, 0, 0);

                    imageView.setLayoutParams(layoutParams);
                }
                holder.itemSendHolder.addView(imageView);

                String attachmentMimeType = msgAttach.getMimeType();
                if (attachmentMimeType.startsWith("image") || attachmentMimeType.startsWith("video")) {
                    showMediaView(imageView, msgAttach.getMsgUri());

                    imageView.setOnClickListener(v -> launchViewIntent(msgAttach));

                    // The play icon shows once any attachment is a video, and is raised above the
                    // previews.
                    if (attachmentMimeType.startsWith("video")) {
                        holder.itemSendMessagePlayIcon.setVisibility(View.VISIBLE);
                        holder.itemSendMessagePlayIcon.bringToFront();
                    }
                    cnt++;
                }
            }

            // With no body, the time and info block sits beside the media holder; otherwise it
            // sits beside the body text. addRule replaces the earlier anchor for the same verb, so
            // a recycled holder switches cleanly.
            if (TextUtils.isEmpty(body)) {
                holder.itemSendBody.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemSendInfoLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.item_send_holder);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_send_holder);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemSendInfoLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.item_send_body);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.item_send_body);

                if (messageType.equals("mms")) {
                    holder.itemSendBody.setMaxLines(mmsContentMaxLines);
                } else {
                    holder.itemSendBody.setMaxLines(Integer.MAX_VALUE);
                }
                holder.itemSendBody.setText(body);
                holder.itemSendBody.setVisibility(View.VISIBLE);
                // Clicking the body reports the row to the selector, the same way the checkbox
                // does.
                holder.itemSendBody.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));
            }

            holder.itemSendCallbackType.setText(callbackTypeLabel);
            holder.itemSendTime.setText(simplizeTime);
            holder.itemSendLayout.setVisibility(View.VISIBLE);

            // A non-empty callbackType marks a web send, which is shown from the server status
            // fields. Otherwise the local SMS type decides the status shown.
            if (!TextUtils.isEmpty(callbackType)) {
                setWebMsgSendingView(holder, messageData);
            } else {
                setLocalMsgSendingView(holder, messageData);
            }
        } else {
            // Receive
            holder.itemSendLayout.setVisibility(View.GONE);
            holder.itemReceiveLayout.setVisibility(View.VISIBLE);

            int cnt = 0;
            // Same attachment handling as the sent branch, but placed into the receive holder and
            // using the receive play icon.
            for (MessageAttachment msgAttach : msgAttachments) {
                ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_attachment_image,null);
                if(cnt > 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 10, 0, 0);

                    imageView.setLayoutParams(layoutParams);
                }
                holder.itemReceiveHolder.addView(imageView);

                String attachmentMimeType = msgAttach.getMimeType();
                if (attachmentMimeType.startsWith("image") || attachmentMimeType.startsWith("video")) {
                    showMediaView(imageView, msgAttach.getMsgUri());

                    imageView.setOnClickListener(v -> launchViewIntent(msgAttach));

                    if (attachmentMimeType.startsWith("video")) {
                        holder.itemReceiveMessagePlayIcon.setVisibility(View.VISIBLE);
                        holder.itemReceiveMessagePlayIcon.bringToFront();
                    }
                    cnt++;
                }
            }

            if (TextUtils.isEmpty(body)) {
                holder.itemReceiveBody.setVisibility(View.GONE);
            } else {
                if (messageType.equals("mms")) {
                    holder.itemReceiveBody.setMaxLines(mmsContentMaxLines);
                } else {
                    holder.itemReceiveBody.setMaxLines(Integer.MAX_VALUE);
                }
                holder.itemReceiveBody.setText(body);
                holder.itemReceiveBody.setVisibility(View.VISIBLE);
                holder.itemReceiveBody.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));
            }

            holder.itemReceiveTime.setText(simplizeTime);
            holder.itemReceiveLayout.setVisibility(View.VISIBLE);

            // Hidden explicitly because this holder may last have shown a sent message with
            // visible status controls.
            holder.itemFailureBtn.setVisibility(View.GONE);
            holder.itemGroupResend.setVisibility(View.GONE);
            holder.itemResendOrDelete.setVisibility(View.GONE);
            holder.itemStatusString.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the state of a message sent locally, driven by its type. A failed message shows the
     * status text plus the failure button, one in the outbox shows only the status text, and every
     * other type hides all status controls.
     */
    public void setLocalMsgSendingView(ItemViewHolder holder, MessageHistory messageData) {
        // All four controls are reset first so no state is left over from a recycled row.
        holder.itemFailureBtn.setVisibility(View.GONE);
        holder.itemGroupResend.setVisibility(View.GONE);
        holder.itemResendOrDelete.setVisibility(View.GONE);
        holder.itemStatusString.setVisibility(View.GONE);

        // Uses the message type, not the status field, since local sends carry their progress in
        // the SMS type.
        int localStatus = messageData.getType();
        if (localStatus == Telephony.Sms.MESSAGE_TYPE_FAILED) {
            holder.itemStatusString.setText("통신확인");
            holder.itemStatusString.setVisibility(View.VISIBLE);
            holder.itemFailureBtn.setVisibility(View.VISIBLE);
        } else  if (localStatus == Telephony.Sms.MESSAGE_TYPE_OUTBOX) {
            holder.itemStatusString.setText("전송중");
            holder.itemStatusString.setVisibility(View.VISIBLE);
        } else {
            holder.itemStatusString.setText("");
            holder.itemStatusString.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a web-sent message's delivery state from its status, failure count and failure code,
     * then picks which resend button appears based on the current chat type.
     */
    public void setWebMsgSendingView(ItemViewHolder holder, MessageHistory messageData) {
        int status = messageData.getStatus();
        int failureCount = messageData.getFailureCount();
        String failureCode = messageData.getFailureCode();

        // For waiting or done messages, a positive failureCount shows a resend count. For example,
        // 3 gives text starting with "3".
        if (status == MessageDb.MESSAGE_STATUS_WAITING || status == MessageDb.MESSAGE_STATUS_DONE) {
            holder.itemFailureBtn.setVisibility(View.GONE);
            holder.itemGroupResend.setVisibility(View.GONE);
            holder.itemResendOrDelete.setVisibility(View.GONE);
            if (failureCount > 0) {
                holder.itemStatusString.setText(String.format("%d건 재전송", failureCount));
                holder.itemStatusString.setVisibility(View.VISIBLE);
            } else {
                holder.itemStatusString.setVisibility(View.GONE);
            }
        } else if (status == MessageDb.MESSAGE_STATUS_FAILURE && !TextUtils.isEmpty(failureCode)) {
            holder.itemFailureBtn.setVisibility(View.VISIBLE);
            holder.itemFailureBtn.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));
            holder.itemStatusString.setVisibility(View.GONE);
        } else {
            holder.itemFailureBtn.setVisibility(View.GONE);
            String statusString = mMessageModule.getMessageStatusString(status);
            holder.itemStatusString.setText(statusString);
            holder.itemStatusString.setVisibility(View.VISIBLE);
        }

        // This block runs after the status block and sets both resend buttons again. Group chats
        // get the group resend button labelled with the failure count; other chats get the
        // resend-or-delete button. Either one shows only for a failure.
        if (ThreadActivity.mChatType == MessageDb.MESSAGE_CHAT_TYPE_GROUP) {
            holder.itemResendOrDelete.setVisibility(View.GONE);

            if (status == MessageDb.MESSAGE_STATUS_FAILURE) {
                holder.itemGroupResend.setText(String.format("%d건 재전송", failureCount));
                holder.itemGroupResend.setVisibility(View.VISIBLE);
                holder.itemGroupResend.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));
            } else {
                holder.itemGroupResend.setVisibility(View.GONE);
            }
        } else {
            holder.itemGroupResend.setVisibility(View.GONE);

            if (status == MessageDb.MESSAGE_STATUS_FAILURE) {
                holder.itemResendOrDelete.setVisibility(View.VISIBLE);
                holder.itemResendOrDelete.setOnClickListener(v -> mRowSelector.doSelect(v, holder.getAdapterPosition()));
            } else {
                holder.itemResendOrDelete.setVisibility(View.GONE);
            }
        }
    }

    private void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    /**
     * Returns the live backing list, not a copy, so a caller that changes it must issue the
     * matching notify call itself.
     */
    public ArrayList<MessageHistory> getList() {
        return mMessageHistoryList;
    }

    /**
     * Copies into the adapter's own list so that instance stays the same, redraws everything, then
     * scrolls to the last row.
     */
    public void setList(ArrayList<MessageHistory> list) {
        mMessageHistoryList.clear();
        mMessageHistoryList.addAll(list);
        notifyDataSetChanged();

        scrollToPosition(mMessageHistoryList.size() - 1);
    }

    /**
     * New rows go at the end. For example, 10 existing rows plus 5 new ones notify an insert of 5
     * starting at position 10.
     */
    public void addList(ArrayList<MessageHistory> list) {
        final int positionStart = mMessageHistoryList.size();
        final int itemCount = list.size();
        mMessageHistoryList.addAll(list);
        notifyItemRangeInserted(positionStart, itemCount);

        scrollToPosition(mMessageHistoryList.size() - 1);
    }

    /**
     * Appends one row, notifies that single insert, and scrolls to it.
     */
    public void addList(MessageHistory messageData) {
        mMessageHistoryList.add(messageData);
        notifyItemInserted(mMessageHistoryList.size() - 1);

        scrollToPosition(mMessageHistoryList.size() - 1);
    }

    public MessageHistory getItem(int position) {
        return mMessageHistoryList.get(position);
    }

    /**
     * Replaces the row and triggers a rebind of that position only; the pollers redraw updated
     * messages this way.
     */
    public void setItem(int position, MessageHistory messageHistoryData) {
        mMessageHistoryList.set(position, messageHistoryData);
        notifyItemChanged(position);
    }

    /**
     * The row that now holds the message with that id, or -1 when it is no longer listed.
     */
    private int getPosition(long id) {
        // Linear scan that returns the first row whose id matches, skipping null entries.
        for (int i = 0; i < mMessageHistoryList.size(); i++) {
            MessageHistory messageData = mMessageHistoryList.get(i);
            if (messageData != null && messageData.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Later rows shift down by one; notifyItemRemoved lets RecyclerView animate that shift.
     */
    public void removeItem(int position) {
        mMessageHistoryList.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        int size = mMessageHistoryList.size();

        // An empty list sends no notification.
        if (size > 0) {
            mMessageHistoryList.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    @Override
    public int getItemCount() {
        return mMessageHistoryList.size();
    }

    /**
     * Every row's checkbox visibility depends on this flag, so the whole list is rebound.
     */
    public void showCheckbox(boolean isVisible) {
        mIsUseItemCheckbox = isVisible;

        notifyDataSetChanged();
    }

    /**
     * Selection lives on the items themselves; the full redraw refreshes every checkbox.
     */
    public void setSelectAll(boolean isSelect) {
        for (MessageHistory messageData : mMessageHistoryList) {
            messageData.setSelected(isSelect);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the same item objects, in display order.
     */
    public ArrayList<MessageHistory> getSelectedList() {
        ArrayList<MessageHistory> selectedList = new ArrayList<>();

        for (MessageHistory messageData : mMessageHistoryList) {
            if (messageData.isSelected()) {
                selectedList.add(messageData);
            }
        }

        return selectedList;
    }

    /**
     * Removes in place, stepping i back so the item shifted into slot i is checked next. For
     * example, with [A selected, B selected, C], A is removed, then B is found at index 0 and
     * removed, leaving [C].
     */
    public void setSelectedDelete() {
        int count = mMessageHistoryList.size();
        for (int i=0; i<count; i++) {
            if (mMessageHistoryList.get(i).isSelected()) {
                mMessageHistoryList.remove(i);
                count--;
                i--;
            }
        }

        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        for (MessageHistory messageData : mMessageHistoryList) {
            if (messageData.isSelected()) {
                selectedCount++;
            }
        }

        return selectedCount;
    }

    /**
     * Same value as getItemCount.
     */
    public int getTotalCount() {
        return mMessageHistoryList.size();
    }

    /**
     * Picasso scales the image to fit within 700 x 1050 px, showing a wait icon while loading and
     * an alert icon on error. Exceptions thrown by the call itself are only printed.
     */
    private void showImageView(ImageView imageView, String imageUrl) {
        try {
            Picasso.get().
                    load(imageUrl)
                    .placeholder(R.drawable.ic_wait128)
                    .error(R.drawable.ic_alert128)
                    .resize(700,1050)
                    .centerInside()
                    .into(imageView);
         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the preview to half the screen width, with a height of at most 2.2 times that; a 1080
     * px screen gives 540 x 1188. The image is fit-centered, then given 24 px rounded corners.
     * With the disk cache disabled, each load reads from the source again.
     */
    private void showMediaView(ImageView imageView, String mediaUri) {

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;

        int wPx = (int) (screenWidth * 0.5f);
        Glide.with(mContext).load(mediaUri).
                transform(new FitCenter(), new RoundedCorners(24)).diskCacheStrategy(DiskCacheStrategy.NONE).
                placeholder(R.drawable.ic_loading128).
                error(R.drawable.ic_alert128).
                override(wPx, (int)(wPx * 2.2f)).
                into(imageView);
    }

    /**
     * Videos open in any app that handles ACTION_VIEW for their type; images open in
     * MessagePhotoActivity. Any exception, including having no handling app, ends in an error
     * toast.
     */
    private void launchViewIntent(MessageAttachment messageAttachment) {
        try {
            String mediaUri = messageAttachment.getMsgUri();
            String mimeType = messageAttachment.getMimeType();

            if (mimeType.startsWith("video")) {
                // VIDEO

                Intent fullIntent = new Intent(Intent.ACTION_VIEW);
                fullIntent.setDataAndType(Uri.parse(mediaUri), mimeType.toLowerCase());
                // Lets the receiving app read a content URI that this app has access to.
                fullIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(fullIntent);

            } else {
                // IMAGE
                Intent intent = new Intent(mContext, MessagePhotoActivity.class);
                intent.putExtra(MessagePhotoActivity.PHOTO_PATH, mediaUri);
                mContext.startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
            MsgBox.showErrorToast(mContext, "미디어(이미지,동영상)를 볼수 있는 어플이 없습니다. ");
        }
    }

    /**
     * Its fields are filled by the generated binding class when the constructor calls
     * ButterKnife.bind, and they stay null until then.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_checkbox)           CheckBox itemCheckbox;
        @BindView(R.id.item_line_layout)        LinearLayout itemLineLayout;
        @BindView(R.id.item_line_date)          TextView itemLineDate;

        @BindView(R.id.item_send_layout)            RelativeLayout itemSendLayout;
        @BindView(R.id.item_send_info_layout)       LinearLayout itemSendInfoLayout;
        @BindView(R.id.item_send_holder)            LinearLayout itemSendHolder;
        @BindView(R.id.item_send_body)              EmojiTextView itemSendBody;
        @BindView(R.id.item_send_time)              TextView itemSendTime;
        @BindView(R.id.item_send_type)              TextView itemSendCallbackType;
        @BindView(R.id.item_failure_btn)            Button itemFailureBtn;
        @BindView(R.id.item_group_resend)           Button itemGroupResend;
        @BindView(R.id.item_resend_or_delete)       Button itemResendOrDelete;
        @BindView(R.id.item_status_string)          TextView itemStatusString;

        @BindView(R.id.item_receive_layout)         RelativeLayout itemReceiveLayout;
        @BindView(R.id.item_receive_holder)         LinearLayout itemReceiveHolder;
        @BindView(R.id.item_receive_body)           EmojiTextView itemReceiveBody;
        @BindView(R.id.item_receive_time)           TextView itemReceiveTime;

        @BindView(R.id.item_receive_message_play)   ImageView    itemReceiveMessagePlayIcon;
        @BindView(R.id.item_send_message_play)      ImageView    itemSendMessagePlayIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Must run before onBindViewHolder touches any field; it throws if the layout lacks a
            // required view.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Polls the server for one web-sent message's delivery status. It is scheduled in the
     * constructor and re-posts itself until the status is final or the poll limit is reached.
     */
    private class MessageStatusAsync {
        private Handler mSyncHandler;
        private Runnable mSyncRunnable;

        /**
         * mCount counts polls started. Re-posting needs mCount <= mLimit after a response, so with
         * a limit of 10 at most 11 requests are made.
         */
        private int mCount, mLimit;
        private long mMessageId;
        private long mWriteId;

        public MessageStatusAsync(MessageHistory messageData, int chatType) {
            try {
                mCount = 0;
                mLimit = 10;

                // Posting to the main looper keeps the runnable, and the list reads it makes, on
                // the UI thread.
                mSyncHandler = new Handler(Looper.getMainLooper());
                mMessageId = messageData.getMessageId();
                mWriteId = messageData.getWriteId();

                if (chatType == MessageDb.MESSAGE_CHAT_TYPE_GROUP) {
                    // Group chats are polled by write id. Without one, the constructor returns
                    // before anything is scheduled.
                    if (mWriteId < 1) {
                        Logger.e("mWriteId has no value");
                        return;
                    }

                    mSyncRunnable = () -> {
                        try {
                            mCount++;

                            MessageApi messageApi = new MessageApi(mContext);
                            messageApi.getMessageSendCount(mWriteId, new Callback<RequestObjectResult>() {
                                @Override
                                public void onResponse(@NonNull Call<RequestObjectResult> call, @NonNull Response<RequestObjectResult> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            RequestObjectResult requestResult = response.body();
                                            if (requestResult == null) {
                                                throw new Exception("getMessageSendCount.onResponse > Request is null");
                                            }

                                            if (requestResult.isResult_stat()) {
                                                // 성공
                                                long id = messageData.getId();
                                                int status = messageData.getStatus();

                                                HashMap<String, String> resultObj = requestResult.getResult_obj();
                                                // A missing count key makes parseInt throw; the
                                                // exception is caught below and polling stops.
                                                int waitingCount = Integer.parseInt(resultObj.get("waiting_count"));
                                                int progressCount = Integer.parseInt(resultObj.get("progress_count"));
                                                int failureCount = Integer.parseInt(resultObj.get("failure_count"));
                                                String failureCode = resultObj.get("failure_code");

                                                // Progress wins over waiting, waiting wins over
                                                // failure, and done applies only when all three
                                                // counts are 0. For example, counts of 0, 0 and 2
                                                // give failure with a count of 2.
                                                int polledStatus = MessageDb.MESSAGE_STATUS_WAITING;
                                                if (progressCount > 0) {
                                                    polledStatus = MessageDb.MESSAGE_STATUS_PROGRESS;
                                                } else if (waitingCount > 0) {
                                                    // 발송대기
                                                } else if (failureCount > 0) {
                                                    polledStatus = MessageDb.MESSAGE_STATUS_FAILURE;
                                                } else {
                                                    polledStatus = MessageDb.MESSAGE_STATUS_DONE;
                                                }

                                                // The store and the row are touched only when the
                                                // polled status differs from the cached one.
                                                if (status != polledStatus) {
                                                    messageData.setFailureCode(TextUtils.isEmpty(failureCode) ? "" : failureCode);
                                                    messageData.setFailureCount(failureCount);
                                                    messageData.setStatus(polledStatus);
                                                    messageData.setStatusLastUpdate(System.currentTimeMillis());

                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("failure_code", messageData.getFailureCode());
                                                    contentValues.put("failure_count", messageData.getFailureCount());
                                                    contentValues.put("status", messageData.getStatus());
                                                    contentValues.put("status_last_update", messageData.getStatusLastUpdate());
                                                    mMessageDb.setHistoryUpdate(contentValues, id);

                                                    // The row is found again by the message's id, since
                                                    // rows may have been removed or reloaded since the
                                                    // bind. It is replaced and redrawn if still listed.
                                                    int position = getPosition(id);
                                                    if (position >= 0) {
                                                        setItem(position, messageData);
                                                    }
                                                }

                                                // Only a successful result re-posts, and only while
                                                // the status is still pending. An error result, HTTP
                                                // error, network failure or exception ends the
                                                // polling.
                                                if (mCount <= mLimit && polledStatus != MessageDb.MESSAGE_STATUS_DONE && polledStatus != MessageDb.MESSAGE_STATUS_FAILURE) {
                                                    // The next poll waits a random 1500 to 3000 ms.
                                                    final long timeInterval = ((long) ((Math.random() * 1500) + 1500));
                                                    mSyncHandler.postDelayed(mSyncRunnable, timeInterval);
                                                }
                                            } else {
                                                Logger.e("getMessageSendCount.onResponse > Error: " + requestResult.getResult_msg());
                                            }
                                        } catch (SQLException se) {
                                            se.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Logger.e("getMessageSendCount.onResponse > code: " + response.code());
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<RequestObjectResult> call, @NonNull Throwable t) {
                                    Logger.e("getMessageSendCount.onFailure > " + t.getMessage());
                                }
                            });
                        } catch (SQLException se) {
                            se.printStackTrace();
                        }
                    };
                } else {

                    // Other chat types are polled by message id; a missing id skips scheduling.
                    if (mMessageId < 1) {
                        Logger.e("mMessageId has no value");
                        return;
                    }

                    mSyncRunnable = () -> {
                        try {
                            mCount++;
                            MessageApi messageApi = new MessageApi(mContext);
                            messageApi.getMessageSendGetApi(mMessageId, new Callback<RequestTypeResult<MessageSend>>() {
                                @Override
                                public void onResponse(@NonNull Call<RequestTypeResult<MessageSend>> call, @NonNull Response<RequestTypeResult<MessageSend>> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            RequestTypeResult<MessageSend> requestResult = response.body();
                                            if (requestResult == null) {
                                                throw new Exception("getMessageSendGetApi.onResponse > Request is null");
                                            }

                                            if (requestResult.isResult_stat()) {
                                                // request results check
                                                MessageSend messageSend = requestResult.getResult_obj();
                                                // An empty result object stops the polling without
                                                // changing anything.
                                                if (messageSend == null) {
                                                    Logger.e("getMessageSendGetApi.onResponse > messageSend is null");
                                                    return;
                                                }
                                                // Unlike the chatType 1 path, this path reads the
                                                // row that now holds the polled message, found by its
                                                // id, not the captured messageData.
                                                int position = getPosition(messageData.getId());
                                                // If the message is no longer listed, nothing is
                                                // updated and polling stops.
                                                MessageHistory updateMessageData = (position < 0) ? null : mMessageHistoryList.get(position);
                                                if (updateMessageData == null) {
                                                    Logger.e("getMessageSendGetApi.onResponse > messageData is null");
                                                    return;
                                                }

                                                long id = updateMessageData.getId();
                                                int status = updateMessageData.getStatus();
                                                // The module turns the server record into a local
                                                // status value for comparison.
                                                int polledStatus = mMessageModule.getMessageStatus(messageSend);
                                                if (status != polledStatus) {
                                                    // A non-empty failure code counts as one failure;
                                                    // otherwise both failure fields are cleared.
                                                    if (!TextUtils.isEmpty(messageSend.getFAILURE_CODE())) {
                                                        updateMessageData.setFailureCode(messageSend.getFAILURE_CODE());
                                                        updateMessageData.setFailureCount(1);
                                                    } else {
                                                        updateMessageData.setFailureCode("");
                                                        updateMessageData.setFailureCount(0);
                                                    }
                                                    updateMessageData.setStatus(polledStatus);
                                                    updateMessageData.setStatusLastUpdate(System.currentTimeMillis());

                                                    ContentValues contentValues = new ContentValues();
                                                    contentValues.put("failure_code", updateMessageData.getFailureCode());
                                                    contentValues.put("failure_count", updateMessageData.getFailureCount());
                                                    contentValues.put("status", updateMessageData.getStatus());
                                                    contentValues.put("status_last_update", updateMessageData.getStatusLastUpdate());
                                                    mMessageDb.setHistoryUpdate(contentValues, id);

                                                    // position came from getPosition just above, so it
                                                    // indexes the same row that was edited.
                                                    setItem(position, updateMessageData);
                                                }

                                                // Same stop rule as the group path: re-post only
                                                // while pending and within the poll limit.
                                                if (mCount <= mLimit && polledStatus != MessageDb.MESSAGE_STATUS_DONE && polledStatus != MessageDb.MESSAGE_STATUS_FAILURE) {
                                                    final long timeInterval = ((long) ((Math.random() * 1500) + 1500));
                                                    mSyncHandler.postDelayed(mSyncRunnable, timeInterval);
                                                }
                                            } else {
                                                // 실패
                                                Logger.e("getMessageSendGetApi.onResponse > Error: " + requestResult.getResult_msg());
                                            }
                                        } catch (SQLException se) {
                                            se.printStackTrace();
                                        } catch (Exception e) {
                                            // unknown error
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Logger.e("getMessageSendGetApi.onResponse > code: " + response.code());
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<RequestTypeResult<MessageSend>> call, @NonNull Throwable t) {
                                    Logger.e("getMessageSendGetApi.onFailure > " + t.getMessage());
                                }
                            });
                        } catch (SQLException se) {
                            se.printStackTrace();
                        }
                    };
                }

                // The first poll waits a random 500 to 1500 ms.
                final long asyncTimer = (long) ((Math.random() * 1000) + 500);
                mSyncHandler.postDelayed(mSyncRunnable, asyncTimer);
            } catch (Exception e) {
                // A failure during setup means no poll is ever scheduled.
                e.printStackTrace();
            }
        }
    }
}
