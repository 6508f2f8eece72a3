package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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

/** Issue 4 job 4: links the page follows, as the WebView hands them to its client. */
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    private static Intent follow(NewMainActivity main, String url) {
        WebView web = MainScreen.webView(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirAppsOrStayInTheWebView() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebView web = MainScreen.webView(main);

        assertEquals(Intent.ACTION_SENDTO, follow(main, "sms:01012345678").getAction());
        assertEquals("mailto:office@school.example", follow(main, "mailto:office@school.example").getDataString());
        Intent dial = follow(main, "tel:0212345678");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());
        Intent browser = follow(main, "https://other.example/notice");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/notice", browser.getDataString());

        String current = web.getUrl();
        assertEquals(null, follow(main, Config.HOME_URL + "/bbs/board.php?bo_table=notice"));
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*/bbs/board\\.php\\?bo_table=notice&t=\\d+"));
        assertEquals(current, shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        follow(main, Config.HOME_URL + "/");
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*/\\?t=\\d+&client_type=android&market_type=G"));
        assertEquals(null, follow(main, "https://pg.easypay.co.kr/pay?order=7"));
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("https://pg\\.easypay\\.co\\.kr/pay\\?order=7&t=\\d+"));
    }

    @Test
    public void safeCallLinkOpensTheDialPadWithTheCallee() {
        AppHost.start();
        AppHost.logIn(RuntimeEnvironment.getApplication());
        NewMainActivity main = MainScreen.start((String) null).get();
        follow(main, "tnms://010-1234-5678/%ED%99%8D%20%EA%B8%B8%EB%8F%99");
        ShadowActivity.IntentForResult dial = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialPadActivity.class.getName(), dial.intent.getComponent().getClassName());
        MappingCallData data = dial.intent.getParcelableExtra("call_data");
        assertEquals(AppHost.MEMBER_UID, data.getSafetyNumber());
        assertEquals("01012345678", data.getCalleeNumber());
        assertEquals("홍길동", data.getCalleeName());
    }

    @Test
    public void exitLinkAsksThenEndsTheApp() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        follow(main, "app://application.exit");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_want_to_exit_the_app), shadowOf(ask).getMessage().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void intentLinkOpensTheStoreWhenNoAppTakesIt() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        Intent store = follow(main, "intent://pay/#Intent;scheme=kakaotalk;package=com.kakao.talk;end");
        assertEquals("market://search?q=pname:com.kakao.talk", store.getDataString());
    }
}
