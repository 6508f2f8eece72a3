/*
 * Checks the SMS list screen against messages written straight into the phone's SMS and MMS
 * providers. setUp starts the server, logs in, adds a contact and writes one SMS 61 days old,
 * which falls outside the list, and one MMS 2 days old. The first test grants read permissions,
 * adds a day-old SMS, waits for the rows and taps the first one. It then checks the sms_msg_set
 * request, the toast and the activity result. The second test grants nothing and checks the
 * permission alert and which rows remain.
 */
package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.libs.DateTimeLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.ServiceServer;
import standin.SystemProviders;

/**
 * The SMS upload list (issue 10): declared in the manifest and started by an explicit intent; it
 * lists the phone's SMS and MMS of the last 60 days, newest first, and sends the chosen one to
 * sms_msg_set.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsListActivityTest {

    /**
     * One day in milliseconds; the L makes the last multiplication, and so the result, long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private ServiceServer server;
    private Application app;
    private long now;

    @Before
    public void setUp() {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        AppHost.logIn(app);
        SystemProviders.addContact("박민지", "010-5555-6666");
        // now is taken once, so every message date and the expected msg_datetime come from the
        // same instant.
        now = System.currentTimeMillis();
        receivedSms("01099990000", "오래된 문자", now - 61 * DAY);
        receivedMms("01077778888", "사진 문자", now - 2 * DAY);
    }

    @Test
    public void listsRecentMessagesNewestFirstAndUploadsTheChosenOne() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        long smsDate = now - DAY;
        long smsId = receivedSms("01055556666", "어제 문자", smsDate);

        Activity list = Robolectric.buildActivity(SmsListActivity.class, new Intent(app, SmsListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        // Two rows: the day-old SMS first, then the 2-day-old MMS; the 61-day SMS is left out. The
        // sender of row 0 is shown by contact name, followed by an opening parenthesis.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(text(rows, 0, R.id.tv_caller).startsWith("박민지("));
        assertEquals("어제 문자", text(rows, 0, R.id.tv_msg));
        assertEquals("사진 문자", text(rows, 1, R.id.tv_msg));

        // The read button uploads the message and finishes the list, so waiting for isFinishing
        // also waits for the request.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_read_msg).performClick();
        AppHost.waitFor(list::isFinishing);

        Map<String, String> sent = server.received("sms_msg_set").get(0);
        assertEquals("01055556666", sent.get("msg_sender"));
        assertEquals(AppHost.MEMBER_UID, sent.get("user_id"));
        assertEquals("어제 문자", sent.get("msg_contents"));
        // msg_id is the provider row id taken from the insert URI, and msg_datetime is the SMS
        // date passed through DateTimeLib.convertTimestampToString.
        assertEquals(String.valueOf(smsId), sent.get("msg_id"));
        assertEquals(DateTimeLib.convertTimestampToString(smsDate), sent.get("msg_datetime"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("문자를 등록했습니다."));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(String.valueOf(smsId), shadowOf(list).getResultIntent().getStringExtra("msg_id"));
    }

    @Test
    public void withoutReadPermissionTheMmsAreLeftOutWithAnAlert() {
        receivedSms("01055556666", "어제 문자", now - DAY);

        Activity list = Robolectric.buildActivity(SmsListActivity.class, new Intent(app, SmsListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        String permissionAlert = app.getString(R.string.msg_permission_alert);
        // Waits until the latest dialog carries the permission alert text; the list then holds
        // only the SMS, without the MMS.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null
                && permissionAlert.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        AppHost.waitFor(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("어제 문자", text(rows, 0, R.id.tv_msg));
    }

    // ---- the phone's messages, as its providers hold them ----

    private long receivedSms(String from, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", from);
        values.put("body", body);
        values.put("date", date);
        // Returns the new row's id, parsed from the last path segment of the URI the insert
        // returns.
        return Long.parseLong(app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values).getLastPathSegment());
    }

    private void receivedMms(String from, String text, long date) {
        ContentValues values = new ContentValues();
        // The MMS date is stored in seconds, unlike the SMS date in milliseconds.
        values.put("date", date / 1000);
        values.put("m_type", 132);
        // The sender and the text go in separate addr and part rows, keyed by the new MMS id taken
        // from the insert URI.
        values.put("thread_id", Telephony.Threads.getOrCreateThreadId(app, from));
        String id = app.getContentResolver().insert(Telephony.Mms.Inbox.CONTENT_URI, values).getLastPathSegment();
        values = new ContentValues();
        values.put("address", from);
        values.put("type", 137);
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), values);
        values = new ContentValues();
        values.put("ct", "text/plain");
        values.put("text", text);
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), values);
    }

    /**
     * Reads a text view in the row at an adapter position; the row must already be laid out, which
     * is why the tests wait for child views.
     */
    private static String text(RecyclerView rows, int position, int id) {
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
