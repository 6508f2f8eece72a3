/*
 * Drives the app's launch path in Robolectric without asserting anything. A launcher intent builds
 * IntroActivity, the main looper is advanced past the splash delay, and the intent IntroActivity
 * started is used to build NewMainActivity. For each screen, show walks the visible view tree into
 * lines of text and WebView URLs, prints them, and renders the decor view into a PNG. The run
 * fails only if a step throws.
 */
package com.calvovio.tccall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start on this host: Robolectric plays the phone. It sends the launcher intent to
 * IntroActivity, lets the splash timer run, follows the intent it starts to NewMainActivity, and
 * for each screen prints what it shows and writes a picture under target/screens/.
 * Run it with: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Called first, as in every test in these files, before any activity is built.
        AppHost.start();
        // MAIN plus LAUNCHER with the explicit class gives IntroActivity the same intent as a cold
        // start from the home screen.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(BuildConfig.APPLICATION_ID, IntroActivity.class.getName());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // decor view is laid out and has a size when show draws it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        show("intro", intro);

        // Robolectric's main looper is paused, so the splash's delayed hop only runs when time is
        // advanced. MainStartTest shows it fires at 2000 ms, so a shorter idle leaves no next
        // intent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The shadow only records the started intent and does not launch it, so the test builds
        // NewMainActivity from it by hand.
        Intent next = Shadows.shadowOf(intro).getNextStartedActivity();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show("main", main);
    }

    /**
     * Draws the whole decor view at its laid-out size. The activity must be set up first, because
     * Bitmap.createBitmap throws on a zero width or height.
     */
    static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> lines = new ArrayList<>();
        collect(root, lines);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String line : lines) {
            System.out.println("   " + line);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode draws real pixels. The qualifiers fix the window at 360x640 dp at
        // xhdpi (2x), which gives a 720x1280 px picture.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, which is harmless. If the folder
        // cannot be made, the FileOutputStream below throws. A file with the same name is
        // overwritten on each run.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    /**
     * Depth-first and pre-order, so lines come out in layout order. isShown also checks ancestors,
     * so a hidden subtree adds nothing. WebView is itself a ViewGroup, so its branch must come
     * before the ViewGroup one. Only the last loaded URL is reported, because no page is rendered.
     * A TextView with empty text adds nothing and is not recursed into.
     */
    private static void collect(View view, List<String> lines) {
        if (!view.isShown()) return;
        if (view instanceof WebView) {
            lines.add("[web] " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }
}
