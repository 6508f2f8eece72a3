/*
 * Walks the main screen's entry into messages on a phone where the app is neither the default SMS
 * app nor holds the message permissions. Opening the message URL first requests the SMS role, then
 * the permissions through TedPermissionActivity. Only after both does it start
 * MessageAllListActivity for a result. The test then checks the list's order and contact names. It
 * also checks that a URL returned by a conversation travels through the list back to the main
 * screen's WebView. Finally, a new intent naming a thread id must reopen that conversation. All
 * steps share one started-activity queue, which Phone.started consumes, so they must run in this
 * order.
 */
package com.calvovio.tccall.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.R;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.util.List;

import standin.SystemProviders;

@RunWith(RobolectricTestRunner.class)
public class OpenMessageManagerTest {

    @Test
    public void mainScreenOpensTheListOfImportedConversationsAndGetsItsUrlBack() throws Exception {
        Application app = Phone.setUp();
        // Undoes what Phone.setUp granted, so the main screen has to ask for both the SMS role and
        // the permissions.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        shadowOf(app).denyPermissions(Phone.MESSAGE_PERMISSIONS);
        SystemProviders.addContact("홍길동 어머니", "01031110001");
        Phone.sms("01031110001", "내일 상담 가능할까요?", 1, 30);
        Phone.sms("01031110002", "감사합니다", 1, 5);
        SystemProviders.addContact("김철수", "010-4567-0001"); // saved in the usual dashed form
        // This SMS uses the undashed form of the number saved above, so the later name check
        // proves the two forms are matched.
        Phone.sms("01045670001", "상담 신청합니다", 1, 20);
        RoleManager roles = app.getSystemService(RoleManager.class);
        // The role is available but not held, so the main screen must request it.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);

        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class,
                new Intent(app, NewMainActivity.class).putExtra("def_url", "app://tlog.message.com")).setup();

        // the SMS role, then the message permissions, as the phone asks the user for them
        IntentForResult role = shadowOf(app).getNextStartedActivityForResult();
        // The first start for a result is the role request, identified by the request code the
        // main screen uses for it.
        assertEquals(3034, role.requestCode);
        // The phone must already report the app as default and the role as held when the result
        // arrives, otherwise the main screen would not move on to the permissions.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(main.get()).receiveResult(role.intent, Activity.RESULT_OK, null);

        // Starting TedPermissionActivity from its recorded intent shows its explanation dialog,
        // whose positive button is clicked next.
        TedPermissionActivity ask = Phone.start(Phone.started(TedPermissionActivity.class).intent);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run, which starts the system permission request.
        ShadowLooper.idleMainLooper();
        // Permissions are granted before the callback, so checks made inside it see them granted.
        shadowOf(app).grantPermissions(Phone.MESSAGE_PERMISSIONS);
        IntentForResult system = shadowOf(app).getNextStartedActivityForResult(); // the phone's permission dialog
        // A new int array holds only zeros, which equals PackageManager.PERMISSION_GRANTED for
        // every permission.
        ask.onRequestPermissionsResult(system.requestCode, Phone.MESSAGE_PERMISSIONS, new int[Phone.MESSAGE_PERMISSIONS.length]);

        // Phone.started skips the earlier starts, so this finds the list started once both grants
        // are in.
        IntentForResult manager = Phone.started(MessageAllListActivity.class);
        assertEquals(3131, manager.requestCode);
        MessageAllListActivity list = Phone.start(manager.intent);
        // The list loads its conversations asynchronously, so the test waits until the newest
        // message's text is shown.
        AppHost.waitFor(() -> Phone.texts(list).contains("감사합니다"));
        List<String> texts = Phone.texts(list);
        // The 5-minute-old message is newer than the 30-minute-old one, so its conversation is
        // drawn above.
        assertTrue(texts.toString(), texts.indexOf("감사합니다") < texts.indexOf("홍길동 어머니"));
        // In a row, the last message's body is the second text after the contact name.
        assertEquals("내일 상담 가능할까요?", texts.get(texts.indexOf("홍길동 어머니") + 2));
        // The dashed contact number matched the undashed SMS address, so the conversation shows
        // the contact's name.
        assertEquals("상담 신청합니다", texts.get(texts.indexOf("김철수") + 2));

        // a conversation opens; the URL its screen hands back reaches the main screen
        list.<RecyclerView>findViewById(R.id.message_all_list_recycler_view).getChildAt(0).performClick();
        // Clicking the first row, the newest conversation (01031110002), starts ThreadActivity.
        IntentForResult thread = Phone.started(ThreadActivity.class);
        String url = Config.HOME_URL + "/bbs/board.php?bo_table=notice";
        // The conversation screen finishes with a req_url. The list must pass it on in its own
        // result.
        shadowOf(list).receiveResult(thread.intent, Activity.RESULT_OK, new Intent().putExtra("req_url", url));
        // Whatever code and intent the list set in reply are delivered to the main screen as the
        // list's result.
        shadowOf(main.get()).receiveResult(manager.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(url, shadowOf((WebView) main.get().findViewById(R.id.webview)).getLastLoadedUrl());

        // a notification's link to a phone thread opens that conversation
        long threadId = Telephony.Threads.getOrCreateThreadId(app, "01031110002");
        // The new intent's URL names the 01031110002 thread by its id, as a notification's link
        // would.
        main.newIntent(new Intent().putExtra("def_url", "app://tlog.message.com/thread?" + threadId));
        // The main screen starts the list again for this URL, and the test builds it from the
        // recorded intent.
        Phone.start(Phone.started(MessageAllListActivity.class).intent);
        IntentForResult[] opened = new IntentForResult[1];
        // The one-element array lets the lambda keep the match, since the list opens the
        // conversation asynchronously.
        AppHost.waitFor(() -> (opened[0] = Phone.started(ThreadActivity.class)) != null);
        // The chat id must equal the one opened earlier by clicking that same conversation's row.
        assertEquals(thread.intent.getLongExtra(ThreadActivity.CHAT_ID, 0), opened[0].intent.getLongExtra(ThreadActivity.CHAT_ID, -1));
    }
}
