/*
 * Seeds the phone's providers with two SMS and a two-part MMS from one number. It then opens the
 * conversation screen by a dashed form of that number and checks the rows it lays out: date
 * headers, the failed message's status, exactly one picture, and that no SMS is left unread.
 */
package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {

    @Test
    public void showsTheChatOldestFirstWithSidesDatesAttachmentsAndStatusAndMarksItRead() throws Exception {
        Application app = Phone.setUp();
        ContentResolver resolver = app.getContentResolver();
        // The last argument is minutes ago; 24 * 60 puts this message one day back, which with the
        // clock at midday falls on the previous date.
        Phone.sms("01031110001", "어제 보낸 안내문 확인했습니다", 1, 24 * 60); // the phone's clock reads midday (AppHost)
        // A failed message one minute old, under today's header.
        Phone.sms("01031110001", "네 감사합니다", Telephony.Sms.MESSAGE_TYPE_FAILED, 1);

        // an MMS from the same number: a picture and a line of text
        ContentValues values = new ContentValues();
        // The same thread id as the SMS, so the MMS joins their conversation.
        values.put(Telephony.Mms.THREAD_ID, Telephony.Threads.getOrCreateThreadId(app, "01031110001"));
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_INBOX);
        values.put(Telephony.Mms.MESSAGE_TYPE, 132);
        // The MMS date column is in seconds, hence the division.
        values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000);
        values.put(Telephony.Mms.READ, 0);
        long mmsId = ContentUris.parseId(resolver.insert(Telephony.Mms.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Telephony.Mms.Addr.ADDRESS, "01031110001");
        values.put(Telephony.Mms.Addr.TYPE, 137);
        resolver.insert(Uri.parse("content://mms/" + mmsId + "/addr"), values);
        values = new ContentValues();
        values.put(Telephony.Mms.Part.CONTENT_TYPE, "image/png");
        Uri picture = resolver.insert(Uri.parse("content://mms/" + mmsId + "/part"), values);
        try (OutputStream out = resolver.openOutputStream(picture)) {
            // A few bytes so the picture part has content to open.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        values = new ContentValues();
        values.put(Telephony.Mms.Part.CONTENT_TYPE, "text/plain");
        values.put(Telephony.Mms.Part.TEXT, "체험학습 사진입니다");
        resolver.insert(Uri.parse("content://mms/" + mmsId + "/part"), values);

        // The number is passed with dashes while the messages were stored without them, so the
        // screen has to match the two forms.
        ThreadActivity screen = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "010-3111-0001"));
        // The MMS text is waited for before the rows are read.
        AppHost.waitFor(() -> Phone.texts(screen).contains("체험학습 사진입니다"));

        List<String> texts = Phone.texts(screen);
        assertEquals("어제", texts.get(texts.indexOf("어제 보낸 안내문 확인했습니다") - 1));
        assertEquals(Arrays.asList("오늘", "네 감사합니다"), texts.subList(texts.indexOf("오늘"), texts.indexOf("오늘") + 2));
        // The row right after the failed message holds its status text.
        assertEquals("통신확인", texts.get(texts.indexOf("네 감사합니다") + 1));
        RecyclerView rows = screen.findViewById(R.id.message_chat_conversation_recycler_view);
        int pictures = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only the MMS picture adds a child to a row's receive holder, so the sum over all
            // rows must be one.
            pictures += ((ViewGroup) rows.getChildAt(i).findViewById(R.id.item_receive_holder)).getChildCount();
        }
        assertEquals(1, pictures);
        // Opening the conversation leaves no SMS with read = 0.
        try (Cursor unread = resolver.query(Telephony.Sms.CONTENT_URI, null, "read = 0", null, null)) {
            assertEquals(0, unread.getCount());
        }
    }
}
