/*
 * Helpers that every message test builds on. setUp must run first in a test, because the other
 * helpers fetch the same Application from RuntimeEnvironment and rely on its logged-in,
 * default-SMS, permitted state. started and takePhoto consume the application's queue of started
 * activities, so every entry they pass over is gone for later calls. row, texts and dialogTexts
 * force a layout before reading, because views under Robolectric hold no laid-out rows until
 * something measures them. await and AppHost.waitFor are how the tests sync with the app's
 * background work.
 */
package com.calvovio.tccall.message;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.AppHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the message tests share: the phone with the seeded teacher logged in and the app as its
 * default SMS app holding the message permissions, messages put into the phone's provider as the
 * radio or another app would, and a look at what a screen shows.
 */
final class Phone {
    /**
     * setUp grants these permissions. OpenMessageManagerTest denies them and later grants them and
     * reports them as the permission dialog's result.
     */
    static final String[] MESSAGE_PERMISSIONS = {Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA};

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Phone() {
    }

    /**
     * Logging in needs the started AppHost and the Application, hence the order. The default SMS
     * package and granted permissions set afterwards are what the message screens check for.
     */
    static Application setUp() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.logIn(app);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(app).grantPermissions(MESSAGE_PERMISSIONS);
        // on the phone the public folders (DCIM, ...) lie in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // the app's FileProvider, which the phone creates from the manifest, for the camera app
        Robolectric.buildContentProvider(FileProvider.class).create();
        return app;
    }

    /** Lets the phone run, its clock along with real time, until the condition holds (AppHost.WAIT_SECONDS at most). */
    static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time. The 1000L makes the multiplication long arithmetic.
        long end = System.currentTimeMillis() + AppHost.WAIT_SECONDS * 1000L;
        // The condition is tested first, so a condition that already holds returns without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Advancing the looper 20 ms and sleeping 20 ms keeps the main thread's clock in step
            // with real time while background threads make progress.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity started (for a result or not) of that class; the ones before it are passed over. */
    static IntentForResult started(Class<? extends Activity> type) {
        // Each getNextStartedActivityForResult call removes its entry. The loop skips intents
        // without a component (implicit ones such as a capture intent) and starts of other
        // classes, and returns null once the queue is empty.
        IntentForResult started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        } while (started != null && (started.intent.getComponent() == null
                || !type.getName().equals(started.intent.getComponent().getClassName())));
        return started;
    }

    /** An SMS in the phone's provider (type 1 received, 2 sent, 5 failed), minutes ago. */
    static Uri sms(String address, String body, int type, int minutesAgo) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.TYPE, type);
        // Received messages (type 1) are stored unread, and sent or failed ones are stored read.
        values.put(Telephony.Sms.READ, type == 1 ? 0 : 1);
        // For example, minutesAgo 30 sets the date 1,800,000 ms before now. The long literal keeps
        // large values from overflowing.
        values.put(Telephony.Sms.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. The unchecked cast relies on the caller's T matching
        // that class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The camera app takes a photo for the screen's camera button: it writes the file it is handed. */
    static void takePhoto(Activity screen, int cameraButton) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registering a resolver for ACTION_IMAGE_CAPTURE lets the package manager find a camera
        // app for the screen's capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        screen.findViewById(cameraButton).performClick();
        IntentForResult capture;
        // Other starts before the capture intent are dropped from the queue.
        do {
            capture = shadowOf(app).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction()));
        // The photo is written through the content resolver to the EXTRA_OUTPUT URI the screen
        // handed out, which the FileProvider created in setUp serves.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // An 8×8 bitmap compressed as JPEG at quality 90 is enough to make a real image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with no data intent, so the screen has to read the photo from the file
        // it handed out.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** A list's row at that position, scrolled to and laid out once the list holds it. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The list must hold more items than the position, for example at least 3 for position 2.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // Idling lets the scroll's layout pass bind the row. Without it
        // findViewHolderForAdapterPosition can return null.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView.ViewHolder holder, int id) {
        // The view with that id must be a TextView.
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** The texts shown in the activity's window (or a dialog's), top to bottom, after a layout pass. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    static List<String> texts(View root) {
        // An exact 1080×4000 size is tall enough for a list to lay out many rows in one pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Both INVISIBLE and GONE views are skipped along with everything under them.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews add nothing. A TextView with text is recorded without looking inside it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited in the order the view group holds them, depth-first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
