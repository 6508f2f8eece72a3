/*
 * Handles Firebase Cloud Messaging pushes and new registration tokens. A data message is routed by
 * its msg_type value. A ringing call may hand msg_extra to a calling-event service, a missed call
 * goes to CallerMissedService, and a reload type refreshes member data. New chat messages and 1:1
 * texts become system notifications, and any other type that has content opens PopupActivity. A
 * push that carries only a notification becomes a stacked call notification. The three
 * notification builders share one channel id read from resources and one channel group. New tokens
 * are uploaded by requestFcmKey, which records a confirmed upload in MemberMgr.
 */
package com.calvovio.tccall.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.IntroActivity;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.OpenActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.libs.WebViewJsInterface;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.RequestResult;

import java.util.LinkedList;
import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    private static final String TAG = "FcmService";

    /**
     * Each kind of notification posts under one fixed id, so a newer notification of that kind
     * replaces the one on screen. The same value also serves as the PendingIntent request code for
     * that kind.
     */
    private static final int NOTIFICATION_ID        = 9187;    /* 전화 왔을 때 알람*/
    private static final int NOTIFICATION_TTALK_ID  = 9199;    /* 티처톡 왔을 때 알람*/
    private static final int NOTIFICATION_SMS_ID    = 9190;    /* 1:1 안심 문자.*/

    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Used both as the channel group id and as the group key that bundles the chat, text and call
     * notifications on Android 8.0 and later.
     */
    private static final String NOTIFICATION_GROUP_ID = "com.calvovio.tccall.noti.call";

    /**
     * The system creates the service through this public no-argument constructor.
     */
    public FcmService() {

    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);

        // Any exception during routing is printed and the push is dropped. Nothing is retried.
        try {
            Logger.v("FcmService > received msg ");

            // The map is empty for a push that carries only a notification, which sends it to the
            // final branch instead.
            Map<String, String> data = message.getData(); /* msg 가 data 탭인 경우 */

            // Any non-empty map is treated as a data message, even one with no msg_type, which
            // then ends handling right away.
            if( data.size() > 0) {

                // A missing key yields null. Only msg_type is checked, so the other four may reach
                // the handlers below as null.
                String msgType     = data.get("msg_type");
                String msgTitle    = data.get("msg_title");
                String msgContent  = data.get("msg_content");
                String msgLink     = data.get("msg_link");
                String msgExtra    = data.get("msg_extra");

                /* msg_type 없으면 처리 중지. */
                if (TextUtils.isEmpty(msgType)) {
                    return;
                }

                Logger.v("FcmService > received msg > msg_type: %s, msg_title : %s, caller : %s", msgType, msgTitle, msgExtra);
                /* 전화 받으면 안심번호 데이터가 넘어옴 (전화가 왔을 때 수신창 띄우상*/
                if( msgType.equals("eventCallRinging")) {
                    if( !MessageModule.getInstance(this).isReadCallLogPermissionCheck())
                    {
                        // msg_extra, which the log above prints as the caller, is passed to
                        // PushCallingEventIntentService unchanged.
                        PushCallingEventIntentService.startService(this, msgExtra);
                    }
                    else
                    {
                        Logger.e("FCM>050 안심번호 수신 알림창 호출 실패(*CallLog Permission 이슈 )");
                    }
                }

                else if(msgType.equals("eventTTalkNewMsg")) {/* 새메시지 (티처톡) 왔을 때 수신창 띄우상*/

                    /* ttalk  홈에서는 TTalk 푸시 메시지 노출되지 않도록 */
                    if(Config.IS_APP_FOREGROUND && RegularExp.isTeacherTalkChannel(Config.CURRENT_URL_PATH) ) {
                        // The chat push is dropped only when both conditions hold: the app is
                        // flagged as foreground and the current URL path matches the chat channel.
                        // In every other state a notification is shown.
                        return ;
                    }

                    Logger.w("FCM >티처톡 / 새 메시지 알림 ");
                    showTeacherTalkNotification(msgTitle, msgContent, msgLink);
                }

                else if( msgType.equals("eventCallerMissedPush"))
                {
                    Logger.w("FCM > Notification 를 활용하여 안심번호 부재중 메세지 표시");
                    // Only msg_link is passed on. Title, content and extra are not used for missed
                    // calls.
                    CallerMissedService.setMissedNotification(this, msgLink);
                }

                else if( msgType.equals("eventSmsReceived")) { /* 1:1 안심 문자 수신 */
                    Logger.w("FCM >1:1 안심 메세지 수신 알림");
                    // msg_link is ignored for texts, because the notification built for them opens
                    // a fixed member URL.
                    showSmsNotification(msgTitle, msgContent);
                }
                else if(msgType.equals("eventMemberDataReload")) {
                    PushWakeLock.acquireCpuWakeLock(this);
                    PushWakeLock.releaseCpuLock();

                    // A reload needs only the type. Title, content and link are ignored, and
                    // TApi.requestMemberData is called with a null second argument.
                    Logger.w("FCM > msgType : eventReloadMemberData  ");
                    /** 회원정보 리로드 */
                    TApi.requestMemberData( this, null);
                }
                else if(TextUtils.isEmpty(msgContent)) {
                    // Unknown types reach this point. For example, a type such as "notice" with
                    // empty msg_content shows nothing, while the same type with text opens the
                    // popup.
                    return ;
                }
                else {
                    PushWakeLock.acquireCpuWakeLock(this);
                    PushWakeLock.releaseCpuLock();

                    /** Alert Window에 메시지 내용 보여주기 */
                    openAlertWindow(msgTitle, msgContent, msgLink, msgExtra);
                }
            }
            else { /* msg 가 필수항목이 아닌 경우 */
                // Reached only for a push with no data entries. FCM delivers such notification
                // messages to this method only while the app is in the foreground; otherwise the
                // system tray shows them directly.
                RemoteMessage.Notification notification = message.getNotification();

                if( notification != null) {
                    String msgContent = notification.getBody();
                    String msgTitle = notification.getTitle();

                    // A notification with an empty body is ignored. A null title is passed on as
                    // is, unless the stacked count replaces it.
                    if( !TextUtils.isEmpty(msgContent)) {
                        PushWakeLock.acquireCpuWakeLock(this);
                        PushWakeLock.releaseCpuLock();

                        // 수신창 출력
                        launchCallNotification(msgTitle, msgContent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        try {
            // A null or empty token changes nothing: the stored flag and the server record stay as
            // they were.
            if(!TextUtils.isEmpty(token)) {
                // The flag stands for the token registered before; a new token is not registered
                // yet, so it is cleared and the new token is always sent.
                MemberMgr.getInstance(this).setFcmTokenUpdated(false);

                /* fcm key 수신 secure api 호출 */
                // The flag is set only after the server confirms the upload. A failed upload is
                // retried on the next token or the next start (requestFcmTokenAndUpdate).
                requestFcmKey(this, token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestFcmKey(final Context context, final String fcm_key)
    {
        // Uploads a token for the logged-in member and sets MemberMgr's updated flag to true once
        // the server confirms. Without a member uid nothing is sent and the flag is left
        // unchanged. The request runs asynchronously, so this method returns before any result is
        // known.
        try {
            /* 로그인 안되어 있으면 그냥 종료. */
            String user_id = MemberMgr.getInstance(context).getMemberUid();
            if(!TextUtils.isEmpty(user_id)) {
                Gson gson = new Gson();
                JsonObject jsonDataToSend = new JsonObject();

                // The payload is a JSON object with four fields, and market_type is always "G".
                jsonDataToSend.addProperty("user_id", user_id);
                jsonDataToSend.addProperty("fcm_key", fcm_key);
                jsonDataToSend.addProperty("market_type", "G");
                jsonDataToSend.addProperty("version_code", WebViewJsInterface.getVersionCode(context));


                // The serialized JSON goes to TApi.GetServiceUrl together with the request type,
                // and the returned URL is all the request carries.
                String url = TApi.GetServiceUrl(ReqType.FCM_KEY_SET, gson.toJson(jsonDataToSend));

                VolleySingleton vs = VolleySingleton.getInstance(context);

                // This constructor makes a GET request. Volley delivers both onResponse and
                // onErrorResponse on the main thread.
                StringRequest strReq1 = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        /* Json parsing --------------- */
                        Gson gson = new Gson();
                        try {
                            // An empty body parses to null and a non-JSON one throws; neither is a success.
                            RequestResult requestResult = gson.fromJson(response, RequestResult.class);
                            /* 성공일 경우  */
                            if (requestResult != null && requestResult.isResult_stat()) { /* fcm key DB에 업데이트 완료~ */
                                // Only this line sets the flag to true. A false result_stat, a
                                // null parse result, a parse exception or a network error all
                                // leave it as it was.
                                MemberMgr.getInstance(context).setFcmTokenUpdated(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged. The flag stays unchanged, and no retry
                        // is scheduled beyond what the queue's retry policy does.
                        Log.e(TAG, " * Response > Failed____________(Network Error)");
                    }
                });

                // VolleySingleton.RETRY_POLICY decides the timeouts and retries for this request.
                vs.getRequestQueue().add(strReq1).setRetryPolicy(VolleySingleton.RETRY_POLICY);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 티처톡 푸시 메시지
     * Create and show a simple notification containing the received FCM message.
     */
    private void showTeacherTalkNotification(String msgTitle, String msgContent, String msgLink) {
        // Posts the single chat notification under NOTIFICATION_TTALK_ID, replacing any earlier
        // one, and a tap opens msgLink in the app. If anything throws, the error is printed and no
        // notification appears.
        try {
            // All three builders read the same channel id, so they share one channel. Its high
            // importance and its sound are fixed by whichever method creates it first.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_channel_name);
            String channelGroupName = getString(R.string.default_channel_group_name);
            Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ttalk_notification);

            Intent intent;

            // While IS_APP_RUNNING is true, CLEAR_TOP with SINGLE_TOP brings back an existing
            // NewMainActivity and delivers the intent through onNewIntent instead of creating a
            // new instance. Otherwise the app starts from IntroActivity in a new task.
            if( Config.IS_APP_RUNNING) {
                intent = new Intent(this, NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  // 메인액티비티 재사용
            }
            else {
                intent = new Intent(this, IntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // msgLink travels as the def_url extra to whichever activity was chosen above.
            intent.putExtra("def_url", msgLink);

            int pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
            // Each notification uses its own id as the request code. Extras do not count when
            // Android matches PendingIntents, so a shared code would let a newer notification for
            // the same activity cancel the intent behind an older one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_TTALK_ID, intent, pendingFlags);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Android 8.0 and later require a channel and use the framework builder. Older
            // versions fall back to NotificationCompat and set priority, lights and vibration on
            // the notification itself, because channels do not exist there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                /* push 메시지 수신 시 효과음 기본 발송으로 설정하는 부분 */
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                // Creating the channel again with the same id does not change its importance or
                // sound, so these settings take effect only the first time.
                notificationManager.createNotificationChannel(notificationChannel);
                // Creating a group with an existing id again only updates its name.
                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(NOTIFICATION_GROUP_ID, channelGroupName);
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);

                // BigTextStyle lets the expanded notification show the whole content instead of a
                // single truncated line.
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(msgContent);
                Notification.Builder builder = new Notification.Builder(this, channelId);

                /* Notification 구성 --------------------- */
                builder.setSmallIcon(R.drawable.ic_notification)
                        .setGroup(NOTIFICATION_GROUP_ID)
                        .setLargeIcon(bitmapIcon)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(msgTitle)
                        .setAutoCancel(true)
                        .setStyle(bigTextStyle)
                        .setSubText(DateTimeLib.getCurrentTime())/* subtext: 우측 하단 */
                        .setContentIntent(pendingIntent);
                notificationManager.notify(NOTIFICATION_TTALK_ID, builder.build());
            } else {
                // Runs only below Android 8.0, where this builder takes no channel id.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(msgContent);

                builder.setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bitmapIcon)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setTicker(msgTitle)
                        .setLights(Color.BLUE, 500, 500)
                        .setAutoCancel(true)
                        .setStyle(bigTextStyle)
                        .setSubText(DateTimeLib.getCurrentTime())
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVibrate(new long[0]);
                notificationManager.notify(NOTIFICATION_TTALK_ID, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /* --------------------------------------------
         * Create and show a simple notification containing the received FCM message.
         */
    private void showSmsNotification(String msgTitle, String msgContent) {
        // Posts the stacked 1:1 text notification under NOTIFICATION_SMS_ID. Each call adds
        // msgContent through MemberMgr and then rebuilds the whole notification from the list
        // MemberMgr returns, so earlier texts appear again as long as that list still holds them.
        try {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_channel_name);
            String channelGroupName = getString(R.string.default_channel_group_name);
            Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);

            Intent intent;
            if( Config.IS_APP_RUNNING) {
                intent = new Intent(this, NewMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  // 메인액티비티 재사용
            }
            else {
                intent = new Intent(this, IntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // Unlike the chat notification, the tap target is the fixed Config.MEMBER_XBOX_URL and
            // not a link from the push.
            intent.putExtra("def_url", Config.MEMBER_XBOX_URL);

            int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
            // The request code equals the notify id, so FLAG_CANCEL_CURRENT cancels only the
            // intent of the text notification that this one replaces.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_SMS_ID, intent, flag);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Order matters: the content is added before the list is read, so the current text is
            // already among the lines built below.
            MemberMgr.getInstance(this).addNotificationMsg(msgContent);
            LinkedList<String> msgList = MemberMgr.getInstance(this).getNotificationMsgs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                /* push 메시지 수신 시 효과음 기본 발송으로 설정하는 부분 */
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                notificationManager.createNotificationChannel(notificationChannel);

                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(NOTIFICATION_GROUP_ID, channelGroupName);
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);

                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                // Every stored entry becomes one inbox line. The cap below changes only the title
                // and summary, not how many lines are added.
                for( String msg : msgList)
                {
                    inboxStyle.addLine(msg);
                }

                // With 1 entry the title from the push stays. With 4 entries the title becomes the
                // count message for 4. With 12, which is more than MAX_MSG_CNT, the summary reads
                // "10+" and the title uses 10+ instead of 12.
                int msgCnt = msgList.size();
                int MAX_MSG_CNT = 10;
                if( msgCnt > 1) {
                    msgTitle = String.format("최근 %d 개의 문자가 왔습니다. ", msgCnt);
                }

                if( msgCnt > MAX_MSG_CNT)
                {
                    inboxStyle.setSummaryText(String.format("%d+", MAX_MSG_CNT));
                    msgTitle = String.format("최근 %d+개 이상의 문자가 왔습니다. ", MAX_MSG_CNT);
                }

                Notification.Builder builder = new Notification.Builder(this, channelId);
                builder.setSmallIcon(R.drawable.ic_notification)
                        .setGroup(NOTIFICATION_GROUP_ID)
                        .setLargeIcon(bitmapIcon)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(msgTitle)
                        .setAutoCancel(true)
                        .setStyle(inboxStyle)
                        .setSubText(DateTimeLib.getCurrentTime())/* subtext: 우측 하단 */
                        .setContentIntent(pendingIntent);

                notificationManager.notify(NOTIFICATION_SMS_ID, builder.build());

            } else {
                // Below Android 8.0 the same list, title and summary rules are applied through
                // NotificationCompat.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for( String msg : msgList)
                {
                    inboxStyle.addLine(msg);
                }
                int msgCnt = msgList.size();
                int MAX_MSG_CNT = 10;
                if( msgCnt > 1) {
                    msgTitle = String.format("최근 %d 개의 문자가 왔습니다. ", msgCnt);
                }

                if( msgCnt > MAX_MSG_CNT)
                {
                    inboxStyle.setSummaryText(String.format("%d+", MAX_MSG_CNT));
                    msgTitle = String.format("최근 %d+개 이상의 문자가 왔습니다. ", MAX_MSG_CNT);
                }

                builder.setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bitmapIcon)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setTicker(msgTitle)
                        .setLights(Color.BLUE, 500, 500)
                        .setAutoCancel(true)
                        .setStyle(inboxStyle)
                        .setSubText(DateTimeLib.getCurrentTime())
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVibrate(new long[0]);
                notificationManager.notify(NOTIFICATION_SMS_ID, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

        /* --------------------------------------------
         * Create and show a simple notification containing the received FCM message.
         */
    private void launchCallNotification(String msgTitle, String msgContent) {
        // Follows the same stacking scheme as the text notification, but for pushes that carry
        // only a notification. It posts under NOTIFICATION_ID, words the counted title as calls
        // and opens OpenActivity. It adds to and reads the same MemberMgr list as the text
        // notification, so the count may include texts as well as calls.
        try {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_channel_name);
            String channelGroupName = getString(R.string.default_channel_group_name);
            Bitmap bitmapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large);

            // No extras are attached, so OpenActivity opens with no data from the push.
            Intent intent = new Intent(this, OpenActivity.class);

            int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, flag);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            MemberMgr.getInstance(this).addNotificationMsg(msgContent);
            LinkedList<String> msgList = MemberMgr.getInstance(this).getNotificationMsgs();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                /* push 메시지 수신 시 효과음 기본 발송으로 설정하는 부분 */
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);

                notificationManager.createNotificationChannel(notificationChannel);

                NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(NOTIFICATION_GROUP_ID, channelGroupName);
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);

                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
                for( String msg : msgList)
                {
                    inboxStyle.addLine(msg);
                }
                // For example, 3 entries give the call count title for 3, and 11 entries give the
                // summary "10+" and the 10+ title.
                int msgCnt = msgList.size();
                int MAX_MSG_CNT = 10;
                if( msgCnt > 1) {
                    msgTitle = String.format("최근 %d 통의 전화가 왔습니다. ", msgCnt);
                }

                if( msgCnt > MAX_MSG_CNT)
                {
                    inboxStyle.setSummaryText(String.format("%d+", MAX_MSG_CNT));
                    msgTitle = String.format("최근 %d+통 이상의 전화가 왔습니다. ", MAX_MSG_CNT);
                }

                Notification.Builder builder = new Notification.Builder(this, channelId);
                builder.setSmallIcon(R.drawable.ic_notification)
                        .setGroup(NOTIFICATION_GROUP_ID)
                        .setLargeIcon(bitmapIcon)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(msgTitle)
                        .setAutoCancel(true)
                        .setStyle(inboxStyle)
                        .setSubText(DateTimeLib.getCurrentTime())/* subtext: 우측 하단 */
                        .setContentIntent(pendingIntent);

                notificationManager.notify(NOTIFICATION_ID, builder.build());

            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for( String msg : msgList)
                {
                    inboxStyle.addLine(msg);
                }
                // Below Android 8.0 the same count rules apply: more than one entry replaces the
                // title, and more than ten adds the "10+" summary.
                int msgCnt = msgList.size();
                int MAX_MSG_CNT = 10;
                if( msgCnt > 1) {
                    msgTitle = String.format("최근 %d 통의 전화가 왔습니다. ", msgCnt);
                }

                if( msgCnt > MAX_MSG_CNT)
                {
                    inboxStyle.setSummaryText(String.format("%d+", MAX_MSG_CNT));
                    msgTitle = String.format("최근 %d+통 이상의 전화가 왔습니다. ", MAX_MSG_CNT);
                }

                builder.setSmallIcon(R.drawable.ic_notification)
                        .setLargeIcon(bitmapIcon)
                        .setContentTitle(msgTitle)
                        .setContentText(msgContent)
                        .setTicker(msgTitle)
                        .setLights(Color.BLUE, 500, 500)
                        .setAutoCancel(true)
                        .setStyle(inboxStyle)
                        .setSubText(DateTimeLib.getCurrentTime())
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVibrate(new long[0]);
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --------------------------------------------------------------------------------------
    // 화면 상단에 보여주는 Alert window. (push msg가 오면 보여짐)
    private void openAlertWindow(String msgTitle, String msgContent, String msgLink, String msgExtra)
    {
        // Shows the push in PopupActivity instead of as a notification. Title, content, link and
        // extra are passed under the same keys the data payload used.
        try {
            Intent intent = new Intent(this, PopupActivity.class);
            // While the app is running, CLEAR_TOP removes the activities above an existing
            // PopupActivity in its task. From Android 9 on, with no SINGLE_TOP and the standard
            // launch mode, that instance is finished and recreated with the new extras. Below
            // Android 9, SINGLE_TOP lets an instance on top receive the intent through
            // onNewIntent.
            if (Config.IS_APP_RUNNING) {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                else {
                    // A service starts an activity only into a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
            else
            {
                // When the app is not running, CLEAR_TASK together with NEW_TASK empties the
                // target task first, so the popup starts as its root.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // PopupActivity에 필요한 resource는 intent에 얹어서 넘겨줌...
            intent.putExtra("msg_title", msgTitle);
            intent.putExtra("msg_content", msgContent);
            intent.putExtra("msg_link", msgLink);
            intent.putExtra("msg_extra", msgExtra);

            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
