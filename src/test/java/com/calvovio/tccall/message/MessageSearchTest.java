/*
 * Seeds the phone's provider with two SMS and one MMS that has no recorded sender, then drives
 * message search from the conversation list. The list's search button starts
 * MessageSearchListActivity for a result. Typing a word there filters messages, and picking a row
 * returns the phone number and chat id, which the list turns into a ThreadActivity start. The
 * clear button finally empties the results. Every step runs in one test on the same activities and
 * the same started-activity queue, so each check depends on the steps before it.
 */
package com.calvovio.tccall.message;

import static com.calvovio.tccall.message.Phone.row;
import static com.calvovio.tccall.message.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.R;
import com.calvovio.tccall.message.libs.MessageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Message search (issue 9): opened from the conversation list, its result read by it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {

    private static final String PARENT = "01031110001";

    @Test
    public void searchListsMatchingMessagesAndTheListOpensThePickedOne() throws Exception {
        Application app = Phone.setUp();
        // Of the three seeded messages, only this SMS and the MMS below contain the search word,
        // so searching for it must find exactly two.
        Phone.sms(PARENT, "내일 소풍 갑니다", 1, 1);
        Phone.sms("01031110004", "회의 안내", 1, 1);
        // an MMS whose sender the phone did not record
        ContentResolver cr = app.getContentResolver();
        ContentValues values = new ContentValues();
        // The MMS gets a thread for a number but no address rows, so the search has no sender to
        // show for it.
        values.put("thread_id", Telephony.Threads.getOrCreateThreadId(app, "01031110005"));
        values.put("msg_box", 1);
        values.put("m_type", 132);
        // The returned row URI is the base for the part inserted below.
        Uri mms = cr.insert(Telephony.Mms.CONTENT_URI, values);
        values = new ContentValues();
        values.put("ct", "text/plain");
        values.put("text", "소풍 사진");
        // The searchable body lives in a text part under the MMS's own URI, not in the MMS row.
        cr.insert(Uri.withAppendedPath(mms, "part"), values);
        MessageAllListActivity manager = Phone.start(new Intent(app, MessageAllListActivity.class));
        // Position 2 makes row wait until the list holds at least three conversations, so the
        // search starts only after all seeded messages are loaded.
        row(manager.findViewById(R.id.message_all_list_recycler_view), 2);

        manager.findViewById(R.id.top_menu_normal_search).performClick();
        // Robolectric only records the start, so the test builds the search activity itself from
        // the recorded intent.
        ShadowActivity.IntentForResult opened = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(MessageModule.REQ_OPEN_MESSAGE_SEARCH, opened.requestCode);
        MessageSearchListActivity search = Robolectric.buildActivity(MessageSearchListActivity.class, opened.intent).setup().get();
        ((EditText) search.findViewById(R.id.top_menu_normal_search)).setText("소풍");
        // Advancing the main looper's clock by 300 ms lets a search scheduled by the typed text
        // run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        RecyclerView list = search.findViewById(R.id.message_search_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The MMS with no sender comes first under the unknown-number title, and the parent's SMS
        // follows at position 1.
        assertEquals("[알수없는번호]", text(row(list, 0), R.id.item_title));
        RecyclerView.ViewHolder parent = row(list, 1);
        assertEquals("내일 소풍 갑니다", text(parent, R.id.item_body));

        // Clicking the title of the parent's row is what sets the search screen's result.
        parent.itemView.findViewById(R.id.item_title).performClick();
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(PARENT, result.getStringExtra("phone_number"));
        // The extra defaults to 0 here, so a positive value proves the search set a real chat id.
        long chatId = result.getLongExtra("chat_id", 0);
        assertTrue(chatId > 0);
        // Delivering the result as RESULT_OK plays the search screen finishing, and the manager
        // must react by starting a conversation.
        shadowOf(manager).receiveResult(opened.intent, Activity.RESULT_OK, result);
        Intent thread = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        // The conversation opened is the one whose id the search returned.
        assertEquals(chatId, thread.getLongExtra(ThreadActivity.CHAT_ID, 0));

        // The same RecyclerView is reused, so an item count of 0 shows the clear button emptied
        // the results in place.
        search.findViewById(R.id.top_menu_normal_clear).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
