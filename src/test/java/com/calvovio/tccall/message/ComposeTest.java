package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.R;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.message.libs.WebMessageHelper;
import com.orhanobut.logger.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ServiceServer;
import standin.SystemProviders;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /** Types into the recipient dialog and picks the first suggestion. */
    private static void suggest(ThreadActivity screen, String keyword, String expected) {
        // Each call opens a new recipient dialog, so ShadowDialog.getLatestDialog returns the one
        // just shown.
        screen.findViewById(R.id.top_menu_add_recver).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input_number)).setText(keyword);
        RecyclerView suggestions = dialog.findViewById(R.id.sms_recver_view);
        // Suggestions appear asynchronously, so the expected text must be showing before row 0 is
        // clicked, and the test relies on it being that first row.
        Phone.await(() -> Phone.dialogTexts().contains(expected));
        suggestions.getChildAt(0).findViewById(R.id.ly_row).performClick();
    }

    @Test
    public void aNewConversationGetsTypedSuggestedAndPickedRecipientsAndSendsTwice() throws Exception {
        Application app = Phone.setUp();
        ServiceServer server = ServiceServer.start();
        SystemProviders.addContact("이영희 어머니", "01031110002");
        MessageAllListActivity list = Phone.start(new Intent(app, MessageAllListActivity.class));
        // The address-book download is tried only once the auth token has arrived.
        Phone.await(() -> !MessageModule.getInstance(app).getAuthToken().isEmpty());
        assertTrue(WebMessageHelper.getInstance(app).downloadWebPhoneBook());   // the address book as synced
        list.findViewById(R.id.message_all_list_new).performClick();
        // The list's button only records the started intent, so the conversation screen is built
        // from it.
        ThreadActivity screen = Phone.start(Phone.started(ThreadActivity.class).intent);
        EditText body = screen.findViewById(R.id.input_body);
        body.setText("다음 주 학부모 상담 일정입니다");

        suggest(screen, "정민", "학부모회/정민수");   // in the service's address book only
        int logAdapters = logAdapters();
        suggest(screen, "이영희", "이영희 어머니");   // in the phone's contacts
        assertEquals(logAdapters, logAdapters());   // the second dialog's suggestions add no log adapter
        screen.findViewById(R.id.top_menu_input_book_phone_number).performClick();
        IntentForResult book = Phone.started(PhoneBookMainActivity.class);
        ArrayList<MessageBookAddress> picked = new ArrayList<>();
        for (String hp : new String[]{"010-3111-0005", "02-123-4567", "01031110005"}) { // one number twice
            MessageBookAddress address = new MessageBookAddress();
            address.setBk_hp(hp);
            address.setBk_name("최지우");
            picked.add(address);
        }
        // The phone book's result is fed back by hand as a list of MessageBookAddress under
        // phoneNumberList.
        shadowOf(screen).receiveResult(book.intent, Activity.RESULT_OK, new Intent().putExtra("phoneNumberList", picked));
        RecyclerView chips = screen.findViewById(R.id.recver_view);
        Phone.await(() -> Phone.texts(screen).contains("최지우"));
        chips.getChildAt(0).findViewById(R.id.ib_delete).performClick();   // 01031110002 leaves again; the landline never came

        Phone.takePhoto(screen, R.id.options_menu_camera);
        Phone.takePhoto(screen, R.id.options_menu_camera);
        screen.findViewById(R.id.options_menu_camera).performClick();
        // The third camera tap is refused with a dialog because two attachments are already in
        // place; it is dismissed before sending.
        assertTrue(Phone.dialogTexts().contains("첨부 파일은 최대 2개까지 가능합니다."));
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.message_submit).performClick();
        // Waits until the server has the first send before the second body is typed.
        Phone.await(() -> server.received("message_send_set").size() == 1);
        Phone.await(() -> body.length() == 0 && Phone.texts(screen).contains("다음 주 학부모 상담 일정입니다")); // the row, not the box
        body.setText("시간은 오후 3시입니다");
        screen.findViewById(R.id.message_submit).performClick();
        Phone.await(() -> server.received("message_send_set").size() == 2);

        for (Map<String, String> sent : server.received("message_send_set")) {
            // Both sends carry the same list: the deleted phone contact is absent, and the picked
            // number given in two formats appears once, as 01031110005.
            assertEquals("h,정민수:01031110004,최지우:01031110005", sent.get("send_list"));
        }
        // The first sent message's FILE_PATH must point at an attached file.
        assertTrue(server.sentMessages().get(0).get("FILE_PATH").contains("mms_file2"));

        // a new message turned with the phone keeps its recipient
        ActivityController<ThreadActivity> turned = Robolectric.buildActivity(ThreadActivity.class, new Intent(app, ThreadActivity.class).putExtra(ThreadActivity.IS_NEW_MESSAGE, true)).setup();
        suggest(turned.get(), "정민", "학부모회/정민수");
        Phone.await(() -> Phone.texts(turned.get()).contains("학부모회/정민수"));
        // recreate rebuilds the activity as a configuration change would, and the recipient chip
        // must be showing again afterwards.
        turned.recreate();
        Phone.await(() -> Phone.texts(turned.get()).contains("학부모회/정민수"));
    }

    /** How many log adapters Logger prints through. */
    private static int logAdapters() {
        // Reads Logger's static printer field and its logAdapters list by reflection, so it
        // depends on those field names inside the library.
        return ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(Logger.class, "printer"), "logAdapters")).size();
    }
}
