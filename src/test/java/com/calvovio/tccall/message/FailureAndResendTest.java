package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.ServiceServer;

@RunWith(RobolectricTestRunner.class)
public class FailureAndResendTest {

    /**
     * Opens a conversation for the comma-separated numbers and sends the body once the top menu is
     * shown. It returns when the input box is empty and the sent row shows the body.
     */
    private static ThreadActivity send(Application app, String numbers, String body) throws Exception {
        ThreadActivity screen = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, numbers));
        EditText input = screen.findViewById(R.id.input_body);
        input.setText(body);
        Phone.await(() -> screen.findViewById(R.id.top_menu_normal_layout).isShown());
        screen.findViewById(R.id.message_submit).performClick();
        Phone.await(() -> input.length() == 0 && Phone.texts(screen).contains(body)); // the row, not the box
        return screen;
    }

    /**
     * Phone.texts is gathered before the lookup; then the first matching button in the
     * conversation list is clicked, and the dialog's texts are returned.
     */
    private static List<String> tap(ThreadActivity screen, int button) {
        Phone.texts(screen);
        screen.findViewById(R.id.message_chat_conversation_recycler_view).findViewById(button).performClick();
        return Phone.dialogTexts();
    }

    @Test
    public void failedRecipientsAreListedAndResentOrTheMessageDeleted() throws Exception {
        Application app = Phone.setUp();
        ServiceServer server = ServiceServer.start();
        send(app, "01031110001,0212345678", "학부모 총회 안내");
        send(app, "0319876000", "상담 일정 안내");
        send(app, "01031110001,0319876000", "운동회 안내");
        send(app, "01031110001,0319876000", "준비물 안내");
        Thread.sleep(5500); // the rows ask for their status once they are 5 s old

        ThreadActivity group = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "01031110001,0212345678"));
        // The group row shows its resend count once its status has arrived.
        Phone.await(() -> Phone.texts(group).contains("1건 재전송"));
        assertTrue(tap(group, R.id.item_failure_btn).contains("실패(결번1)"));
        List<String> confirm = tap(group, R.id.item_group_resend);
        // The confirm dialog's second text lists the failed landline, formatted as
        // PhoneNumberUtils shows it.
        assertTrue(confirm.toString(), confirm.get(1).startsWith("1 . " + PhoneNumberUtils.formatNumber("0212345678") + " : 실패(결번1)"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Phone.await(() -> server.received("message_resend_group").size() == 1);
        Map<String, String> resend = server.received("message_resend_group").get(0);
        // The resend names the first sent message by its ETC4 value.
        assertEquals(server.sentMessages().get(0).get("ETC4"), resend.get("wr_no"));
        assertEquals("SAFE", resend.get("callback_type"));

        ThreadActivity single = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "0319876000"));
        Phone.await(() -> Phone.texts(single).contains("재전송/삭제")); // once the row's status has come
        assertTrue(tap(single, R.id.item_resend_or_delete).get(1).startsWith(PhoneNumberUtils.formatNumber("0319876000") + " : 실패(결번1)"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        // Deleting the only message closes the conversation screen.
        Phone.await(single::isFinishing);

        // the older of two group messages is deleted before their status comes: the other row moves up
        ThreadActivity other = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "01031110001,0319876000"));
        Phone.await(() -> Phone.texts(other).contains("준비물 안내"));
        ThreadListAdapter rows = (ThreadListAdapter) ((RecyclerView) other.findViewById(R.id.message_chat_conversation_recycler_view)).getAdapter();
        // Row 0 is the older of the two messages, and it is removed straight through the activity
        // rather than by a tap.
        other.deleteMessageHistoryAsync(0, rows.getItem(0));
        // The remaining row still gets its status after moving up.
        Phone.await(() -> Phone.texts(other).contains("1건 재전송"));
        assertTrue(Phone.texts(other).contains("준비물 안내"));
        assertFalse(Phone.texts(other).contains("운동회 안내"));
    }
}
