/*
 * Builds messages in the phone's providers, copies them into the app's MessageDb with
 * ConversationHelper, and drives MessageDetailActivity and MessagePhotoActivity built from the
 * intents the screens start. One test opens a received MMS and checks its fields, read flags, dial
 * and photo intents and the saved download. Another opens a photo that cannot load. A third
 * deletes an SMS from the detail and checks that the conversation reloads with one row. Each test
 * starts from a fresh MessageDb opened in setUp.
 */
package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.R;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.tnms.DialPadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import standin.SystemProviders;

/**
 * Message detail and photo (issue 9): opened from the conversation screen with its intents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageDetailTest {

    /**
     * Every message in these tests comes from this one number.
     */
    private static final String PARENT = "01031110002";

    private Application app;

    @Before
    public void setUp() {
        app = Phone.setUp();
        MessageDb.closeInstance(); // the app's own store starts empty for each test, as the providers do
        // Reopens the store on the new application before any test code uses it.
        MessageDb.getInstance(app);
    }

    /** A received MMS (text and a picture) as the phone stores it; returns the picture part's uri. */
    private Uri receiveMms(String text) throws Exception {
        ContentResolver cr = app.getContentResolver();
        ContentValues values = new ContentValues();
        // Raw provider column names; the thread id ties the message to PARENT's thread.
        values.put("thread_id", Telephony.Threads.getOrCreateThreadId(app, PARENT));
        values.put("msg_box", 1);
        values.put("m_type", 132);
        // The returned message uri is the base for its addr and part rows.
        Uri mms = cr.insert(Telephony.Mms.CONTENT_URI, values);
        values = new ContentValues();
        values.put("address", PARENT);
        values.put("type", 137);
        cr.insert(Uri.withAppendedPath(mms, "addr"), values);
        values = new ContentValues();
        values.put("ct", "text/plain");
        values.put("text", text);
        cr.insert(Uri.withAppendedPath(mms, "part"), values);
        values = new ContentValues();
        values.put("ct", "image/png");
        Uri part = cr.insert(Uri.withAppendedPath(mms, "part"), values);
        try (OutputStream out = cr.openOutputStream(part)) {
            // A 40 by 30 bitmap, whose width the photo screen is checked against later.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return part;
    }

    private long importChat() throws Exception {
        // Copies the provider's messages into MessageDb and returns the chat id that the other
        // helpers and intents use.
        return ConversationHelper.getInstance(app).transferNewConversations();
    }

    private long firstMessageId(long chatId) {
        try (Cursor c = MessageDb.getInstance(app).getMessageChatList(chatId, 0)) {
            // Needs at least one message in the chat; the first row of page 0 is taken.
            c.moveToFirst();
            return c.getLong(c.getColumnIndex("_id"));
        }
    }

    @Test
    public void detailShowsTheMessageMarksItReadAndOpensThePhotoWhichSaves() throws Exception {
        SystemProviders.addContact("이영희", PARENT);
        Uri part = receiveMms("내일 소풍입니다.");
        long chatId = importChat();
        long id = firstMessageId(chatId);

        Intent intent = new Intent(app, MessageDetailActivity.class).putExtra("id", id).putExtra("chat_id", chatId);
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();

        // The contact added above names the sender, and the icon shows the name's first character.
        assertEquals("이영희", ((TextView) detail.findViewById(R.id.top_menu_normal_info)).getText().toString());
        assertEquals("이", ((TextView) detail.findViewById(R.id.top_menu_normal_icon_name)).getText().toString());
        assertEquals("내일 소풍입니다.", ((TextView) detail.findViewById(R.id.item_body)).getText().toString());
        // A single picture fills only the first image slot.
        assertEquals(View.GONE, detail.findViewById(R.id.item_image_2).getVisibility());
        ImageView image = detail.findViewById(R.id.item_image_1);
        // Picasso hands its results over in batches, 200 ms after the first one.
        AppHost.waitFor(() -> {
            // Each poll advances the main looper by 100 ms so that the batched result gets
            // delivered.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Matched by simple class name, the drawable type Picasso sets once the image is in.
            return image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // Showing the detail marks the message read both in the provider and in MessageDb.
        try (Cursor c = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[]{"read"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        try (Cursor c = MessageDb.getInstance(app).getMessage(id)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(c.getColumnIndex("read")));
        }

        detail.findViewById(R.id.top_menu_normal_call).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(DialPadActivity.class.getName(), dial.getComponent().getClassName());
        // The dial pad gets the sender's number inside a MappingCallData.
        assertEquals(PARENT, ((MappingCallData) dial.getParcelableExtra("call_data")).getCalleeNumber());

        image.performClick();
        Intent photoIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePhotoActivity.class.getName(), photoIntent.getComponent().getClassName());
        // The photo screen is handed the part's content uri as a string.
        assertEquals(part.toString(), photoIntent.getStringExtra("photo_path"));

        MessagePhotoActivity photo = Robolectric.buildActivity(MessagePhotoActivity.class, photoIntent).setup().get();
        // The photo view holds the full 40-pixel-wide bitmap.
        assertEquals(40, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.photo_view)).getDrawable()).getBitmap().getWidth());
        View download = photo.findViewById(R.id.top_menu_normal_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // Download writes into STORAGE_DOWNLOAD_PATH a single file named TCCALL_IMG, then fourteen
        // digits, then .png.
        File[] saved = new File(Config.STORAGE_DOWNLOAD_PATH).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("TCCALL_IMG\\d{14}\\.png"));
        assertEquals("저장 완료 했습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoThatCannotLoadSaysSoOnce() {
        // A photo url under HOME_URL that yields no image.
        Intent intent = new Intent(app, MessagePhotoActivity.class).putExtra("photo_path", Config.HOME_URL + "/data/file/none.png");
        MessagePhotoActivity photo = Robolectric.buildActivity(MessagePhotoActivity.class, intent).setup().get();
        // Exactly one toast, so the failure is reported once, and the download button stays hidden
        // when nothing loaded.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("인터넷이 가능한지 확인해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, photo.findViewById(R.id.top_menu_normal_download).getVisibility());
    }

    @Test
    public void deleteAsksDeletesAndTheConversationNoLongerShowsIt() throws Exception {
        // Two SMS go into the inbox, so the conversation starts with two rows.
        for (String body : new String[]{"첫 문자", "둘째 문자"}) {
            ContentValues values = new ContentValues();
            values.put("address", PARENT);
            values.put("body", body);
            app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }
        long chatId = importChat();
        ActivityController<ThreadActivity> thread = Robolectric.buildActivity(ThreadActivity.class,
                new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.CHAT_ID, chatId)).setup();
        RecyclerView list = thread.get().findViewById(R.id.message_chat_conversation_recycler_view);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Tapping row 0's body starts the detail for a result, carrying that message's id.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_receive_body).performClick();
        Intent intent = shadowOf(thread.get()).getNextStartedActivityForResult().intent;
        assertEquals(firstMessageId(chatId), intent.getLongExtra("id", 0));
        // The conversation goes to the background while the detail is in front.
        thread.pause().stop();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.top_menu_normal_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("정말 삭제 하시겠습니까?", shadowOf(confirm).getMessage().toString());
        // Confirming deletes the message, and the detail finishes once the main looper has run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(detail.isFinishing());
        // One of the two SMS is left in the provider.
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"body"}, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        // Even with a canceled result, restarting and resuming the screen must reload it to one
        // row.
        shadowOf(thread.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
        thread.restart().resume();
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }
}
