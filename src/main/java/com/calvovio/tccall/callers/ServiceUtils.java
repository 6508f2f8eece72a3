/*
 * Promotes the calling Service to a foreground service by posting an ongoing notification of
 * minimal importance that reopens OpenActivity when tapped; when MessageModule.IS_OS_OREO_OR_MORE
 * is false it only logs a warning.
 */
package com.calvovio.tccall.callers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.orhanobut.logger.Logger;
import com.calvovio.tccall.OpenActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.message.libs.MessageModule;

public class ServiceUtils {

    /**
     * Used both as the startForeground id and as the suffix of the channel id, which comes out as
     * "channel_92971".
     */
    private final static int NOTIFICATION_ID = 92971;

    /**
     * Must receive the running service itself, because startForeground acts on that instance. A
     * second call posts again under the same id, which refreshes the time and the subtext.
     */
    public static void startForegroundNotification(Service serviceContext)
    {
        if(MessageModule.IS_OS_OREO_OR_MORE) { /* foreground service (오레오 버전 이상 지원) */

            Logger.w("안심번호 > 수신창 호출 > Notification 호출 [모니터링 중~] ");
            String appName = serviceContext.getString(R.string.title_tnms_background_channel);
            NotificationManager notificationManager = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(serviceContext, OpenActivity.class);
            // SINGLE_TOP reuses an OpenActivity that is already on top instead of stacking a
            // second one. NEW_TASK is needed because the launch does not come from an activity.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            int pendingFlags = PendingIntent.FLAG_IMMUTABLE;
            // Not one-shot, so every tap on the ongoing notification opens OpenActivity. Android 12
            // and later require FLAG_IMMUTABLE or FLAG_MUTABLE to be set.
            PendingIntent pendingIntent = PendingIntent.getActivity(serviceContext, 0, notificationIntent, pendingFlags);

            String NOTIFICATION_CHANNEL_ID = "channel_" + NOTIFICATION_ID;
            // Minimal importance keeps the notification silent and out of the status bar while the
            // service runs.
            int importance = NotificationManager.IMPORTANCE_MIN;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, appName, importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Repeating this on every start is allowed. For an existing id the system may update
            // the name, but the importance and other settings from the first creation stay.
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(serviceContext, NOTIFICATION_CHANNEL_ID);
            String content = "교원안심번호 | 전화 모니터링";
            builder.setOngoing(true)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("티처콜")
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("티처콜")
                    .setContentIntent(pendingIntent)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSubText(DateTimeLib.getCurrentTime());

            // On Android 8.0 and later, a service started with startForegroundService must reach
            // this call within a few seconds, or the system stops the app.
            serviceContext.startForeground(NOTIFICATION_ID, builder.build());
        }
        else
        { /* foreground service (오레오 버전 미만 비지원) */
            Logger.w("안심번호 > 수신창 호출 > Notification  호출 skipped (Android OS  version is low)");
        }
    }
}
