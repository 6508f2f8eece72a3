/*
 * Tests the safe-call flow under Robolectric against the local ServiceServer that AppHost starts,
 * which records each request the app sends and each call it times. Each test opens
 * DialPadActivity, runs the CallValidateService it starts, and dials through the helpers. It then
 * checks what the server received, what MemberMgr stored and what the CallFloatingViewService
 * window and the pad show. Phone calls are simulated by setting the shadow TelephonyManager's call
 * state and broadcasting PHONE_STATE_CHANGED. openDialPad must come before dial, because both take
 * the next started service from the same queue.
 */
package com.calvovio.tccall.tnms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.ForegroundCheckTask;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.models.MappingCallData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.ServiceServer;

/**
 * Safe call (issue 6): the dial pad opened from the main screen, the call try, the calling window
 * over the phone's call, the call result, and the check of calls left without a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeCallTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the requests the app sent, read through received(name), and the calls it timed, read
     * through calls(); every server-side assertion reads from here.
     */
    private ServiceServer server;
    private NewMainActivity main;

    @Before
    public void setUp() {
        // as Android 14 does for a target-34 app: a dynamic receiver must say whether it is exported
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // The server is started before anything else, so the screens built below already talk to
        // it.
        server = AppHost.start();
        MemberMgr.getInstance(app).setMemberUid(""); // logged in from the main screen below
        // setup() runs the activity through create, start and resume, so its views and click
        // handlers exist before the tests press them.
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        AppHost.logIn(app);
        // the phone's and the app's call state carry over between the tests of this class
        CallStateReceiver.mLastPhoneState = "";
        CallStateReceiver.isMakeSafePhoneCallReady = false;
        // Empties the stored list of calls still waiting for a result, so a count left by an
        // earlier test cannot pass or fail the size checks.
        MemberMgr.getInstance(app).cleaTnmsCallList();
        // ACTION_CALL needs CALL_PHONE at runtime; granting it keeps the dial from stopping at a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The calling window draws over the phone's call screen, so drawing over other apps is
        // allowed here.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Drains the started-activity queue until an intent matches by action or by component class
     * name. Intents skipped on the way are lost to later calls. When the queue runs empty it
     * throws, failing the test. For example, nextStarted(Intent.ACTION_CALL) matches the tel:
     * intent by its action.
     */
    private Intent nextStarted(String classOrAction) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + classOrAction);
    }

    private DialPadActivity openDialPad(Intent intent) {
        DialPadActivity pad = Robolectric.buildActivity(DialPadActivity.class, intent).setup().get();
        // the pending-call check the pad starts on opening
        Robolectric.buildIntentService(CallValidateService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        return pad;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Keys the number on the pad, presses call and waits for the dial; the window it starts. */
    private ServiceController<CallFloatingViewService> dial(DialPadActivity pad, String number) {
        // Each key is found by a tag equal to its character; an empty number presses nothing and
        // leaves the callee that came in call_data.
        for (char c : number.toCharArray()) {
            pad.getWindow().getDecorView().findViewWithTag(String.valueOf(c)).performClick();
        }
        pad.findViewById(R.id.btn_call).performClick();
        // Waits until CallStateReceiver marks the safe call ready. The failing-try test shows this
        // flag stays false when the server refuses the try.
        AppHost.waitFor(() -> CallStateReceiver.isMakeSafePhoneCallReady);
        // The window service is built from the intent the dial queued and started once, with flags
        // 0 and start id 1.
        return Robolectric.buildService(CallFloatingViewService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private void phone(int callState, String extraState) {
        // The shadow call state is set first so that code reading TelephonyManager during the
        // broadcast sees the new state.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(callState);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState));
        // Runs the main looper so the broadcast reaches its receivers before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The call time (and fee) of the first call as the window and the pad show the server's result. */
    private String callResult(boolean withFee) {
        Map<String, String> call = server.calls().get(0);
        // Worked example: call_time "75" gives 75 / 60 = 1 and 75 % 60 = 15, so "*통화 시간 : 01:15초";
        // with the fee, " . 비용 : " + fee_amt + "원" is appended.
        int seconds = Integer.parseInt(call.get("call_time"));
        return String.format("*통화 시간 : %02d:%02d초", seconds / 60, seconds % 60) + (withFee ? " . 비용 : " + call.get("fee_amt") + "원" : "");
    }

    private static String dialogMessage() {
        // Fails through assertNotNull when no dialog has been shown yet.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void dialPadFromFabAsksLinkNumberStoresCallAndDialsIt() {
        main.findViewById(R.id.fab2).performClick();
        DialPadActivity pad = openDialPad(nextStarted(DialPadActivity.class.getName()));
        assertEquals("", text(pad, R.id.tv_result).trim()); // nothing pending: the check reports nothing

        ServiceController<CallFloatingViewService> window = dial(pad, "01055556666");

        assertEquals("01055556666", server.received("tnms_call_try").get(0).get("callee_number"));
        MappingCallData stored = MemberMgr.getInstance(app).getCallData();
        // Opened from the main screen, the pad takes the logged-in member's id as the safety
        // number.
        assertEquals(AppHost.MEMBER_UID, stored.getSafetyNumber());
        // The mapping number here comes from the server's reply to the call try.
        assertEquals("05071000001", stored.getCallerMappingNumber());
        Map<String, String> pending = MemberMgr.getInstance(app).getTnmsCallList();
        assertEquals(1, pending.size());
        // The pending list is keyed by the call index as a string, so the result or the later
        // check can find the call again.
        assertTrue(pending.containsKey(String.valueOf(stored.getCallIndex())));
        // The phone dials the link number, not the callee's number.
        assertEquals("tel:" + stored.getLinkNumber(), nextStarted(Intent.ACTION_CALL).getDataString());
        assertEquals("01055556666", ((MappingCallData) window.getIntent().getParcelableExtra("call_data")).getCalleeNumber());
        // The pad hands the window a result receiver, which the window uses to report the call's
        // end back to the pad.
        assertNotNull(window.getIntent().getParcelableExtra("result_receiver"));
    }

    @Test
    public void failedTryShowsServerMessageAndDoesNotDial() {
        // the school's office account: its group does not use safe calls
        DialPadActivity pad = openDialPad(new Intent(app, DialPadActivity.class)
                .putExtra("call_data", new MappingCallData("05071000002", "", "01055556666")));
        pad.findViewById(R.id.btn_call).performClick();
        // The call button comes back on only when the try has finished, so both conditions show
        // the server's reply has been handled.
        AppHost.waitFor(() -> pad.mBtnCall.isEnabled() && !server.received("tnms_call_try").isEmpty());

        assertEquals("안심번호 발신을 사용하지 않는 회원입니다.", dialogMessage());
        // A refused try leaves no ready flag, no window service and no pending call.
        assertFalse(CallStateReceiver.isMakeSafePhoneCallReady);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, MemberMgr.getInstance(app).getTnmsCallListSize());
    }

    @Test
    public void windowEndShowsTimeAndFeeThenDialPadShowsTheCall() throws Exception {
        DialPadActivity pad = openDialPad(new Intent(app, DialPadActivity.class)
                .putExtra("call_data", new MappingCallData(AppHost.MEMBER_UID, "박학부모", "01055556666")));
        // Network callbacks are counted before the window opens; the equal count at the end shows
        // the window removed all it added.
        int callbacks = shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size();
        ServiceController<CallFloatingViewService> window = dial(pad, "");
        CallFloatingViewService cfv = window.get();
        assertEquals("박학부모", ((TextView) cfv.mView.findViewById(R.id.tv_callee_name)).getText().toString());
        // Only digits are compared, so the separators the window adds to the number do not matter.
        assertEquals("01055556666", cfv.mCalleeNumber.getText().toString().replaceAll("\\D", ""));
        assertTrue(cfv.mCallerNumber.getText().toString().replaceAll("[^0-9:]", "").endsWith(":05071000001"));

        // Going off-hook consumes the ready flag, so a later state change is not taken for the
        // start of a new safe call.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(CallStateReceiver.isMakeSafePhoneCallReady);

        cfv.mBtnSendSms.performClick();
        AppHost.waitFor(() -> cfv.mBtnSendSms.getText().toString().equals("문자 전송 완료"));
        assertEquals("01055556666", server.received("tnms_send_sms").get(0).get("callee_number"));

        cfv.mView.findViewById(R.id.btn_close).performClick(); // refused during the call
        // A refused close stops no service.
        assertNull(shadowOf(app).getNextStoppedService());

        Thread.sleep(1100); // the stand-in times the call from the try: not a 0 that a missing field would show
        cfv.mView.findViewById(R.id.btn_call_close).performClick();
        // while the progress turns, a new start's foreground check (updateLayout waits for it) still runs
        assertNotNull(new ForegroundCheckTask().execute(app).get(5, TimeUnit.SECONDS));
        // Advances two seconds of main-looper time so the window's delayed steps after the close
        // run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AppHost.waitFor(() -> cfv.mCallState.getText().toString().contains("비용"));
        assertEquals(callResult(true), cfv.mCallState.getText().toString());
        // Once the result has arrived, the call is removed from the pending list.
        assertEquals(0, MemberMgr.getInstance(app).getTnmsCallListSize());

        cfv.mView.findViewById(R.id.btn_close).performClick();
        // After the call has ended, close stops the window service.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Robolectric does not destroy a stopped service on its own, so onDestroy is run here
        // before the pad's text is checked.
        window.destroy();
        ShadowLooper.idleMainLooper();
        // The pad shows the call time without the fee.
        assertTrue(text(pad, R.id.tv_result).trim().endsWith(callResult(false)));
        assertEquals(callbacks, shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
    }

    @Test
    public void hangUpOnThePhoneEndsTheWindowTheSameWay() {
        DialPadActivity pad = openDialPad(new Intent(app, DialPadActivity.class)
                .putExtra("call_data", new MappingCallData(AppHost.MEMBER_UID, "", "01055556666")));
        CallFloatingViewService cfv = dial(pad, "").get();
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);

        // the callee hangs up: the phone goes idle, CallStateReceiver broadcasts CALL_DISCONNECT
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // Hanging up on the phone ends the window without the end-call button.
        AppHost.waitFor(() -> cfv.mCallState.getText().toString().contains("통화 시간"));

        // Exactly one result request is sent, even though the call ended from the phone.
        assertEquals(1, server.received("tnms_call_result").size());
        assertEquals(0, MemberMgr.getInstance(app).getTnmsCallListSize());
        // After the call ends, the close button is visible, so the window can be dismissed.
        assertEquals(View.VISIBLE, cfv.mView.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void callThatNeverStartsIsClosedAndReportedByThePendingCheck() {
        DialPadActivity pad = openDialPad(new Intent(app, DialPadActivity.class)
                .putExtra("call_data", new MappingCallData(AppHost.MEMBER_UID, "", "01055556666")));
        ServiceController<CallFloatingViewService> window = dial(pad, "");

        // no call state change within 7 s: the window tells the pad and closes, no result asked
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.msg_multi_dial_app_error), dialogMessage());
        assertNotNull(shadowOf(app).getNextStoppedService());
        window.destroy();
        ShadowLooper.idleMainLooper();
        // The call stays pending because no result was asked for.
        assertEquals(1, MemberMgr.getInstance(app).getTnmsCallListSize());

        // the pad checks the call left without a result
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CallValidateService.class.getName(), check.getComponent().getClassName());
        Robolectric.buildIntentService(CallValidateService.class, check).create().handleIntent();
        AppHost.waitFor(() -> text(pad, R.id.tv_result).contains(app.getString(R.string.msg_dialpad_validate_finished)));

        // The check prints the found call with its time and fee, then the finished message, each
        // on its own line.
        assertTrue(text(pad, R.id.tv_result).endsWith(callResult(true) + "\n" + app.getString(R.string.msg_dialpad_validate_finished) + "\n"));
        assertEquals(AppHost.MEMBER_UID, server.received("tnms_call_result").get(0).get("user_id"));
        assertEquals(0, MemberMgr.getInstance(app).getTnmsCallListSize());
    }

    @Test
    public void tnmsLinkOnThePageOpensDialPadWithCallee() {
        WebView webView = main.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tnms://010-1234-5678/%ED%99%8D%20%EA%B8%B8%EB%8F%99"); // 홍 길동
        DialPadActivity pad = openDialPad(nextStarted(DialPadActivity.class.getName()));
        // The name is shown with its space removed.
        assertEquals("홍길동", text(pad, R.id.tv_callee_name));
        // The separators are dropped from the number.
        assertEquals("01012345678", text(pad, R.id.et_number));
        assertEquals(AppHost.MEMBER_UID, pad.mCallData.getSafetyNumber());

        // an opaque link has no authority: the pad opens empty
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tnms:01012345678");
        assertEquals("", text(openDialPad(nextStarted(DialPadActivity.class.getName())), R.id.et_number));
    }

    @Test
    public void callHistoryButtonSendsMainScreenToTheCallList() {
        main.findViewById(R.id.fab2).performClick();
        Intent request = nextStarted(DialPadActivity.class.getName());
        DialPadActivity pad = openDialPad(request);
        pad.findViewById(R.id.btn_call_history).performClick();

        assertTrue(pad.isFinishing());
        // The result is handed to the main screen by hand, because Robolectric does not route it
        // from the finished pad.
        shadowOf(main).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals(Config.CALL_CDR_LIST_URL, shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
