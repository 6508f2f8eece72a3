/*
 * Feeds FcmService pushes built as RemoteMessage data messages and checks what each one produces.
 * That is a notification posted under a fixed id, the intent its tap sends, a started popup
 * activity, or requests to the ServiceServer. The msg_type value chooses the branch; notifications
 * are read back by id from the shadow NotificationManager, and their content intent is unpacked
 * with tap. SMS lines in MemberMgr, missed-call counts in CallerMissedService and the static
 * Config flags outlast a single push, so tests reset them first.
 */
package com.calvovio.tccall.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.IntroActivity;
import com.calvovio.tccall.OpenActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.models.Member;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import standin.ServiceServer;

/** Pushes handed to FcmService as the push service hands them: a RemoteMessage, or a new token. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private ServiceServer server;
    private Application app;
    private FcmService service;

    @Before
    public void setUp() {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // The service is only created; tests call onMessageReceived and onNewToken on it directly.
        service = Robolectric.buildService(FcmService.class).create().get();
    }

    /** A data message with the push's msg_* keys (null values left out). */
    static RemoteMessage push(String type, String title, String content, String link, String extra) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("123456789012@fcm.googleapis.com");
        String[] keys = {"msg_type", "msg_title", "msg_content", "msg_link", "msg_extra"};
        String[] values = {type, title, content, link, extra};
        // Keys and values pair by index, so a null argument leaves its key out, while an empty
        // string is still sent.
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) b.addData(keys[i], values[i]);
        }
        return b.build();
    }

    /**
     * Returns the notification under that id, or null if none was posted; a later post under the
     * same id replaces it.
     */
    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Fails if the tap intent was canceled, then returns the Intent it wraps so tests can check
     * its target and extras.
     */
    private static Intent tap(Notification n) {
        assertFalse(shadowOf(n.contentIntent).isCanceled());
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void teacherTalkPushNotifiesAndOpensItsLink() {
        // The teacher-talk push posts under 9199 with its title and content, and the tap starts
        // IntroActivity with the link as def_url.
        service.onMessageReceived(push("eventTTalkNewMsg", "티처톡", "내일 준비물 안내", "https://x.example/ttalk/1", null));

        Notification n = posted(9199);
        assertEquals("티처톡", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("내일 준비물 안내", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = tap(n);
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://x.example/ttalk/1", open.getStringExtra("def_url"));
    }

    @Test
    public void teacherTalkPushIsQuietOnlyOnATeacherTalkPageInFront() {
        // The Config flags are static and shared with later tests, so finally sets them back to
        // background and "/".
        Config.IS_APP_FOREGROUND = true;
        try {
            Config.CURRENT_URL_PATH = "/bbs/ttalk_room.php";
            // In front on ttalk_room.php nothing is posted; still in front on xbox_room_list.php a
            // notification is, so being in front alone does not silence it.
            service.onMessageReceived(push("eventTTalkNewMsg", "티처톡", "첫 메시지", "", null));
            assertNull(posted(9199));

            Config.CURRENT_URL_PATH = "/bbs/xbox_room_list.php";
            service.onMessageReceived(push("eventTTalkNewMsg", "티처톡", "둘째 메시지", "", null));
            assertNotNull(posted(9199));
        } finally {
            Config.IS_APP_FOREGROUND = false;
            Config.CURRENT_URL_PATH = "/";
        }
    }

    @Test
    public void smsPushesGatherInOneInboxNotificationOpeningTheXbox() {
        // The SMS lines persist in MemberMgr between pushes, so they are cleared so the count
        // starts at zero.
        MemberMgr.getInstance(app).clearNotificationMsgs();
        service.onMessageReceived(push("eventSmsReceived", "안심 문자", "첫 문자", null, null));
        service.onMessageReceived(push("eventSmsReceived", "안심 문자", "둘째 문자", null, null));

        Notification n = posted(9190);
        assertEquals("최근 2 개의 문자가 왔습니다. ", n.extras.getString(Notification.EXTRA_TITLE));
        // Newest first: the second push's text leads the inbox lines.
        assertArrayEquals(new CharSequence[]{"둘째 문자", "첫 문자"}, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(Config.MEMBER_XBOX_URL, tap(n).getStringExtra("def_url"));

        // Pushes 3 to 11 bring the stored total to 11, and the title and summary then show 10+
        // instead of the count.
        for (int i = 3; i <= 11; i++) {
            service.onMessageReceived(push("eventSmsReceived", "안심 문자", "문자 " + i, null, null));
        }
        n = posted(9190);
        assertEquals("최근 10+개 이상의 문자가 왔습니다. ", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10+", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
    }

    @Test
    public void missedCallPushesCountInTheMissedCallNotification() {
        // The missed count lives in CallerMissedService and is reset first; two identical pushes
        // give a title count of 2 and the link field's text with (2) after it.
        CallerMissedService.setMissedDataReset();
        service.onMessageReceived(push("eventCallerMissedPush", "부재중", "부재중 전화", "홍길동 학부모", null));
        service.onMessageReceived(push("eventCallerMissedPush", "부재중", "부재중 전화", "홍길동 학부모", null));

        Notification n = posted(9287);
        assertEquals("2건의 부재중 통화가 있습니다", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("홍길동 학부모(2)", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Config.CALL_CDR_LIST_URL, tap(n).getStringExtra("def_url"));
    }

    @Test
    public void memberReloadPushStoresTheMemberFromTheServer() {
        // logIn returns the member it stored; storing a renamed copy makes data the reload must
        // overwrite with the server's name.
        Member stale = AppHost.logIn(app);
        stale.setMb_name("옛 이름");
        MemberMgr.getInstance(app).setMember(stale);
        // Counted after logIn, so the reload alone should add one fetch.
        int fetches = server.received("member_get").size();

        service.onMessageReceived(push("eventMemberDataReload", null, null, null, null));

        AppHost.waitFor(() -> "김선생".equals(MemberMgr.getInstance(app).getMember().getMb_name()));
        assertEquals(fetches + 1, server.received("member_get").size());
        // The reload takes a wake lock and has released it by the time the new name is stored.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertFalse(lock.isHeld());
    }

    @Test
    public void otherPushOpensThePopupWhoseButtonOpensTheLink() {
        service.onMessageReceived(push("eventNotice", "공지", "점검 안내입니다", "https://x.example/notice/7", null));

        // Any other msg_type starts PopupActivity from the service's context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started).setup().get();
        assertEquals("공지", ((TextView) popup.findViewById(R.id.popup_title)).getText().toString());
        assertEquals("점검 안내입니다", ((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
        TextView move = popup.findViewById(R.id.popup_positive_button);
        assertTrue(move.getText().toString().endsWith(" 이동하기"));

        // The move button starts IntroActivity with the link as def_url and finishes the popup.
        move.performClick();
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://x.example/notice/7", open.getStringExtra("def_url"));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popupMovesToTheStoreAndClosesOnCloseOrOutsideTouch() {
        service.onMessageReceived(push("eventNotice", "업데이트", "", "", "move_market"));
        // Empty content starts nothing; with content and the move_market extra, the popup's button
        // opens the store page for the app's package.
        assertNull("a push without content opens nothing", shadowOf(app).getNextStartedActivity());
        service.onMessageReceived(push("eventNotice", "업데이트", "새 버전이 나왔습니다", "", "move_market"));
        Intent market = shadowOf(app).getNextStartedActivity();

        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, market).setup().get();
        TextView store = popup.findViewById(R.id.popup_positive_button);
        assertTrue(store.getText().toString().endsWith(" 스토어로 이동"));
        store.performClick();
        Intent open = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.calvovio.tccall", open.getDataString());

        // Fresh popups from the same intent check the close button and a touch on the web_wrapper
        // backdrop, each of which finishes the popup.
        popup = Robolectric.buildActivity(PopupActivity.class, market).setup().get();
        popup.findViewById(R.id.popup_close_button).performClick();
        assertTrue(popup.isFinishing());

        popup = Robolectric.buildActivity(PopupActivity.class, market).setup().get();
        View backdrop = popup.findViewById(R.id.web_wrapper);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) is enough to close it.
        backdrop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void notificationOnlyPushPostsTheCallInboxOpeningTheApp() {
        MemberMgr.getInstance(app).clearNotificationMsgs();
        // Built with gcm.n keys and no msg_type, the message is posted under 9187 with that title
        // and body, and its tap opens OpenActivity.
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "전화 알림").addData("gcm.n.body", "010-1234-5678 전화").build());

        Notification n = posted(9187);
        assertEquals("전화 알림", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("010-1234-5678 전화", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(OpenActivity.class.getName(), tap(n).getComponent().getClassName());
    }

    @Test
    public void eachPushNotificationKeepsItsOwnIdAndTap() {
        // Four kinds posted in a row keep ids 9199, 9190, 9287 and 9187; each tap still carries
        // its own def_url, and the call inbox's has none, so later posts must not change an
        // earlier tap's extras.
        CallerMissedService.setMissedDataReset();
        service.onMessageReceived(push("eventTTalkNewMsg", "티처톡", "새 메시지", "https://x.example/ttalk/2", null));
        service.onMessageReceived(push("eventCallerMissedPush", "부재중", "부재중 전화", "김학부모", null));
        service.onMessageReceived(push("eventSmsReceived", "안심 문자", "문자 왔어요", null, null));
        service.onMessageReceived(new RemoteMessage.Builder("123456789012@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.body", "전화 왔어요").build());

        assertEquals("https://x.example/ttalk/2", tap(posted(9199)).getStringExtra("def_url"));
        assertEquals(Config.MEMBER_XBOX_URL, tap(posted(9190)).getStringExtra("def_url"));
        assertEquals(Config.CALL_CDR_LIST_URL, tap(posted(9287)).getStringExtra("def_url"));
        assertNull(tap(posted(9187)).getStringExtra("def_url"));
    }

    @Test
    public void newTokenIsSentOnceLoggedIn() {
        // The flag is cleared so the wait below ends only after this test's upload.
        MemberMgr.getInstance(app).setFcmTokenUpdated(false);
        AppHost.logIn(app);
        TApi.requestFcmTokenAndUpdate(app); // the host has no instance-id service: its task fails quietly

        // A new token while logged in is sent to the server under the member's uid and marks the
        // token as updated.
        service.onNewToken("token-1");

        AppHost.waitFor(() -> MemberMgr.getInstance(app).isFcmTokenUpdated());
        assertEquals("token-1", server.fcmKey(AppHost.MEMBER_UID));

        service.onNewToken("token-2"); // a refreshed token replaces the registered one
        // The wait is on the server's stored key because the updated flag is already true from
        // token-1 and cannot show the second upload.
        AppHost.waitFor(() -> "token-2".equals(server.fcmKey(AppHost.MEMBER_UID)));
    }
}
