/*
 * Handles the send result for an SMS. It takes the message id from the message_uri extra and
 * classes the result as failed or outbox. It writes that type to the phone's message store and to
 * the app's history, then posts a MSG_SENT_STAT_UPDATE refresh event. A failure also raises a
 * notification that names the recipient and links to the thread or to the number.
 */
package com.calvovio.tccall.message.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.klinker.android.send_message.SentReceiver;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

public class SmsStatusSentReceiver extends SentReceiver {

    @Override
    public void onMessageStatusUpdated(final Context context, Intent intent, int resultCode) {

        if (!intent.hasExtra("message_uri")) {
            return;
        }

        final String messageUri = intent.getStringExtra("message_uri");

        if (TextUtils.isEmpty(messageUri)) {
            return;
        }

        final Uri uri = Uri.parse(messageUri);

        String lastPathSegment = uri.getLastPathSegment();
        long messageId = 0;
        if (!TextUtils.isEmpty(lastPathSegment)) {
            messageId = Long.parseLong(lastPathSegment);
        }

        final int type;

        // The platform puts an int errorCode only when it is not 0.
        final int errorCode = intent.getIntExtra("errorCode", 0);

        // A non-zero errorCode extra or a result code other than RESULT_OK is a failure: it shows
        // the notification and writes the failed type. Otherwise the outbox type is written.
        if (errorCode != 0 || resultCode != Activity.RESULT_OK) {
            showSendingFailedNotification(context, messageId);
            type = Telephony.Sms.MESSAGE_TYPE_FAILED;
        } else {
            type = Telephony.Sms.MESSAGE_TYPE_OUTBOX;
        }

        // An exception from either update is caught and printed, and the refresh event is then not
        // sent.
        try {
            ConversationHelper.getInstance(context).updateMessageType(messageId, type);
            MessageDb.getInstance(context).setHistoryUpdateType(messageId, type);

            MessageModule.sendRefreshEvent(BusEventType.MSG_SENT_STAT_UPDATE, 0L, 0L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSendingFailedNotification(Context context, long messageId) {

        ConversationHelper client = ConversationHelper.getInstance(context);

        String from = client.getMessageRecipientPhoneNumber(messageId);


        // Both lookups use the recipient number stored for this message id, so the notification
        // names the person the SMS was meant for.
        long threadId = client.findThreadId(from);
        String fromPerson = client.getNameFromPhoneNumber(from);

        String message;

        // With a contact name the text shows the name and the formatted number; otherwise it shows
        // only the formatted number.
        if (!TextUtils.isEmpty(fromPerson)) {
            message = String.format("%s(%s) 님에게 문자전송 실패했습니다. ", fromPerson, PhoneNumberUtils.formatNumber(from));
        } else {
            message = String.format("전화번호 %s님에게 문자 전송 실패했습니다. ", PhoneNumberUtils.formatNumber(from));
        }

        // link to the thread if known, otherwise to the number
        String query = "app://tlog.message.com/number?" + from;
        if (threadId > 0) {
            query = "app://tlog.message.com/thread?" + threadId;
        }

        MessageModule.getInstance(context).showNotification("문자전송 실패", message, query);
    }
}
