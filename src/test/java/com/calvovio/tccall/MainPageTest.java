/*
 * Exercises NewMainActivity's web handling by calling what the activity registered on its WebView,
 * as the web engine would: the WebViewClient, WebChromeClient, DownloadListener and the "Android"
 * JavaScript interface. Each test runs AppHost.start(), opens the main screen through MainScreen,
 * then checks the intents started, the URLs loaded, the dialogs shown and the views toggled.
 * Alerts are answered through MainScreen.answerAlert, which idles the main looper so the app's
 * reaction has happened before the asserts.
 */
package com.calvovio.tccall;

import static com.calvovio.tccall.MainScreen.fromPage;
import static com.calvovio.tccall.MainScreen.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.WebViewJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Issue 4 jobs 4, 8, 9 and 12: links, the error panel, the floating buttons and the page's files and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /** The page follows a link: the WebView hands it to the app's client. */
    private static Intent follow(NewMainActivity main, String url) {
        // The client must claim the URL (return true). The next started activity is null when the
        // app reloaded the URL in its own WebView instead of handing it out.
        WebView web = MainScreen.webView(main);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * No page really loads in Robolectric, so calling onPageFinished directly is how a test tells
     * the app which page is now showing.
     */
    private static void pageFinished(NewMainActivity main, String url) {
        WebView web = MainScreen.webView(main);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void linksOpenTheirAppsOrStayInTheWebView() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        // sms: and mailto: leave as SENDTO and tel: as DIAL, so the user still has to send or
        // place the call.
        assertEquals(Intent.ACTION_SENDTO, follow(main, "sms:01012345678").getAction());
        assertEquals(Intent.ACTION_SENDTO, follow(main, "mailto:office@school.example").getAction());
        assertEquals(Intent.ACTION_DIAL, follow(main, "tel:0212345678").getAction());
        // An address on another host leaves the app as an intent carrying the unchanged URL.
        assertEquals("https://other.example/notice", follow(main, "https://other.example/notice").getDataString());
        assertEquals("market://search?q=pname:com.kakao.talk",
                follow(main, "intent://pay/#Intent;scheme=kakaotalk;package=com.kakao.talk;end").getDataString());

        // Captured before navigating, so the Referer check compares against the page the link was
        // followed from.
        String current = MainScreen.webView(main).getUrl();
        // A link on the home host stays in the WebView, so follow returns null. It is reloaded
        // with t=<digits> appended and the previous page sent as Referer.
        assertNull(follow(main, Config.HOME_URL + "/bbs/board.php?bo_table=notice"));
        assertTrue(lastUrl(main).matches(".*/bbs/board\\.php\\?bo_table=notice&t=\\d+"));
        assertEquals(current, shadowOf(MainScreen.webView(main)).getLastAdditionalHttpHeaders().get("Referer"));
        // The bare home address gets t first and then client_type and market_type, unlike home(),
        // which carries no t.
        follow(main, Config.HOME_URL + "/");
        assertTrue(lastUrl(main).matches(".*/\\?t=\\d+&client_type=android&market_type=G"));
        // The payment host also stays in the WebView with t appended.
        assertNull(follow(main, "https://pg.easypay.co.kr/pay?order=7"));
        assertTrue(lastUrl(main).matches("https://pg\\.easypay\\.co\\.kr/pay\\?order=7&t=\\d+"));
    }

    @Test
    public void exitLinkAsksBeforeEndingTheApp() { // the tnms:// link: SafeCallTest
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        // The process must survive while the alert is up and be killed only after the positive
        // answer.
        follow(main, "app://application.exit");
        assertEquals(main.getString(R.string.msg_want_to_exit_the_app), MainScreen.alertMessage());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        MainScreen.answerAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void shortErrorPageShowsThePanelWithItsButtons() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);
        View panel = main.findViewById(R.id.view_network_error);

        // Starts at 20 characters and grows by 5 while the length is at most 260, ending at 265. A
        // long body like this must not bring up the error panel, even though it reads like a log.
        StringBuilder longPage = new StringBuilder("<body>error log<pre>");
        while (longPage.length() <= 260) longPage.append("line\n");
        // fromPage runs getHtml on a JavaBridge thread and then idles the main looper, so the
        // panel's visibility is settled before the assert.
        fromPage(() -> page.getHtml(longPage + "</pre></body>"));
        assertEquals(View.GONE, panel.getVisibility());
        // A short body does raise the panel, and this one gets the timeout-and-retry message.
        fromPage(() -> page.getHtml("<head></head><body>Gateway timeout</body>"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(main.getString(R.string.msg_err_timeout_n_retry), ((TextView) main.findViewById(R.id.tvErrorCmt)).getText().toString());

        // The network button opens the Wi-Fi settings screen.
        main.findViewById(R.id.btnNetworkSetting).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        main.findViewById(R.id.btnRetry).performClick();
        // Retry acts after a delay of at most 200 ms of looper time: it hides the panel and loads
        // home() again.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(MainScreen.home(), lastUrl(main));

        main.findViewById(R.id.btnAppExit).performClick(); // asks as the exit link does
        assertEquals(main.getString(R.string.msg_want_to_exit_the_app), MainScreen.alertMessage());
    }

    @Test
    public void floatingButtonsFollowTheLoginOnTheMainPage() {
        AppHost.start();
        // An empty member uid is the logged-out state.
        MemberMgr.getInstance(RuntimeEnvironment.getApplication()).setMemberUid("");
        NewMainActivity main = MainScreen.start((String) null).get();
        View login = main.findViewById(R.id.fab1);
        // The floating buttons are set when a page finishes. On home while logged out, only the
        // login button shows and the floating menu stays gone.
        pageFinished(main, MainScreen.home());
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.floating_menu).getVisibility());
        login.performClick();
        assertEquals(Config.MEMBER_LOGIN_URL, lastUrl(main));
        // On the login page itself the login button hides.
        pageFinished(main, Config.MEMBER_LOGIN_URL);
        assertEquals(View.GONE, login.getVisibility());

        // After logging in, a fresh main screen shows the floating menu on the home page.
        AppHost.logIn(RuntimeEnvironment.getApplication());
        main = MainScreen.start((String) null).get();
        pageFinished(main, MainScreen.home());
        assertEquals(View.VISIBLE, main.findViewById(R.id.floating_menu).getVisibility());
        main.findViewById(R.id.fab3).performClick(); // fab2, the dial pad: SafeCallTest
        // fab3 loads the member address with only t appended.
        assertTrue(lastUrl(main).matches(Config.MEMBER_XBOX_URL + "\\?t=\\d+"));
    }

    @Test
    public void fileInputOffersCameraOrGalleryAndHandsThePickBack() throws Exception {
        AppHost.start();
        // Grants every requested permission so no permission prompt comes before the chooser.
        MainScreen.grantAll();
        // as on a phone, the public Pictures folder sits in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.phone.camera";
        camera.activityInfo.name = "com.phone.camera.Capture";
        NewMainActivity main = MainScreen.start((String) null).get();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WebView web = MainScreen.webView(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // A one-element array lets the callback lambda store the Uris it is handed.
        Uri[][] handed = new Uri[1][];

        // Returning true means the app kept the callback and will call it once the chooser's
        // result arrives.
        assertTrue(chrome.onShowFileChooser(web, uris -> handed[0] = uris, null));
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent shoot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.calvovio.tccall.fileprovider", ((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // A result carrying data is a gallery pick, and its content Uri is handed back unchanged.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, handed[0][0]);

        assertTrue(chrome.onShowFileChooser(web, uris -> handed[0] = uris, null));
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // A result with no data means the camera shot. The app then hands back a file: Uri to its
        // temporary jpg, named with an 8-digit date, a 6-digit time and a number.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null); // the camera wrote the file
        assertTrue(handed[0][0].toString().matches("file:/.*/tccall_tmp_\\d{8}_\\d{6}_\\d+\\.jpg"));
    }

    @Test
    public void downloadGoesToTheDownloadManagerWithThePageCookie() throws Exception {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        String url = Config.HOME_URL + "/bbs/download.php?bo_table=notice&wr_id=3&no=0";
        // The cookie is set for the download URL so the app can read it back from CookieManager
        // for the request.
        CookieManager.getInstance().setCookie(url, "PHPSESSID=5f2a");
        // Arguments are URL, user agent, Content-Disposition with a percent-encoded filename, MIME
        // type and length.
        shadowOf(MainScreen.webView(main)).getDownloadListener().onDownloadStart(url, "Mozilla/5.0",
                "attachment; filename=\"%EA%B0%80%EC%A0%95%ED%86%B5%EC%8B%A0%EB%AC%B8.hwp\"", "application/x-hwp", 2048);

        // Index 0 is the first request enqueued with the DownloadManager.
        DownloadManager.Request request = shadowOf(main.getSystemService(DownloadManager.class)).getRequest(0);
        // The header is added under the lower-case name "cookie".
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "PHPSESSID=5f2a")));
        // The percent-encoded filename is decoded and used both as the title and as the last path
        // segment of the destination.
        assertEquals("가정통신문.hwp", shadowOf(request).getTitle().toString());
        assertEquals("가정통신문.hwp", shadowOf(request).getDestination().getLastPathSegment());
        assertEquals("파일 다운로드 시작합니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupsAndPageDialogsShowNatively() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebView web = MainScreen.webView(main);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();

        // The transport belongs to the opener, as the engine passes it in resultMsg for the app to
        // fill with a new WebView.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // Not a dialog, with a user gesture: the app accepts, and the popup's WebView shows inside
        // a Dialog.
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView opened = transport.getWebView();
        // Closing the popup's WebView must dismiss its dialog.
        shadowOf(opened).getWebChromeClient().onCloseWindow(opened); // the popup's window.close()
        assertFalse(popup.isShowing());

        boolean[] confirmed = new boolean[1];
        // The listener runs when the app confirms or cancels the result, recording getResult()
        // into confirmed.
        assertTrue(chrome.onJsAlert(web, Config.HOME_URL, "저장되었습니다.", new JsResult(r -> confirmed[0] = r.getResult())));
        assertEquals("저장되었습니다.", MainScreen.alertMessage());
        MainScreen.answerAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);

        JsResult question = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(chrome.onJsConfirm(web, Config.HOME_URL, "삭제할까요?", question));
        // The negative button cancels the page's confirm rather than confirming it false.
        MainScreen.answerAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(question).wasCancelled());

        SslErrorHandler certificate = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(web).getWebViewClient().onReceivedSslError(web, certificate, null); // a page with a bad certificate
        assertEquals(main.getString(R.string.msg_ssl_alert), MainScreen.alertMessage());
        // Even the positive button only acknowledges the message. The handler is cancelled and
        // never proceeds, so the page with the bad certificate does not load.
        MainScreen.answerAlert(AlertDialog.BUTTON_POSITIVE);
        assertFalse(shadowOf(certificate).wasProceedCalled());
        assertTrue(shadowOf(certificate).wasCancelCalled());
    }
}
