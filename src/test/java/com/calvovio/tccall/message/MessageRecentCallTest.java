/*
 * Seeds the call log with four calls and opens the recent-calls screen from the message list for a
 * result. It checks the rows: newest first, titles from the number, the cached name or the synced
 * address book, durations, the type icon, and a row with no number. Picking the parent's call
 * returns a result that the list turns into a DialPadActivity start carrying that number.
 */
package com.calvovio.tccall.message;

import static com.calvovio.tccall.message.Phone.row;
import static com.calvovio.tccall.message.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.R;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.tnms.DialPadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Recent calls (issue 9): opened from the conversation list, its result read by it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRecentCallTest {

    private static final String PARENT = "01031110001"; // address book: 홍길동 학부모, 1학년 2반

    /**
     * Inserts one call log row dated minutesAgo before now; minutesAgo is a long, so its product
     * with 60000 cannot overflow an int.
     */
    private static void call(String number, int type, long minutesAgo, int seconds, String cachedName) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000);
        values.put(CallLog.Calls.DURATION, seconds);
        values.put(CallLog.Calls.CACHED_NAME, cachedName);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Test
    public void recentCallsListTheCallLogAndTheListCallsThePickedNumber() throws Exception {
        Application app = Phone.setUp();
        boolean[] token = new boolean[1];
        // The auth token is fetched first, as at login, so the list's start can sync the address
        // book.
        MessageModule.getInstance(app).getAuthTokenApiAsync(true, () -> token[0] = true); // as the login does
        AppHost.waitFor(() -> token[0]);
        // Dates 5, 10, 30 and 60 minutes back order the rows as outgoing, named missed, parent,
        // then the empty number.
        call(PARENT, CallLog.Calls.INCOMING_TYPE, 30, 75, null);
        call("01077776666", CallLog.Calls.MISSED_TYPE, 10, 0, "김민수");
        call("0212345678", CallLog.Calls.OUTGOING_TYPE, 5, 3725, null);
        call("", CallLog.Calls.MISSED_TYPE, 60, 0, null);
        MessageAllListActivity manager = Phone.start(new Intent(app, MessageAllListActivity.class));
        // the manager's start syncs the address book, which names the parent's number
        AppHost.waitFor(() -> MessageDb.getInstance(app).getConfig().getApiLastBookAddressUpdate() > 0);

        manager.findViewById(R.id.top_menu_normal_recent_call).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(manager).getNextStartedActivityForResult();
        MessageRecentCallActivity recent = Robolectric.buildActivity(MessageRecentCallActivity.class, opened.intent).setup().get();

        RecyclerView calls = recent.findViewById(R.id.message_recent_call_recycler_view);
        RecyclerView.ViewHolder first = row(calls, 0);
        // The landline has no name, so its formatted number is the title.
        assertEquals(PhoneNumberUtils.formatNumber("0212345678"), text(first, R.id.item_title));
        // 3725 s is 1 h 2 min 5 s, shown as hours and minutes only.
        assertEquals("1시 2분", text(first, R.id.item_duration));
        assertEquals("김민수", text(row(calls, 1), R.id.item_title));
        RecyclerView.ViewHolder parent = row(calls, 2);
        // The address-book entry gives group and name, joined by a slash.
        assertEquals("1학년 2반/홍길동 학부모", text(parent, R.id.item_title));
        // 75 s is shown as 1 min 15 s.
        assertEquals("1분 15초", text(parent, R.id.item_duration));
        assertEquals(R.drawable.ic_call_type_incoming,
                shadowOf(((ImageView) parent.itemView.findViewById(R.id.item_type)).getDrawable()).getCreatedFromResId());
        // the row with no number, drawn in the holder that showed 김민수's initial
        MessageRecentCallAdapter.ItemViewHolder named = (MessageRecentCallAdapter.ItemViewHolder) row(calls, 1);
        ((MessageRecentCallAdapter) calls.getAdapter()).onBindViewHolder(named, 3);
        // Rebinding position 3, the call with no number, into row 1's holder checks the fallback
        // title, and that the initial layout left from the earlier bind is hidden.
        assertEquals("[알수없는번호]", text(named, R.id.item_title));
        assertEquals(View.GONE, named.itemView.findViewById(R.id.item_icon_name_layout).getVisibility());

        parent.itemView.findViewById(R.id.item_call).performClick();
        // Tapping call on the parent's row sets RESULT_OK with type call.
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        Intent result = shadowOf(recent).getResultIntent();
        assertEquals("call", result.getStringExtra("type"));
        // The result is handed back to the list by hand, which then starts the dial pad for the
        // parent's number.
        shadowOf(manager).receiveResult(opened.intent, Activity.RESULT_OK, result);
        Intent dial = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(DialPadActivity.class.getName(), dial.getComponent().getClassName());
        assertEquals(PARENT, ((MappingCallData) dial.getParcelableExtra("call_data")).getCalleeNumber());
    }
}
