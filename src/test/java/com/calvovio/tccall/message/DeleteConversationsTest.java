/*
 * Deletes two of three conversations through the list's selection mode and its confirm dialog,
 * then checks both the list and the phone's SMS provider.
 */
package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.calvovio.tccall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeleteConversationsTest {

    @Test
    public void selectedConversationsLeaveTheListAndThePhone() throws Exception {
        Application app = Phone.setUp();
        // The last argument is minutes ago, so the 10-minute message is the newest and sits at the
        // top of the list.
        Phone.sms("01031110001", "내일 뵙겠습니다", 1, 30);
        Phone.sms("01031110002", "감사합니다", 1, 20);
        Phone.sms("01031110003", "결석 사유서 제출합니다", 1, 10);
        MessageAllListActivity list = Phone.start(new Intent(app, MessageAllListActivity.class));
        Phone.await(() -> Phone.texts(list).contains("내일 뵙겠습니다"));

        list.findViewById(R.id.top_menu_normal_delete).performClick();
        // Selects every row; the click on the first checkbox found, the top row, then clears the
        // newest again.
        list.findViewById(R.id.top_menu_checkbox_all_check).performClick();
        Phone.texts(list);
        list.findViewById(R.id.message_all_list_recycler_view).findViewById(R.id.item_checkbox).performClick();
        assertTrue(Phone.texts(list).contains("2개 선택됨"));   // all but the newest
        // Submitting asks for confirmation, and the dialog's positive button starts the deletion.
        list.findViewById(R.id.bottom_bar_delete_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion's posted work run on the main looper.
        ShadowLooper.idleMainLooper();

        Phone.await(() -> !Phone.texts(list).contains("감사합니다"));
        assertFalse(Phone.texts(list).contains("내일 뵙겠습니다"));
        assertTrue(Phone.texts(list).contains("결석 사유서 제출합니다"));
        // Only the kept conversation's single SMS remains in the provider.
        try (Cursor left = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, left.getCount());
        }
    }
}
