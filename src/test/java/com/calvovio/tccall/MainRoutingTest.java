package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.message.MessageAllListActivity;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.tnms.DialPadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Issue 4 jobs 1-3: the splash, the notification hop and the def_url routes of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainRoutingTest {

    private static String home() {
        return Config.HOME_URL + "/?client_type=android&market_type=G";
    }

    @Test
    public void splashWaitsOnTheFirstRunOfTheDayOnly() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        MemberMgr members = MemberMgr.getInstance(app);
        members.setLastExecutedDate("");
        int runs = members.getAppExecutionTime();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        notifications.notify(7, new Notification.Builder(app, "x").setContentTitle("missed").build());
        CallerMissedService.isPopupOpen = true;

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(intro).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(NewMainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals(DateTimeLib.getCurrentDate(), members.getLastExecutedDate());
        assertEquals(runs + 1, members.getAppExecutionTime());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(CallerMissedService.class.getName(), stop.getComponent().getClassName());
        assertEquals(Config.STOP_FOREGROUND_ACTION, stop.getAction());

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        assertNotNull(shadowOf(again).getNextStartedActivity());
        assertEquals(runs + 2, members.getAppExecutionTime());
    }

    @Test
    public void smsShareOpensTheMessageManagerForTheNumber() throws Exception {
        AppHost.start();
        MainScreen.grantAll();
        RoleManager roles = RuntimeEnvironment.getApplication().getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);

        NewMainActivity main = MainScreen.start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:010-1234-5678"))).get();
        assertEquals("app://tlog.message.com/number?01012345678", main.getIntent().getStringExtra("def_url"));
        assertEquals(home(), shadowOf(MainScreen.webView(main)).getLastLoadedUrl());

        // not the default SMS app yet: the role is asked for, and granted
        ShadowActivity.IntentForResult roleRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, roleRequest.intent.getAction());
        assertEquals(3034, roleRequest.requestCode);
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(main).receiveResult(roleRequest.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult manager = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MessageAllListActivity.class.getName(), manager.intent.getComponent().getClassName());
        assertEquals("01012345678", manager.intent.getStringExtra("chat_phone_number"));
        assertEquals(3131, manager.requestCode);
    }

    @Test
    public void notificationOpensTheSplashOrTheRunningMainScreen() {
        AppHost.start();
        Config.IS_APP_RUNNING = false;
        OpenActivity hop = Robolectric.buildActivity(OpenActivity.class,
                new Intent().putExtra("def_url", Config.CALL_CDR_LIST_URL)).setup().get();
        Intent toIntro = shadowOf(hop).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
        assertTrue(hop.isFinishing());

        ActivityController<NewMainActivity> main = MainScreen.start(toIntro);
        WebView web = MainScreen.webView(main.get());
        assertEquals(Config.CALL_CDR_LIST_URL + "?client_type=android&market_type=G", shadowOf(web).getLastLoadedUrl());
        assertEquals(home(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));

        OpenActivity hop2 = Robolectric.buildActivity(OpenActivity.class,
                new Intent().putExtra("def_url", Config.MEMBER_XBOX_URL)).setup().get();
        Intent toMain = shadowOf(hop2).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), toMain.getComponent().getClassName());
        main.newIntent(toMain);
        assertEquals(Config.MEMBER_XBOX_URL + "?client_type=android&market_type=G", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void dialPadAndOutsideAddressesOpenBesideTheHomePage() {
        AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        MemberMgr.getInstance(app).setMemberUid("");
        NewMainActivity main = MainScreen.start("app://tnms").get();
        assertEquals(home(), shadowOf(MainScreen.webView(main)).getLastLoadedUrl());
        assertEquals("안심발신 서비스는 로그인 하셔야 접근가능합니다. ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main = MainScreen.start("https://news.other.example/a?b=1").get();
        assertEquals(home(), shadowOf(MainScreen.webView(main)).getLastLoadedUrl());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.other.example/a?b=1", browser.getDataString());

        AppHost.logIn(app);
        main = MainScreen.start("app://tnms").get();
        ShadowActivity.IntentForResult dial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialPadActivity.class.getName(), dial.intent.getComponent().getClassName());
        assertEquals(NewMainActivity.REQ_CALL_MAPPING_SVC, dial.requestCode);
        MappingCallData data = dial.intent.getParcelableExtra("call_data");
        assertEquals(AppHost.MEMBER_UID, data.getSafetyNumber());
    }
}
