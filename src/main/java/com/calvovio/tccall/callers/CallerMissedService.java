/*
 * Keeps a running count of missed calls in static state and reports it in two ways: a full-screen
 * draggable overlay with the total in red, and a notification listing each caller with their
 * repeat count. A start with the startForeground action attaches the view, records
 * CallerInfoService.lastInfo or, if that is empty, lastIncomingNumber, then refreshes the text and
 * the notification; any other start stops the service. setMissedNotification records a call and
 * notifies without any overlay. Confirming clears the counts, cancels notifications, opens the
 * call history URL and closes the popup. Because the counts are static, they survive across
 * service instances until setMissedDataReset runs.
 */
package com.calvovio.tccall.callers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.OpenActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.tnms.CallFloatingViewService;

import java.util.HashMap;
import java.util.Map;

public class CallerMissedService extends Service {
    @BindView(R.id.caller_info)
    TextView caller_info;

    private static final int NOTIFICATION_ID = 9287;
    /**
     * Guards removePopup so removeView runs only while the overlay is meant to be attached.
     */
    public static boolean isPopupOpen = false;
    /**
     * Maps each caller key, either a number or an info text, to its count as a decimal string,
     * which is parsed with Integer.parseInt on every read.
     */
    private static Map<String, String> missedData = new HashMap<>();
    /**
     * Always equals the sum of missedData's counts, because only setMissedDataAdd and
     * setMissedDataReset change either one, and they change both.
     */
    private static int missedCallCount = 0;

    protected View rootView;

    protected WindowManager.LayoutParams mLayoutParams;
    protected WindowManager mWindowManager;
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (MessageModule.IS_OS_OREO_OR_MORE) {
            // Unlike the caller-info popup, this window fills the whole screen; the flags are the
            // same.
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        } else {
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.caller_missed_popup2, null);

