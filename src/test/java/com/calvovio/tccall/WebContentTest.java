package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 4 job 12: file inputs, downloads, popups and the page's alert/confirm. */
@RunWith(RobolectricTestRunner.class)
public class WebContentTest {

    @Test
    public void fileInputOffersCameraOrGalleryAndHandsThePickBack() throws Exception {
        AppHost.start();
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
        Uri[][] handed = new Uri[1][];

        assertTrue(chrome.onShowFileChooser(web, uris -> handed[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent gallery = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", gallery.getType());
        Intent shoot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.calvovio.tccall.fileprovider", output.getAuthority());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, handed[0][0]);

        assertTrue(chrome.onShowFileChooser(web, uris -> handed[0] = uris, null));
        chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null); // the camera wrote the file
        assertEquals("file", handed[0][0].getScheme());
        assertTrue(handed[0][0].getLastPathSegment().matches("tccall_tmp_\\d{8}_\\d{6}_\\d+\\.jpg"));
    }

    @Test
    public void downloadGoesToTheDownloadManagerWithThePageCookie() throws Exception {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        String url = Config.HOME_URL + "/bbs/download.php?bo_table=notice&wr_id=3&no=0";
        CookieManager.getInstance().setCookie(url, "PHPSESSID=5f2a");
        shadowOf(MainScreen.webView(main)).getDownloadListener().onDownloadStart(url, "Mozilla/5.0",
                "attachment; filename=\"%EA%B0%80%EC%A0%95%ED%86%B5%EC%8B%A0%EB%AC%B8.hwp\"", "application/x-hwp", 2048);

        DownloadManager downloads = main.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "PHPSESSID=5f2a")));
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

        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView opened = transport.getWebView();
        shadowOf(opened).getWebChromeClient().onCloseWindow(opened); // window.close()
        assertFalse(popup.isShowing());

        boolean[] confirmed = new boolean[1];
        assertTrue(chrome.onJsAlert(web, Config.HOME_URL, "저장되었습니다.", new JsResult(r -> confirmed[0] = r.getResult())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("저장되었습니다.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(confirmed[0]);

        JsResult question = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(chrome.onJsConfirm(web, Config.HOME_URL, "삭제할까요?", question));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(question).wasCancelled());
    }
}
