/*
 * Copies the device's SMS and MMS rows into the app's message tables, one provider thread at a
 * time. transfer reads the provider rows newer than the highest SMS and MMS ids already stored for
 * a thread. It then finds, reassigns or creates the chat for that thread, inserts the rows under
 * it, and refreshes stored MMS that were still in the outbox. transferNewConversations walks the
 * threads whose date changed since the stored sync date, calls transfer for each, and writes the
 * sync dates back into the config. Both entry points are synchronized on the single instance, so
 * two imports never interleave their reads and inserts.
 */
package com.calvovio.tccall.message.libs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.calvovio.tccall.message.data.MessageAttachment;
import com.calvovio.tccall.message.data.MessageChat;
import com.calvovio.tccall.message.data.MessageConfig;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.data.Participant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Imports the phone's SMS/MMS threads (content://sms, content://mms, content://mms-sms) into the
 * app's own database. Each device thread becomes one message_chat row, and each provider message
 * one message_history row keyed by its provider _id, so a thread is imported only from the
 * highest message id already stored for it.
 */
public class ConversationHelper {
    /**
     * Built once from the application context, so the helper keeps no Activity alive. getInstance
     * creates it under the class lock.
     */
    private static ConversationHelper mInstance = null;

    /**
     * The thread list with simple=true. Both the sync scan (by date) and the recipient lookup
     * (recipient_ids) query it.
     */
    private static final Uri THREADS_SIMPLE_URI = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    /**
     * Maps each id listed in a thread's recipient_ids to its stored address.
     */
    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    /**
     * MMS parts of every message; readMmsParts filters them by message id.
     */
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long SYNC_MARGIN = 24 * 60 * 60 * 1000L;

    private final Context mContext;
    private final MessageModule mMessageModule;

