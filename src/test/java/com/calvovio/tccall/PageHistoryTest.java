package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.calvovio.tccall.libs.WebViewJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Issue 4 job 6: the back key and the page's go()/back() through the WebView's history. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = MainScreen.ThreadCheckedWebView.class)
public class PageHistoryTest {

    private static WebView browse(NewMainActivity main, String... paths) {
        WebView web = MainScreen.webView(main);
        for (String path : paths) shadowOf(web).pushEntryToHistory(Config.HOME_URL + path);
        return web;
    }

    private static void backKey(NewMainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backAndGoSkipPassPagesAndMoveTheWholeStep() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);
        String a = "/bbs/board.php?bo_table=a", b = "/bbs/board.php?bo_table=b", c = "/bbs/board.php?bo_table=c";
        WebView web = browse(main, "/?client_type=android&market_type=G", a, "/bbs/login.php?url=x", b, c);

        MainScreen.fromPage(page::back);
        assertEquals(Config.HOME_URL + b, web.getUrl());
        backKey(main);
        assertEquals(Config.HOME_URL + a, web.getUrl());
        MainScreen.fromPage(() -> page.go("3"));
        assertEquals(Config.HOME_URL + c, web.getUrl());
        MainScreen.fromPage(() -> page.go("-2"));
        assertEquals(Config.HOME_URL + a, web.getUrl());

        // the home page is not gone back to: it is loaded afresh
        backKey(main);
        assertTrue(shadowOf(web).getLastLoadedUrl().matches(".*/\\?client_type=android&market_type=G&t=\\d+"));
        assertTrue(shadowOf(web).wasClearHistoryCalled());
    }

    @Test
    public void backIsRefusedOnBlockedAndPaymentPagesAndExitsFromHome() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebView web = browse(main, "/", "/bbs/register_form.php", "/bbs/register_result.php");
        backKey(main);
        assertEquals(main.getString(R.string.msg_page_cannot_beback),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Config.HOME_URL + "/bbs/register_result.php", web.getUrl());

        shadowOf(web).pushEntryToHistory("https://pg.easypay.co.kr/pay?order=7");
        MainScreen.fromPage(() -> MainScreen.page(main).go("-1"));
        assertEquals(main.getString(R.string.msg_external_page_cannot_beback),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(web).pushEntryToHistory(Config.HOME_URL + "/?client_type=android&market_type=G");
        backKey(main);
        assertEquals("\"뒤로\"버튼을 누르면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        backKey(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
