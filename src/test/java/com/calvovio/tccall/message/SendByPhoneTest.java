package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.widget.EditText;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

import standin.Radio;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.class)
public class SendByPhoneTest {

    @Test
    public void textAndSubjectMessagesGoOutThroughThePhoneAndTheReportsMarkThemSent() throws Exception {
        Application app = Phone.setUp();
        Phone.sms("01031110001", "상담 시간 알려주세요", 1, 10);
        ThreadActivity screen = Phone.start(new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.PHONE_NUMBER, "01031110001"));
        AppHost.waitFor(() -> Phone.texts(screen).contains("상담 시간 알려주세요"));

        // Selects the normal callback type before anything is typed, so both sends below use it.
        screen.findViewById(R.id.callback_type_normal).performClick();
        EditText body = screen.findViewById(R.id.input_body);
        body.setText("내일 오후 3시 가능합니다");
        screen.findViewById(R.id.message_submit).performClick();
        // the row, not the typed text still in the box: the next send must not overlap this one's import
        AppHost.waitFor(() -> body.length() == 0 && Phone.texts(screen).contains("내일 오후 3시 가능합니다"));

        // a long text with a subject goes out as an MMS
        screen.findViewById(R.id.options_menu_subject).performClick();
        ((EditText) screen.findViewById(R.id.input_subject)).setText("상담 안내");
        body.setText("교무실로 오시면 됩니다. 주차는 운동장 옆 주차장을 이용해 주시고 정문 경비실에서 방문증을 받아 가세요.");
        screen.findViewById(R.id.message_submit).performClick();
        // A subject message shows as one row: "*제목 : " plus the subject, a newline, then the body.
        AppHost.waitFor(() -> Phone.texts(screen).contains("*제목 : 상담 안내\n교무실로 오시면 됩니다. 주차는 운동장 옆 주차장을 이용해 주시고 정문 경비실에서 방문증을 받아 가세요."));

        // Advances the main looper by Radio.DELIVERY_DELAY_MS so that tasks posted with up to that
        // delay run before the rows are checked.
        ShadowLooper.idleMainLooper(Radio.DELIVERY_DELAY_MS, TimeUnit.MILLISECONDS);
        AppHost.waitFor(() -> !Phone.texts(screen).contains("전송중"));
        List<String> texts = Phone.texts(screen);
        // Each message row's text is followed in the list by its status line, which for the plain
        // reply must read "SMS".
        assertEquals("SMS", texts.get(texts.indexOf("내일 오후 3시 가능합니다") + 1));
        assertFalse(texts.contains("통신확인"));
        // In the provider, type 2 is Telephony.Sms.MESSAGE_TYPE_SENT and msg_box 2 is
        // Telephony.Mms.MESSAGE_BOX_SENT, so one of each means the short reply went as SMS and the
        // subject message as MMS.
        try (Cursor sent = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "type = 2", null, null)) {
            assertEquals(1, sent.getCount());
        }
        try (Cursor sent = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, null, "msg_box = 2", null, null)) {
            assertEquals(1, sent.getCount());
        }
    }
}
