/*
 * Checks the app's start up to the main page: the splash timing and its once-a-day bookkeeping,
 * the notification hop through OpenActivity, the def_url routes, and the prompts the main screen
 * raises afterwards. Each test begins with AppHost.start() and then sets the state it needs on
 * MemberMgr, on static flags such as Config.IS_APP_RUNNING and NewMainActivity.isVersionCheck, and
 * on shadows. Chains of prompts move on by delivering each started-for-result intent back with
 * receiveResult, and the next prompt is then looked up with MainScreen.inDialog.
 */
package com.calvovio.tccall;

import static com.calvovio.tccall.MainScreen.inDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.message.MessageAllListActivity;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.tnms.DialPadActivity;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Issue 4 jobs 1-3, 10 and 13: splash, notification hop, def_url routes, start-up prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * The Robolectric application. Its shadow records started services and granted permissions,
     * and its system services are shadowed for inspection.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashWaitsOnTheFirstRunOfTheDayOnly() {
        AppHost.start();
        MemberMgr members = MemberMgr.getInstance(app);
        // Clearing the last run date makes this launch the first run of the day.
        members.setLastExecutedDate("");
        int runs = members.getAppExecutionTime();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posted before launch so the test can see the splash clear every notification.
        notifications.notify(7, new Notification.Builder(app, "x").setContentTitle("missed").build());
        // Set before launch. The asserts below expect the splash to have cleared notifications and
        // sent the stop-foreground action to a service.
        CallerMissedService.isPopupOpen = true;

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Nothing has started at 1900 ms, but after 100 ms more (2000 ms in all) the splash has
        // handed on. So the first-run delay is over 1900 ms and at most 2000 ms.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(intro).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(shadowOf(intro).getNextStartedActivity());
        // The run is recorded as today's date and the execution count rises by exactly one.
        assertEquals(DateTimeLib.getCurrentDate(), members.getLastExecutedDate());
        assertEquals(runs + 1, members.getAppExecutionTime());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(Config.STOP_FOREGROUND_ACTION, shadowOf(app).getNextStartedService().getAction());

        // A second launch on the same day starts the next activity during setup, with no looper
        // idle.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        assertNotNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void smsShareOpensTheMessageManagerForTheNumber() throws Exception {
        AppHost.start();
        MainScreen.grantAll();
        RoleManager roles = app.getSystemService(RoleManager.class);
        // The SMS role exists but is not held yet, so the main screen asks for it.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);

        NewMainActivity main = MainScreen.start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:010-1234-5678"))).get();
        assertEquals("app://tlog.message.com/number?01012345678", main.getIntent().getStringExtra("def_url"));
        assertEquals(MainScreen.home(), MainScreen.lastUrl(main));
        IntentForResult roleRequest = shadowOf(main).getNextStartedActivityForResult(); // to become the SMS app
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, roleRequest.intent.getAction());
        // The role is granted before the result is delivered, so the app sees it held and goes on
        // to the message list.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(main).receiveResult(roleRequest.intent, Activity.RESULT_OK, null);

        IntentForResult manager = shadowOf(main).getNextStartedActivityForResult();
        // The message list opens for result with the bare number as chat_phone_number.
        assertEquals(MessageAllListActivity.class.getName(), manager.intent.getComponent().getClassName());
        assertEquals("01012345678", manager.intent.getStringExtra("chat_phone_number"));
    }

    @Test
    public void notificationOpensTheSplashOrTheRunningMainScreen() {
        AppHost.start();
        // With the flag cleared, OpenActivity sends the def_url through IntroActivity.
        Config.IS_APP_RUNNING = false;
        OpenActivity hop = Robolectric.buildActivity(OpenActivity.class,
                new Intent().putExtra("def_url", Config.CALL_CDR_LIST_URL)).setup().get();
        Intent toIntro = shadowOf(hop).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());

        ActivityController<NewMainActivity> main = MainScreen.start(toIntro);
        // The def_url is loaded with client_type and market_type appended and home() as the
        // Referer.
        assertEquals(Config.CALL_CDR_LIST_URL + "?client_type=android&market_type=G", MainScreen.lastUrl(main.get()));
        assertEquals(MainScreen.home(), shadowOf(MainScreen.webView(main.get())).getLastAdditionalHttpHeaders().get("Referer"));

        hop = Robolectric.buildActivity(OpenActivity.class, new Intent().putExtra("def_url", Config.MEMBER_XBOX_URL)).setup().get();
        // Once the main screen exists, a second hop goes straight to NewMainActivity instead of
        // the splash.
        Intent toMain = shadowOf(hop).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), toMain.getComponent().getClassName());
        // newIntent reaches the running instance, which loads the new def_url.
        main.newIntent(toMain);
        assertEquals(Config.MEMBER_XBOX_URL + "?client_type=android&market_type=G", MainScreen.lastUrl(main.get()));
    }

    @Test
    public void dialPadAndOutsideAddressesOpenBesideTheHomePage() {
        AppHost.start();
        // An empty uid means logged out.
        MemberMgr.getInstance(app).setMemberUid("");
        NewMainActivity main = MainScreen.start("app://tnms").get();
        assertEquals(MainScreen.home(), MainScreen.lastUrl(main));
        assertEquals("안심발신 서비스는 로그인 하셔야 접근가능합니다. ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main = MainScreen.start("https://news.other.example/a?b=1").get();
        assertEquals(MainScreen.home(), MainScreen.lastUrl(main));
        // An outside address keeps the home page in the app and opens the address through an
        // outside intent.
        assertEquals("https://news.other.example/a?b=1", shadowOf(main).getNextStartedActivity().getDataString());

        AppHost.logIn(app);
        main = MainScreen.start("app://tnms").get();
        IntentForResult dial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialPadActivity.class.getName(), dial.intent.getComponent().getClassName());
        // Logged in, the dial pad opens for result, and the call_data safety number is the member
        // uid.
        assertEquals(AppHost.MEMBER_UID, ((MappingCallData) dial.intent.getParcelableExtra("call_data")).getSafetyNumber());
    }

    /**
     * Saves a member with the given update versions. isVersionCheck is static and survives earlier
     * launches in the same JVM, so it is cleared here, or the check would be skipped.
     */
    private void loggedIn(int forceVersion, int optionVersion) {
        Member member = AppHost.logIn(app);
        member.setMb_mobile_upd_force_version(forceVersion);
        member.setMb_mobile_upd_option_version(optionVersion);
        MemberMgr.getInstance(app).setMember(member);
        NewMainActivity.isVersionCheck = false; // a new run
    }

    @Test
    public void newerVersionsPromptOncePerRun() {
        AppHost.start();
        loggedIn(91, 0);
        NewMainActivity main = MainScreen.start((String) null).get();
        // The version prompt comes after a delay that ends within one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.msg_app_update_force), MainScreen.alertMessage());
        MainScreen.answerAlert(AlertDialog.BUTTON_POSITIVE);
        // The positive answer opens the market details page and finishes the activity.
        assertEquals("market://details?id=com.calvovio.tccall", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());

        // A force version of 0 with an option version of 95 gives the optional update alert
        // instead.
        loggedIn(0, 95);
        main = MainScreen.start((String) null).get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.msg_app_update_option), MainScreen.alertMessage());
    }

    @Test
    public void everyThirtiethLaunchAsksForAReview() {
        AppHost.start();
        loggedIn(0, 0);
        MemberMgr members = MemberMgr.getInstance(app);
        // Cleared so an earlier review does not suppress the prompt.
        members.setMarketViewRegistered(false);
        while (members.getAppExecutionTime() % 30 != 29) members.increaseAppExecutionTime();
        NewMainActivity main = MainScreen.start((String) null).get(); // the 30th run
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(inDialog(main.getString(R.string.msg_market_review)));
        // OK opens the market details page and records that the review was registered.
        inDialog(main.getString(android.R.string.ok)).performClick();
        assertEquals("market://details?id=com.calvovio.tccall", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(members.isMarketReviewRegistered());
    }

    /** Usage access not allowed yet (Robolectric's AppOpsManager allows everything). */
    private void noUsageAccess() {
        // MODE_DEFAULT for usage stats makes the app see usage access as not yet allowed.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }

    /** Taps the phone-permission guide, and the user allows what TedPermission asks for. */
    private static void allowPhonePermissions(NewMainActivity main) throws Exception {
        // Confirming the guide starts TedPermissionActivity with the permissions to ask for in its
        // extras.
        inDialog(main.getString(R.string.label_confirm)).performClick();
        Intent ask = shadowOf(main).getNextStartedActivity();
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        // Granted before the result, so the app's later checks find the permissions held.
        MainScreen.grantAll();
        // One PERMISSION_GRANTED per permission asked, matching the arrays' lengths as
        // onRequestPermissionsResult expects.
        int[] granted = new int[ask.getStringArrayExtra("permissions").length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        ted.onRequestPermissionsResult(10, ask.getStringArrayExtra("permissions"), granted);
        assertEquals(main.getString(R.string.msg_def_call_permission_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartAsksPhoneThenOverlayThenUsageAccess() throws Exception {
        AppHost.start();
        noUsageAccess();
        NewMainActivity main = MainScreen.start((String) null).get();
        allowPhonePermissions(main);

        // After the phone permissions, the overlay guide follows.
        assertNotNull(inDialog(main.getString(R.string.msg_def_need_overlay_permission)));
        inDialog(main.getString(R.string.label_confirm)).performClick();
        IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        // Overlay drawing is allowed before the result is delivered, so the app sees it allowed
        // and moves on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);

        // The last step is the usage access guide, which opens the usage access settings for
        // result.
        assertNotNull(inDialog(main.getString(R.string.msg_def_need_usage_access_permission)));
        inDialog(main.getString(R.string.label_confirm)).performClick();
        IntentForResult usage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
    }

    @Test
    public void overlayAlreadyAllowedGoesOnToUsageAccess() throws Exception {
        AppHost.start();
        // With overlay drawing already allowed, the chain skips the overlay guide and goes
        // straight from phone permissions to usage access.
        ShadowSettings.setCanDrawOverlays(true);
        noUsageAccess();
        NewMainActivity main = MainScreen.start((String) null).get();
        allowPhonePermissions(main);
        assertNotNull(inDialog(main.getString(R.string.msg_def_need_usage_access_permission)));
    }
}