        ButterKnife.bind(this, rootView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String action = intent != null ? intent.getAction() : null;

            if (action != null && action.equals("com.calvovio.tccall.startForeground")) {
                isPopupOpen = true;
                // A second missed call while the popup is shown updates the existing view instead
                // of adding another.
                if (rootView.getParent() == null) mWindowManager.addView(rootView, mLayoutParams);
                String info = CallerInfoService.lastInfo;
                // Recording the call must come before setTextBox and setLaunchNotification so that
                // both show the new count.
                setMissedDataAdd(TextUtils.isEmpty(info) ? CallerInfoService.lastIncomingNumber : info);

                setTextBox();
                setLaunchNotification(mContext);
                // Each start installs a fresh drag listener on the same view.
                setDraggable();
            } else {
                stopForeground(true);
                stopSelfResult(startId);
            }
        } catch (Exception e) {
            Logger.e("onStartCommand > " + e.getMessage());
        }
        // A restart with a null intent takes the stop branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        removePopup();
        stopForeground(true);
    }

    /**
     * The dragged position is the start position plus the finger's offset since touch-down. For
     * example, y = 0 with a touch at rawY 300 moved to 250 gives y = -50.
     */
    private void setDraggable() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = mLayoutParams.x;
                        initialY = mLayoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        mLayoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        mLayoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (rootView != null)
                            mWindowManager.updateViewLayout(rootView, mLayoutParams);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Only closes the overlay; the counts stay, so the next missed call keeps counting from them.
     */
    @OnClick(R.id.btnCallerClose)
    public void removePopup() {
        if (isPopupOpen) {
            if (rootView != null && mWindowManager != null) {
                try {
                    mWindowManager.removeView(rootView);
                } catch(Exception e) {
                    Logger.e("removePopup > " + e.getMessage());
                }
            }
        }
        isPopupOpen = false;
    }

    /**
     * If any step throws, the remaining steps are skipped and the popup stays open.
     */
    @OnClick(R.id.btnCallerConfirm)
    public void setCallerConfirm() {
        try {
            // 부재중 전화 알림 리셋
            setMissedDataReset();

            // 푸시 알림 취소
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification the app has posted, not only the missed-call one.
            notificationManager.cancelAll();

            // 최근 통화 내역 URL로 웹 실행
            MessageModule.openApp(mContext, Config.CALL_CDR_LIST_URL);
            removePopup();
        } catch(Exception e) {
            Logger.e("setCallerConfirm > " + e.getMessage());
        }
    }

    public void setTextBox() {
        // The count is colored red, all of its digits. Example: 12 gives a red "12" followed by the
        // message.
        String info = missedCallCount + "" + "건의 부재중 통화가 있습니다";
        SpannableStringBuilder sb = new SpannableStringBuilder(info);
        // The span covers as many characters as the count has digits.
        sb.setSpan(new ForegroundColorSpan(Color.RED), 0, String.valueOf(missedCallCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        caller_info.setText(sb);
    }

    /**
     * Lists each key, adding "(n)" when n > 1, with ", " between entries. For example, {A:"1",
     * B:"3"} gives "A, B(3)" with sum 4. HashMap iteration order is unspecified, so the order of
     * the list is too. The title uses missedCallCount and the badge uses sum, which are equal by
     * the invariant above.
     */
    public static void setLaunchNotification(Context context) {
        StringBuilder sb = new StringBuilder();
        int sum = 0, count = 0;

        for (Map.Entry<String, String> entry : missedData.entrySet()) {
            String incomingNumber = entry.getKey();
            int value = Integer.parseInt(entry.getValue());

            sum += value;
            count++;

            if (count > 1)
                sb.append(", ");
            sb.append(incomingNumber);

            if (value > 1) {
                sb.append("(").append(value).append(")");
            }
        }

        String title = missedCallCount + "" + "건의 부재중 통화가 있습니다";
        String text = sb.toString();

        Intent intent = new Intent(context, OpenActivity.class);
        // NEW_TASK is needed because the context may be a service rather than an activity, and
        // CLEAR_TOP brings back an existing OpenActivity instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("def_url", Config.CALL_CDR_LIST_URL);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this request code, which is the
        // notification id, so the push notifications' OpenActivity intents (code 0) leave it alone.
        // From Android 12 on, a mutability flag must be given explicitly.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_large);

        // Notification Channel 설정 (for Oreo or more)
        if (MessageModule.IS_OS_OREO_OR_MORE) {
            // The channel is created on every call; creating a channel whose id already exists
            // does not reset the user's settings for it.
            String channelId = "channel_" + NOTIFICATION_ID;
            String channelDescription = "부재중 통화";

            NotificationChannel channel = new NotificationChannel(channelId, channelDescription, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            Notification.BigTextStyle bigText = new Notification.BigTextStyle().bigText(text);

            Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(title)
                    .setContentIntent(pendingIntent)
                    .setNumber(sum)
                    .setStyle(bigText)
                    .setAutoCancel(true)
                    .setSubText(DateTimeLib.getCurrentTime())
            ;

            Notification notification = notificationBuilder.build();
            // Posting with the same id replaces the earlier missed-call notification instead of
            // adding another.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
        // Under Oreo
        else {
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().bigText(text);

            // Before Oreo the channel id is ignored; priority, lights and vibration are set on the
            // builder instead.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CallFloatingViewService.NOTIFICATION_CHANNEL_ID);
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(title)
                    .setLights(Color.BLUE, 500, 500)
                    .setContentIntent(pendingIntent)
                    .setNumber(sum)
                    .setStyle(bigText)
                    .setAutoCancel(true)
                    .setSubText(DateTimeLib.getCurrentTime())
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVibrate(new long[0]);

            Notification notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    // 부재중 통화 알림 추가
    public static void setMissedNotification(Context context, String number) {
        // With a null context the call is not even counted.
        if (context != null) {
            setMissedDataAdd(number);
            setLaunchNotification(context);
        }
    }

    // 부재중 데이터 저장
    public static void setMissedDataAdd(String incomingNumber) {
        // A repeat caller's count goes up by one, for example "2" to "3"; a new caller starts at
        // "1". The total grows either way.
        if (missedData.containsKey(incomingNumber)) {
            int value = Integer.parseInt(missedData.get(incomingNumber));
            missedData.put(incomingNumber, Integer.toString(value + 1));
        } else {
            missedData.put(incomingNumber, "1");
        }
        missedCallCount++;
    }

    // 부재중 데이터 초기화
    public static void setMissedDataReset() {
        // Clears both counters together to keep the total equal to the map's sum; posted
        // notifications are not touched here.
        missedData.clear();
        missedCallCount = 0;
    }
}
