package com.calvovio.tccall.tnms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.IntroActivity;
import com.calvovio.tccall.OpenActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.callers.CallerInfoService;
import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.fcm.PushCallingEventIntentService;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.models.OutCallingState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ServiceServer;

/**
 * Incoming calls (issue 5): the phone sends PHONE_STATE to the manifest receiver, and the system runs the overlay
 * services that the receiver and the overlays start.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = IncomingCallTest.HangUp.class)
public class IncomingCallTest {

    private static final String PARENT = "05071110001"; // safety number: 홍길동 학부모, 1학년 2반
    private static final String PARENT_MOBILE = "01031110002"; // through the safety service: 이영희 학부모, 1학년 2반

    /** The phone's hang-up, counted. */
    @Implements(TelecomManager.class)
    public static class HangUp extends ShadowTelecomManager {
        /**
         * Static because Robolectric creates the shadow instance itself; setUp resets it to 0
         * before each test.
         */
        static int count;

        @Override
        @Implementation
        public boolean endCall() {
            count++;
            return true;
        }
    }

    private ServiceServer server;
    private Application app;
    private Member member;
    /**
     * Running services keyed by class name, so a second start of the same service reaches the
     * existing instance. startId counts starts across all services.
     */
    private final Map<String, Service> running = new HashMap<>();
    private int startId;

    @Before
    public void setUp() {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front; one test later denies READ_CALL_LOG to take the push path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ANSWER_PHONE_CALLS);
        // Overlays are allowed by default; one test turns this off to check that a ring then does
        // nothing.
        ShadowSettings.setCanDrawOverlays(true);
        member = AppHost.logIn(app);
        phone(TelephonyManager.CALL_STATE_IDLE, null); // the phone is idle
        CallerMissedService.setMissedDataReset(); // the tally lives in the process; an app start resets it
        CallerInfoService.lastIncomingNumber = CallerInfoService.lastInfo = ""; // so is the last caller's info
        HangUp.count = 0;
    }

    @Test
    public void safetyCallShowsCallerInfoInAForegroundOverlayUntilClosed() {
        // The overlay appears first, and the caller info becomes visible only after the server
        // answers, which is why there is a second wait.
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT);
        View overlay = await(R.id.caller_incoming_number);
        TextView info = overlay.findViewById(R.id.caller_info);
        AppHost.waitFor(() -> info.getVisibility() == View.VISIBLE);

        // The caller's number is shown with dashes.
        assertEquals("050-711-10001", ((TextView) overlay.findViewById(R.id.caller_incoming_number)).getText().toString());
        assertEquals("1학년 2반/홍길동 학부모", info.getText().toString());
        assertEquals(PARENT, server.received("check_safety_service").get(0).get("incoming_number"));
        Notification n = shadowOf(nm()).getNotification(92971); // the overlay services run in the foreground
        assertEquals("channel_92971", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_MIN, nm().getNotificationChannel("channel_92971").getImportance());
        assertEquals("티처콜", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("교원안심번호 | 전화 모니터링", n.extras.getString(Notification.EXTRA_TEXT));
        // The foreground notification is ongoing and sits on a channel of minimum importance.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        overlay.findViewById(R.id.btnCallerClose).performClick();
        // Closing removes the overlay window at once, without running services.
        assertNull(overlay(R.id.caller_incoming_number));
        answerAndHangUp();
    }

    @Test
    public void infoIsFetchedWithoutOverlayWhenAlertIsOffAndNothingOpensForOtherNumbers() {
        // With the alert option off, a ring still fetches caller_info and stores it in
        // CallerInfoService's static fields, but shows no overlay.
        member.setMb_opt_alert(false);
        MemberMgr.getInstance(app).setMember(member);
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT);
        AppHost.waitFor(() -> server.received("caller_info").size() == 1 && !CallerInfoService.lastInfo.isEmpty());
        assertEquals("1학년 2반/홍길동 학부모", CallerInfoService.lastInfo);
        assertEquals("050-711-10001", CallerInfoService.lastIncomingNumber);
        assertEquals(PARENT, server.received("caller_info").get(0).get("incoming_number"));
        answerAndHangUp();

        member.setMb_opt_alert(true);
        MemberMgr.getInstance(app).setMember(member);
        phone(TelephonyManager.CALL_STATE_RINGING, "01031110001"); // in the phone book, not a safety call
        // check_safety_service is called for every ring, so after the first call and this one its
        // count is 2.
        AppHost.waitFor(() -> server.received("check_safety_service").size() == 2);
        runServices();
        // No start request is left pending and no overlay window exists for a number that is not a
        // safety call.
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(views().isEmpty());
        answerAndHangUp();
    }

    @Test
    public void replyBySmsSendsTheChosenMessageAndHangsUp() {
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT_MOBILE);
        View offer = await(R.id.tv_send_sms);
        // The reply offer is anchored at the bottom of the screen.
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) offer.getLayoutParams()).gravity);

        offer.findViewById(R.id.tv_send_sms).performClick();
        View picker = await(R.id.tv_callback_number);
        assertEquals("발신번호 : 031-987-6543", ((TextView) picker.findViewById(R.id.tv_callback_number)).getText().toString());
        ViewGroup msg = picker.findViewById(R.id.msg_layout);
        msg.getChildAt(msg.getChildCount() - 1).performClick(); // its close control
        // Lets the services handle the picker's close; the picker window goes away and the offer
        // stays.
        runServices();
        assertNull(overlay(R.id.tv_callback_number));
        assertNotNull(overlay(R.id.tv_send_sms));

        offer.findViewById(R.id.tv_send_sms).performClick();
        picker = await(R.id.tv_callback_number);
        // Choosing a head and then a body sends at once; the toast marks the end of the send,
        // since the send goes to the server first.
        picker.findViewById(R.id.btnMsghead03).performClick();
        picker.findViewById(R.id.btnMsgBody02).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        Map<String, String> sent = server.received("snms_send_missed_sms").get(0);
        // The server gets the formatted caller number and the chosen head (3) and body (2).
        assertEquals("010-311-10002", sent.get("incoming_number"));
        assertEquals("3", sent.get("msg_head_type"));
        assertEquals("2", sent.get("msg_body_type"));
        assertEquals("031-987-6543 번호로 010-3111-0002 님께 문자를 보냈습니다.", ShadowToast.getTextOfLatestToast());
        // Sending also ends the call, through TelecomManager.endCall, exactly once.
        assertEquals(1, HangUp.count);
        assertNull(overlay(R.id.tv_callback_number));

        phone(TelephonyManager.CALL_STATE_IDLE, null); // the hung-up call: no missed-call overlay after a reply
        assertTrue(views().isEmpty());
    }

    @Test
    public void missedCallShowsOverlayAndNotificationUntilConfirmed() {
        // Two missed calls from the same number; after the second, the missed overlay has taken
        // the caller overlay's place.
        missCall(PARENT);
        missCall(PARENT);
        View missed = overlay(R.id.btnCallerConfirm);
        assertNull(overlay(R.id.caller_incoming_number));
        assertEquals("2건의 부재중 통화가 있습니다", ((TextView) missed.findViewById(R.id.caller_info)).getText().toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(9287);
        assertEquals("channel_9287", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("channel_9287").getImportance());
        assertEquals("2건의 부재중 통화가 있습니다", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification text names the caller, with his count of missed calls in brackets.
        assertEquals("1학년 2반/홍길동 학부모(2)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a call push's notification builds its OpenActivity tap this way; this one must stay alive
        PendingIntent.getActivity(app, 0, new Intent(app, OpenActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        // FLAG_CANCEL_CURRENT cancels an earlier matching PendingIntent; the missed-call tap must
        // not be one of those.
        assertFalse(shadowOf(n.contentIntent).isCanceled());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Config.CALL_CDR_LIST_URL, tap.getStringExtra("def_url"));
        // OpenActivity, opened with the tap intent, forwards to IntroActivity.
        Robolectric.buildActivity(OpenActivity.class, tap).setup();
        assertEquals(IntroActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After the notification has been opened, the count starts again from 1.
        missCall(PARENT);
        assertEquals("1건의 부재중 통화가 있습니다", shadowOf(nm).getNotification(9287).extras.getString(Notification.EXTRA_TITLE));

        // Confirm opens IntroActivity on the call list URL, cancels the notification and removes
        // every overlay.
        overlay(R.id.btnCallerConfirm).findViewById(R.id.btnCallerConfirm).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Config.CALL_CDR_LIST_URL, open.getStringExtra("def_url"));
        assertNull(shadowOf(nm).getNotification(9287));
        assertTrue(views().isEmpty());

        missCall(PARENT);
        // Close also removes every overlay.
        overlay(R.id.btnCallerClose).findViewById(R.id.btnCallerClose).performClick();
        assertTrue(views().isEmpty());
    }

    @Test
    public void theMissedCountIsRedInAllItsDigits() {
        // Nine missed-call pushes plus one unanswered ring make the count 10.
        for (int i = 0; i < 9; i++) {
            CallerMissedService.setMissedNotification(app, "0212345678"); // missed-call pushes
        }
        missCall(PARENT);
        Spanned text = (Spanned) ((TextView) overlay(R.id.btnCallerConfirm).findViewById(R.id.caller_info)).getText();
        assertEquals("10건의 부재중 통화가 있습니다", text.toString());
        // The first red span must end at index 2, covering both digits of "10" and not just the
        // first.
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        // 0xFFFF0000 is opaque red in ARGB.
        assertEquals(0xFFFF0000, red.getForegroundColor());
        assertEquals(2, text.getSpanEnd(red));
        overlay(R.id.btnCallerClose).findViewById(R.id.btnCallerClose).performClick();
    }

    @Test
    public void answeredCallClosesTheOverlaysWithoutMissedCall() {
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT);
        await(R.id.caller_incoming_number);
        // OFFHOOK after RINGING means the call was answered, so no missed-call notification
        // follows.
        answerAndHangUp();
        assertTrue(views().isEmpty());
        assertNull(shadowOf(nm()).getNotification(9287));
        // No broadcast with the app's call prefix is sent for an answered incoming call;
        // CALL_CONNECTING follows only an OFFHOOK that comes straight from IDLE.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> i.getAction().startsWith("com.calvovio.tccallall.")));
    }

    @Test
    public void outgoingCallBroadcastsConnectingAndDisconnect() {
        // OFFHOOK without a preceding ring counts as an outgoing call.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertEquals("com.calvovio.tccallall.CALL_CONNECTING", lastBroadcast());
        CallFloatingViewService.setCallingState(OutCallingState.CALLING); // the safe-call window is calling
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("com.calvovio.tccallall.CALL_DISCONNECT", lastBroadcast());
        // Puts the static state back, so later tests see no open safe-call window.
        CallFloatingViewService.setCallingState(OutCallingState.CLOSED);
    }

    @Test
    public void aRingIsHandledOnceAndOnlyWithTheOverlayPermission() {
        sendPhoneState(TelephonyManager.EXTRA_STATE_RINGING, null); // the numberless copy, with the call log readable
        // Three broadcasts for one ring must still lead to a single caller_info request and a
        // single check_safety_service request.
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT);
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT); // a repeated broadcast
        await(R.id.caller_incoming_number);
        AppHost.waitFor(() -> server.received("caller_info").size() == 1);
        assertEquals(1, server.received("check_safety_service").size());
        answerAndHangUp();

        // Without the overlay permission a new ring makes no request and starts no service.
        ShadowSettings.setCanDrawOverlays(false);
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT);
        runServices();
        assertEquals(1, server.received("check_safety_service").size());
        assertNull(shadowOf(app).peekNextStartedService());
        answerAndHangUp();
    }

    @Test
    public void aCallWaitingDuringACallTakesOverTheShownOverlays() {
        CallFloatingViewService.isPopupOpen = false; // no safe-call window: a waiting call is not refused
        phone(TelephonyManager.CALL_STATE_RINGING, PARENT);
        View overlay = await(R.id.caller_incoming_number);
        TextView info = overlay.findViewById(R.id.caller_info);
        AppHost.waitFor(() -> info.getVisibility() == View.VISIBLE);
        // While the first call is offhook, a second safety number rings and updates the same
        // overlay window in place.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone(TelephonyManager.CALL_STATE_RINGING, "05071110002"); // 이영희 학부모 calls meanwhile
        AppHost.waitFor(() -> { runServices(); return info.getText().toString().equals("1학년 2반/이영희 학부모"); });
        assertEquals("050-711-10002", ((TextView) overlay.findViewById(R.id.caller_incoming_number)).getText().toString());
        answerAndHangUp();

        // without the call log the ringing push brings each number; the first caller's reply window is still open
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        // A ring without a number; PushCallingEventIntentService brings the number next.
        phone(TelephonyManager.CALL_STATE_RINGING, null);
        PushCallingEventIntentService.startService(app, "01031110004");
        View offer = await(R.id.tv_send_sms);
        offer.findViewById(R.id.tv_send_sms).performClick();
        View picker = await(R.id.tv_callback_number);
        // A second call arrives while the picker for the first caller is still open.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone(TelephonyManager.CALL_STATE_RINGING, null);
        PushCallingEventIntentService.startService(app, PARENT_MOBILE);
        // The fourth caller_info request of this test is the one made for PARENT_MOBILE.
        AppHost.waitFor(() -> { runServices(); return server.received("caller_info").size() == 4; });
        // Tapping the offer again moves the open picker to the new caller, so the reply goes to
        // PARENT_MOBILE and not to 01031110004.
        offer.findViewById(R.id.tv_send_sms).performClick();
        runServices();
        picker.findViewById(R.id.btnMsgBody01).performClick();
        AppHost.waitFor(() -> server.received("snms_send_missed_sms").size() == 1);
        assertEquals("010-311-10002", server.received("snms_send_missed_sms").get(0).get("incoming_number"));
        phone(TelephonyManager.CALL_STATE_IDLE, null);
    }

    /**
     * Rings, waits for the caller info, then returns to IDLE without OFFHOOK and waits for the
     * missed-call overlay.
     */
    private void missCall(String number) {
        phone(TelephonyManager.CALL_STATE_RINGING, number);
        View info = await(R.id.caller_incoming_number);
        AppHost.waitFor(() -> info.findViewById(R.id.caller_info).getVisibility() == View.VISIBLE);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        await(R.id.btnCallerConfirm);
    }

    /**
     * OFFHOOK then IDLE: the call was answered and then ended.
     */
    private void answerAndHangUp() {
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
    }

    /** The phone: the live call state, then PHONE_STATE to the manifest receiver; the system runs the services. */
    private void phone(int callState, String number) {
        // The live state is set before the broadcast, so code that asks TelephonyManager sees the
        // same state the broadcast carries.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState, number);
        // Any state other than ringing or offhook is sent as EXTRA_STATE_IDLE.
        sendPhoneState(callState == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                : callState == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK
                : TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    /**
     * number may be null; the intent then carries a null EXTRA_INCOMING_NUMBER, like the
     * numberless copy of a ring.
     */
    private void sendPhoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Runs the services before returning, so the start requests the receiver made are already
        // handled.
        runServices();
    }

    /**
     * The system's part for services: each start request goes to the running instance or a new one (with its own
     * base context, as on a device), and one that stopped itself is destroyed.
     */
    private void runServices() {
        // Idles first, so starts posted from handlers are queued before the loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        stopped();
        Intent intent;
        // Handles pending starts in order; starts made by a running service join the queue and are
        // handled in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            if (service == null) {
                // A new instance made through its no-argument constructor, loaded by class name.
                service = (Service) ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(getClass().getClassLoader(), name));
                Context base = app.createConfigurationContext(app.getResources().getConfiguration());
                // Makes the service the base context's outer context, so calls that go through the
                // outer context reach the service.
                ReflectionHelpers.callInstanceMethod(base, "setOuterContext", ClassParameter.from(Context.class, service));
                // attach gives the service its base context, class name and application; the
                // thread, token and last object are null.
                ReflectionHelpers.callInstanceMethod(Service.class, service, "attach", ClassParameter.from(Context.class, base),
                        ClassParameter.from(android.app.ActivityThread.class, null), ClassParameter.from(String.class, name),
                        ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(Application.class, app),
                        ClassParameter.from(Object.class, null));
                service.onCreate();
                running.put(name, service);
            }
            // ++startId gives every start a fresh, increasing id.
            service.onStartCommand(intent, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
            // Services that stopped themselves are cleared after each start, so the next start of
            // that class creates a new instance.
            stopped();
        }
    }

    private void stopped() {
        // onDestroy runs only for services that stopped themselves, and exactly those are removed
        // from running.
        running.values().removeIf(service -> {
            if (shadowOf(service).isStoppedBySelf()) service.onDestroy();
            return shadowOf(service).isStoppedBySelf();
        });
    }

    /** Runs the services that the app starts (network answers arrive meanwhile) until an overlay holds this id. */
    private View await(int id) {
        // Each wait round runs the services, since overlays are added by services and server
        // answers start further work.
        AppHost.waitFor(() -> {
            runServices();
            return overlay(id) != null;
        });
        return overlay(id);
    }

    /** The overlay windows (activities have windows too). */
    private List<View> views() {
        // Copied so the filtering below leaves the shadow's own list untouched.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews());
        // Keeps only TYPE_APPLICATION_OVERLAY windows, so activity windows are not counted.
        views.removeIf(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        return views;
    }

    /** The overlay window holding a view with this id, or null. */
    private View overlay(int id) {
        // Returns the first overlay window that contains the id.
        for (View v : views()) {
            if (v.findViewById(id) != null) return v;
        }
        return null;
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String lastBroadcast() {
        // Returns the action of the most recent broadcast; throws if nothing has been broadcast.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
