package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class SendByServiceTest {

    @Test
    public void aPhotoMessageGoesToTheServiceAndItsRowFollowsTheStatusUntilDone() throws Exception {
        Application app = Phone.setUp();
        ServiceServer server = ServiceServer.start();
        Phone.sms("01031110001", "사진 부탁드립니다", 1, 10);
        ThreadActivity screen = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "01031110001"));
        AppHost.waitFor(() -> Phone.texts(screen).contains("사진 부탁드립니다"));

        // Attaches a photo through the camera option before the subject and body are filled in.
        Phone.takePhoto(screen, R.id.options_menu_camera);

        screen.findViewById(R.id.options_menu_subject).performClick();
        ((EditText) screen.findViewById(R.id.input_subject)).setText("현장학습");
        ((EditText) screen.findViewById(R.id.input_body)).setText("오늘 찍은 사진입니다");
        screen.findViewById(R.id.message_submit).performClick();
        Phone.await(() -> Phone.texts(screen).contains("*제목 : 현장학습\n오늘 찍은 사진입니다"));

        // The first message_send_set request is the one made by this send; its fields are compared
        // as the server received them.
        Map<String, String> sent = server.received("message_send_set").get(0);
        assertEquals("h,:01031110001", sent.get("send_list"));
        assertEquals("SAFE", sent.get("callback_type"));
        assertEquals("mms", sent.get("sms_type"));
        assertTrue(server.sentMessages().get(0).get("FILE_PATH").contains("mms_file1"));
        List<String> texts = Phone.texts(screen);
        int row = texts.indexOf("*제목 : 현장학습\n오늘 찍은 사진입니다");
        // The list holds each row's text, then its status, then its label, so row + 1 and row + 2
        // pick those two lines.
        assertEquals("전송중", texts.get(row + 1));
        assertEquals("안심번호, MMS", texts.get(row + 2));

        // back in the conversation later, the row asks the service until the send is done
        Thread.sleep(5500);
        ThreadActivity later = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "01031110001"));
        Phone.await(() -> Phone.texts(later).contains("*제목 : 현장학습\n오늘 찍은 사진입니다"));
        // the message above it is deleted before the status comes, so its row moves up
        ThreadListAdapter rows = (ThreadListAdapter) ((RecyclerView) later.findViewById(R.id.message_chat_conversation_recycler_view)).getAdapter();
        // Deletes the first row, the incoming text, while the photo row's status poll is still
        // pending.
        later.deleteMessageHistoryAsync(0, rows.getItem(0));
        Phone.await(() -> rows.getItemCount() == 1);
        Phone.await(() -> !Phone.texts(later).contains("전송중"));
        // Exactly one message_send_get request was made, so a single poll was enough even though
        // the row's position changed.
        assertEquals(1, server.received("message_send_get").size());
    }
}
