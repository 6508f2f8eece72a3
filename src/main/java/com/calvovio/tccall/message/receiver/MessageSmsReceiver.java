package com.calvovio.tccall.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;

import com.orhanobut.logger.Logger;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.data.MessageSimpleData;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

/**
 * As the default SMS app: writes each SMS_DELIVER into the phone's inbox, announces it when the
 * member's new-message alert is on, and imports it into the app's conversation.
 */
public class MessageSmsReceiver extends BroadcastReceiver {

    public static Context mContext;
    public static Handler mMainHandler = null;

    public static Runnable mSyncRunnable = null;
    // The thread of the pending run, null when no run is pending.
    public static Long mSyncThreadId = null;
    long mLastChatId = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {

            Logger.i("SMS Receiver > OnReceived +++++++++");

            mContext = context.getApplicationContext();
            MessageSimpleData data = MessageDb.getInstance(context).setMessageInsert(createSmsMessage(intent.getExtras()), intent.getIntExtra("subscription", -1));

            MessageModule messageModule = MessageModule.getInstance(context);
            if (messageModule.getSharedPreferences().getBoolean(MessageModule.IS_NEW_MESSAGE_ALERT))
                messageModule.setNotificationNewMessage(data);

            setMessageSync(data.getThreadId());

        } catch (Exception e) {
            Logger.e("SMS 문자수신 오류 : " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Any pending sync is cancelled and replaced, so calls within 300 ms collapse into one run on
     * the main looper, which imports every thread they stand for.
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

        mLastChatId = 0;

        mSyncRunnable = () -> {
                mSyncThreadId = null;

                try {

                    Logger.i("SMS 문자수신 ************** / threadId : " + threadId);

                    // A positive thread id transfers only that thread; 0 or less transfers all new
                    // conversations.
                    if (threadId > 0) {
                        mLastChatId = ConversationHelper.getInstance(mContext).transferConversation(threadId);
                    } else {
                        mLastChatId = ConversationHelper.getInstance(mContext).transferNewConversations();
                    }

                    // 문자수신 이벤트 발생
                    if (mLastChatId > 0)
                        MessageModule.sendRefreshEvent(BusEventType.SMS_RECEIVED, mLastChatId, threadId);

                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 marks a failure.
                    mLastChatId = -1;
                }

            Logger.e("Tmp", mLastChatId + " ");
        };

        // Starts 300 ms after the most recent call.
        mMainHandler.postDelayed(mSyncRunnable, 300);

    }

    /**
     * Expects a "pdus" array in the bundle; it returns one SmsMessage per PDU, so a multipart text
     * gives several entries.
     */
    private SmsMessage[] createSmsMessage(Bundle bundle) {

        SmsMessage[] msgs = null;

        String format = bundle.getString("format");
        Object[] pdus = (Object[]) bundle.get("pdus");

        msgs = new SmsMessage[pdus.length];
        for (int n = 0; n < msgs.length; n++) {

            // The overload that takes a format string exists only from API 23, so older systems
            // use the single-argument form.
            if (MessageModule.IS_OS_MARSHMALLOW_OR_MORE) {
                msgs[n] = SmsMessage.createFromPdu((byte[]) pdus[n], format);
            } else {
                msgs[n] = SmsMessage.createFromPdu((byte[]) pdus[n]);
            }
        }

        return msgs;

    }


}
