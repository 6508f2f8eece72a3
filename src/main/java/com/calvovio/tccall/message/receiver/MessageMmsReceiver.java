package com.calvovio.tccall.message.receiver;

import android.content.Context;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.klinker.android.send_message.MmsReceivedReceiver;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageModule;

/**
 * Receives MMS through the library base class; onMessageReceived only logs.
 */
public class MessageMmsReceiver extends MmsReceivedReceiver {

    public static Context mContext;
    public static Handler mMainHandler = null;

    public static Runnable mSyncRunnable = null;
    long mLastChatId = 0;

    @Override
    public void onMessageReceived(Context context, Uri messageUri) {

        try {

            Logger.i("MMS Receiver > OnReceived +++++++++");

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Context context, String error) {
        Logger.e("MessageMmsReceivedReceiver.onError: " + error);
    }

    /**
     * Debounced: a pending sync is cancelled and replaced, so only the last call within 300 ms
     * runs, on the main looper.
     */
    private synchronized void setMessageSync(long threadId) {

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

            // repeat until a conversation was transferred or an error occurred
            do {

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
                    // -1 marks a failure so the loop below ends.
                    mLastChatId = -1;
                }

                // 0 means nothing was transferred, and the loop tries again at once with no pause.
                if (mLastChatId == 0) {
                    continue;
                } else {
                    break;
                }

            } while (true);

        };

        // Runs 300 ms after the last call on the main thread.
        mMainHandler.postDelayed(mSyncRunnable, 300);

    }

}
