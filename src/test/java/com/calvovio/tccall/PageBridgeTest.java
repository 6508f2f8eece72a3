/*
 * Drives the page-to-app bridge the way page script would. Each test starts the local
 * ServiceServer with AppHost.start, opens the main screen and takes its WebViewJsInterface. It
 * calls the bridge through fromPage, then checks the member store, the auth token, view
 * visibility, WebView history and the requests the server recorded. Login state lives in shared
 * singletons (MemberMgr, MessageModule) and in a static flag on WebViewJsInterface, so tests that
 * need a known start reset them first. Back navigation is tested by seeding the shadow WebView's
 * history with browse, then pressing the key through backKey or calling back and go.
 */
package com.calvovio.tccall;

import static com.calvovio.tccall.MainScreen.fromPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.WebViewJsInterface;
import com.calvovio.tccall.message.libs.MessageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.ServiceServer;

/** Issue 4 jobs 5-7 and 11: what the page asks of the app through window.Android. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = MainScreen.ThreadCheckedWebView.class)
public class PageBridgeTest {

    @Test
    public void pageLoginsAndLogoutDriveTheMemberAndTheButtons() {
        // AppHost.start returns the server whose received(name) gives, in order, the parameter map
        // of each request of that name the app sent.
        ServiceServer server = AppHost.start();
        MemberMgr members = MemberMgr.getInstance(RuntimeEnvironment.getApplication());
        members.doLogout(); // also drops a token that an earlier test of this JVM left
        // The cast picks the String overload of start.
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);
        View login = main.findViewById(R.id.fab1), menu = main.findViewById(R.id.floating_menu);

        // The token is set asynchronously, so the wait for a non-empty token must come before the
        // asserts on the stored member and on the member_vs_update request.
        fromPage(() -> page.doLogin(AppHost.MEMBER_UID, "2", "2024-03-02 09:00:00"));
        AppHost.waitFor(() -> !MessageModule.getInstance().getAuthToken(false).isEmpty()); // member_tk
        assertEquals(AppHost.MEMBER_UID, members.getMemberUid());
        assertEquals(1, members.getMember().getMb_no());
        // The version report carries code 90, the same number getVersionCode returns in
        // pageGetsFeedbackAndDeviceInfo, and client type android.
        Map<String, String> version = server.received("member_vs_update").get(0);
        assertEquals("90", version.get("vs_code"));
        assertEquals("android", version.get("client_type"));
        // Logged in, the floating menu shows and the fab1 login button hides; logout swaps them
        // back.
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, login.getVisibility());

        // The asserts follow without a wait, so logout clears the member and empties the token
        // before fromPage returns.
        fromPage(page::doLogout);
        assertFalse(members.isLogined());
        assertEquals("", MessageModule.getInstance().getAuthToken(false));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());

        fromPage(() -> page.doLogin(AppHost.MEMBER_UID, "2")); // the older two-argument login
        // A count of 2 means this second login fetched the member once more after the first
        // login's fetch.
        AppHost.waitFor(() -> server.received("member_get").size() == 2);
        assertEquals(AppHost.MEMBER_UID, members.getMemberUid());

        // The reload call fetches the member again, bringing member_get to 3.
        fromPage(page::setMemberDataReload);
        AppHost.waitFor(() -> server.received("member_get").size() == 3);

        // The one-element array lets the callback hand its result out; null means no answer yet,
        // and false is the failed result for the unknown uid.
        members.setMemberUid("05079999999"); // no such teacher: member_get answers with a failed result
        Boolean[] answered = new Boolean[1];
        TApi.requestMemberData(main, (success, member) -> answered[0] = success);
        AppHost.waitFor(() -> answered[0] != null);
        assertFalse(answered[0]);
        // Restores the uid so later tests that share the MemberMgr singleton see the test member.
        members.setMemberUid(AppHost.MEMBER_UID);
    }

    @Test
    public void firstLogoutAfterStartSignsThePageInWithTheToken() throws Exception {
        ServiceServer server = AppHost.start();
        // isSyncLogin is a private static flag reached by reflection; set to true, the next
        // doLogout behaves as the first call of the process and signs the page in instead of out.
        Field firstCall = WebViewJsInterface.class.getDeclaredField("isSyncLogin");
        firstCall.setAccessible(true);
        firstCall.set(null, true); // a fresh process
        AppHost.logIn(RuntimeEnvironment.getApplication());
        NewMainActivity main = MainScreen.start((String) null).get();

        fromPage(MainScreen.page(main)::doLogout);
        AppHost.waitFor(() -> MainScreen.lastUrl(main).contains("login_check.php"));
        // The member is identified in the URL by mb_no 1 and the uid, while the token travels only
        // in the Token request header checked below.
        assertEquals(Config.HOME_URL + "/bbs/login_check.php?mb_no=1&mb_id=" + AppHost.MEMBER_UID, MainScreen.lastUrl(main));
        String token = MessageModule.getInstance().getAuthToken(false);
        assertFalse(token.isEmpty());
        assertEquals(token, shadowOf(MainScreen.webView(main)).getLastAdditionalHttpHeaders().get("Token"));
        assertTrue(MemberMgr.getInstance(main).isLogined());
        AppHost.waitFor(() -> server.received("member_get").size() == 2); // logIn's, then the reload
    }

    /**
     * Pushes each path onto the shadow WebView's history so the last becomes the current URL;
     * paths starting with "/" get Config.HOME_URL in front, others are taken as full URLs, and
     * nothing is really loaded.
     */
    private static WebView browse(NewMainActivity main, String... paths) {
        WebView web = MainScreen.webView(main);
        for (String path : paths) shadowOf(web).pushEntryToHistory(path.startsWith("/") ? Config.HOME_URL + path : path);
        return web;
    }

    /**
     * Sends the back key through the activity's onKeyDown, the route a device key takes.
     */
    private static void backKey(NewMainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backAndGoSkipPassPagesAndMoveTheWholeStep() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);
        String a = "/bbs/board.php?bo_table=a", b = "/bbs/board.php?bo_table=b", c = "/bbs/board.php?bo_table=c";
        // History is home, a, the login page, b, c, with c current; the back steps below show the
        // login entry is never stopped on.
        WebView web = browse(main, "/?client_type=android&market_type=G", a, "/bbs/login.php?url=x", b, c);

        // From c, back reaches b; the back key from b would reach the login page, which is passed
        // over, so it lands on a.
        fromPage(page::back);
        assertEquals(Config.HOME_URL + b, web.getUrl());
        backKey(main);
        assertEquals(Config.HOME_URL + a, web.getUrl());
        // go("3") from a moves three entries to c; go("-2") from c would stop on the login page,
        // which is passed over, so it lands on a.
        fromPage(() -> page.go("3"));
        assertEquals(Config.HOME_URL + c, web.getUrl());
        fromPage(() -> page.go("-2"));
        assertEquals(Config.HOME_URL + a, web.getUrl());
        backKey(main); // the home page is loaded afresh, not gone back to
        // The reload URL must end in the home query plus a t= parameter of digits.
        assertTrue(MainScreen.lastUrl(main).matches(".*/\\?client_type=android&market_type=G&t=\\d+"));
    }

    @Test
    public void backIsRefusedOnBlockedAndPaymentPagesAndExitsFromHome() {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        // From register_result, back is refused with the cannot-go-back alert and the current URL
        // stays.
        WebView web = browse(main, "/", "/bbs/register_form.php", "/bbs/register_result.php");
        backKey(main);
        assertEquals(main.getString(R.string.msg_page_cannot_beback), MainScreen.alertMessage());
        assertEquals(Config.HOME_URL + "/bbs/register_result.php", web.getUrl());

        // An external payment URL at the head of history makes go("-1") refused with a different
        // message.
        browse(main, "https://pg.easypay.co.kr/pay?order=7");
        fromPage(() -> MainScreen.page(main).go("-1"));
        assertEquals(main.getString(R.string.msg_external_page_cannot_beback), MainScreen.alertMessage());

        browse(main, "/?client_type=android&market_type=G");
        // On the home page the first back only shows the exit toast; the second kills the process,
        // which ShadowProcess records instead of ending the run.
        backKey(main);
        assertEquals("\"뒤로\"버튼을 누르면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        backKey(main);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pageGetsFeedbackAndDeviceInfo() throws Exception {
        AppHost.start();
        // Permissions are granted before the activity starts, so the phone number and operator
        // reads below run with them.
        MainScreen.grantAll();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);

        fromPage(() -> page.showToast("저장했습니다"));
        assertEquals("저장했습니다", ShadowToast.getTextOfLatestToast());
        fromPage(() -> page.alert("it's\nok"));
        // alert escapes the quote and the newline into a javascript: URL that the WebView loads,
        // with an Android Debug prefix.
        assertEquals("javascript:alert('Android Debug : it\\'s\\nok')", MainScreen.lastUrl(main));
        fromPage(page::playBeepSound);
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());

        TelephonyManager phone = main.getSystemService(TelephonyManager.class);
        // Each of three SIM operator names maps to a two-letter code, and the line number loses
        // its +82 prefix for a leading 0: +821012345678 becomes 01012345678.
        shadowOf(phone).setSimOperatorName("olleh");
        shadowOf(phone).setLine1Number("+821012345678");
        assertEquals("KT", page.getDeviceNetworkOperator());
        shadowOf(phone).setSimOperatorName("SKTelecom");
        assertEquals("SK", page.getDeviceNetworkOperator());
        shadowOf(phone).setSimOperatorName("LG U+");
        assertEquals("LG", page.getDeviceNetworkOperator());
        assertEquals("01012345678", page.getDevicePhoneNumber());
        assertEquals(90, page.getVersionCode());
        assertEquals("5.2.6", page.getVersionName());
    }

    @Test
    public void pageInstallsTheXBoxShortcutAndClearsCameraFiles() throws Exception {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);

        // The shortcut request first asks with an alert; the positive answer pins a shortcut that
        // starts IntroActivity with def_url set to MEMBER_XBOX_URL.
        fromPage(page::doIntallXBoxShortCut);
        MainScreen.answerAlert(AlertDialog.BUTTON_POSITIVE);
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(main.getString(R.string.xbox_name), pinned.get(0).getShortLabel().toString());
        Intent open = pinned.get(0).getIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Config.MEMBER_XBOX_URL, open.getStringExtra("def_url"));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only the file named like a camera temp file, even in a year subfolder of Pictures, is
        // deleted; the other picture stays.
        File shot = new File(pictures, "2024/tccall_tmp_20240302_090001_456.jpg"), own = new File(pictures, "class_photo.jpg");
        shot.getParentFile().mkdirs();
        assertTrue(shot.createNewFile() && own.createNewFile());
        fromPage(page::clearTmpFiles);
        assertFalse(shot.exists());
        assertTrue(own.exists());
    }
}
