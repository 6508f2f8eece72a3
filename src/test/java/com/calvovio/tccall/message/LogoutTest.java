/*
 * Leaves one SMS on the phone and one message sent from the app. It then logs out through the main
 * page's JavaScript interface and logs back in, and expects the list to show the SMS but not the
 * sent message.
 */
package com.calvovio.tccall.message;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.WebViewJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void loggingOutOnThePageRemovesTheWebMessagesAndTheirConversations() throws Exception {
        Application app = Phone.setUp();
        Phone.sms("01031110001", "내일 뵙겠습니다", 1, 30);
        ThreadActivity screen = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "01031110009"));
        EditText body = screen.findViewById(R.id.input_body);
        body.setText("가정통신문 확인 부탁드립니다");
        Phone.await(() -> screen.findViewById(R.id.top_menu_normal_layout).isShown());
        screen.findViewById(R.id.message_submit).performClick();
        Phone.await(() -> body.length() == 0 && Phone.texts(screen).contains("가정통신문 확인 부탁드립니다")); // the row, not the box

        NewMainActivity main = Phone.start(new Intent(app, NewMainActivity.class));
        // The interface registered under the name Android on the main WebView is fetched from its
        // shadow and called directly.
        WebViewJsInterface page = (WebViewJsInterface) shadowOf((WebView) main.findViewById(R.id.webview)).getJavascriptInterface("Android");
        page.doLogout();   // the first call after the start signs the page in instead
        page.doLogout();
        // Logout completes asynchronously, so the member manager is polled.
        Phone.await(() -> !MemberMgr.getInstance(app).isLogined());

        // Logged in again so the list can be opened.
        AppHost.logIn(app);
        MessageAllListActivity list = Phone.start(new Intent(app, MessageAllListActivity.class));
        Phone.await(() -> Phone.texts(list).contains("내일 뵙겠습니다"));
        List<String> texts = Phone.texts(list);
        // The list's texts go into the failure message so that a failure shows what was left.
        assertFalse(texts.toString(), texts.contains("가정통신문 확인 부탁드립니다"));
    }
}
