package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.WebViewJsInterface;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.tnms.DialPadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Issue 4 jobs 8 and 9: the network-error panel and the floating buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainPanelsTest {

    private static final String HOME_PATH = "/?client_type=android&market_type=G";

    private static void pageFinished(NewMainActivity main, String url) {
        WebView web = MainScreen.webView(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void shortErrorPageShowsThePanelWithItsButtons() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);
        View panel = main.findViewById(R.id.view_network_error);

        StringBuilder longPage = new StringBuilder("<body>error log<pre>");
        while (longPage.length() <= 260) longPage.append("line\n");
        MainScreen.fromPage(() -> page.getHtml(longPage + "</pre></body>"));
        assertEquals(View.GONE, panel.getVisibility());
        MainScreen.fromPage(() -> page.getHtml("<head></head><body>Gateway timeout</body>"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(main.getString(R.string.msg_err_timeout_n_retry), ((TextView) main.findViewById(R.id.tvErrorCmt)).getText().toString());
        assertEquals(View.GONE, MainScreen.webView(main).getVisibility());

        main.findViewById(R.id.btnNetworkSetting).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.btnRetry).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(main.getString(R.string.label_retry_ing), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Config.HOME_URL + HOME_PATH, shadowOf(MainScreen.webView(main)).getLastLoadedUrl());

        MainScreen.fromPage(() -> page.getHtml("<body>Connect Error</body>"));
        main.findViewById(R.id.btnAppExit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void floatingButtonsFollowTheLoginOnTheMainPage() {
        AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        MemberMgr.getInstance(app).setMemberUid("");
        NewMainActivity main = MainScreen.start((String) null).get();
        View login = main.findViewById(R.id.fab1), menu = main.findViewById(R.id.floating_menu);
        pageFinished(main, Config.HOME_URL + HOME_PATH);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        login.performClick();
        assertEquals(Config.MEMBER_LOGIN_URL, shadowOf(MainScreen.webView(main)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.msg_move_login_page), ShadowToast.getTextOfLatestToast());
        pageFinished(main, Config.MEMBER_LOGIN_URL);
        assertEquals(View.GONE, login.getVisibility());

        AppHost.logIn(app);
        main = MainScreen.start((String) null).get();
        menu = main.findViewById(R.id.floating_menu);
        pageFinished(main, Config.HOME_URL + HOME_PATH);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fab1).getVisibility());
        main.findViewById(R.id.fab2).performClick();
        ShadowActivity.IntentForResult dial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialPadActivity.class.getName(), dial.intent.getComponent().getClassName());
        assertEquals(AppHost.MEMBER_UID, ((MappingCallData) dial.intent.getParcelableExtra("call_data")).getSafetyNumber());
        main.findViewById(R.id.fab3).performClick();
        assertTrue(shadowOf(MainScreen.webView(main)).getLastLoadedUrl().matches(Config.MEMBER_XBOX_URL + "\\?t=\\d+"));
    }
}
