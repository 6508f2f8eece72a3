/*
 * Exercises the message receivers as the platform would call them. Inputs are SMS_DELIVER
 * broadcasts carrying hand-built PDUs, a WAP push followed by the download the MMS library
 * requests, and the sent and delivered callbacks of klinker's Transaction. Each test checks three
 * places: the system Telephony providers, the app's own MessageDb history, and the EventBus events
 * and notifications the app raises. setUp opens a fresh MessageDb and registers an Events
 * subscriber before every test. The PDU builders at the end produce the byte formats the receivers
 * parse, with SENDER and SENT_AT written in, so the stored address and date can be compared.
 */
package com.calvovio.tccall.message.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.calvovio.tccall.AppHost;
import com.calvovio.tccall.OpenActivity;
import com.calvovio.tccall.message.data.BusEvent;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.data.MessageChat;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.libs.ConversationHelper;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;
import com.klinker.android.send_message.Message;
import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.DownloadMultimediaMessageParams;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SystemProviders;

/**
 * Issue 10: the phone delivers SMS (SMS_DELIVER with pdus) and MMS (WAP push, then the download the
 * library asks for) to the default SMS app, and reports on what it sends through klinker's sent and
 * delivered callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessageReceiverTest.Radio.class)
public class MessageReceiverTest {

    private static final String SENDER = "01055556666";
    /**
     * A fixed instant at +09:00. deliverPdu writes it as swapped decimal digits with the offset in
     * quarter hours, and the inbox date must come back as its epoch milliseconds.
     */
    private static final ZonedDateTime SENT_AT = ZonedDateTime.of(2024, 5, 6, 7, 8, 9, 0, ZoneOffset.ofHours(9));

    /** The phone's SMS splitter (its service is not on this host): the short texts here are one part each. */
    @Implements(SmsManager.class)
    public static class Radio extends ShadowSmsManager {
        /**
         * Every text comes back as a single part, so each send yields one sent intent and one
         * delivery intent, and the tests can take index 0 of each list.
         */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return new ArrayList<>(Collections.singletonList(text));
        }
    }

    /** The app's refresh events, as an open screen sees them. */
    public static class Events {
        /**
         * Locked on every access because EventBus's default posting mode calls on() on whichever
         * thread posted the event.
         */
        final List<BusEvent> seen = new ArrayList<>();

        @Subscribe
        public void on(BusEvent event) {
            synchronized (seen) {
                seen.add(event);
            }
        }

        /**
         * Returns the earliest recorded event of the type, or null if none was posted; tests use
         * null to assert that an event has not happened yet.
         */
        BusEvent first(BusEventType type) {
            synchronized (seen) {
                for (BusEvent event : seen) if (event.getEventType() == type) return event;
            }
            return null;
        }
    }

    private Application app;
    private final Events events = new Events();

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        MessageDb.closeInstance(); // a fresh app database in this test's files, as the providers start empty
        // Reopens the singleton against this test's application, after the close above dropped the
        // previous instance.
        MessageDb.getInstance(app);
        // The page's login stores the member, and the app keeps his new-message alert (NewMainActivity).
        MessageModule.getInstance(app).getSharedPreferences().setBoolean(MessageModule.IS_NEW_MESSAGE_ALERT, AppHost.logIn(app).isMb_opt_message_alert());
        // The contact lets notification titles show the name 박민지; it is stored with dashes, while
        // SENDER has none.
        SystemProviders.addContact("박민지", "010-5555-6666");
        // Registered before any delivery so that no event is missed. tearDown unregisters it
        // because EventBus.getDefault() is shared by every test in the process.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void smsDeliverIsStoredImportedAndAnnounced() {
        // Two parts of one concatenated message share reference 7 and are numbered 1 and 2 of 2.
        // The trailing space in the first part makes the joined body "안녕하세요 선생님".
        deliverSms(deliverPdu(SENDER, "안녕하세요 ", 7, 1, 2), deliverPdu(SENDER, "선생님", 7, 2, 2));

        long threadId;
        try (Cursor inbox = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, inbox.getCount());
            inbox.moveToFirst();
            assertEquals(SENDER, inbox.getString(inbox.getColumnIndex("address")));
            assertEquals("안녕하세요 선생님", inbox.getString(inbox.getColumnIndex("body")));
            assertEquals(SENT_AT.toInstant().toEpochMilli(), inbox.getLong(inbox.getColumnIndex("date")));
            // A received message is stored unread (read = 0).
            assertEquals(0, inbox.getInt(inbox.getColumnIndex("read")));
            threadId = inbox.getLong(inbox.getColumnIndex("thread_id"));
        }

        // The app's chat is looked up by the provider's thread id, which ties the system row to
        // the imported history.
        MessageChat chat = MessageDb.getInstance(app).getChatByThreadId(threadId);
        assertNotNull(chat);
        List<MessageHistory> history = history(chat);
        assertEquals(1, history.size());
        assertEquals("안녕하세요 선생님", history.get(0).getBody());
        BusEvent received = events.first(BusEventType.SMS_RECEIVED);
        assertEquals(chat.getId(), received.getChatId());
        assertEquals(threadId, received.getThreadId());

        // The first notification is the new-message alert. Its title uses the contact name, and
        // its tap opens OpenActivity with a def_url that names the thread.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("박민지 메시지가 도착 했습니다.", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("안녕하세요 선생님", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OpenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("app://tlog.message.com/thread?" + threadId, open.getStringExtra("def_url"));
    }

    @Test
    public void smsWithTheAlertOffIsImportedSilently() {
        // Overrides the preference that setUp copied from the logged-in member.
        MessageModule.getInstance(app).getSharedPreferences().setBoolean(MessageModule.IS_NEW_MESSAGE_ALERT, false);

        deliverSms(deliverPdu(SENDER, "알림 없이", 0, 1, 1));

        assertNotNull(events.first(BusEventType.SMS_RECEIVED));
        assertEquals("알림 없이", history(MessageDb.getInstance(app).getMessageChat(SENDER)).get(0).getBody());
        // The import and the event still happen; only the notification is skipped.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void smsFromTwoSendersTogetherAreBothImported() {
        // The first message is delivered without idling the looper, so its delayed import is still
        // pending when the second arrives. After deliverSms's 300 ms idle, each sender must have
        // its own chat.
        deliver(smsDeliver(deliverPdu(SENDER, "먼저 온 문자", 0, 1, 1)));
        deliverSms(deliverPdu("01077778888", "같이 온 문자", 0, 1, 1)); // within the 300 ms

        MessageDb db = MessageDb.getInstance(app);
        assertEquals("먼저 온 문자", history(db.getMessageChat(SENDER)).get(0).getBody());
        assertEquals("같이 온 문자", history(db.getMessageChat("01077778888")).get(0).getBody());
        assertNotNull(events.first(BusEventType.SMS_RECEIVED));
    }

    @Test
    public void mmsPushIsDownloadedImportedAndAnnounced() throws Exception {
        String location = "http://mmsc.example/m/1";
        deliver(new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message")
                .putExtra("data", notificationInd(SENDER, location)));

        // The library stores the notification and asks the phone to fetch the message.
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        // The library asks for the download asynchronously, so the test waits until the shadow has
        // recorded the request.
        AppHost.waitFor(() -> radio.getLastDownloadedMultimediaMessageParams() != null);
        DownloadMultimediaMessageParams download = radio.getLastDownloadedMultimediaMessageParams();
        assertEquals(location, download.getLocationUrl());
        // Writes the MMSC's answer into the content URI the library handed to the phone, then
        // fires the downloaded intent with RESULT_OK, as the platform does after a successful
        // fetch.
        try (OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri())) {
            out.write(retrieveConf(SENDER, "사진 보냅니다"));
        }
        download.getDownloadedIntent().send(app, Activity.RESULT_OK, new Intent());

        // Idles the main looper in 100 ms steps inside the wait, because the wait by itself does
        // not advance the main looper.
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return events.first(BusEventType.MMS_RECEIVED) != null;
        });
        long threadId;
        try (Cursor mms = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, mms.getCount()); // the notification gave way to the message
            mms.moveToFirst();
            assertEquals(Telephony.Mms.MESSAGE_BOX_INBOX, mms.getInt(mms.getColumnIndex("msg_box")));
            threadId = mms.getLong(mms.getColumnIndex("thread_id"));
        }
        MessageChat chat = MessageDb.getInstance(app).getChatByThreadId(threadId);
        MessageHistory message = history(chat).get(0);
        // The imported row is typed as MMS and takes its sender from the From header of the
        // retrieve-conf.
        assertEquals(MessageDb.MESSAGE_TYPE_MMS, message.getMessageType());
        assertEquals(SENDER, message.getPhoneNumber());
        assertEquals("사진 보냅니다", message.getBody());
        assertEquals(chat.getId(), events.first(BusEventType.MMS_RECEIVED).getChatId());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("박민지 메시지가 도착 했습니다.", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("사진 보냅니다", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("app://tlog.message.com/thread?" + threadId, shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("def_url"));
    }

    @Test
    public void sentAndDeliveredCallbacksChangeTheMessageState() throws Exception {
        // Two separate sends; send() clears the shadow's record first, so each call captures its
        // own params.
        TextMultipartParams first = send("첫 문자");
        TextMultipartParams second = send("둘째 문자");
        long threadId = ConversationHelper.getInstance(app).findThreadId(SENDER);
        ConversationHelper.getInstance(app).transferConversation(threadId); // the thread screen's refresh after sending

        first.getSentIntents().get(0).send(app, Activity.RESULT_OK, new Intent());
        AppHost.waitFor(() -> smsColumn("첫 문자", "type") == Telephony.Sms.MESSAGE_TYPE_SENT); // klinker, after the app
        // The app's history type after the sent report is 4. The delivery report below turns it
        // into 2, and a failed send into 5.
        assertEquals(4, localType("첫 문자"));
        assertNotNull(events.first(BusEventType.MSG_SENT_STAT_UPDATE));

        // The delivery report updates the provider status and the app's history, and raises
        // MSG_SENT_RESULT.
        first.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, new Intent());
        AppHost.waitFor(() -> smsColumn("첫 문자", "status") == Telephony.Sms.STATUS_COMPLETE);
        assertEquals(2, localType("첫 문자"));
        assertNotNull(events.first(BusEventType.MSG_SENT_RESULT));

        // The platform reports a failure with the result code and, when it has one, an int errorCode.
        second.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, new Intent().putExtra("errorCode", 38));
        AppHost.waitFor(() -> localType("둘째 문자") == 5); // the app's own write comes last
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, smsColumn("둘째 문자", "type"));
        Notification failed = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("문자전송 실패", failed.extras.getString(Notification.EXTRA_TITLE));
        // The failure text starts with the contact name followed by "(".
        assertTrue(failed.extras.getString(Notification.EXTRA_TEXT).startsWith("박민지("));
        assertEquals("app://tlog.message.com/thread?" + threadId, shadowOf(failed.contentIntent).getSavedIntent().getStringExtra("def_url"));
    }

    @Test
    public void aFailureReportedOnlyByTheResultCodeMarksItFailed() throws Exception {
        TextMultipartParams sms = send("전파 없음");
        ConversationHelper.getInstance(app).transferConversation(ConversationHelper.getInstance(app).findThreadId(SENDER));

        // There is no errorCode extra, so the failure must be recognised from
        // RESULT_ERROR_RADIO_OFF alone.
        sms.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_RADIO_OFF, new Intent());
        AppHost.waitFor(() -> localType("전파 없음") == 5);
        Notification failed = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("문자전송 실패", failed.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void deliveryBeforeTheImportIsWrittenTwoSecondsLater() throws Exception {
        // The message is sent, but transferConversation has not yet imported it into the app's
        // history.
        TextMultipartParams sms = send("빠른 확인");

        // klinker runs the callback on a plain worker thread; the app's retry must not need its looper.
        sms.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, new Intent());
        // The provider's status is updated even though the app has no row for the message yet.
        AppHost.waitFor(() -> smsColumn("빠른 확인", "status") == Telephony.Sms.STATUS_COMPLETE);
        // No MSG_SENT_RESULT yet, because the app has no row to update.
        assertNull(events.first(BusEventType.MSG_SENT_RESULT));

        // Imports the conversation, then idles the main looper for two seconds so the delayed
        // write runs. That write must set type 2 and post MSG_SENT_RESULT.
        ConversationHelper.getInstance(app).transferConversation(ConversationHelper.getInstance(app).findThreadId(SENDER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, localType("빠른 확인"));
        assertNotNull(events.first(BusEventType.MSG_SENT_RESULT));
    }

    @Test
    public void mmsSentCallbackMarksItSent() throws Exception {
        // With a subject set, the library sends the message as multimedia, which the test observes
        // through the shadow's last sent MMS params.
        Message mms = new Message("사진입니다", SENDER);
        mms.setSubject("현장학습");
        transaction().sendNewMessage(mms, ConversationHelper.getInstance(app).findThreadId(SENDER));
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        AppHost.waitFor(() -> radio.getLastSentMultimediaMessageParams() != null);

        radio.getLastSentMultimediaMessageParams().getSentIntent().send(app, Activity.RESULT_OK, new Intent());
        AppHost.waitFor(() -> mmsBox() == Telephony.Mms.MESSAGE_BOX_SENT); // klinker, after the app's event
        assertNotNull(events.first(BusEventType.MMS_SENT));
    }

    // ---- the phone's part ----

    private static Intent smsDeliver(byte[]... pdus) {
        // The SMS_DELIVER extras the receiver reads: the PDU array, the "3gpp" format and a
        // subscription id.
        return new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION)
                .putExtra("pdus", (Object[]) pdus).putExtra("format", "3gpp").putExtra("subscription", 1);
    }

    /**
     * Delivers the intent, then advances the main looper 300 ms, so the import has already run
     * when this returns.
     */
    private void deliverSms(byte[]... pdus) {
        deliver(smsDeliver(pdus));
        // The import runs 300 ms later on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** As the platform delivers to the default SMS app: to its receiver for the action (and type). */
    private void deliver(Intent intent) {
        // Resolves the manifest receiver matching the intent's action and type and targets it by
        // class name. get(0) throws if no receiver matches.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        app.sendBroadcast(intent.setClassName(app, receiver.activityInfo.name));
    }

    /**
     * One SMS-DELIVER TPDU (3GPP TS 23.040) as the radio hands it over: no SMSC address, a national
     * sender, UCS-2 text, and for parts > 1 a concatenation header.
     */
    static byte[] deliverPdu(String from, String text, int ref, int part, int parts) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        // The 0x40 bit is set only when a concatenation header follows, that is when parts > 1.
        pdu.write(0x04 | (parts > 1 ? 0x40 : 0));
        // The address length counts digits, not bytes: 11 for SENDER.
        pdu.write(from.length());
        pdu.write(0x81);
        // Packs two digits per byte with the second digit in the high nibble; an odd digit count
        // pads the last high nibble with 0xF. For "01055556666", "01" becomes 0x10 and the final
        // "6" becomes 0xF6.
        for (int i = 0; i < from.length(); i += 2) {
            int low = from.charAt(i) - '0';
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | low);
        }
        pdu.write(0x00);
        pdu.write(0x08);
        // Each timestamp field is written as two swapped decimal digits. Year 2024 gives 24,
        // written 0x42; the +9 h offset is 32400 / 900 = 36 quarter hours, written 0x63.
        int[] stamp = {SENT_AT.getYear() % 100, SENT_AT.getMonthValue(), SENT_AT.getDayOfMonth(), SENT_AT.getHour(),
                SENT_AT.getMinute(), SENT_AT.getSecond(), SENT_AT.getOffset().getTotalSeconds() / 900};
        for (int value : stamp) pdu.write((value % 10) << 4 | value / 10);
        // The first header byte counts the five bytes after it; the last three are ref, parts and
        // part.
        byte[] header = parts > 1 ? new byte[]{5, 0, 3, (byte) ref, (byte) parts, (byte) part} : new byte[0];
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // A single length byte counting the octets of header plus body. For "선생님" with a header
        // this is 6 + 6 = 12, so the total must stay below 256.
        pdu.write(header.length + body.length);
        pdu.write(header, 0, header.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    /** Sends as ThreadActivity does: klinker's Transaction, system sending, delivery reports, the app's receivers. */
    private Transaction transaction() {
        Settings settings = new Settings();
        // Both settings match how ThreadActivity sends; delivery reports are needed for the
        // getDeliveryIntents calls above.
        settings.setUseSystemSending(true);
        settings.setDeliveryReports(true);
        Transaction transaction = new Transaction(app, settings);
        // The explicit broadcasts route klinker's callbacks to the app's two status receivers.
        transaction.setExplicitBroadcastForSentSms(new Intent(app, SmsStatusSentReceiver.class));
        transaction.setExplicitBroadcastForDeliveredSms(new Intent(app, SmsStatusDeliveredReceiver.class));
        return transaction;
    }

    /** What the radio was handed for one SMS. */
    private TextMultipartParams send(String text) {
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        // Clearing the last params first makes the wait below see only this send, not an earlier
        // one in the same test.
        radio.clearLastSentMultipartTextMessageParams();
        transaction().sendNewMessage(new Message(text, SENDER), ConversationHelper.getInstance(app).findThreadId(SENDER));
        AppHost.waitFor(() -> radio.getLastSentMultipartTextMessageParams() != null);
        return radio.getLastSentMultipartTextMessageParams();
    }

    /**
     * Reads one int column from the first provider row whose body matches exactly. That row must
     * exist, or getInt throws on the empty cursor.
     */
    private int smsColumn(String body, String column) {
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{column}, "body = ?", new String[]{body}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * The same lookup in the app's history table, so the app's own type changes can be seen apart
     * from klinker's provider writes.
     */
    private int localType(String body) {
        try (Cursor cursor = MessageDb.getInstance(app).getHistorySelect(new String[]{"type"}, "body = ?", new String[]{body}, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * Reads msg_box from the provider's first MMS row; each test here creates at most one MMS.
     */
    private int mmsBox() {
        try (Cursor sent = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[]{"msg_box"}, null, null, null)) {
            sent.moveToFirst();
            return sent.getInt(0);
        }
    }

    /** m-notification-ind (OMA-MMS-ENC), the WAP push that announces an MMS waiting at the MMSC. */
    static byte[] notificationInd(String from, String location) {
        // Built header by header with write() and text(); the trailing comments give each field.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        write(pdu, 0x8C, 0x82);                             // X-Mms-Message-Type: m-notification-ind
        write(pdu, 0x98); text(pdu, "T1");                  // X-Mms-Transaction-ID
        write(pdu, 0x8D, 0x92);                             // X-Mms-MMS-Version: 1.2
        from(pdu, from);
        write(pdu, 0x8A, 0x80);                             // X-Mms-Message-Class: personal
        write(pdu, 0x8E, 0x02, 0x01, 0x00);                 // X-Mms-Message-Size: 256
        write(pdu, 0x88, 0x04, 0x81, 0x02, 0x0E, 0x10);     // X-Mms-Expiry: in 3600 s
        write(pdu, 0x83); text(pdu, location);              // X-Mms-Content-Location
        return pdu.toByteArray();
    }

    /** m-retrieve-conf, what the MMSC answers the download with: one UTF-8 text part. */
    static byte[] retrieveConf(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Seconds since the epoch, written below as four big-endian bytes.
        long date = SENT_AT.toEpochSecond();
        write(pdu, 0x8C, 0x84);                             // X-Mms-Message-Type: m-retrieve-conf
        write(pdu, 0x98); text(pdu, "T1");
        write(pdu, 0x8D, 0x92);
        // Takes the top byte first: shifts of 24, 16, 8 and 0, each masked to 8 bits.
        write(pdu, 0x85, 0x04, (int) (date >> 24) & 0xFF, (int) (date >> 16) & 0xFF, (int) (date >> 8) & 0xFF, (int) date & 0xFF); // Date
        from(pdu, from);
        write(pdu, 0x99, 0x80);                             // X-Mms-Retrieve-Status: ok
        write(pdu, 0x84, 0xA3);                             // Content-Type: multipart/mixed, last header
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        write(pdu, 0x01, 0x04, data.length);                // one part; header and data lengths (uintvar, < 128)
        write(pdu, 0x03, 0x83, 0x81, 0xEA);                 // text/plain; charset=utf-8
        pdu.write(data, 0, data.length);
        return pdu.toByteArray();
    }

    private static void from(ByteArrayOutputStream pdu, String address) {
        // The value carries the /TYPE=PLMN suffix. Its length + 2 covers the token byte and the
        // zero that text() appends: "01055556666/TYPE=PLMN" is 21 characters, so 23 is written.
        String value = address + "/TYPE=PLMN";
        write(pdu, 0x89, value.length() + 2, 0x80);        // From: value length, address-present token
        text(pdu, value);
    }

    private static void write(ByteArrayOutputStream pdu, int... bytes) {
        // ByteArrayOutputStream.write keeps only the low 8 bits of each int.
        for (int b : bytes) pdu.write(b);
    }

    private static void text(ByteArrayOutputStream pdu, String text) {
        // ASCII bytes followed by a zero terminator; characters outside ASCII would be encoded as
        // '?'.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        pdu.write(bytes, 0, bytes.length);
        pdu.write(0);
    }

    private List<MessageHistory> history(MessageChat chat) {
        // Loads every history row of the chat through the app's own cursor conversion; chat must
        // not be null.
        MessageDb db = MessageDb.getInstance(app);
        return db.getCursorToMessageDataList(db.getMessageChatList(chat.getId()));
    }
}
