/*
 * Drives FcmService with two eventCallRinging pushes for the same number. With READ_CALL_LOG
 * granted, nothing is started; with it denied, the push starts PushCallingEventIntentService,
 * which the test then runs by hand. A ringing phone-state broadcast follows, and the test expects
 * CallerSmsService and then CallerInfoService to start. The second carries the logged-in member's
 * uid and the number from the push. The intent service has to run before the broadcast so that the
 * pushed number is in place when the phone rings.
 */
package com.calvovio.tccall.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.callers.CallerInfoService;
import com.calvovio.tccall.callers.CallerSmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringing fallback: without READ_CALL_LOG the phone's RINGING broadcast carries no number, and
 * the eventCallRinging push brings it. Checked up to the start of the caller overlay services.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRingingFallbackTest {

    @Test
    public void ringingPushOpensTheCallerOverlaysWhenThePhoneRings() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // Settings.canDrawOverlays reports true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);
        AppHost.logIn(app);
        FcmService fcm = Robolectric.buildService(FcmService.class).create().get();

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        fcm.onMessageReceived(FcmServiceTest.push("eventCallRinging", "", "", "", "01012345678"));
        assertNull("the number comes with the broadcast then", shadowOf(app).getNextStartedService());
        // Denied only after the first push, so the second push takes the fallback path.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);

        fcm.onMessageReceived(FcmServiceTest.push("eventCallRinging", "", "", "", "01012345678"));
        Intent wait = shadowOf(app).getNextStartedService();
        assertEquals(PushCallingEventIntentService.class.getName(), wait.getComponent().getClassName());
        // The recorded intent is replayed into a real service instance; startCommand(0, 1) passes
        // no flags and start id 1.
        Robolectric.buildService(PushCallingEventIntentService.class, wait).create().startCommand(0, 1);

        // The shadow's call state and the broadcast's extra both say ringing, so whichever one the
        // receiver reads agrees.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Runs the queued broadcast delivery on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> started = new ArrayList<>();
        AppHost.waitFor(() -> {
            // getNextStartedService removes each intent it returns, so every poll moves them into
            // the list, and the wait ends once two have gathered.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i);
            return started.size() >= 2;
        });
        assertEquals(CallerSmsService.class.getName(), started.get(0).getComponent().getClassName());
        Intent info = started.get(1);
        assertEquals(CallerInfoService.class.getName(), info.getComponent().getClassName());
        assertEquals("com.calvovio.tccall.startForeground", info.getAction());
        assertEquals(AppHost.MEMBER_UID, info.getStringExtra("user_id"));
        assertEquals("01012345678", info.getStringExtra("incoming_number"));
    }
}
