/*
 * Bare service: it defines no work and returns null from onBind, so clients cannot bind to it.
 */
package com.calvovio.tccall.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageSendService extends Service
{
    public MessageSendService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
