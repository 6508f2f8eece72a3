/*
 * Calls MsgBox.systemAlert with only the application context. It then builds the activity from the
 * intent that call started, checks the message text and checks that the submit button finishes it.
 */
package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calvovio.tccall.libs.MsgBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system alert (issue 10): MsgBox.systemAlert shows its message without an activity of its own. */
@RunWith(RobolectricTestRunner.class)
public class SystemAlertDialogActivityTest {

    @Test
    public void systemAlertShowsTheMessageAndClosesOnItsButton() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();

        MsgBox.systemAlert(app, "통화가 종료되었습니다.");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemAlertDialogActivity.class.getName(), started.getComponent().getClassName());
        // A started activity is only recorded as an intent, so it is built from that intent by
        // hand.
        Activity alert = Robolectric.buildActivity(SystemAlertDialogActivity.class, started).setup().get();
        assertEquals("통화가 종료되었습니다.", ((TextView) alert.findViewById(R.id.tv_message)).getText().toString());
        alert.findViewById(R.id.btn_submit).performClick();
        assertTrue(alert.isFinishing());
    }
}
