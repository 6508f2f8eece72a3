/*
 * Runs two web sync jobs through one lazily created instance that keeps the first caller's context
 * and the MessageDb and MessageModule instances. The phone book job hands the work to MessageDb
 * and reports success as a boolean. The sent-message sync takes history records from MessageDb,
 * attaches each to a chat, stores it, refreshes the chat's preview content and date and the
 * participant, then saves the last write id, the date and the sync time in the config. Both
 * methods catch any exception, print it and return false.
 */
package com.calvovio.tccall.message.libs;

import android.content.Context;
import android.text.TextUtils;

import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.message.data.MessageChat;
import com.calvovio.tccall.message.data.MessageConfig;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.data.Participant;

import java.util.List;

public class WebMessageHelper {

    private static WebMessageHelper WEB_MSG_HELPER_INS = null;
    private Context mContext;
    private MessageDb mMessageDb;
    private MessageModule mMessageModule;

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static WebMessageHelper getInstance(Context context) {

        if (WEB_MSG_HELPER_INS == null) {
            WEB_MSG_HELPER_INS = new WebMessageHelper(context);
            return WEB_MSG_HELPER_INS;
        }
        return WEB_MSG_HELPER_INS;
    }

    private WebMessageHelper(Context context) {

        mContext = context;
        mMessageDb = MessageDb.getInstance(mContext);
        mMessageModule = MessageModule.getInstance(mContext);
    }

    /**
     * 웹연동 - 주소록 Sync (추가, 삭제, 수정)
     */
    public boolean downloadWebPhoneBook() {

        MessageConfig messageConfig = mMessageDb.getConfig();

        try {

            mMessageDb.downloadPhoneBook();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 웹연동 - 채팅 동기화
     */
    synchronized public boolean downloadWebSentMessage() {

        MessageConfig messageConfig = mMessageDb.getConfig();

        try {

            // Both stay 0 when the list is empty, and the guard below then keeps the stored write
            // id and date.
            long lastWriteId = 0;
            long lastWriteDate = 0;

            List<MessageHistory> resultList = mMessageDb.setMessageSendListApiSync();

            for (MessageHistory history : resultList) {

                MessageChat messageChat = mMessageDb.getChatAndNew(history.getPhoneNumber(), history.getThreadId(), true);
                history.setChatId(messageChat.getId());
                mMessageDb.setHistoryInsert(history);

                String updateChatContent = mMessageModule.getMessageContent(history.getMessageType(), history.getSubject(), history.getBody());
                mMessageDb.setChatContentUpdate(messageChat.getId(), updateChatContent, history.getDate(), true);

                // A participant row is written only when the phone number still has digits after
                // extraction.
                if (!TextUtils.isEmpty(RegularExp.extractNumber(history.getPhoneNumber()))) {

                    Participant participant = mMessageDb.getParticipantByPhoneNumber(history.getPhoneNumber());
                    mMessageDb.setParticipantsInsertOrReplace(participant);
                }

                // Each pass overwrites these, so after the loop they hold the list's last record,
                // not necessarily its largest id.
                lastWriteId = history.getWriteId();
                lastWriteDate = history.getDate();

            }

            MessageConfig messageConfigNew = mMessageDb.getConfig();

            if (lastWriteId > 0) {
                messageConfigNew.setApiLastWriteId(lastWriteId);
                messageConfigNew.setApiLastWriteDate(lastWriteDate);
            }

            // The sync time is stamped on every successful run, even one that brought no records.
            messageConfigNew.setApiLastSendUpdate(System.currentTimeMillis());

            mMessageDb.setConfig(messageConfigNew);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


}