    public static synchronized ConversationHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConversationHelper(context.getApplicationContext());
        }

        return mInstance;
    }

    private ConversationHelper(Context context) {
        mContext = context;
        mMessageModule = MessageModule.getInstance(context);
    }

    // 전화번호(그룹은 쉼표로 구분)의 안드로이드 스레드 아이디를 얻는다. 실패하면 0
    public long findThreadId(String phoneNumber) {
        // An empty number has no thread, so 0 is returned without a query.
        if (TextUtils.isEmpty(phoneNumber)) return 0L;

        // A single number is resolved through MessageDb; only a comma list needs the platform call
        // below.
        if (!phoneNumber.contains(",")) {
            return MessageDb.getInstance(mContext).getThreadId(phoneNumber);
        }

        // Group lookups need Telephony.Threads.getOrCreateThreadId, so older systems always get 0.
        if (!MessageModule.IS_OS_MARSHMALLOW_OR_MORE) return 0L;

        try {
            // The set drops repeated numbers, so "A,B,A" asks for the thread of A and B. The call
            // may create a new thread when none exists, and any failure maps to 0.
            return Telephony.Threads.getOrCreateThreadId(mContext, new HashSet<>(Arrays.asList(TextUtils.split(phoneNumber, ","))));
        } catch (Exception e) {
            return 0L;
        }
    }

    // 안드로이드 스레드 하나를 가져온다. 대화방 아이디를 돌려준다.
    public synchronized long transferConversation(long threadId) throws Exception {
        return transfer(MessageDb.getInstance(mContext), threadId, false);
    }

    /**
     * Imports every thread that changed since the last sync (the first time, the last
     * FIRST_BRING_DAYS days). Returns the chat id of the newest thread that got new messages, or 0
     * when nothing was new.
     */
    public synchronized long transferNewConversations() throws Exception {
        MessageDb messageDb = MessageDb.getInstance(mContext);
        MessageConfig config = messageDb.getConfig();

        // A received message keeps its sender's timestamp, which may be older than the last sync,
        // so threads of the last day before it are looked at again.
        long since = config.getConvsLastSyncDate() - SYNC_MARGIN;
        // On the very first sync the margin is not used; the window is FIRST_BRING_DAYS back from
        // now.
        if (config.getConvsInitSyncDate() == 0) {
            since = mMessageModule.getDaysToTimestamp(-MessageDb.FIRST_BRING_DAYS);
        }

        long lastChatId = 0L;
        // lastDate only grows from the stored value, so a scan that finds no threads writes the
        // old date back unchanged.
        long lastDate = config.getConvsLastSyncDate();

        // Threads come newest first, so the first thread that yields a chat id is the newest one
        // with new messages.
        try (Cursor cursor = mContext.getContentResolver().query(THREADS_SIMPLE_URI, new String[]{Telephony.Threads._ID, Telephony.Threads.DATE}, Telephony.Threads.DATE + " >= ?", new String[]{String.valueOf(since)}, Telephony.Threads.DATE + " DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long threadId = cursor.getLong(0);
                    lastDate = Math.max(lastDate, cursor.getLong(1));

                    try {
                        long chatId = transfer(messageDb, threadId, true);
                        // Example: threads dated 300, 200 and 100 return 0, 17 and 9; lastChatId
                        // becomes 17, and later ids never replace it.
                        if (lastChatId == 0 && chatId > 0) lastChatId = chatId;
                    } catch (Exception e) {
                        // A failing thread is logged and skipped, and its date still counts toward
                        // lastDate.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Read again, so web sync values written meanwhile are kept.
        MessageConfig configNew = messageDb.getConfig();
        // The first-sync date is written only once, which switches later scans to the margin rule.
        if (configNew.getConvsInitSyncDate() == 0) {
            configNew.setConvsInitSyncDate(System.currentTimeMillis());
        }
        configNew.setConvsLastSyncDate(lastDate);
        messageDb.setConfig(configNew);

        return lastChatId;
    }

    // 보낸 문자의 안드로이드 상태(type)를 바꾼다.
    public void updateMessageType(long messageId, int type) {
        // Ids below 1 cannot be provider rows, so nothing is written.
        if (messageId < 1) return;

        try {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.TYPE, type);
            mContext.getContentResolver().update(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 문자(SMS)의 상대방 전화번호
    public String getMessageRecipientPhoneNumber(long messageId) {
        // Stays empty when the message is missing or the query fails.
        String result = "";

        try (Cursor cursor = mContext.getContentResolver().query(ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId), new String[]{Telephony.Sms.ADDRESS}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = mMessageModule.getPhoneNumberFilter(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public String getNameFromPhoneNumber(String phoneNumber) {
        return ContactsHelper.getInstance(mContext).getNameFromPhoneNumber(phoneNumber);
    }

    /**
     * With onlyNew, 0 is returned when the thread had nothing new; otherwise the chat id. Throws
     * when the thread has no number at all.
     */
    private long transfer(MessageDb messageDb, long threadId, boolean onlyNew) throws Exception {
        // Non-positive ids never name a provider thread, so the whole import of this thread is
        // refused.
        if (threadId <= 0) throw new Exception("스레드 아이디 오류. [" + threadId + "]");

        ArrayList<MessageHistory> messages = new ArrayList<>();
        // Messages are read before the chat lookup so that an unknown thread with nothing new can
        // be skipped under onlyNew without creating a chat.
        readSmsMessages(threadId, messageDb.getHistoryMaxSmsMessageId(threadId), messages);
        readMmsMessages(threadId, messageDb.getHistoryMaxMmsMessageId(threadId), messages);

        MessageChat chat = messageDb.getChatByThreadId(threadId);
        if (chat == null) {
            // Under onlyNew, a thread that is unknown and has nothing to import leaves no chat
            // behind.
            if (onlyNew && messages.isEmpty()) return 0L;

            // The thread's recipients come first. The first new message's number (SMS address or
            // MMS address) is used only when the recipients give none.
            String phoneNumber = getThreadPhoneNumber(threadId);
            if (TextUtils.isEmpty(phoneNumber) && !messages.isEmpty()) {
                phoneNumber = messages.get(0).getPhoneNumber();
            }
            if (TextUtils.isEmpty(phoneNumber)) throw new Exception("대화방 전화번호를 찾을 수 없습니다. [" + threadId + "]");

            // A chat for the same number may already exist under another thread id (web chat),
            // and phone_number is unique: that chat takes over the thread.
            chat = messageDb.getMessageChat(phoneNumber);
            if (chat != null) {
                chat.setThreadId(threadId);
                messageDb.setChatUpdate(chat);
            } else {
                // No chat exists for this number at all, so a new one is created for the thread.
                chat = messageDb.getChatAndNew(phoneNumber, threadId, false);
            }
        }

        long chatId = chat.getId();

        // The list holds all new SMS in ascending id order, then all new MMS in ascending id
        // order; every row gets this chat id before insert.
        for (MessageHistory message : messages) {
            message.setChatId(chatId);
            messageDb.setHistoryInsert(message);
        }

        // This runs even when nothing new was read, so an MMS that left the outbox is still
        // updated. Under onlyNew such a thread still returns 0 below.
        updatePendingMmsTypes(messageDb, threadId);

        if (messages.isEmpty()) return onlyNew ? 0L : chatId;

        // The chat's summary is refreshed only when rows were inserted.
        messageDb.setChatContentUpdate(chatId);

        // The participant is looked up by the chat's stored number, which may differ from the
        // number found above when an existing chat took the thread over.
        Participant participant = messageDb.getParticipantByPhoneNumber(chat.getPhoneNumber());
        messageDb.setParticipantsInsertOrReplace(participant);

        return chatId;
    }

    private void readSmsMessages(long threadId, long afterId, ArrayList<MessageHistory> messages) {
        // afterId is exclusive, so the newest stored SMS is not read again; drafts never enter the
        // history.
        String selection = Telephony.Sms.THREAD_ID + " = ? AND " + Telephony.Sms._ID + " > ? AND " + Telephony.Sms.TYPE + " <> ?";
        String[] selectionArgs = {String.valueOf(threadId), String.valueOf(afterId), String.valueOf(Telephony.Sms.MESSAGE_TYPE_DRAFT)};

        try (Cursor cursor = mContext.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selection, selectionArgs, Telephony.Sms._ID + " ASC")) {
            if (cursor == null) return;

            // Looked up once because the column may be absent. -1 means absent, and then no
            // subscription is set.
            int i_sub_id = cursor.getColumnIndex(Telephony.Sms.SUBSCRIPTION_ID);
            while (cursor.moveToNext()) {
                MessageHistory data = new MessageHistory();
                data.setMessageId(cursor.getLong(cursor.getColumnIndex(Telephony.Sms._ID)));
                data.setMessageType(MessageDb.MESSAGE_TYPE_SMS);
                data.setThreadId(threadId);
                data.setType(cursor.getInt(cursor.getColumnIndex(Telephony.Sms.TYPE)));
                // The raw address goes through the same filter as thread recipients, so chat
                // numbers and message numbers compare alike.
                data.setPhoneNumber(mMessageModule.getPhoneNumberFilter(cursor.getString(cursor.getColumnIndex(Telephony.Sms.ADDRESS))));
                data.setSubject(cursor.getString(cursor.getColumnIndex(Telephony.Sms.SUBJECT)));
                data.setBody(cursor.getString(cursor.getColumnIndex(Telephony.Sms.BODY)));
                data.setRead(cursor.getInt(cursor.getColumnIndex(Telephony.Sms.READ)));
                data.setDate(cursor.getLong(cursor.getColumnIndex(Telephony.Sms.DATE)));
                if (i_sub_id >= 0) data.setSubscriptionId(cursor.getLong(i_sub_id));
                messages.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readMmsMessages(long threadId, long afterId, ArrayList<MessageHistory> messages) {
        // Drafts and not yet downloaded notifications (m_type 130) are left out.
        String selection = Telephony.Mms.THREAD_ID + " = ? AND " + Telephony.Mms._ID + " > ? AND " + Telephony.Mms.MESSAGE_BOX + " <> ? AND " + Telephony.Mms.MESSAGE_TYPE + " <> ?";
        String[] selectionArgs = {String.valueOf(threadId), String.valueOf(afterId), String.valueOf(Telephony.Mms.MESSAGE_BOX_DRAFTS), "130"};

        try (Cursor cursor = mContext.getContentResolver().query(Telephony.Mms.CONTENT_URI, null, selection, selectionArgs, Telephony.Mms._ID + " ASC")) {
            if (cursor == null) return;

            int i_sub_id = cursor.getColumnIndex(Telephony.Mms.SUBSCRIPTION_ID);
            while (cursor.moveToNext()) {
                long messageId = cursor.getLong(cursor.getColumnIndex(Telephony.Mms._ID));
                // The MMS box is stored as the type, sharing the SMS type values (inbox 1, sent 2,
                // outbox 4). updatePendingMmsTypes relies on this for the outbox.
                int type = cursor.getInt(cursor.getColumnIndex(Telephony.Mms.MESSAGE_BOX));

                MessageHistory data = new MessageHistory();
                data.setMessageId(messageId);
                data.setMessageType(MessageDb.MESSAGE_TYPE_MMS);
                data.setThreadId(threadId);
                data.setType(type);
                // The address depends on direction, so the box is passed along with the message
                // id.
                data.setPhoneNumber(mMessageModule.getMmsAddress(messageId, type));
                data.setSubject(mMessageModule.decodeMmsSubject(cursor.getString(cursor.getColumnIndex(Telephony.Mms.SUBJECT))));
                data.setRead(cursor.getInt(cursor.getColumnIndex(Telephony.Mms.READ)));
                // MMS dates are in seconds.
                data.setDate(cursor.getLong(cursor.getColumnIndex(Telephony.Mms.DATE)) * 1000L);
                if (i_sub_id >= 0) data.setSubscriptionId(cursor.getLong(i_sub_id));

                // One extra part query per MMS fills the body and the attachments before the
                // message is listed.
                readMmsParts(messageId, data);
                messages.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parts are read in id order. The SMIL layout part and parts without a type are skipped, and
     * text parts are joined with newlines. Example: parts smil, text "Hi", image, text "Bye" give
     * the body "Hi\nBye" and one image attachment.
     */
    private void readMmsParts(long messageId, MessageHistory data) {
        StringBuilder body = new StringBuilder();
        ArrayList<MessageAttachment> attachments = new ArrayList<>();

        try (Cursor cursor = mContext.getContentResolver().query(MMS_PART_URI, null, Telephony.Mms.Part.MSG_ID + " = ?", new String[]{String.valueOf(messageId)}, Telephony.Mms.Part._ID + " ASC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long partId = cursor.getLong(cursor.getColumnIndex(Telephony.Mms.Part._ID));
                    String contentType = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));
                    if (contentType == null || contentType.equals("application/smil")) continue;

                    if (contentType.equals("text/plain")) {
                        String text = mMessageModule.getMmsBody(cursor);
                        if (!TextUtils.isEmpty(text)) {
                            if (body.length() > 0) body.append("\n");
                            body.append(text);
                        }
                    } else {
                        // Every non-text part becomes an attachment pointing at its part URI,
                        // whatever its media type.
                        MessageAttachment attachment = new MessageAttachment(messageId, partId, mMessageModule.getMmsPartUri(partId).toString(), contentType);
                        String filename = cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.CONTENT_LOCATION));
                        // content_location, when present, serves as the attachment's file name.
                        if (!TextUtils.isEmpty(filename)) attachment.setFilename(filename);
                        attachments.add(attachment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Whatever was collected before a failure is still set. With no text parts the body is the
        // empty string, never null.
        data.setBody(body.toString());
        data.addAttachments(attachments);
    }

    // MMS still in the outbox take the provider's box once it was sent or failed.
    private void updatePendingMmsTypes(MessageDb messageDb, long threadId) {
        // Local rows of this thread that are MMS and still carry the outbox type.
        String selection = "thread_id = ? AND type = ? AND message_type <> ?";
        String[] selectionArgs = {String.valueOf(threadId), String.valueOf(Telephony.Mms.MESSAGE_BOX_OUTBOX), MessageDb.MESSAGE_TYPE_SMS};

        try (Cursor cursor = messageDb.getHistorySelect(new String[]{"_id", "message_id"}, selection, selectionArgs, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // message_id holds the provider _id, so each row is checked against its own
                // provider MMS.
                Uri uri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, cursor.getLong(1));
                try (Cursor mms = mContext.getContentResolver().query(uri, new String[]{Telephony.Mms.MESSAGE_BOX}, null, null, null)) {
                    // The local type changes only when the provider row still exists and has left
                    // the outbox. A deleted provider row leaves the local row in the outbox.
                    if (mms != null && mms.moveToFirst() && mms.getInt(0) != Telephony.Mms.MESSAGE_BOX_OUTBOX) {
                        ContentValues values = new ContentValues();
                        values.put("type", mms.getInt(0));
                        messageDb.setHistoryUpdate(values, cursor.getLong(0));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 스레드의 참여자 전화번호 (정렬, 쉼표 구분)
    private String getThreadPhoneNumber(long threadId) {
        ArrayList<String> numbers = new ArrayList<>();
        ContentResolver resolver = mContext.getContentResolver();

        try (Cursor cursor = resolver.query(THREADS_SIMPLE_URI, new String[]{Telephony.Threads.RECIPIENT_IDS}, Telephony.Threads._ID + " = ?", new String[]{String.valueOf(threadId)}, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                // recipient_ids holds space-separated ids, for example "3 7". Each id is resolved
                // on its own through the canonical addresses.
                for (String recipientId : TextUtils.split(cursor.getString(0).trim(), " ")) {
                    try (Cursor address = resolver.query(CANONICAL_ADDRESSES_URI, new String[]{Telephony.CanonicalAddressesColumns.ADDRESS}, "_id = ?", new String[]{recipientId}, null)) {
                        if (address != null && address.moveToFirst()) {
                            String number = mMessageModule.getPhoneNumberFilter(address.getString(0));
                            // Numbers are deduplicated after filtering, so two ids with the same
                            // filtered number count once.
                            if (!TextUtils.isEmpty(number) && !numbers.contains(number)) numbers.add(number);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no numbers, the empty joined string is what gets sorted; transfer treats an empty
        // result as missing.
        return mMessageModule.sortPhoneNumberString(TextUtils.join(",", numbers));
    }
}
