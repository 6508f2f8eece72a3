/*
 * Test helpers that reproduce how the phone starts the main screen and how the page calls into the
 * app. start sends an intent to IntroActivity, idles past the splash and builds NewMainActivity
 * from the intent IntroActivity started. The other helpers reach that activity's WebView, its last
 * loaded URL, the "Android" bridge object and the latest dialogs. No state is kept here;
 * everything is read back from Robolectric's shadows. ThreadCheckedWebView is a shadow whose
 * canGoBack throws when called off the main looper.
 */
package com.calvovio.tccall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvovio.tccall.libs.WebViewJsInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The main screen as the phone starts it, for the tests of issue 4: the intent sent to
 * IntroActivity, the splash, then NewMainActivity built from the intent IntroActivity starts; and
 * the page's side of the JavaScript bridge, whose calls arrive on the WebView's "JavaBridge" thread.
 */
final class MainScreen {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private MainScreen() {
    }

    /** Launcher intent to IntroActivity, with def_url when given (as a shortcut or OpenActivity sends it). */
    static ActivityController<NewMainActivity> start(String defUrl) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Null leaves the extra out entirely.
        if (defUrl != null) launch.putExtra("def_url", defUrl);
        return start(launch);
    }

    static ActivityController<NewMainActivity> start(Intent toIntro) {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        // Two seconds covers the splash delay, which MainStartTest shows ends at 2000 ms. A
        // shorter idle would leave next null.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(intro).getNextStartedActivity();
        // Returns the controller rather than the activity, so a test can deliver newIntent to the
        // same instance.
        return Robolectric.buildActivity(NewMainActivity.class, next).setup();
    }

    static String home() {
        // The home address as the app first loads it, without the t parameter that following a
        // link adds.
        return Config.HOME_URL + "/?client_type=android&market_type=G";
    }

    static WebView webView(NewMainActivity main) {
        return main.findViewById(R.id.webview);
    }

    static String lastUrl(NewMainActivity main) {
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    static WebViewJsInterface page(NewMainActivity main) {
        // The object registered under "Android" is what the page's script calls. The cast fails if
        // another type is registered there.
        return (WebViewJsInterface) shadowOf(webView(main)).getJavascriptInterface("Android");
    }

    /** Runs a bridge call as the page makes it: on a thread of its own with a looper, named JavaBridge. */
    static void fromPage(Runnable call) {
        // A HandlerThread gives the call a looper of its own, so code that compares
        // Looper.myLooper() with the main looper, or posts to its own looper, behaves as on the
        // bridge thread.
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        // The latch lets the test thread wait for the call. A call that never ends fails after
        // AppHost.WAIT_SECONDS instead of hanging the run.
        CountDownLatch done = new CountDownLatch(1);
        new Handler(bridge.getLooper()).post(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                // the bridge hands a Java exception to the page's script; the app goes on
                System.out.println("bridge call threw: " + e);
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(AppHost.WAIT_SECONDS, TimeUnit.SECONDS)) throw new AssertionError("the bridge call did not end");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // quitSafely lets messages already posted to the bridge thread run before the thread
        // stops.
        bridge.quitSafely();
        // Runs what the call posted to the main thread, so its effect on the views shows before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The user taps a button of the latest AlertDialog. */
    static void answerAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling delivers the button's work, such as resolving a JsResult or killing the process,
        // before the caller checks it.
        ShadowLooper.idleMainLooper();
    }

    /** The view showing this text in the latest dialog while it shows, or null. */
    static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is searched, and only while it shows. A dismissed or absent
        // dialog gives null.
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first with exact text equality, so the first match in tree order wins. The loop
     * condition rechecks instanceof, so a plain View skips the loop.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The user allows every permission the app asks for. */
    static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions the manifest requests, read through the package manager and all granted
        // on the application's shadow.
        String[] all = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(all);
    }

    /** The phone's WebView: its methods throw when called off the thread that made it. */
    @Implements(WebView.class)
    public static class ThreadCheckedWebView extends ShadowWebView {
        @Implementation
        @Override
        protected boolean canGoBack() {
            // The check compares loopers, not threads, so a call made through fromPage's
            // JavaBridge looper throws just as it would on a device.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread '"
                        + Thread.currentThread().getName() + "'. All WebView methods must be called on the same thread.");
            }
            return super.canGoBack();
        }
    }
}
