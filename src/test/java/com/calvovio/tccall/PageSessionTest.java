package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.WebViewJsInterface;
import com.calvovio.tccall.message.libs.MessageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import standin.ServiceServer;

/** Issue 4 job 5: the page logs the app in and out through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class PageSessionTest {

    @Test
    public void pageLoginsAndLogoutDriveTheMemberAndTheButtons() {
        ServiceServer server = AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        MemberMgr members = MemberMgr.getInstance(app);
        members.setMemberUid("");
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);
        View login = main.findViewById(R.id.fab1), menu = main.findViewById(R.id.floating_menu);

        MainScreen.fromPage(() -> page.doLogin(AppHost.MEMBER_UID, "2", "2024-03-02 09:00:00"));
        AppHost.waitFor(() -> !MessageModule.getInstance().getAuthToken(false).isEmpty());
        assertEquals(AppHost.MEMBER_UID, members.getMemberUid());
        assertEquals(1, members.getMember().getMb_no());
        assertFalse(members.isFcmTokenUpdated());
        Map<String, String> version = server.received("member_vs_update").get(0);
        assertEquals("90", version.get("vs_code"));
        assertEquals("android", version.get("client_type"));
        assertEquals("TC7Q2M9X", server.received("member_tk").get(0).get("c_code"));
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.GONE, login.getVisibility());

        MainScreen.fromPage(page::doLogout);
        assertFalse(members.isLogined());
        assertEquals("", MessageModule.getInstance().getAuthToken(false));
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());

        // the older two-argument login logs the app in the same way
        MainScreen.fromPage(() -> page.doLogin(AppHost.MEMBER_UID, "2"));
        AppHost.waitFor(() -> server.received("member_get").size() == 2);
        assertEquals(AppHost.MEMBER_UID, members.getMemberUid());
        AppHost.waitFor(() -> menu.getVisibility() == View.VISIBLE);

        MainScreen.fromPage(page::setMemberDataReload);
        AppHost.waitFor(() -> server.received("member_get").size() == 3);
    }

    @Test
    public void firstLogoutAfterStartSignsThePageInWithTheToken() throws Exception {
        ServiceServer server = AppHost.start();
        Field firstCall = WebViewJsInterface.class.getDeclaredField("isSyncLogin");
        firstCall.setAccessible(true);
        firstCall.set(null, true); // a fresh process
        AppHost.logIn(RuntimeEnvironment.getApplication());
        NewMainActivity main = MainScreen.start((String) null).get();
        WebView web = MainScreen.webView(main);

        MainScreen.fromPage(MainScreen.page(main)::doLogout);
        AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("login_check.php"));
        assertEquals(Config.HOME_URL + "/bbs/login_check.php?mb_no=1&mb_id=" + AppHost.MEMBER_UID, shadowOf(web).getLastLoadedUrl());
        String token = MessageModule.getInstance().getAuthToken(false);
        assertFalse(token.isEmpty());
        assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("Token"));
        assertTrue(MemberMgr.getInstance(main).isLogined());
        AppHost.waitFor(() -> server.received("member_get").size() == 2); // logIn's, then the reload
    }
}
