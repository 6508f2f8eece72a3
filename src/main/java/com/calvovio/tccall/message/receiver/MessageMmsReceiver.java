package com.calvovio.tccall.message.receiver;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.klinker.android.send_message.MmsReceivedReceiver;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.data.MessageSimpleData;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

/**
 * Receives MMS through the library base class, which persists the downloaded MMS and then calls
 * onMessageReceived on its worker thread: announced and imported like an SMS.
 */
public class MessageMmsReceiver extends MmsReceivedReceiver {

    public static Context mContext;
    public static Handler mMainHandler = null;

    public static Runnable mSyncRunnable = null;
    // The thread of the pending run, null when no run is pending.
    public static Long mSyncThreadId = null;
    long mLastChatId = 0;

    @Override
    public void onMessageReceived(Context context, Uri messageUri) {

        try {

            Logger.i("MMS Receiver > OnReceived +++++++++");

            mContext = context.getApplicationContext();
            MessageSimpleData data = createMmsMessage(context, messageUri);

            MessageModule messageModule = MessageModule.getInstance(context);
            if (messageModule.getSharedPreferences().getBoolean(MessageModule.IS_NEW_MESSAGE_ALERT))
                messageModule.setNotificationNewMessage(data);

            setMessageSync(data.getThreadId());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, String error) {
        Logger.e("MessageMmsReceivedReceiver.onError: " + error);
    }

    /**
     * Debounced: a pending sync is cancelled and replaced, so calls within 300 ms collapse into one
     * run on the main looper, which imports every thread they stand for.
     */
    private synchronized void setMessageSync(long newThreadId) {

        // A pending run for another thread is replaced by one for all new conversations (0), so
        // the replaced run's thread is imported as well.
        final long threadId = mSyncThreadId == null || mSyncThreadId == newThreadId ? newThreadId : 0;
        mSyncThreadId = threadId;

        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        if (mSyncRunnable != null) {
            mMainHandler.removeCallbacks(mSyncRunnable);
            mSyncRunnable = null;
        }

        Logger.i("MMS  문자수신 ************** / threadId : " + threadId);

        mLastChatId = 0;

        mSyncRunnable = () -> {
                mSyncThreadId = null;

                try {

                    // A positive thread id transfers only that thread; otherwise all new
                    // conversations are transferred.
                    if (threadId > 0) {
                        mLastChatId = ConversationHelper.getInstance(mContext).transferConversation(threadId);
                    } else {
                        mLastChatId = ConversationHelper.getInstance(mContext).transferNewConversations();
                    }

                    // 문자수신 이벤트 발생
                    if (mLastChatId > 0)
                        MessageModule.sendRefreshEvent(BusEventType.MMS_RECEIVED, mLastChatId, threadId);

                } catch (Exception e) {
                    Logger.e("MMS 문자수신 오류 : " + e.getMessage());
                    e.printStackTrace();
                    // -1 marks a failure.
                    mLastChatId = -1;
                }

        };

        // Runs 300 ms after the last call on the main thread.
        mMainHandler.postDelayed(mSyncRunnable, 300);

    }

    /**
     * The stored MMS as the new-message notification reads it: thread, sender (FROM address) and
     * its text parts.
     */
    private MessageSimpleData createMmsMessage(Context context, Uri messageUri) {

        MessageModule messageModule = MessageModule.getInstance(context);
        long threadId = 0L;
        String subject = "";
        long date = 0L;

        try (Cursor cursor = context.getContentResolver().query(messageUri, new String[]{Telephony.Mms.THREAD_ID, Telephony.Mms.SUBJECT, Telephony.Mms.DATE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
                subject = messageModule.decodeMmsSubject(cursor.getString(1));
                date = cursor.getLong(2) * 1000L;
            }
        }

        long messageId = ContentUris.parseId(messageUri);
        StringBuilder body = new StringBuilder();
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/part"), null, Telephony.Mms.Part.MSG_ID + " = ? AND " + Telephony.Mms.Part.CONTENT_TYPE + " = ?", new String[]{String.valueOf(messageId), "text/plain"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                body.append(messageModule.getMmsBody(cursor));
            }
        }

        return new MessageSimpleData(MessageDb.MESSAGE_TYPE_MMS, threadId, Telephony.Mms.MESSAGE_BOX_INBOX, messageModule.getMmsAddress(messageId, Telephony.Mms.MESSAGE_BOX_INBOX), subject, body.toString(), date);
    }

}
