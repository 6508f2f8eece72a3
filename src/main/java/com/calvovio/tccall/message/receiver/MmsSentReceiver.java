package com.calvovio.tccall.message.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.libs.MessageModule;

public class MmsSentReceiver extends com.klinker.android.send_message.MmsSentReceiver {

    @Override
    public void onMessageStatusUpdated(Context context, Intent intent, int resultCode) {

        super.onMessageStatusUpdated(context, intent, resultCode);

        // The refresh is sent only for a successful send; the zero ids name no chat.
        if (resultCode == Activity.RESULT_OK) {
            MessageModule.sendRefreshEvent(BusEventType.MMS_SENT, 0L, 0L);
        }
    }

}
