// Stand-in for the phone's telephony providers (SMS, MMS and MMS-SMS), which Robolectric does not
// have. As on the phone, the three authorities "sms", "mms" and "mms-sms" share one database. It
// serves only what the app and the klinker send library use:
//   content://sms, sms/#, sms/inbox|sent|outbox       a folder sets and filters "type"; an insert
//                                                     without thread_id gets its address's thread
//   content://mms, mms/#, mms/inbox|sent|outbox[/#]   pdu rows, "date" in seconds, the folder sets
//                                                     and filters "msg_box"
//   content://mms/#/part, mms/part, mms/part/#        parts; a part that is not text keeps its
//                                                     bytes in the file named by "_data"
//   content://mms/#/addr                              addresses (137 from, 151 to)
//   content://mms-sms/threadID?recipient=..           Telephony.Threads.getOrCreateThreadId
//   content://mms-sms/conversations?simple=true       the threads table
//   content://mms-sms/canonical-addresses
// A thread stands for one set of canonical addresses. Phone numbers are matched with
// PhoneNumberUtils.compare, e-mail addresses without case, anything else as written.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TelephonyProvider extends ContentProvider {
    private static final int SMS = 1, SMS_ID = 2, SMS_FOLDER = 3;
    private static final int MMS = 10, MMS_ID = 11, MMS_FOLDER = 12, MMS_FOLDER_ID = 13;
    private static final int MMS_PART = 14, MMS_PART_ID = 15, MMS_MSG_PART = 16, MMS_MSG_ADDR = 17, MMS_RESET_FILE_PERM = 18;
    private static final int THREAD_ID = 20, CONVERSATIONS = 21, CANONICAL_ADDRESSES = 22;

    // Folder name to Sms "type" and Mms "msg_box"; both use the same numbers.
    private static final Map<String, Integer> BOXES = new HashMap<>();
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        BOXES.put("inbox", 1);
        BOXES.put("sent", 2);
        BOXES.put("outbox", 4);
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "#", MMS_ID);
        for (String folder : BOXES.keySet()) {
            MATCHER.addURI("sms", folder, SMS_FOLDER);
            MATCHER.addURI("mms", folder, MMS_FOLDER);
            MATCHER.addURI("mms", folder + "/#", MMS_FOLDER_ID);
        }
        MATCHER.addURI("mms", "part", MMS_PART);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms", "#/part", MMS_MSG_PART);
        MATCHER.addURI("mms", "#/addr", MMS_MSG_ADDR);
        MATCHER.addURI("mms", "resetFilePerm/*", MMS_RESET_FILE_PERM);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
        MATCHER.addURI("mms-sms", "canonical-addresses", CANONICAL_ADDRESSES);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No name: an in-memory database, new for each registration.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Threads here keep only recipient_ids and date. On the phone they also carry a
                // message count, a snippet and a read state. A projection that names one of those
                // columns fails against this table.
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, date INTEGER DEFAULT 0, recipient_ids TEXT)");
                db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY, address TEXT)");
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER,"
                        + " date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                        + " subject TEXT, body TEXT, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0)");
                // The header columns that klinker's PduPersister writes, and read, sub_id; locked, seen,
                // date_sent and creator, which its push and download handling read and write.
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER, msg_box INTEGER,"
                        + " read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER,"
                        + " m_cls TEXT, m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                        + " st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
                        + " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, sub_id INTEGER DEFAULT -1,"
                        + " locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0, creator TEXT)");
                // Column order as on the phone: readers take the content type from index 3.
                db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
                        + " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
                        + " _data TEXT, text TEXT)");
                db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER, address TEXT,"
                        + " type INTEGER, charset INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == THREAD_ID) {
            long threadId = getOrCreateThreadId(uri.getQueryParameters("recipient"));
            return mHelper.getReadableDatabase().rawQuery("SELECT _id FROM threads WHERE _id = ?", new String[]{String.valueOf(threadId)});
        }
        if (match == CONVERSATIONS && !"true".equals(uri.getQueryParameter("simple"))) {
            throw new UnsupportedOperationException("Only the simple conversations list is stood in: " + uri);
        }
        String table = table(match, uri);
        if (sortOrder == null && (table.equals("sms") || table.equals("pdu"))) sortOrder = "date DESC";
        String[] where = where(match, uri, selection, selectionArgs);
        return mHelper.getReadableDatabase().query(table, projection, where[0], args(where), null, null, sortOrder);
    }

    /**
     * Unlike the phone's providers, insert, update and delete here never call notifyChange.
     * ContentObservers registered on these URIs are therefore never told of changes.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = MATCHER.match(uri);
        ContentValues values = new ContentValues(initialValues);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long now = System.currentTimeMillis();
        String first = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);

        switch (match) {
            case SMS:
            case SMS_FOLDER: {
                if (match == SMS_FOLDER) values.put("type", BOXES.get(first));
                if (!values.containsKey("date")) values.put("date", now);
                Long threadId = values.getAsLong("thread_id");
                if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(values.getAsString("address"))) {
                    values.put("thread_id", getOrCreateThreadId(Arrays.asList(values.getAsString("address"))));
                }
                long id = db.insertOrThrow("sms", null, values);
                touchThread(db, values.getAsLong("thread_id"), now);
                return Uri.parse("content://sms/" + id);
            }
            case MMS:
            case MMS_FOLDER: {
                if (match == MMS_FOLDER) values.put("msg_box", BOXES.get(first));
                // Only received messages start unread.
                if (!values.containsKey("read") && !Integer.valueOf(1).equals(values.getAsInteger("msg_box"))) values.put("read", 1);
                if (!values.containsKey("date")) values.put("date", now / 1000);
                long id = db.insertOrThrow("pdu", null, values);
                touchThread(db, values.getAsLong("thread_id"), now);
                return ContentUris.withAppendedId(uri, id);
            }
            case MMS_MSG_PART: {
                values.put("mid", Long.parseLong(first));
                long id = db.insertOrThrow("part", null, values);
                String contentType = values.getAsString("ct");
                if (!"text/plain".equals(contentType) && !"application/smil".equals(contentType)) {
                    File file = new File(getContext().getDir("parts", 0), "PART_" + id);
                    db.execSQL("UPDATE part SET _data = ? WHERE _id = ?", new Object[]{file.getPath(), id});
                }
                return Uri.parse("content://mms/part/" + id);
            }
            case MMS_MSG_ADDR: {
                values.put("msg_id", Long.parseLong(first));
                long id = db.insertOrThrow("addr", null, values);
                return Uri.parse("content://mms/" + first + "/addr/" + id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        // The resetFilePerm URI changes nothing here. On the phone it resets the permissions of
        // the part's file.
        if (match == MMS_RESET_FILE_PERM) return 0;
        String[] where = where(match, uri, selection, selectionArgs);
        return mHelper.getWritableDatabase().update(table(match, uri), values, where[0], args(where));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = table(match, uri);
        String[] where = where(match, uri, selection, selectionArgs);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (table.equals("pdu")) {
            // A message takes its parts (and their files) and addresses with it.
            try (Cursor cursor = db.query("pdu", new String[]{"_id"}, where[0], args(where), null, null, null)) {
                while (cursor.moveToNext()) {
                    String[] id = {cursor.getString(0)};
                    try (Cursor parts = db.query("part", new String[]{"_data"}, "mid = ? AND _data IS NOT NULL", id, null, null, null)) {
                        while (parts.moveToNext()) new File(parts.getString(0)).delete();
                    }
                    db.delete("part", "mid = ?", id);
                    db.delete("addr", "msg_id = ?", id);
                }
            }
        }
        return db.delete(table, where[0], args(where));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        if (MATCHER.match(uri) == MMS_PART_ID) {
            try (Cursor cursor = mHelper.getReadableDatabase().query("part", new String[]{"_data"}, "_id = ?",
                    new String[]{uri.getLastPathSegment()}, null, null, null)) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
            }
        }
        if (path == null) throw new FileNotFoundException("No file for " + uri);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI. The phone's SMS and MMS providers return a MIME type for
        // the URIs they know.
        return null;
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case SMS: case SMS_ID: case SMS_FOLDER: return "sms";
            case MMS: case MMS_ID: case MMS_FOLDER: case MMS_FOLDER_ID: return "pdu";
            case MMS_PART: case MMS_PART_ID: case MMS_MSG_PART: return "part";
            case MMS_MSG_ADDR: return "addr";
            case CONVERSATIONS: return "threads";
            case CANONICAL_ADDRESSES: return "canonical_addresses";
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    // The caller's selection, narrowed to what the URI names: {where, fixed value or null, caller's args...}.
    private static String[] where(int match, Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        String column = null, value = null;
        switch (match) {
            case SMS_ID: case MMS_ID: case MMS_FOLDER_ID: case MMS_PART_ID:
                column = "_id"; value = uri.getLastPathSegment(); break;
            case SMS_FOLDER:
                column = "type"; value = String.valueOf(BOXES.get(segments.get(0))); break;
            case MMS_FOLDER:
                column = "msg_box"; value = String.valueOf(BOXES.get(segments.get(0))); break;
            case MMS_MSG_PART:
                column = "mid"; value = segments.get(0); break;
            case MMS_MSG_ADDR:
                column = "msg_id"; value = segments.get(0); break;
        }
        List<String> result = new ArrayList<>();
        if (column == null) {
            result.add(selection);
        } else {
            result.add(column + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")"));
            result.add(value);
        }
        if (selectionArgs != null) result.addAll(Arrays.asList(selectionArgs));
        return result.toArray(new String[0]);
    }

    private static String[] args(String[] where) {
        return where.length > 1 ? Arrays.copyOfRange(where, 1, where.length) : null;
    }

    // A new message makes its thread the latest one.
    private static void touchThread(SQLiteDatabase db, Long threadId, long now) {
        if (threadId != null) db.execSQL("UPDATE threads SET date = ? WHERE _id = ?", new Object[]{now, threadId});
    }

    private long getOrCreateThreadId(List<String> recipients) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        TreeSet<Long> addressIds = new TreeSet<>();
        for (String recipient : recipients) addressIds.add(getOrCreateAddressId(db, recipient));
        String recipientIds = TextUtils.join(" ", addressIds);

        try (Cursor cursor = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[]{recipientIds})) {
            if (cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        return db.insertOrThrow("threads", null, values);
    }

    private static long getOrCreateAddressId(SQLiteDatabase db, String address) {
        boolean email = address.contains("@");
        boolean phone = !email && Patterns.PHONE.matcher(address).matches();
        try (Cursor cursor = db.rawQuery("SELECT _id, address FROM canonical_addresses", null)) {
            while (cursor.moveToNext()) {
                String known = cursor.getString(1);
                if (email ? known.equalsIgnoreCase(address)
                        : phone ? PhoneNumberUtils.compare(known, address) : known.equals(address)) {
                    return cursor.getLong(0);
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insertOrThrow("canonical_addresses", null, values);
    }
}
