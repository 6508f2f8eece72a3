/*
 * Handles the delivery report for a sent SMS. It reads the message id from the message_uri extra
 * and marks the message as sent in the phone's message store through ConversationHelper and in the
 * app's history table. It then posts a MSG_SENT_RESULT refresh event. If the history update
 * changes no row, one retry runs on the main looper 2 seconds later and sends the event then.
 */
package com.calvovio.tccall.message.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;

import com.klinker.android.send_message.DeliveredReceiver;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;

public class SmsStatusDeliveredReceiver extends DeliveredReceiver {

    @Override
    public void onMessageStatusUpdated(final Context context, Intent intent, int resultCode) {

        if (!intent.hasExtra("message_uri")) {
            return;
        }

        String messageUri = intent.getStringExtra("message_uri");

        if (TextUtils.isEmpty(messageUri)) {
            return;
        }

        Uri uri = Uri.parse(messageUri);

        String lastPathSegment = uri.getLastPathSegment();
        long messageId = 0;
        if (!TextUtils.isEmpty(lastPathSegment)) {
            messageId = Long.parseLong(lastPathSegment);
        }

        // update the message in the SMS database to show that it is delivered
        ConversationHelper.getInstance(context).updateMessageType(messageId, Telephony.Sms.MESSAGE_TYPE_SENT);
        int numberOfRows = MessageDb.getInstance(context).setHistoryUpdateType(messageId, Telephony.Sms.MESSAGE_TYPE_SENT);
        // The retry's row count is not checked, so the delayed event is sent either way.
        if (numberOfRows <= 0) {
            // retry
            final long finalMessageId = messageId;
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                MessageDb.getInstance(context).setHistoryUpdateType(finalMessageId, Telephony.Sms.MESSAGE_TYPE_SENT);
                MessageModule.sendRefreshEvent(BusEventType.MSG_SENT_RESULT, 0L, 0L);
            }, 2000);
        }

        if (numberOfRows > 0) {
            MessageModule.sendRefreshEvent(BusEventType.MSG_SENT_RESULT, 0L, 0L);
        }
    }

}
