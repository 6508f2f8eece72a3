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
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageModule;

/**
 * onReceive only logs; the sync and PDU helpers below follow the same pattern as the MMS receiver.
 */
public class MessageSmsReceiver extends BroadcastReceiver {

    public static Context mContext;
    public static Handler mMainHandler = null;

    public static Runnable mSyncRunnable = null;
    long mLastChatId = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {

        try {

            Logger.i("SMS Receiver > OnReceived +++++++++");

        } catch (Exception e) {
            Logger.e("SMS 문자수신 오류 : " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Any pending sync is cancelled and replaced, so calls within 300 ms collapse into one run on
     * the main looper.
     */
    private synchronized void setMessageSync(long threadId) {

        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }

        if (mSyncRunnable != null) {
            mMainHandler.removeCallbacks(mSyncRunnable);
            mSyncRunnable = null;
        }

        mLastChatId = 0;

        mSyncRunnable = () -> {

            // repeat until a conversation was transferred or an error occurred
            do {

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
                    // -1 marks a failure so the loop ends instead of retrying.
                    mLastChatId = -1;
                }

                // The loop keeps going only while the result is 0; any positive id or -1 ends it.
                if (mLastChatId == 0) {
                    continue;
                } else {
                    break;
                }

            } while (true);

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
