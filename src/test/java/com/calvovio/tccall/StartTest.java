/*
 * Launches the app as the launcher would. The intro screen shows the version name, and after two
 * seconds of main-looper time it has started NewMainActivity. That activity, set up with the
 * recorded intent, loads the home URL with the android client type and market query.
 */
package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenMainPage() {
        AppHost.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launch).setup();
        TextView version = intro.get().findViewById(R.id.tv_app_version);
        assertEquals("Version : 5.2.6", version.getText().toString());

        // Runs the main-looper tasks due within two seconds; the start of the next screen is among
        // them, so the started intent is only recorded after this.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(intro.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        String url = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertEquals(Config.HOME_URL + "/?client_type=android&market_type=G", url);
    }
}
