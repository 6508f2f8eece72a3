/*
 * Keeps a local SQLite store for the messaging feature: phone-book groups and addresses downloaded
 * from a remote API, a per-number participant name cache, chat rooms, message history with
 * attachments, and a one-row config that holds sync timestamps and cursors. A process-wide
 * singleton owns one SQLiteOpenHelper, and every generic query, insert, update, replace and delete
 * wrapper reopens the database when it finds it closed. Typed per-table helpers sit on those
 * wrappers. The API sync methods upsert or clear rows and then stamp the matching config column,
 * and the cursor mappers turn rows back into data objects. Reads, inserts, read flags and
 * deletions are also mirrored into the Android SMS/MMS providers and the call log. Chat rooms are
 * matched either by telephony thread id or by a normalized, comma-joined phone-number string.
 */
package com.calvovio.tccall.message.libs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.klinker.android.send_message.Utils;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.libs.FileUtils;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.message.data.BusEvent;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.data.CallbackTypeEnum;
import com.calvovio.tccall.message.data.MessageAttachment;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.data.MessageBookGroup;
import com.calvovio.tccall.message.data.MessageCallLog;
import com.calvovio.tccall.message.data.MessageChat;
import com.calvovio.tccall.message.data.MessageChatAndParticipant;
import com.calvovio.tccall.message.data.MessageConfig;
import com.calvovio.tccall.message.data.MessageContact;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.data.MessageSend;
import com.calvovio.tccall.message.data.MessageSimpleData;
import com.calvovio.tccall.message.data.Participant;
import com.calvovio.tccall.message.data.SmsRecver;
import com.calvovio.tccall.models.RequestTypeResult;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callers obtain the object through getInstance, which opens the database before returning. mDB
 * and mDBHelper are replaced wholesale each time open runs, so other code should not hold on to
 * them across a reopen.
 */
public class MessageDb {
    private static final String DATABASE_NAME = "tlog.tccall.message.db";
    /**
     * SQLiteOpenHelper compares this value with the stored version on open. Any change, up or
     * down, runs onUpgrade, which drops every table and recreates it empty.
     */
    public static final int DATABASE_VERSION = 1;
    private static final SQLiteDatabase.CursorFactory DATABASE_FACTORY = null;
    /**
     * Set only by getInstance and cleared only by closeInstance. All instance state (context,
     * module, handles) hangs off this single object.
     */
    private static MessageDb mInstance;
    public Context mContext;
    public SQLiteDatabase mDB;
    /**
     * Static although mDB is per instance. open() overwrites it, and the wrappers test its
     * writable database to decide whether to reopen.
     */
    public static DatabaseOpenHelper mDBHelper;
    public MessageModule mMessageModule;
    /**
     * The two minimum intervals are milliseconds: 10 * 1000 = 10,000 ms. downloadPhoneBookGroup
     * and setAddressSyncXXX compare them against the api_last_* timestamps in message_config.
     */
    public static final int MESSAGE_BOOK_GROUP_MIN_UPDATE_TIME = 10 * 1000; // 디비 업데이트 최소화 10초
    public static final int MESSAGE_BOOK_ADDRESS_MIN_UPDATE_TIME = 10 * 1000; // 디비 업데이트 최소화 10초
    /**
     * Also milliseconds: 1 * 1000 = 1,000 ms and 30 * 1000 = 30,000 ms for the send interval
     * below.
     */
    public static final int CHANGE_DATA_CHECK_TIME = 1 * 1000; // 디비 업데이트 최소화 1초
    public static final int MESSAGE_SEND_MIN_UPDATE_TIME = 30 * 1000; // 디비 업데이트 최소화 30초
    /**
     * These lowercase strings are what message_history.message_type holds. setHistoryInsert
     * lowercases the incoming type so comparisons with these constants match.
     */
    public static final String MESSAGE_TYPE_MMS = "mms";
    public static final String MESSAGE_TYPE_LMS = "lms";
    public static final String MESSAGE_TYPE_SMS = "sms";
    /**
     * Stored in message_history.status. The numeric gaps mean the value cannot be treated as an
     * ordered progress counter beyond these four codes.
     */
    public static final int MESSAGE_STATUS_WAITING = 0; // 전송대기
    public static final int MESSAGE_STATUS_PROGRESS = 1; // 전송중
    public static final int MESSAGE_STATUS_DONE = 100; // 전송완료
    public static final int MESSAGE_STATUS_FAILURE = 200; // 전송실패
    /**
     * Stored in message_history.type. convertToMessageData marks every downloaded web record with
     * the received value.
     */
    public static final int MESSAGE_TYPE_SEND = 1; // 보낸 메시지
    public static final int MESSAGE_TYPE_RECV = 2; // 받은 메시지
    /**
     * Derived, not supplied by callers. A phone-number string containing a comma is a group chat,
     * so "A,B" gives 1 and "A" gives 0.
     */
    public static final int MESSAGE_CHAT_TYPE_NORMAL = 0; // 개별 채팅방
    public static final int MESSAGE_CHAT_TYPE_GROUP = 1; // 그룹 채팅방
    /**
     * Thread id given to chats created with thread id 0 in getChatAndNew. setMessageDelete skips
     * the provider delete for it, and setApiDataReset deletes history rows carrying it.
     */
    public static final long MESSAGE_WEB_THREAD_ID = -2L; // 웹메시지
    public static final int FIRST_BRING_DAYS = 15; // 최초 메시지 로딩시 가져올 기간

    private long mLastSmsMessageDate = 0L;
    private String mLastSmsPhoneNumber = "";

    /**
     * Private so only getInstance creates the object. The constructor does not open the database;
     * getInstance calls open() right after.
     */
    private MessageDb(Context context) {
        this.mContext = context;
        this.mMessageModule = MessageModule.getInstance(context);
    }

    /**
     * Synchronized on the class so two threads cannot both create the singleton. Only the context
     * from the first call is kept. Later calls just reopen a closed handle and ignore the context
     * they pass.
     */
    public static synchronized MessageDb getInstance(Context context) throws SQLException {
        if (mInstance == null) {
            mInstance = new MessageDb(context);
            mInstance.open();
        } else if (!mInstance.mDB.isOpen()) {
            mInstance.open();
        }

        return mInstance;
    }

    // 데이터베이스가 닫혀있는지 검사하고 열리지 않았으면 문제를 해결한다.
    public static synchronized void validateDatabase() {
        // Does nothing until getInstance has created the singleton. Otherwise it reopens when
        // either the instance handle or the helper's writable database reports closed.
        if (mInstance == null) return;
        if (!mInstance.mDB.isOpen() || !mDBHelper.getWritableDatabase().isOpen()) mInstance.open();
    }

    // 인스턴스 닫고 삭제하기
    public static void closeInstance() throws SQLException {
        if (mInstance != null) {
            if (mInstance.mDB.isOpen()) {
                mInstance.close();
                mInstance = null;
            }
        }
    }

    // 데이터베이스를 연다
    public void open() throws SQLException {
        // The default open is writable, and every wrapper below reopens in writable mode.
        this.open(false);
    }

    // 데이터베이스를 연다
    public void open(boolean read_only) throws SQLException {
        // Each call builds a fresh helper and replaces the static one without closing the previous
        // helper. The name, factory and version are fixed constants.
        mDBHelper = new DatabaseOpenHelper(mContext, DATABASE_NAME, DATABASE_FACTORY, DATABASE_VERSION);
        // Per SQLiteOpenHelper, getReadableDatabase normally returns the same writable handle and
        // falls back to read-only only when the disk cannot be written.
        mDB = read_only ? mDBHelper.getReadableDatabase() : mDBHelper.getWritableDatabase();
    }

    // 데이터베이스를 닫는다.
    public void close() throws SQLException {
        // Closes the handle first and then the helper. Afterwards mDB.isOpen() is false, which is
        // what getInstance and the wrappers check to reopen.
        mDB.close();
        mDBHelper.close();
    }

    // getOrCreateThreadId 함수 호출
    public long getThreadId(String phone) {
        // Returns 0 when MessageModule.IS_OS_MARSHMALLOW_OR_MORE is false or when
        // Telephony.Threads.getOrCreateThreadId throws. For a new number the provider creates a
        // thread row as a side effect.
        long threadId = 0L;

        if (MessageModule.IS_OS_MARSHMALLOW_OR_MORE) {
            try {
                threadId = Telephony.Threads.getOrCreateThreadId(mContext, phone);
            } catch (Exception e) {
                // 실패 시 0을 반환한다.
            }
        }

        return threadId;
    }

    /**
     * Creates the whole schema on first open and rebuilds it from nothing on any version change.
     */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // 데이터베이스 생성
            try {
                // Every statement uses IF NOT EXISTS, so onUpgrade can call this method again
                // after dropping the tables. The first SQLException stops the remaining
                // statements; it is printed and not rethrown, so the open still succeeds.
                db.execSQL("CREATE TABLE IF NOT EXISTS message_book_group (bg_no INTEGER NOT NULL PRIMARY KEY, bg_name TEXT NOT NULL DEFAULT '', bg_default INTEGER NOT NULL DEFAULT 0, bg_count INTEGER NOT NULL DEFAULT 0, bg_member INTEGER NOT NULL DEFAULT 0, bg_nomember INTEGER NOT NULL DEFAULT 0, bg_receipt INTEGER NOT NULL DEFAULT 0, bg_reject INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE INDEX IF NOT EXISTS bg_name ON message_book_group (bg_name)");

                // bk_no is the server's key, so replace() on a re-downloaded entry overwrites the
                // existing row. bk_datetime holds milliseconds after downloadPhoneBook multiplies
                // by 1000.
                db.execSQL("CREATE TABLE IF NOT EXISTS message_book_address (bk_no INTEGER NOT NULL PRIMARY KEY, bg_no INTEGER NOT NULL DEFAULT 0, bg_name TEXT NOT NULL DEFAULT '', bk_name TEXT NOT NULL DEFAULT '', bk_hp TEXT NOT NULL DEFAULT '', bk_extra TEXT NOT NULL DEFAULT '', bk_receipt INTEGER NOT NULL DEFAULT 0, bk_memo TEXT NOT NULL DEFAULT '', bk_datetime INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE INDEX IF NOT EXISTS bg_no ON message_book_address (bg_no)");
                db.execSQL("CREATE INDEX IF NOT EXISTS bk_name ON message_book_address (bk_name)");
                db.execSQL("CREATE INDEX IF NOT EXISTS bk_hp ON message_book_address (bk_hp)");
                db.execSQL("CREATE INDEX IF NOT EXISTS bk_memo ON message_book_address (bk_memo)");

                // One row per phone_number. replace() in setParticipantsInsert therefore
                // overwrites the cached name, photo and info for that number, and a non-zero date
                // marks the row as filled.
                db.execSQL("CREATE TABLE IF NOT EXISTS participants (phone_number TEXT NOT NULL PRIMARY KEY, name TEXT NOT NULL DEFAULT '', is_security INTEGER NOT NULL DEFAULT 0, photo_uri TEXT NOT NULL DEFAULT '', info TEXT NOT NULL DEFAULT '', date INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE INDEX IF NOT EXISTS info ON participants (info)");

                // update_date stays 0 for a chat that has no message yet. The conversation list
                // queries filter on update_date > 0, so such chats stay hidden until content is
                // set.
                db.execSQL("CREATE TABLE IF NOT EXISTS message_chat (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL DEFAULT 0, is_security INTEGER NOT NULL DEFAULT 0, thread_id INTEGER NOT NULL DEFAULT 0, phone_number TEXT NOT NULL DEFAULT '', content TEXT NOT NULL DEFAULT '', update_date INTEGER NOT NULL DEFAULT 0, create_date INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE INDEX IF NOT EXISTS type ON message_chat (type)");
                db.execSQL("CREATE INDEX IF NOT EXISTS phone_number ON message_chat (phone_number)");
                db.execSQL("CREATE INDEX IF NOT EXISTS thread_id ON message_chat (thread_id)");
                // Unique on phone_number. A plain insert of a second chat with the same number
                // string fails, and getChatAndNew relies on this by reusing the existing row
                // instead of inserting.
                db.execSQL("CREATE  UNIQUE INDEX IF NOT EXISTS phone_number_cps ON message_chat (phone_number)");

                // message_id is the provider's SMS or MMS row id, or the server key for web
                // records. chat_id points at message_chat._id, and message_type is one of the
                // lowercase MESSAGE_TYPE_* strings.
                db.execSQL("CREATE TABLE IF NOT EXISTS message_history (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, chat_id INTEGER NOT NULL, message_id INTEGER NOT NULL, message_type TEXT NOT NULL, thread_id INTEGER NOT NULL, type INTEGER NOT NULL, phone_number TEXT NOT NULL DEFAULT '', subscription_id INTEGER NOT NULL DEFAULT 0, callback_type TEXT NOT NULL DEFAULT '', subject TEXT NOT NULL DEFAULT '', body TEXT NOT NULL DEFAULT '', image_uri TEXT NOT NULL DEFAULT '', write_id INTEGER NOT NULL DEFAULT 0, read INTEGER NOT NULL DEFAULT 0, failure_code TEXT NOT NULL DEFAULT '', failure_count INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 0, status_last_update INTEGER NOT NULL DEFAULT 0, date INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE INDEX IF NOT EXISTS chat_id ON message_history (chat_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS thread_id ON message_history (thread_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS message_id ON message_history (message_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS message_type ON message_history (message_type)");
                db.execSQL("CREATE INDEX IF NOT EXISTS phone_number ON message_history (phone_number)");
                db.execSQL("CREATE INDEX IF NOT EXISTS status ON message_history (status)");

                // Meant to hold exactly one row with _id 1. getConfigCursor inserts it on first
                // read, and setConfig(ContentValues) always targets _id = 1.
                db.execSQL("CREATE TABLE IF NOT EXISTS message_config (_id INTEGER NOT NULL PRIMARY KEY DEFAULT 1, convs_last_sync_date INTEGER NOT NULL DEFAULT 0, convs_init_sync_date INTEGER NOT NULL DEFAULT 0, convs_all_loaded INTEGER NOT NULL DEFAULT 0, convs_skip_all_load INTEGER NOT NULL DEFAULT 0, api_last_write_id INTEGER NOT NULL DEFAULT 0, api_last_write_date INTEGER NOT NULL DEFAULT 0,api_last_book_group_update INTEGER NOT NULL DEFAULT 0,api_last_book_address_update INTEGER NOT NULL DEFAULT 0,api_last_send_update INTEGER NOT NULL DEFAULT 0)");

                // msg_id links to message_history.message_id, not to its _id.
                // getCursorToMessageData loads attachments through that column.
                db.execSQL("CREATE TABLE IF NOT EXISTS message_attachment ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, msg_id INTEGER NOT NULL DEFAULT 0, part_id INTEGER NOT NULL DEFAULT 0, msg_uri TEXT NOT NULL DEFAULT '', mime_type TEXT NOT NULL DEFAULT '', width INTEGER NOT NULL DEFAULT 0, height INTEGER NOT NULL DEFAULT 0, filename TEXT NOT NULL DEFAULT '' )");
                db.execSQL("CREATE INDEX IF NOT EXISTS msg_id ON message_attachment (msg_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS part_id ON message_attachment (part_id)");

            } catch (SQLException sqlex) {
                sqlex.printStackTrace();
            }
        }

        /**
         * Every version change discards all local data. The tables are dropped and onCreate builds
         * them empty, so sync state in message_config restarts from zero as well.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 기존 데이터베이스 삭제
            Logger.e("DB DROP TABLE");
            try {
                db.execSQL("DROP TABLE IF EXISTS message_book_group");
                db.execSQL("DROP TABLE IF EXISTS message_book_address");
                db.execSQL("DROP TABLE IF EXISTS participants");
                db.execSQL("DROP TABLE IF EXISTS message_chat");
                db.execSQL("DROP TABLE IF EXISTS message_history");
                db.execSQL("DROP TABLE IF EXISTS message_config");
                db.execSQL("DROP TABLE IF EXISTS message_attachment");
                // Recreates the schema on the same connection. The helper then records the new
                // version once this callback returns.
                onCreate(db);
            } catch (SQLException sqlex) {
                sqlex.printStackTrace();
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade is handled exactly like an upgrade: drop all tables and recreate them.
            onUpgrade(db, oldVersion, newVersion);
        }

    }

    // Safety Query
    public static String addSlashes(String source) {
        // Backslashes are doubled before quotes are prefixed, so the added backslashes are not
        // doubled again. For example, a'b\c becomes a\'b\\c. Null and empty strings are returned
        // unchanged.
        return !TextUtils.isEmpty(source) ? source.replace("\\", "\\\\").replace("'", "\\'") : source;
    }

    public static String stripSlashes(String source) {
        // Undoes addSlashes in reverse order: \' first, then \\. So a\'b\\c returns to a'b\c.
        return !TextUtils.isEmpty(source) ? source.replace("\\'", "'").replace("\\\\", "\\") : source;
    }

    // SQL 문자열 리터럴 안에 넣을 값의 작은따옴표를 이스케이프한다.
    private static String escapeQuote(String source) {
        // Doubles single quotes, the SQL way to embed a quote inside '...'. For example, O'Neil
        // becomes O''Neil. Null and empty strings are returned unchanged. Used wherever a keyword
        // or number is concatenated into SQL text.
        return !TextUtils.isEmpty(source) ? source.replace("'", "''") : source;
    }

    @SuppressWarnings("all")
    public Cursor query(String sql) throws SQLException {
        // Only mDB is checked here, not the helper. The caller owns the returned cursor and must
        // close it.
        if (!mDB.isOpen()) this.open(false);
        return mDB.rawQuery(sql, null);
    }

    @SuppressWarnings("all")
    public Cursor query(String table, String[] columns, String selection, String[] selection_args, String left, String right, String order, String limit) {
        // Calling getWritableDatabase on the helper opens it if needed, so the check can itself
        // reopen the connection. When either handle reports closed, a new helper and handle are
        // created. The last four arguments are group by, having, order by and limit.
        if (!mDB.isOpen() || !mDBHelper.getWritableDatabase().isOpen()) this.open(false);
        return mDB.query(table, columns, selection, selection_args, left, right, order, limit);
    }

    @SuppressWarnings("all")
    public long insert(String table, String nullRow, ContentValues values) {
        if (!mDB.isOpen() || !mDBHelper.getWritableDatabase().isOpen()) this.open(false);
        // SQLiteDatabase.insert returns -1 on a failed insert rather than throwing. The typed
        // setters below turn that -1 into an SQLException.
        return mDB.insert(table, nullRow, values);
    }

    @SuppressWarnings("all")
    public int delete(String table, String where, String[] whereArgs) {
        if (!mDB.isOpen() || !mDBHelper.getWritableDatabase().isOpen()) this.open(false);
        // A null where deletes every row in the table. The result is the number of rows removed.
        return mDB.delete(table, where, whereArgs);
    }

    @SuppressWarnings("all")
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!mDB.isOpen() || !mDBHelper.getWritableDatabase().isOpen()) this.open(false);
        return mDB.update(table, values, whereClause, whereArgs);
    }

    @SuppressWarnings("all")
    public long replace(String table, String nullRow, ContentValues initialValues) {
        if (!mDB.isOpen() || !mDBHelper.getWritableDatabase().isOpen()) this.open(false);
        // SQLite INSERT OR REPLACE: a row that conflicts on the primary key or a unique index is
        // deleted, then the new row is inserted. Like insert, it returns -1 on failure.
        return mDB.replace(table, nullRow, initialValues);
    }

    // MessageBookGroup - 전화번호부 그룹
    public Cursor getBookGroupSelect(String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) throws SQLException {
        // Plain pass-through to the generic query. The caller must close the cursor.
        return query("message_book_group", columns, selection, selection_args, group_by, having, order_by, limit);
    }

    public Cursor getBookGroupSelect(String[] columns, String selection, String[] selection_args, String group_by, String having) throws SQLException {
        // Default groups, with a higher bg_default, come first, then groups in name order.
        final String order_by = "bg_default DESC, bg_name ASC";
        return this.getBookGroupSelect(columns, selection, selection_args, group_by, having, order_by, null);
    }

    public Cursor getBookGroupSelect(String selection, String[] selection_args) throws SQLException {
        return this.getBookGroupSelect(null, selection, selection_args, null, null);
    }

    public Cursor getBookGroupSelect(String selection) throws SQLException {
        return this.getBookGroupSelect(selection, null);
    }

    public void setBookGroupInsert(ContentValues values) throws SQLException {
        // Uses replace, so a group whose bg_no already exists is overwritten instead of failing.
        long result = this.replace("message_book_group", null, values);
        if (result == -1) throw new SQLException("DB INSERT 실패!");
    }

    public void setBookGroupInsert(long bg_no, String bg_name, long bg_default, long bg_count, long bg_member, long bg_nomember, long bg_receipt, long bg_reject) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("bg_no", bg_no);
        values.put("bg_name", bg_name);
        values.put("bg_default", bg_default);
        values.put("bg_count", bg_count);
        values.put("bg_member", bg_member);
        values.put("bg_nomember", bg_nomember);
        values.put("bg_receipt", bg_receipt);
        values.put("bg_reject", bg_reject);
        this.setBookGroupInsert(values);
    }

    public void setBookGroupInsert(MessageBookGroup messagebookgroup) throws SQLException {
        this.setBookGroupInsert(
                messagebookgroup.getBg_no(),
                messagebookgroup.getBg_name(),
                messagebookgroup.getBg_default(),
                messagebookgroup.getBg_count(),
                messagebookgroup.getBg_member(),
                messagebookgroup.getBg_nomember(),
                messagebookgroup.getBg_receipt(),
                messagebookgroup.getBg_reject()
                             );
    }

    public void setBookGroupDelete(String where, String[] where_args) throws SQLException {
        // Passing null for both arguments clears the whole table, which is how the group sync
        // starts.
        int result = delete("message_book_group", where, where_args);
        if (result == -1) throw new SQLException("DB DELETE 실패!");
    }

    // MessageBookAddress - 전화번호부 주소
    public Cursor getBookAddressSelect(String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) throws SQLException {
        return query("message_book_address", columns, selection, selection_args, group_by, having, order_by, limit);
    }

    public Cursor getBookAddressSelect(String[] columns, String selection, String[] selection_args, String group_by, String having) throws SQLException {
        // Address lists default to name order, with bk_no breaking ties between equal names.
        String order_by = "bk_name ASC, bk_no ASC";
        return this.getBookAddressSelect(columns, selection, selection_args, group_by, having, order_by, null);
    }

    public Cursor getBookAddressSelect(String selection, String[] selection_args) throws SQLException {
        return this.getBookAddressSelect(null, selection, selection_args, null, null);
    }

    public Cursor getBookAddressSelect(String selection) throws SQLException {
        return this.getBookAddressSelect(selection, null);
    }

    public void setBookAddressInsert(ContentValues values) throws SQLException {
        // Uses replace keyed on bk_no, so downloaded changes to an existing entry overwrite the
        // old row.
        long result = this.replace("message_book_address", null, values);
        if (result == -1) throw new SQLException("DB[BookAddress] INSERT 실패!");
    }

    public void setBookAddressInsert(long bk_no, long bg_no, String bg_name, String bk_name, String bk_hp, String bk_extra, long bk_receipt, String bk_memo, long bk_datetime) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("bk_no", bk_no);
        values.put("bg_no", bg_no);
        values.put("bg_name", bg_name);
        values.put("bk_name", bk_name);
        values.put("bk_hp", bk_hp);
        values.put("bk_extra", bk_extra);
        values.put("bk_receipt", bk_receipt);
        values.put("bk_memo", bk_memo);
        values.put("bk_datetime", bk_datetime);
        this.setBookAddressInsert(values);
    }

    public void setBookAddressInsert(MessageBookAddress messagebookaddress) throws SQLException {
        this.setBookAddressInsert(
                messagebookaddress.getBk_no(),
                messagebookaddress.getBg_no(),
                messagebookaddress.getBg_name(),
                messagebookaddress.getBk_name(),
                messagebookaddress.getBk_hp(),
                messagebookaddress.getBk_extra(),
                messagebookaddress.getBk_receipt(),
                messagebookaddress.getBk_memo(),
                messagebookaddress.getBk_datetime()
                             );
    }

    public void setBookAddressDelete(String where, String[] where_args) throws SQLException {
        int result = delete("message_book_address", where, where_args);
        if (result == -1) throw new SQLException("DB[BookAddress] DELETE 실패!");
    }

    // Participants - 전화번호 이름 검색 (캐시용)
    public Cursor getParticipantsSelect(String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) throws SQLException {
        // Plain pass-through for the participants cache table.
        return query("participants", columns, selection, selection_args, group_by, having, order_by, limit);
    }

    public Cursor getParticipantsSelect(String[] columns, String selection, String[] selection_args,
                                        String group_by,
                                        String having)
            throws SQLException {
        // The default order sorts by number, and date orders duplicates. phone_number is the
        // primary key, so each number appears only once.
        String order_by = "phone_number ASC, date ASC";
        return this.getParticipantsSelect(columns, selection, selection_args, group_by, having, order_by, null);
    }

    public Cursor getParticipantsSelect(String selection, String[] selection_args) throws SQLException {
        return this.getParticipantsSelect(null, selection, selection_args, null, null);
    }

    /**
     * Looks the number up in the device contacts and rewrites the cached row only when there was
     * no row (date 0) or the name or photo changed. The cached info is carried over unchanged. Any
     * exception, including one from the contact lookup, is printed and leaves the row as it was.
     */
    public void setContactToInfo(Participant participant) {
        try {
            String phoneNumber = participant.getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Numbers for which mMessageModule.isSafetyPhoneNumber is true are not cached by
                // this method.
                if (mMessageModule.isSafetyPhoneNumber(phoneNumber)) return;

                String oldName = participant.getName();
                String oldPhotoUri = participant.getPhotoUri();
                String info = participant.getInfo();
                long date = participant.getDate();
                String name = "", photoUri = "";
                // The lookup result is used directly, so a missing contact surfaces as an
                // exception that the outer catch absorbs.
                MessageContact contact = ContactsHelper.getInstance(mContext).searchContact(phoneNumber);
                name = contact.getName(); // 이름
                photoUri = contact.getPhotoUri(); // 사진

                if (date == 0 || !oldName.equals(name) || !oldPhotoUri.equals(photoUri)) {
                    // DB에 아무 데이터가 없거나 이름이나 사진이 바뀌었다면 업데이트 한다.
                    setParticipantsInsert(phoneNumber, name, photoUri, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParticipantsInsert(ContentValues values) throws SQLException {
        // Replace keyed on phone_number, so one row per number is kept.
        long result = this.replace("participants", null, values);
        if (result == -1) throw new SQLException("DB[Participants] INSERT 실패!");
    }

    public void setParticipantsInsert(String phoneNumber, String name, String photoUri, String info) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("phone_number", phoneNumber); // 전화번호
        values.put("name", name); // 이름
        values.put("photo_uri", photoUri); // 사진
        values.put("info", info); // 주소록 이름
        // Stamps the write time. A non-zero date is what setContactToInfo and
        // setContactToParticipant read as "row already filled".
        values.put("date", System.currentTimeMillis()); // 업데이트 일자
        this.setParticipantsInsert(values);
    }

    /**
     * Synchronized so concurrent sync paths do not interleave the delete and the replace for a
     * number. A participant with neither a device name nor web info is removed. Anything else is
     * written: for example, name "" with info "G/Alex" is kept.
     */
    public synchronized void setParticipantsInsertOrReplace(Participant participant) {
        if (TextUtils.isEmpty(participant.getName()) && TextUtils.isEmpty(participant.getInfo())) {
            // String.valueOf turns a null number into the text "null", which then matches no row.
            this.setParticipantsDelete("phone_number = ?", new String[]{String.valueOf(participant.getPhoneNumber())});
        } else {
            this.setParticipantsInsert(participant.getPhoneNumber(), participant.getName(), participant.getPhotoUri(), participant.getInfo());
        }
    }

    /**
     * Runs an update on participants. A null where argument would update every row.
     */
    public void setParticipantsUpdate(ContentValues values, String where, String[] where_args) throws SQLException {
        int result = update("participants", values, where, where_args);
        if (result == -1) throw new SQLException("DB[Participants] UPDATE 실패!");
    }

    public void setParticipantsUpdate(ContentValues values, String where) throws SQLException {
        this.setParticipantsUpdate(values, where, null);
    }

    public void setParticipantsDelete(String where, String[] where_args) throws SQLException {
        int result = delete("participants", where, where_args);
        if (result == -1) throw new SQLException("DB[Participants] DELETE 실패!");
    }

    /**
     * Two steps, and their order matters. First, info is cleared for every number that has no
     * history row. Then every row whose name and info are both empty is deleted. So numbers with
     * no history and no device name disappear, while numbers with a device name keep their row.
     */
    public void setParticipantsDelete() throws SQLException {
        // 이력이 없는 번호의 주소록 이름을 비우고, 이름과 주소록 이름이 모두 없는 항목을 삭제한다. (캐시용)
        mDB.execSQL("UPDATE participants SET info = '' WHERE phone_number NOT IN (SELECT phone_number FROM message_history)");
        // Also removes rows that were already empty before the info reset.
        this.setParticipantsDelete("name = '' AND info = ''", null);
    }

    // Chat - 메시지 채팅방
    public Cursor getChatSelect(String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) throws SQLException {
        // Plain pass-through for the chat table.
        return query("message_chat", columns, selection, selection_args, group_by, having, order_by, limit);
    }

    public Cursor getChatSelect(String[] columns, String selection, String[] selection_args, String group_by, String having) throws SQLException {
        // Default order is the least recently updated first. _id breaks ties, so the oldest row
        // wins when several match.
        String order_by = "update_date ASC, _id ASC";
        return this.getChatSelect(columns, selection, selection_args, group_by, having, order_by, null);
    }

    public Cursor getChatSelect(String selection, String[] selection_args) throws SQLException {
        return this.getChatSelect(null, selection, selection_args, null, null);
    }

    public long setChatInsert(ContentValues values) throws SQLException {
        // Plain insert, not replace. Because of the unique phone_number index, a duplicate number
        // returns -1 and this throws.
        long result = this.insert("message_chat", null, values);
        if (result == -1) throw new SQLException("DB[Chat] INSERT 실패!");
        return result;
    }

    public long setChatInsertOrReplace(ContentValues values) throws SQLException {
        // Replace on this table deletes any row that conflicts on phone_number or _id. The
        // surviving chat gets a new _id, and history rows that pointed at the old _id no longer
        // match it.
        long result = this.replace("message_chat", null, values);
        if (result == -1) throw new SQLException("DB[Chat] INSERT or Replace 실패!");
        return result;
    }

    /**
     * An empty or null number becomes "". The group or normal type comes from the comma test, and
     * create_date is always now.
     */
    public long setChatInsert(long threadId, int is_security, String phoneNumber, String content, long updateDate) throws SQLException {
        if (TextUtils.isEmpty(phoneNumber)) phoneNumber = "";

        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("type", phoneNumber.contains(",") ? MESSAGE_CHAT_TYPE_GROUP : MESSAGE_CHAT_TYPE_NORMAL);
        values.put("is_security", is_security);
        values.put("phone_number", phoneNumber);
        values.put("content", content == null ? "" : content);
        values.put("update_date", updateDate);
        values.put("create_date", System.currentTimeMillis());
        return setChatInsert(values);
    }

    /**
     * Looks for an existing chat only when threadId is positive, first by thread id and then by
     * the sorted number. If threadId is 0 or negative, it always inserts. Returns the new row id,
     * the existing _id when the update touched a row, or 0 when the update matched nothing.
     */
    public long setChatInsertOrReplace(long threadId, int is_security, String phoneNumber,
                                       String content,
                                       long updateDate)
            throws SQLException {

        if (TextUtils.isEmpty(phoneNumber)) phoneNumber = "";

        long reval = 0;
        long _id = 0;
        boolean _is_insert = true;
        String _where = "";

        // A positive thread id decides between updating an existing chat and inserting a new one.
        if (threadId > 0) { // 쓰레드 아이디가 있을 경우 채팅 조회
            MessageChat chat = getChatByThreadId(threadId);
            if (chat != null) {
                _is_insert = false;
                _id = chat.getId();
                _where = "_id = " + chat.getId();
            } else { // 쓰레드 아이디가 있는데 조회가 안될 경우 핸드폰 번호로 채팅 조회
                // Fallback for a chat that exists under the number but was stored with a different
                // thread id.
                chat = getMessageChat(phoneNumber);
                if (chat != null) {
                    _is_insert = false;
                    _id = chat.getId();
                    _where = "_id = " + chat.getId();
                }
            }
        }

        // The same values are used for both paths. On the update path this also resets create_date
        // to now.
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("type", phoneNumber.contains(",") ? MESSAGE_CHAT_TYPE_GROUP : MESSAGE_CHAT_TYPE_NORMAL);
        values.put("is_security", is_security);
        values.put("phone_number", phoneNumber);
        values.put("content", content == null ? "" : content);
        values.put("update_date", updateDate);
        values.put("create_date", System.currentTimeMillis());
        if (_is_insert) { // INSERT
            reval = setChatInsert(values);
        } else { // UPDATE
            long res = setChatUpdate(values, _where);
            // The existing _id is returned only if the update actually changed a row; otherwise
            // the result stays 0.
            if (res > 0) reval = _id;
        }
        return reval;
    }

    public int setChatUpdate(ContentValues values, String where, String[] where_args) throws SQLException {
        int result = this.update("message_chat", values, where, where_args);
        if (result == -1) throw new SQLException("DB[Chat] UPDATE 실패!");
        return result;
    }

    /**
     * Writes every column except create_date for the row with chat.getId(). Group numbers are
     * normalized with sortPhoneNumberString before storing, matching how getMessageChat and
     * getChatAndNew look them up.
     */
    public int setChatUpdate(MessageChat chat) {
        String phoneNumber = chat.getPhoneNumber();
        if (phoneNumber.contains(",")) {
            phoneNumber = mMessageModule.sortPhoneNumberString(phoneNumber);
        }

        ContentValues values = new ContentValues();
        values.put("thread_id", chat.getThreadId());
        // The type is tested on the original string; the comma test gives the same answer before
        // and after normalizing.
        values.put("type", chat.getPhoneNumber().contains(",") ? MESSAGE_CHAT_TYPE_GROUP : MESSAGE_CHAT_TYPE_NORMAL);
        values.put("is_security", chat.getSecurity());
        values.put("phone_number", phoneNumber);
        values.put("content", chat.getContent() == null ? "" : chat.getContent());
        values.put("update_date", chat.getUpdateDate());

        return setChatUpdate(values, "_id = " + chat.getId());
    }

    public int setChatUpdate(ContentValues values, String where) throws SQLException {
        return setChatUpdate(values, where, null);
    }

    public int setChatDelete(String where, String[] where_args) throws SQLException {
        int result = this.delete("message_chat", where, where_args);
        if (result == -1) throw new SQLException("DB[Chat] DELETE 실패!");

        return result;
    }

    /**
     * Deletes by primary key; the result is 0 when no chat had that id.
     */
    public int setChatDelete(long id) throws SQLException {
        return setChatDelete("_id = " + id, null);
    }

    /**
     * Removes chats that no history row references. The create_date < now bound keeps rows stamped
     * in the current millisecond or later.
     */
    public void setChatDelete() throws SQLException {
        // 메시지 이력이 없는 채팅방 삭제
        long removeDate = System.currentTimeMillis();
        mDB.execSQL("DELETE FROM message_chat WHERE create_date < " + removeDate + " AND _id NOT IN (SELECT chat_id FROM message_history)");
    }

    /* Attachment */
    public void setAttachmentInsert(ContentValues values) throws SQLException {
        long result = this.insert("message_attachment", null, values);
        if (result == -1) throw new SQLException("DB[Attachment] INSERT 실패!");
    }

    /**
     * part_id is fixed at 0 for attachments added through this overload.
     */
    public void setAttachementInsert(long msg_id, String msg_uri, String mime_type, int width, int height, String filename) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg_id); // 메시지 ID
        values.put("part_id", 0L); // Part ID
        values.put("msg_uri", msg_uri); // Content URI
        values.put("mime_type", mime_type); // Mime Type
        values.put("width", width); // Image Width
        values.put("height", height); // Image Height
        values.put("filename", filename); // Filename

        this.setAttachmentInsert(values);
    }

    // Attachment - 메시지 첨부파일 정보
    public Cursor getAttachementSelect(String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) throws SQLException {
        return query("message_attachment", columns, selection, selection_args, group_by, having, order_by, limit);
    }

    public Cursor getAttachementSelect(String selection, String[] selection_args) throws SQLException {
        // Attachments for one message come back grouped by MIME type.
        return this.getAttachementSelect(null, selection, selection_args, null, null, "mime_type asc", null);
    }

    // History - 메시지 이력
    public Cursor getHistorySelect(String[] columns, String selection, String[] selection_args, String group_by, String having, String order_by, String limit) throws SQLException {
        return query("message_history", columns, selection, selection_args, group_by, having, order_by, limit);
    }

    public Cursor getHistorySelect(String[] columns, String selection, String[] selection_args, String group_by, String having) throws SQLException {
        // Oldest messages first; _id orders messages that share a timestamp.
        String order_by = "date ASC, _id ASC";
        return this.getHistorySelect(columns, selection, selection_args, group_by, having, order_by, null);
    }

    public Cursor getHistorySelect(String selection, String[] selection_args) throws SQLException {
        return this.getHistorySelect(null, selection, selection_args, null, null);
    }

    /**
     * Private: history rows are added only through the MessageHistory overload, which fills every
     * column consistently.
     */
    private void setHistoryInsert(ContentValues values) throws SQLException {
        long result = this.insert("message_history", null, values);
        if (result == -1) throw new SQLException("DB[History] INSERT 실패!");
    }

    private void setHistoryInsert(long chatId, long message_id, String message_type, long thread_id, long subscription_id, long write_id, int type, String phone_number, String callback_type, String subject, String body, ArrayList<MessageAttachment> attachments, int read, String failure_code, int failure_count, int status, long date) throws SQLException {
        // Rejects a missing chat before anything is written, so each history row points at a real
        // chat id.
        if (chatId < 1) throw new SQLException("chatId has no value");

        // Messages whose type mMessageModule.isSendMessage accepts are stored as read, whatever
        // read value came in.
        if (read != 1 && mMessageModule.isSendMessage(type)) {
            read = 1; // 내가 보낸 메시지는 읽은 상태여야만 한다.
        }

        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("message_id", message_id);
        // Lowercased so "MMS" and "mms" both compare equal to MESSAGE_TYPE_MMS in later lookups.
        values.put("message_type", message_type.toLowerCase());
        values.put("thread_id", thread_id);
        values.put("write_id", write_id);
        values.put("type", type);
        values.put("phone_number", phone_number == null ? "" : phone_number);
        values.put("callback_type", callback_type == null ? "" : callback_type);
        // A subject equal to the placeholder literal is stored as empty, as is a null subject.
        values.put("subject", (subject == null || subject.equals("[제목없음]")) ? "" : subject); // 제목
        values.put("body", body == null ? "" : body);
        values.put("read", read);
        values.put("failure_code", failure_code == null ? "" : failure_code);
        values.put("failure_count", failure_count);
        values.put("status", status);
        // status_last_update records when this row was written, not when the message was sent.
        values.put("status_last_update", System.currentTimeMillis());
        values.put("date", date);
        values.put("subscription_id", subscription_id);

        this.setHistoryInsert(values);

        // Attachments are written one by one after the history row. If one attachment insert
        // throws, the history row and any earlier attachments are already stored.
        if (attachments != null) {
            for (MessageAttachment attachment : attachments) {
                ContentValues attachementValues = new ContentValues();
                attachementValues.put("msg_id", attachment.getMsgId()); // 메시지 ID
                attachementValues.put("part_id", attachment.getPartId()); // Part ID
                attachementValues.put("msg_uri", attachment.getMsgUri()); // Content URI
                attachementValues.put("mime_type", attachment.getMimeType()); // Mime Type
                attachementValues.put("width", attachment.getWidth()); // Image Width
                attachementValues.put("height", attachment.getHeight()); // Image Height
                attachementValues.put("filename", attachment.getFilename()); // Filename

                this.setAttachmentInsert(attachementValues);
            }
        }

    }

    public void setHistoryInsert(MessageHistory data) throws SQLException {
        this.setHistoryInsert(
                data.getChatId(),
                data.getMessageId(),
                data.getMessageType(),
                data.getThreadId(),
                data.getSubscriptionId(),
                data.getWriteId(),
                data.getType(),
                data.getPhoneNumber(),
                data.getCallbackType(),
                data.getSubject(),
                data.getBody(),
                data.getAttachments(),
                data.getRead(),
                data.getFailureCode(),
                data.getFailureCount(),
                data.getStatus(),
                data.getDate()
                             );

    }

    /**
     * Matches on message_id, so every history row carrying that provider id has its type
     * rewritten. The result is the number of rows changed.
     */
    public int setHistoryUpdateType(long messageId, long type) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        return setHistoryUpdate(values, "message_id = " + messageId);
    }

    public int setHistoryUpdate(ContentValues values, String where, String[] where_args) throws SQLException {
        int result = this.update("message_history", values, where, where_args);
        if (result == -1) throw new SQLException("DB UPDATE 실패!");
        return result;
    }

    public int setHistoryUpdate(ContentValues values, String where) throws SQLException {
        return this.setHistoryUpdate(values, where, null);
    }

    /**
     * Ids below 1 are rejected before any SQL runs.
     */
    public int setHistoryUpdate(ContentValues values, long id) throws SQLException {
        if (id < 1) throw new SQLException("DB UPDATE 실패! > 인수 오류");
        return this.setHistoryUpdate(values, "_id = " + id);
    }

    public void setHistoryDelete(String where, String[] where_args) throws SQLException {
        int result = this.delete("message_history", where, where_args);
        if (result == -1) throw new SQLException("DB DELETE 실패!");
    }

    // Config - 기본 설정
    public MessageConfig getConfig() {
        // getConfigCursor returns the cursor already positioned on the single row, which is read
        // column by column and then closed.
        Cursor rs = this.getConfigCursor();

        MessageConfig config = new MessageConfig();

        int i_convs_last_sync_date, i_convs_init_sync_date, i_convs_all_loaded, i_convs_skip_all_load, i_api_last_write_id, i_api_last_write_date, i_api_last_book_group_update, i_api_last_book_address_update, i_api_last_send_update;

        // Columns are looked up by name, so the mapping does not depend on column order in the
        // schema.
        i_convs_last_sync_date = rs.getColumnIndex("convs_last_sync_date");
        i_convs_init_sync_date = rs.getColumnIndex("convs_init_sync_date");
        i_convs_all_loaded = rs.getColumnIndex("convs_all_loaded");
        i_convs_skip_all_load = rs.getColumnIndex("convs_skip_all_load");
        i_api_last_write_id = rs.getColumnIndex("api_last_write_id");
        i_api_last_write_date = rs.getColumnIndex("api_last_write_date");
        i_api_last_book_group_update = rs.getColumnIndex("api_last_book_group_update");
        i_api_last_book_address_update = rs.getColumnIndex("api_last_book_address_update");
        i_api_last_send_update = rs.getColumnIndex("api_last_send_update");

        config.setConvsLastSyncDate(rs.getLong(i_convs_last_sync_date));
        config.setConvsInitSyncDate(rs.getLong(i_convs_init_sync_date));
        config.setConvsAllLoaded(rs.getLong(i_convs_all_loaded));
        config.setConvsSkipAllLoad(rs.getLong(i_convs_skip_all_load));
        config.setApiLastWriteId(rs.getLong(i_api_last_write_id));
        config.setApiLastWriteDate(rs.getLong(i_api_last_write_date));
        config.setApiLastBookGroupUpdate(rs.getLong(i_api_last_book_group_update));
        config.setApiLastBookAddressUpdate(rs.getLong(i_api_last_book_address_update));
        config.setApiLastSendUpdate(rs.getLong(i_api_last_send_update));

        rs.close();

        return config;
    }

    /**
     * Lazily creates the config row. An empty table gets a row with _id 1 and all defaults (0),
     * and is then queried again. A null cursor, a failed insert or a still-empty table throws
     * SQLException.
     */
    public Cursor getConfigCursor() throws SQLException {
        Cursor rs = this.query("message_config", null, null, null, null, null, null, null);
        if (rs != null) {
            if (!rs.moveToFirst()) {
                Logger.i("DB Config INSERT");

                // The first cursor is closed before the insert so it is not leaked when it is
                // replaced.
                rs.close();

                ContentValues values = new ContentValues();
                values.put("_id", 1L);
                long result = this.insert("message_config", null, values);

                if (result == -1) throw new SQLException("DB Config INSERT 실패!");

                rs = this.query("message_config", null, null, null, null, null, null, null);
                if (rs == null || !rs.moveToFirst()) throw new SQLException("DB Config 조회 실패!");
            }
        } else {
            throw new SQLException("DB Config 조회 실패!");
        }

        return rs;
    }

    public void setConfig(ContentValues values, String where, String[] where_args) throws SQLException {
        int result = this.update("message_config", values, where, where_args);
        if (result == -1) throw new SQLException("DB UPDATE 실패!");
    }

    private void setConfig(ContentValues values) throws SQLException {
        // Every partial config update goes to the single row with _id 1.
        this.setConfig(values, "_id = 1", null);
    }

    /**
     * Writes all nine fields at once. Fields left at their default in the object overwrite the
     * stored values.
     */
    public void setConfig(MessageConfig config) {
        ContentValues values = new ContentValues();
        values.put("convs_last_sync_date", config.getConvsLastSyncDate());
        values.put("convs_init_sync_date", config.getConvsInitSyncDate());
        values.put("convs_all_loaded", config.getConvsAllLoaded());
        values.put("convs_skip_all_load", config.getConvsSkipAllLoad());
        values.put("api_last_write_id", config.getApiLastWriteId());
        values.put("api_last_write_date", config.getApiLastWriteDate());
        values.put("api_last_book_group_update", config.getApiLastBookGroupUpdate());
        values.put("api_last_book_address_update", config.getApiLastBookAddressUpdate());
        values.put("api_last_send_update", config.getApiLastSendUpdate());
        this.setConfig(values);
    }

    /* 전화번호 그룹 조회 API */
    public synchronized void setMessageBookGroupApiSync() throws Exception {
        // Full refresh of groups. A network failure, HTTP error, null body or result_stat false
        // each throws before anything is deleted. Only after that are all groups deleted and the
        // downloaded list inserted.
        Response<RequestTypeResult<ArrayList<MessageBookGroup>>> response = new MessageApi(mContext).getMessageBookGroupListApiSync();

        if (response != null) {
            if (response.isSuccessful()) {
                RequestTypeResult<ArrayList<MessageBookGroup>> result = response.body();
                if (result != null) {
                    if (result.isResult_stat()) { // result_stat : True
                        // 전화번호부 삭제
                        this.setBookGroupDelete(null, null);

                        // 전화번호부 다시 업데이트
                        ArrayList<MessageBookGroup> list = result.getResult_obj();
                        // An insert failure here propagates out of the method, so the timestamp
                        // below is not written.
                        for (MessageBookGroup data : list) {
                            this.setBookGroupInsert(data);
                        }
                    } else {
                        throw new Exception(result.getResult_msg());
                    }
                } else {
                    throw new Exception("티처콜 전화번호부 그룹 목록 다운로드에 실패했습니다.(Null)");
                }
            } else {
                throw new Exception("티처콜 전화번호부 그룹을 호출하는데 실패했습니다.(Code :" + response.code() + ")");
            }
        } else {
            throw new Exception("티처콜 전화번호부 그룹을 호출하는데 실패했습니다.(Network)");
        }

        // Reached only after a complete download. A config write error is printed and not
        // rethrown.
        try {
            ContentValues values = new ContentValues();
            values.put("api_last_book_group_update", System.currentTimeMillis());
            this.setConfig(values);
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
        }
    }

    /**
     * Same refresh as the sync version, but the request is enqueued. The synchronized lock covers
     * only enqueuing, and the callback later runs outside it.
     */
    public synchronized void setMessageBookGroupApiAsync() {
        try {
            new MessageApi(mContext).getMessageBookGroupListApi(new Callback<RequestTypeResult<ArrayList<MessageBookGroup>>>() {
                @Override
                public void onResponse(Call<RequestTypeResult<ArrayList<MessageBookGroup>>> call, Response<RequestTypeResult<ArrayList<MessageBookGroup>>> response) {
                    // A non-2xx response is only logged, and the group timestamp is left
                    // unchanged.
                    if (response.isSuccessful()) {
                        try {
                            // 요청 성공
                            RequestTypeResult<ArrayList<MessageBookGroup>> result = response.body();
                            if (result != null) {
                                if (result.isResult_stat()) {
                                    // 전화번호부 삭제
                                    setBookGroupDelete(null, null);

                                    // 전화번호부 다시 업데이트
                                    ArrayList<MessageBookGroup> list = result.getResult_obj();
                                    // Each group is upserted by bg_no after the table was cleared.
                                    for (MessageBookGroup data : list) {
                                        setBookGroupInsert(data);
                                    }
                                } else {
                                    Logger.e("setMessageBookGroupApiAsync.onResponse > Error: " + result.getResult_msg());
                                }
                            } else {
                                throw new Exception("setMessageBookGroupApiAsync.onResponse > response is null");
                            }
                        } catch (SQLiteException sqlitex) {
                            sqlitex.printStackTrace();
                        } catch (SQLException sqlex) {
                            sqlex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Unlike the sync version, the timestamp is stamped after any
                            // successful HTTP response, even when result_stat was false or an
                            // insert threw.
                            try {
                                ContentValues values = new ContentValues();
                                values.put("api_last_book_group_update", System.currentTimeMillis());
                                setConfig(values);
                            } catch (SQLException sqlex1) {
                                sqlex1.printStackTrace();
                            }
                        }
                    } else {
                        // Response Error. errorBody().string() returns yourjson or xmlresponse as String.
                        Logger.e("setMessageBookGroupApiAsync.onResponse > code: " + response.code());
                    }
                }

                // Network or parsing failures are only logged; nothing in the database changes.
                @Override
                public void onFailure(Call<RequestTypeResult<ArrayList<MessageBookGroup>>> call, Throwable t) {
                    // Error in recreating call or making request or reading response.
                    Logger.e("setMessageBookGroupApiAsync.onFailure > " + t.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.e("setMessageBookGroupApiAsync.Exception > " + e.getMessage());
        }
    }

    /**
     * Incremental address sync. It asks the API only for entries changed after
     * api_last_book_address_update, applies them one by one, and refreshes each number's
     * participant row.
     */
    public synchronized void downloadPhoneBook() throws Exception {
        MessageApi msgApi = new MessageApi(mContext);

        // 전화번호부는 최종 갱신 일자 이후로 다시 받아온다.
        Response<RequestTypeResult<ArrayList<MessageBookAddress>>> response = msgApi.getMessageBookAddressListApiSync(this.getConfig().getApiLastBookAddressUpdate());
        // A non-successful response throws and leaves the timestamp unchanged.
        if (response.isSuccessful()) {
            RequestTypeResult<ArrayList<MessageBookAddress>> result = response.body();
            // A null body or result_stat false throws before any row is touched.
            if (result == null) throw new Exception("전화번호부 목록을 다운로드 받는데 실패했습니다.");
            if (!result.isResult_stat()) throw new Exception(result.getResult_msg());

            // An exception inside the loop stops the remaining entries of this batch. The finally
            // block still advances the timestamp.
            try {
                for (MessageBookAddress data : result.getResult_obj()) {
                    // Entries whose number filters to empty are skipped entirely: no insert, no
                    // delete and no participant refresh.
                    String phoneNumber = mMessageModule.getPhoneNumberFilter(data.getBk_hp());
                    if (!TextUtils.isEmpty(phoneNumber)) {

                        data.setBk_hp(phoneNumber);
                        // The server sends seconds and the table stores milliseconds. For example,
                        // 1,500,000,000 becomes 1,500,000,000,000.
                        data.setBk_datetime(data.getBk_datetime() * 1000L);

                        // bk_delete 0 means upsert. Any other value removes that bk_no locally.
                        if (data.getBk_delete() == 0) {
                            this.setBookAddressInsert(data);
                        } else {
                            this.setBookAddressDelete("bk_no = " + data.getBk_no(), null);
                        }

                        // 전화번호부 이력 업데이트
                        this.setParticipantsInsertOrReplace(this.getParticipantByPhoneNumber(phoneNumber));
                    }
                }
            } catch (SQLException sqlex) {
                sqlex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The timestamp is set to the local device time after every successful HTTP
                // response, regardless of errors in the loop.
                try {
                    ContentValues values = new ContentValues();
                    values.put("api_last_book_address_update", System.currentTimeMillis());
                    this.setConfig(values);
                } catch (SQLException sqlex) {
                    sqlex.printStackTrace();
                }
            }
        } else {
            throw new Exception("전화번호부 목록을 호출하는데 실패했습니다.");
        }
    }

    // API 데이터를 앱에서 사용가능한 MessageHistory 형태로 변환한다.
    private MessageHistory convertToMessageData(MessageSend response) {
        // Maps one downloaded send record into a history row. It is marked as received and read,
        // the date is converted to milliseconds, and the message kind comes from the numeric TYPE.
        // chatId is not set here; callers fill it before inserting.
        MessageHistory data = new MessageHistory();

        data.setType(MessageDb.MESSAGE_TYPE_RECV);
        data.setRead(1);

        long msg_id = response.getMSGKEY();
        data.setMessageId(msg_id);
        data.setPhoneNumber(mMessageModule.getPhoneNumberFilter(response.getPHONE()));
        String callback = mMessageModule.getPhoneNumberFilter(response.getCALLBACK());
        // REQDATE is in seconds: 1,000 becomes 1,000,000 ms.
        data.setDate(response.getREQDATE() * 1000L); // 요청 날짜 (TimeStamp * 1000)

        // 메시지 타입
        int msg_type = response.getTYPE();

        ArrayList<MessageAttachment> attachments = null;
        // Any TYPE other than 4 or 2 is treated as SMS.
        String messageType = MessageDb.MESSAGE_TYPE_SMS;
        String subject = "";
        String strBody = response.getMSG();
        // 실패코드
        String strFailureCode = response.getFAILURE_CODE();
        data.setBody(strBody);
        data.setWriteId(response.getETC4());
        data.setFailureCode(strFailureCode); // 실패코드
        // The status is computed by mMessageModule from the whole record, not copied from one
        // field.
        data.setStatus(mMessageModule.getMessageStatus(response));

        // TYPE 4 is MMS: the record carries a subject and a semicolon-separated FILE_PATH list.
        if (msg_type == 4) // MMS인 경우
        {
            messageType = MessageDb.MESSAGE_TYPE_MMS;
            attachments = new ArrayList<>();
            subject = response.getSUBJECT(); // 제목
            // For example, "a.jpg;b.png" gives two attachments. TextUtils.split on an empty string
            // returns an empty array, so no attachment is added.
            String[] arrStrContentUri = TextUtils.split(response.getFILE_PATH(), ";"); // 콘텐츠 URI

            for (String fileUri : arrStrContentUri) {
                // part_id is 0 and the MIME type is guessed from the path by
                // FileUtils.getMimeType.
                attachments.add(new MessageAttachment(msg_id, 0L, fileUri, FileUtils.getMimeType(fileUri)));
            }
        } else if (msg_type == 2) // LMS인 경우
        {
            // TYPE 2 is LMS. It keeps an empty subject and no attachments.
            messageType = MessageDb.MESSAGE_TYPE_LMS;
        }

        data.setSubject(subject);
        data.setMessageType(messageType);

        // Callback Type
        String callbackType = "";
        // A callback recognized by getCallbackTypeEnum is stored as the enum's name.
        CallbackTypeEnum cte = mMessageModule.getCallbackTypeEnum(callback);
        if (cte == null) {
            if (!TextUtils.isEmpty(callback)) {
                int length = callback.length();
                // Otherwise the last four characters are kept. For example, "1234567" becomes
                // "4567", and a three-character callback is kept whole.
                if (length >= 4) callbackType = callback.substring(length - 4, length);
                else callbackType = callback;
            }
        } else {
            callbackType = cte.name();
        }

        // -1 means there is no failure code. Otherwise it is the number of comma-separated
        // entries: "A,B,C" gives 3.
        int failureCount = -1; // 실패 카운트

        // 실패한 연락처 카운트를 업데이트 한다.(실패 건수 업데이트 한다.)
        if (!TextUtils.isEmpty(strFailureCode)) {
            String[] arrString = TextUtils.split(strFailureCode, ",");
            failureCount = arrString.length;
        }

        if (attachments != null) data.addAttachments(attachments);
        data.setCallbackType(callbackType);
        data.setFailureCount(failureCount);
        return data;
    }

    /**
     * Downloads send records after api_last_write_id and converts them, but writes nothing. The
     * caller must insert the rows and advance the config itself.
     */
    public synchronized ArrayList<MessageHistory> setMessageSendListApiSync() throws Exception {
        ArrayList<MessageHistory> messageList = new ArrayList<>();

        long lastWriteId = this.getConfig().getApiLastWriteId();

        MessageApi messageApi = new MessageApi(mContext);
        Response<RequestTypeResult<ArrayList<MessageSend>>> response = messageApi.getMessageSendListApiSync(lastWriteId);
        if (response.isSuccessful()) {
            RequestTypeResult<ArrayList<MessageSend>> result = response.body();
            if (result == null) throw new Exception("문자 전송내역을 다운로드 받지 못했습니다.(null)");
            if (!result.isResult_stat()) throw new Exception(result.getResult_msg());

            ArrayList<MessageSend> sendList = result.getResult_obj();
            // Records are returned in server order. No chat id is assigned here.
            for (MessageSend msgSend : sendList) {
                MessageHistory data = convertToMessageData(msgSend);
                messageList.add(data);
            }
        } else {
            Logger.e("setMessageSendListApiSync.onResponse Error > code: " + response.code());
            throw new Exception("문자 전송내역을 호출하는데 실패했습니다.");
        }

        return messageList;
    }

    /* 주소록 연락처 이력을 갱신하는 로직 */
    public synchronized void validateAndUpdateAllContract() throws Exception {
        // Pushes every device contact through setContactToParticipant, so the cache picks up name
        // and photo changes. Rows are written only when they differ.
        ContactsHelper contactsHelper = ContactsHelper.getInstance(mContext);

        ArrayList<MessageContact> arrayList = contactsHelper.getContactAllList();
        for (MessageContact contact : arrayList) {
            this.setContactToParticipant(contact);
        }
    }

    public synchronized boolean setBasicSyncXXX() {
        boolean reval = false;

        return reval;
    }

    /**
     * Throttled address sync. The download runs only when the last one is more than 10,000 ms old.
     * Returns true whenever no exception escaped, including when the sync was skipped.
     */
    public synchronized boolean setAddressSyncXXX() {
        boolean reval = false;

        try {
            MessageConfig config = this.getConfig();
            long t = System.currentTimeMillis();

            // For example, last = 100,000 and now = 105,000 gives 110,000 < 105,000, which is
            // false, so the sync is skipped.
            if (config.getApiLastBookAddressUpdate() + MESSAGE_BOOK_ADDRESS_MIN_UPDATE_TIME < t) {
                this.setMessageBookAddressApiSyncXXX();
            }

            return true;
        } catch (InterruptedException intex) {
            intex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return reval;
    }

    /**
     * Throttled group sync with the same 10,000 ms rule. The return value is false whether or not
     * the download ran; errors arrive as exceptions.
     */
    public synchronized boolean downloadPhoneBookGroup() throws Exception {
        boolean reval = false;
        MessageConfig config = this.getConfig();
        long t = System.currentTimeMillis();

        if (config.getApiLastBookGroupUpdate() + MESSAGE_BOOK_GROUP_MIN_UPDATE_TIME < t) {
            this.setMessageBookGroupApiSync();
        }

        return reval;
    }

    /* 메시지 모듈에서 사용 부분 */

    // MessageBookGroup 중 신청된 그룹을 리스트로 반환한다.
    public Cursor getMessageBookGroupList(String keyword) throws SQLException {
        ArrayList<String> where_arr = new ArrayList<>();
        // Only groups with a positive bg_receipt are listed.
        where_arr.add("bg_receipt > 0");

        if (!TextUtils.isEmpty(keyword)) {
            keyword = MessageDb.escapeQuote(keyword);
            // The keyword has its quotes doubled. % and _ inside it still act as LIKE wildcards.
            where_arr.add("bg_name LIKE '%" + keyword + "%'");
        }

        // The conditions are ANDed together, e.g. "bg_receipt > 0 AND bg_name LIKE '%a%'".
        String where = TextUtils.join(" AND ", where_arr);
        Cursor cursor = getBookGroupSelect(where);
        return cursor;
    }

    public Cursor getMessageBookGroupList() throws SQLException {
        return this.getMessageBookGroupList("");
    }

    /* MessageBookAddress 조회 */
    public MessageBookAddress getMessageBookAddress(String phoneNumber) {
        ArrayList<MessageBookAddress> list;
        // Takes one entry: the highest bg_no, then the newest bk_datetime. The cursor is closed by
        // try-with-resources before the list is read.
        try (Cursor cursor_bookaddress = this.getBookAddressSelect(null, "bk_hp = ?", new String[]{String.valueOf(phoneNumber)}, null, null, "bg_no desc , bk_datetime desc", "1")) {
            list = getCursorToMessageBookAddressList(cursor_bookaddress);
        }
        // Returns null when the number is not in the web phone book.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public Cursor getMessageBookAddressList(long bgNo, String keyword, int page, int viewPerPage) throws SQLException {
        ArrayList<String> where_arr = new ArrayList<>();
        // Only entries with bk_receipt equal to 1 are listed.
        where_arr.add("bk_receipt = 1");

        // bgNo 0 or below means all groups. The quoted number still matches the integer column
        // through SQLite's type affinity.
        if (bgNo > 0) where_arr.add("bg_no = '" + bgNo + "'");

        if (!TextUtils.isEmpty(keyword)) {
            keyword = MessageDb.escapeQuote(keyword);
            where_arr.add("(bk_name LIKE '%" + keyword + "%' OR bk_hp LIKE '%" + keyword + "%' OR bk_memo LIKE '%" + keyword + "%')");
        }

        String where = TextUtils.join(" AND ", where_arr);

        String orderBy = null;
        // Paging is appended to the ORDER BY text because the limit argument stays null. If either
        // the page or the page size is 0 or below, every row is returned.
        if (page > 0 && viewPerPage > 0) {
            // Pages start at 1. For example, page 3 with 20 rows per page gives OFFSET 40.
            int offset = (page - 1) * viewPerPage;
            orderBy = "bk_no desc " + " LIMIT " + viewPerPage + " OFFSET " + offset;
        } else {
            orderBy = "bk_no desc ";
        }

        Cursor cursor = getBookAddressSelect(null, where, null, null, null, orderBy, null);

        return cursor;
    }

    public Cursor getMessageBookAddressList(long bgNo, String keyword) throws SQLException {
        return this.getMessageBookAddressList(bgNo, keyword, 0, 0);
    }

    public Cursor getMessageBookAddressList(long bgNo) throws SQLException {
        return this.getMessageBookAddressList(bgNo, "");
    }

    public Cursor getMessageBookAddressList() throws SQLException {
        return this.getMessageBookAddressList(0L);
    }

    public Cursor getMessageSearchList(String keyword) throws SQLException {
        String where = "";

        if (!TextUtils.isEmpty(keyword)) {
            // Quotes are doubled, and the same keyword is tried against the number, subject, body,
            // cached name and web info.
            keyword = MessageDb.escapeQuote(keyword);

            where = " WHERE (";
            where += "a.phone_number LIKE '%" + keyword + "%'";
            where += " OR a.subject LIKE '%" + keyword + "%'";
            where += " OR a.body LIKE '%" + keyword + "%'";
            where += " OR b.name LIKE '%" + keyword + "%'";
            where += " OR b.info LIKE '%" + keyword + "%'";
            where += ")";
        }

        // The LEFT JOIN keeps messages with no participants row; their name columns come back
        // null. Newest messages come first.
        String sql = "SELECT a.*, b.name, b.photo_uri, b.info FROM message_history a LEFT JOIN participants b ON (a.phone_number = b.phone_number)" + where + " ORDER BY a.date DESC";

        return this.query(sql);
    }

    public Cursor getMessageChatList(long chatId, String keyword) throws SQLException {
        String where = "";

        if (!TextUtils.isEmpty(keyword)) {
            keyword = MessageDb.escapeQuote(keyword);

            where = " AND (";
            where += "subject LIKE '%" + keyword + "%'";
            where += " OR body LIKE '%" + keyword + "%'";
            where += ")";
        }

        // All messages of one chat, oldest first, optionally filtered on subject or body.
        String sql = "SELECT * FROM message_history WHERE chat_id = '" + chatId + "'" + where + " ORDER BY date ASC";

        return this.query(sql);
    }

    // nextTs가 있으면 그보다 이후의 메시지만 가져온다.
    public Cursor getMessageChatList(long chatId, long nextTs) throws SQLException {

        String sql = "SELECT * FROM message_history WHERE chat_id = '" + chatId + "'";

        // With nextTs 0 or below, the whole chat is returned.
        if (nextTs > 0) {
            sql += " AND date > " + String.valueOf(nextTs);
        }

        sql += " ORDER BY date ASC";

        return this.query(sql);
    }

    public Cursor getMessageChatListForPaging(long chatId, String keyword, int page, int viewPerPage) throws SQLException {
        String where = "";

        if (!TextUtils.isEmpty(keyword)) {
            keyword = MessageDb.escapeQuote(keyword);

            where = " AND (";
            where += "subject LIKE '%" + keyword + "%'";
            where += " OR body LIKE '%" + keyword + "%'";
            where += ")";
        }

        String sql = "SELECT * FROM message_history WHERE chat_id = '" + chatId + "'" + where + " ORDER BY date ASC";
        // page 1 gives OFFSET 0, and page 2 with size 30 gives OFFSET 30.
        int offset = (page - 1) * viewPerPage;
        sql += " LIMIT " + viewPerPage + " OFFSET " + offset;
        return this.query(sql);
    }

    public Cursor getMessageChatList(long chatId) throws SQLException {
        return this.getMessageChatList(chatId, "");
    }

    public Cursor getMessageChatList(long chatId, int nowPage) {
        // The page size comes from MessageModule.LIST_VIEW_PAGING_SIZE, and there is no keyword
        // filter.
        int viewPerPage = MessageModule.LIST_VIEW_PAGING_SIZE; // 한번에 조회할 개수
        return this.getMessageChatListForPaging(chatId, "", nowPage, viewPerPage);
    }

    public Cursor getMessage(long id) throws SQLException {
        // One history row by _id, with the cached participant columns joined in.
        String sql = "SELECT a.*, b.name, b.photo_uri, b.info FROM message_history a LEFT JOIN participants b ON (a.phone_number = b.phone_number) WHERE a._id = '" + id + "'";
        return this.query(sql);
    }

    public Cursor getMessage(String phoneNumber) throws SQLException {
        // The latest message for one exact number string. The number's quotes are doubled before
        // embedding.
        String sql = "SELECT a.*, b.name, b.photo_uri, b.info FROM message_history a LEFT JOIN participants b ON (a.phone_number = b.phone_number) WHERE a.phone_number = '" + escapeQuote(phoneNumber) + "' ORDER BY date DESC LIMIT 1";
        return this.query(sql);
    }

    /**
     * Assembles one SMS from its parts. Bodies are concatenated in array order. The address and
     * subject come from the last part that has them, and the date from the last positive
     * timestamp. The result is stored in the provider inbox.
     */
    public MessageSimpleData setMessageInsert(SmsMessage[] msgs, int subId) {

        long currentDate = System.currentTimeMillis(); // 현재 시간
        String address = "";
        String subject = "";
        String body = "";
        long date = 0L;

        // Null parts are skipped. If every part is null, the address is "", the body is "" and the
        // date is 0.
        for (SmsMessage msg : msgs) {

            if (msg != null) {
                if (!TextUtils.isEmpty(msg.getOriginatingAddress())) address = msg.getOriginatingAddress();

                if (!TextUtils.isEmpty(msg.getPseudoSubject())) subject = msg.getPseudoSubject();

                if (!TextUtils.isEmpty(msg.getMessageBody())) body += msg.getMessageBody();

                if (msg.getTimestampMillis() > 0) date = msg.getTimestampMillis();

            }
        }

        // A future timestamp is clamped to the current time. A date of 0 stays 0.
        date = Math.min(currentDate, date);

        // The thread id comes from the provider and is 0 when unavailable.
        long thread_id = getThreadId(address);
        return setMessageInsert(thread_id, address, subject, body, date, subId);

    }

    /**
     * Inserts an unread inbox row into the system SMS provider. Any exception is printed, and the
     * returned summary is built either way, so it does not prove the insert succeeded. Local
     * history is not written here.
     */
    public MessageSimpleData setMessageInsert(long thread_id, String address, String subject, String body, long date, int subId) {
        try {
            // message insert
            Uri uri = Telephony.Sms.CONTENT_URI;

            ContentValues values = new ContentValues();
            values.put("address", address); // 번호
            values.put("subject", subject); // 제목
            values.put("body", body); // 내용
            values.put("date", date); // 수신일
            values.put("read", 0); // 읽음 여부 (0:읽지않음)
            values.put("thread_id", thread_id); // 쓰레드 ID
            values.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX); // 문자 메시지 타입 (1:수신)

            // On Lollipop MR1 and later, -1 means the device's default subscription id is used.
            if (MessageModule.IS_OS_LOLLIPOP_MR1_OR_MORE)
                values.put("sub_id", (subId == -1) ? Utils.getDefaultSubscriptionId() : subId); // 이중 심 단말 구독 ID

            // Writing to the SMS provider requires the platform's SMS write access; a refusal ends
            // up in the catch blocks below.
            mContext.getContentResolver().insert(uri, values);
        } catch (SQLiteException sqlitex) {
            sqlitex.printStackTrace();
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The summary carries the same thread id, address, subject, body and date that were
        // written.
        return new MessageSimpleData(MESSAGE_TYPE_SMS, thread_id, Telephony.Sms.MESSAGE_TYPE_INBOX, address, subject, body, date);
    }

    /**
     * Deletes one message from the system provider and then from local history. Web messages, with
     * thread id MESSAGE_WEB_THREAD_ID, are removed only locally.
     */
    public void setMessageDelete(MessageHistory message) {
        try {
            long id = message.getId();

            if (message.getThreadId() != MESSAGE_WEB_THREAD_ID) {
                long messageId = message.getMessageId();
                String messageType = message.getMessageType();

                // A provider id below 1 throws into the catch below, so the local history row is
                // kept too.
                if (messageId < 1) throw new Exception("삭제할 수 없는 ID. [" + messageId + "]");

                ContentResolver cr = mContext.getContentResolver();

                Uri uri;
                // Only "sms" goes to the SMS provider. Every other type, including lms, is deleted
                // through the MMS URI.
                if (messageType.equals(MESSAGE_TYPE_SMS)) {
                    uri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, String.valueOf(messageId)); // sms 메시지 삭제 처리내용
                } else {
                    uri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, String.valueOf(messageId)); // mms 메시지 삭제 처리내용
                }
                // The local delete runs after this call, even when the provider matched no row.
                cr.delete(uri, null, null);

            }
            // DB 삭제 처리한다.
            setHistoryDelete("_id = ?", new String[]{String.valueOf(id)});

        } catch (SQLiteException sqlitex) {
            sqlitex.printStackTrace();
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes each message in list order. An exception escaping one message stops the rest.
     */
    public void setMessageDelete(ArrayList<MessageHistory> message_histories) {
        try {
            for (MessageHistory messageHistory : message_histories) {
                this.setMessageDelete(messageHistory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessageDelete(long chatId) {
        try {
            // The rows are read into a list and the cursor is closed before deleting, so no cursor
            // is open over rows being removed.
            Cursor cursorMessageHistory = this.getHistorySelect("chat_id = ?", new String[]{String.valueOf(chatId)});
            ArrayList<MessageHistory> messageHistoryList = this.getCursorToMessageDataList(cursorMessageHistory);
            cursorMessageHistory.close();
            this.setMessageDelete(messageHistoryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the current row. The cursor must already be positioned, and it must contain every
     * message_book_group column.
     */
    public MessageBookGroup getCursorToMessageBookGroup(Cursor rs) {
        int i_bg_no = rs.getColumnIndex("bg_no");
        int i_bg_name = rs.getColumnIndex("bg_name");
        int i_bg_default = rs.getColumnIndex("bg_default");
        int i_bg_count = rs.getColumnIndex("bg_count");
        int i_bg_member = rs.getColumnIndex("bg_member");
        int i_bg_nomember = rs.getColumnIndex("bg_nomember");
        int i_bg_receipt = rs.getColumnIndex("bg_receipt");
        int i_bg_reject = rs.getColumnIndex("bg_reject");

        MessageBookGroup data = new MessageBookGroup();
        data.setBg_no(rs.getLong(i_bg_no));
        data.setBg_name(rs.getString(i_bg_name));
        data.setBg_default(rs.getLong(i_bg_default));
        data.setBg_count(rs.getLong(i_bg_count)); // 그룹카운트
        data.setBg_member(rs.getLong(i_bg_member)); // 가입회원
        data.setBg_nomember(rs.getLong(i_bg_nomember)); // 미가입회원
        data.setBg_receipt(rs.getLong(i_bg_receipt));
        data.setBg_reject(rs.getLong(i_bg_reject));

        return data;
    }

    /**
     * Returns an empty list for a null or empty cursor. If mapping throws midway, the rows read so
     * far are returned. The caller still closes the cursor.
     */
    public ArrayList<MessageBookGroup> getCursorToMessageBookGroupList(Cursor rs) {
        ArrayList<MessageBookGroup> arrData = new ArrayList<>();
        try {
            if (rs != null && rs.moveToFirst()) {
                do {
                    MessageBookGroup data = this.getCursorToMessageBookGroup(rs);
                    arrData.add(data);
                }
                while (rs.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrData;
    }

    /**
     * Maps the current row of any address query that selects all columns.
     */
    public MessageBookAddress getCursorToMessageBookAddress(Cursor rs) {
        int i_bk_no = rs.getColumnIndex("bk_no");
        int i_bg_no = rs.getColumnIndex("bg_no");
        int i_bg_name = rs.getColumnIndex("bg_name");
        int i_bk_name = rs.getColumnIndex("bk_name");
        int i_bk_hp = rs.getColumnIndex("bk_hp");
        int i_bk_extra = rs.getColumnIndex("bk_extra");
        int i_bk_receipt = rs.getColumnIndex("bk_receipt");
        int i_bk_memo = rs.getColumnIndex("bk_memo");
        int i_bk_datetime = rs.getColumnIndex("bk_datetime");

        MessageBookAddress data = new MessageBookAddress();
        data.setBk_no(rs.getLong(i_bk_no));
        data.setBg_no(rs.getLong(i_bg_no));
        data.setBg_name(rs.getString(i_bg_name));
        data.setBk_name(rs.getString(i_bk_name));
        data.setBk_hp(rs.getString(i_bk_hp));
        data.setBk_extra(rs.getString(i_bk_extra));
        data.setBk_receipt(rs.getLong(i_bk_receipt));
        data.setBk_memo(rs.getString(i_bk_memo));
        data.setBk_datetime(rs.getLong(i_bk_datetime));

        return data;
    }

    /**
     * Same walk as the group list: empty on null, partial on error, cursor left open.
     */
    public ArrayList<MessageBookAddress> getCursorToMessageBookAddressList(Cursor rs) {
        ArrayList<MessageBookAddress> arrData = new ArrayList<>();
        try {

            if (rs != null && rs.moveToFirst()) {
                do {
                    MessageBookAddress data = this.getCursorToMessageBookAddress(rs);
                    arrData.add(data);


                } while (rs.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrData;
    }

    public ArrayList<SmsRecver> convertBookAddressToSmsRecver(ArrayList<MessageBookAddress> array) {
        ArrayList<SmsRecver> rs = new ArrayList<>();

        for (MessageBookAddress data : array) {
            // When the group name equals the literal checked here, only the person's name is
            // shown. Otherwise it becomes "group/name", e.g. "GroupA/Alex".
            String userInfo = (data.getBg_name().equals("미분류")) ? data.getBk_name() : String.format("%s/%s", data.getBg_name(), data.getBk_name());
            rs.add(new SmsRecver(data.getBk_hp(), data.getBk_name(), userInfo, true)); // imported = true : 가져와진 정보
        }

        return rs;
    }

    /**
     * Device contacts become recipients with only a number and a name.
     */
    public ArrayList<SmsRecver> convertMessageContactToSmsRecver(ArrayList<MessageContact> array) {
        ArrayList<SmsRecver> rs = new ArrayList<>();

        for (MessageContact data : array) {
            rs.add(new SmsRecver(data.getPhoneNumber(), data.getName()));
        }

        return rs;
    }

    /**
     * Maps a participants row, or a joined row that has the same five columns.
     */
    public Participant getCursorToMessageInfo(Cursor rs) {
        int i_phone_number = rs.getColumnIndex("phone_number");
        int i_name = rs.getColumnIndex("name");
        int i_photo_uri = rs.getColumnIndex("photo_uri");
        int i_info = rs.getColumnIndex("info");
        int i_date = rs.getColumnIndex("date");

        Participant data = new Participant();
        data.setPhoneNumber(rs.getString(i_phone_number));
        data.setName(rs.getString(i_name));
        data.setPhotoUri(rs.getString(i_photo_uri));
        data.setInfo(rs.getString(i_info));
        data.setDate(rs.getLong(i_date));

        return data;
    }

    /**
     * Walks a chat cursor from the first row; empty on null or no rows.
     */
    public ArrayList<MessageChat> getCursorToMessageChatList(Cursor rs) {
        ArrayList<MessageChat> arrData = new ArrayList<>();
        try {
            if (rs != null && rs.moveToFirst()) {
                do {
                    MessageChat data = this.getCursorToMessageChat(rs);
                    arrData.add(data);
                }
                while (rs.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrData;
    }

    /**
     * Maps a plain message_chat row; every column must be present.
     */
    public MessageChat getCursorToMessageChat(Cursor rs) {
        int i__id = rs.getColumnIndex("_id");
        int i_thread_id = rs.getColumnIndex("thread_id");
        int i_type = rs.getColumnIndex("type");
        int i_is_security = rs.getColumnIndex("is_security");
        int i_phone_number = rs.getColumnIndex("phone_number");
        int i_content = rs.getColumnIndex("content");
        int i_update_date = rs.getColumnIndex("update_date");
        int i_create_date = rs.getColumnIndex("create_date");

        MessageChat data = new MessageChat();
        data.setId(rs.getLong(i__id));
        data.setThreadId(rs.getLong(i_thread_id));
        data.setType(rs.getInt(i_type));
        data.setSecurity(rs.getInt(i_is_security));
        data.setPhoneNumber(rs.getString(i_phone_number));
        data.setContent(rs.getString(i_content));
        data.setUpdateDate(rs.getLong(i_update_date));
        data.setCreateDate(rs.getLong(i_create_date));

        return data;
    }

    /**
     * For the chat-plus-participant joins. name, photo_uri and info come back null when no
     * participants row matched.
     */
    public MessageChatAndParticipant getCursorToMessageChatAndParticipant(Cursor rs) {
        int i__id = rs.getColumnIndex("_id");
        int i_type = rs.getColumnIndex("type");
        int i_is_security = rs.getColumnIndex("is_security");
        int i_phone_number = rs.getColumnIndex("phone_number");
        int i_content = rs.getColumnIndex("content");
        int i_update_date = rs.getColumnIndex("update_date");
        int i_create_date = rs.getColumnIndex("create_date");
        int i_thread_id = rs.getColumnIndex("thread_id");

        int i_name = rs.getColumnIndex("name");
        int i_photo_uri = rs.getColumnIndex("photo_uri");
        int i_info = rs.getColumnIndex("info");

        MessageChatAndParticipant data = new MessageChatAndParticipant();
        data.setId(rs.getLong(i__id));
        data.setType(rs.getInt(i_type));
        data.setSecurity(rs.getInt(i_is_security));
        data.setPhoneNumber(rs.getString(i_phone_number));
        data.setContent(rs.getString(i_content));
        data.setUpdateDate(rs.getLong(i_update_date));
        data.setCreateDate(rs.getLong(i_create_date));
        data.setThreadId(rs.getLong(i_thread_id));

        data.setName(rs.getString(i_name));
        data.setPhotoUri(rs.getString(i_photo_uri));
        data.setInfo(rs.getString(i_info));

        return data;
    }

    /**
     * Walks the joined cursors used by the conversation list queries.
     */
    public ArrayList<MessageChatAndParticipant> getCursorToMessageChatAndParticipantList(Cursor rs) {
        ArrayList<MessageChatAndParticipant> arrData = new ArrayList<>();
        try {
            if (rs != null && rs.moveToFirst()) {
                do {
                    MessageChatAndParticipant data = this.getCursorToMessageChatAndParticipant(rs);
                    arrData.add(data);
                }
                while (rs.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrData;
    }

    /**
     * Maps a history row, with or without the participants join. For MMS rows it runs one extra
     * query per row to load attachments by message_id.
     */
    public MessageHistory getCursorToMessageData(Cursor rs) {
        int i__id = rs.getColumnIndex("_id");
        int i_chat_id = rs.getColumnIndex("chat_id");
        int i_message_id = rs.getColumnIndex("message_id");
        int i_message_type = rs.getColumnIndex("message_type");
        int i_thread_id = rs.getColumnIndex("thread_id");
        int i_write_id = rs.getColumnIndex("write_id");
        int i_type = rs.getColumnIndex("type");
        int i_phone_number = rs.getColumnIndex("phone_number");
        int i_callback_type = rs.getColumnIndex("callback_type");
        int i_subject = rs.getColumnIndex("subject");
        int i_body = rs.getColumnIndex("body");
        int i_image_uri = rs.getColumnIndex("image_uri");
        int i_read = rs.getColumnIndex("read");
        int i_failure_code = rs.getColumnIndex("failure_code");
        int i_failure_count = rs.getColumnIndex("failure_count");
        int i_status = rs.getColumnIndex("status");
        int i_status_last_update = rs.getColumnIndex("status_last_update");
        int i_date = rs.getColumnIndex("date");
        // getColumnIndex returns -1 for a column that is absent, which happens when the cursor
        // comes from a plain message_history query.
        int i_name = rs.getColumnIndex("name");
        int i_photo_uri = rs.getColumnIndex("photo_uri");
        int i_info = rs.getColumnIndex("info");
        int i_subscription_id = rs.getColumnIndex("subscription_id");

        MessageHistory data = new MessageHistory();
        data.setId(rs.getLong(i__id));
        data.setChatId(rs.getLong(i_chat_id));
        data.setMessageId(rs.getLong(i_message_id));
        data.setMessageType(rs.getString(i_message_type));
        data.setThreadId(rs.getLong(i_thread_id));
        data.setWriteId(rs.getInt(i_write_id));
        data.setType(rs.getInt(i_type));
        data.setPhoneNumber(rs.getString(i_phone_number));
        data.setCallbackType(rs.getString(i_callback_type));
        data.setSubject(rs.getString(i_subject));
        data.setBody(rs.getString(i_body));
        data.setRead(rs.getInt(i_read));
        data.setFailureCode(rs.getString(i_failure_code));
        data.setFailureCount(rs.getInt(i_failure_count));
        data.setStatus(rs.getInt(i_status));
        data.setStatusLastUpdate(rs.getLong(i_status_last_update));
        data.setDate(rs.getLong(i_date));

        // 조인된 컬럼이 있을 때만 넣는다.
        if (i_name >= 0) data.setName(rs.getString(i_name));
        if (i_photo_uri >= 0) data.setPhotoUri(rs.getString(i_photo_uri));
        if (i_info >= 0) data.setInfo(rs.getString(i_info));

        // subscription_id must be present; only the joined name columns are optional.
        data.setSubscriptionId(rs.getLong(i_subscription_id));

        // 첨부파일 얻기
        if (data.getMessageType().equals(MESSAGE_TYPE_MMS)) {
            // Only rows typed exactly "mms" trigger the lookup; lms rows get no attachments. The
            // cursor is closed by try-with-resources.
            try (Cursor cursorAttachment = this.getAttachementSelect("msg_id = ?", new String[]{String.valueOf(data.getMessageId())})) {
                ArrayList<MessageAttachment> arrayList = this.getCursorToAttachementList(cursorAttachment);
                data.addAttachments(arrayList);
            }
        }

        return data;
    }

    /**
     * Walks an attachment cursor from the first row; empty on null or no rows.
     */
    public ArrayList<MessageAttachment> getCursorToAttachementList(Cursor rs) {
        ArrayList<MessageAttachment> arrData = new ArrayList<>();
        try {
            if (rs != null && rs.moveToFirst()) {
                do {
                    MessageAttachment data = this.getCursorToAttachmentData(rs);
                    arrData.add(data);
                }
                while (rs.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrData;
    }

    /**
     * Maps one message_attachment row into a MessageAttachment.
     */
    public MessageAttachment getCursorToAttachmentData(Cursor rs) {
        int i__id = rs.getColumnIndex("_id");
        int i_msg_id = rs.getColumnIndex("msg_id");
        int i_part_id = rs.getColumnIndex("part_id");
        int i_msg_uri = rs.getColumnIndex("msg_uri");
        int i_mime_type = rs.getColumnIndex("mime_type");
        int i_width = rs.getColumnIndex("width");
        int i_height = rs.getColumnIndex("height");
        int i_filename = rs.getColumnIndex("filename");

        long id = rs.getLong(i__id);
        long msgId = rs.getLong(i_msg_id);
        long partId = rs.getLong(i_part_id);

        String msgUri = rs.getString(i_msg_uri);
        String mimeType = rs.getString(i_mime_type);
        int width = rs.getInt(i_width);
        int height = rs.getInt(i_height);
        String filename = rs.getString(i_filename);

        MessageAttachment data = new MessageAttachment();
        data.setId(id); // 아이디
        data.setMsgId(msgId); // 메시지 아이디
        data.setPartId(partId); // partId
        data.setMsgUri(msgUri); // msgUri
        data.setMimeType(mimeType); // mimeType
        data.setWidth(width); // width
        data.setHeight(height); // height
        data.setFilename(filename); // filename

        return data;
    }

    /**
     * Each row may open its own attachment cursor while the outer cursor is being walked.
     */
    public ArrayList<MessageHistory> getCursorToMessageDataList(Cursor rs) {
        ArrayList<MessageHistory> arrData = new ArrayList<>();
        try {
            if (rs != null && rs.moveToFirst()) {
                do {
                    MessageHistory data = this.getCursorToMessageData(rs);
                    arrData.add(data);
                }
                while (rs.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrData;
    }

    /**
     * Maps a system call-log row. The number is filtered through getPhoneNumberFilter, so it
     * matches the format used elsewhere in this class.
     */
    public MessageCallLog getCursorToMessageCallLog(Cursor rs) {
        int i__id = rs.getColumnIndex("_id");
        int i_type = rs.getColumnIndex("type"); // CallLog.Calls.OUTGOING_TYPE
        int i_number = rs.getColumnIndex("number");
        int i_name = rs.getColumnIndex("name");
        // The call log's "new" column flags calls that have not been acknowledged; 1 becomes true
        // here.
        int i_new = rs.getColumnIndex("new");
        int i_duration = rs.getColumnIndex("duration");
        int i_date = rs.getColumnIndex("date");

        long id, duration, date;
        int type;
        String number, cachedName;
        boolean isNew;

        id = rs.getLong(i__id);
        type = rs.getInt(i_type);
        number = rs.getString(i_number);
        cachedName = rs.getString(i_name);
        isNew = (rs.getInt(i_new) == 1);
        duration = rs.getLong(i_duration);
        date = rs.getLong(i_date);

        MessageCallLog data = new MessageCallLog();
        data.setId(id);
        data.setType(type); // CallLog.Calls.OUTGOING_TYPE
        data.setNumber(mMessageModule.getPhoneNumberFilter(number));
        data.setCachedName(cachedName);
        data.setNew(isNew);
        data.setDuration(duration);
        data.setDate(date);

        return data;
    }

    // 일치 숫자만큼 다 잘라버림
    public String trimToComparableNumber(String string) {
        // Keeps the last 9 characters, the part compared between numbers.
        int matches = 9;
        // NFD splits accented characters, and the regex then drops the combining marks, so only
        // base characters remain.
        String normalizedString = Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

        // For example, "12345678901" becomes "345678901". Strings of 9 characters or fewer are
        // returned whole.
        return normalizedString.substring(Math.max(0, normalizedString.length() - matches));
    }

    /**
     * Builds a participant for a number or a comma-separated group. The name comes from the device
     * contacts and the info from the web phone book. For a group, both get a suffix with the count
     * of the other members.
     */
    public Participant getParticipantByPhoneNumber(String phoneNumber) {

        Participant participant = new Participant(phoneNumber);

        // phoneNumber may be a comma-separated group. Each number is looked up separately.
        String[] arr_phone_number = TextUtils.split(phoneNumber, ",");
        // TextUtils.split of "A,B,C" gives three numbers. The list is mutable and is handed to
        // both lookups.
        ArrayList<String> phoneNumbers = new ArrayList<>(Arrays.asList(arr_phone_number));

        String name = "";
        MessageContact contact = ContactsHelper.getInstance(mContext).findContact(phoneNumbers);
        if (contact != null) {
            // For three numbers and contact "Alex", this gives "Alex외 2 명".
            name = (phoneNumbers.size() == 1) ? contact.getName() : contact.getName() + "외 " + (phoneNumbers.size() - 1) + " 명";
        }

        if (!TextUtils.isEmpty(name)) {
            participant.setName(name);

            // contact cannot be null here, because a non-empty name was only taken from it.
            if (!TextUtils.isEmpty(contact.getPhotoUri())) {
                participant.setPhotoUri(contact.getPhotoUri());
            }
        }

        String info = "";
        // findWebPhoneBookNames stops at the first hit, so the list has at most one element.
        ArrayList<String> webContactNames = this.findWebPhoneBookNames(phoneNumbers);
        if (webContactNames.size() > 0) {
            info = (phoneNumbers.size() == 1) ? webContactNames.get(0) : webContactNames.get(0) + "외 " + (phoneNumbers.size() - 1) + " 명";
        }
        if (!TextUtils.isEmpty(info)) {
            participant.setInfo(info);
        }

        return participant;
    }

    /**
     * Collects device-contact names for each number. A name equal to the number itself is left
     * out, as is an empty one.
     */
    public ArrayList<String> getThreadContactNames(List<String> phoneNumbers) {
        ArrayList<String> contactNames = new ArrayList<>();
        for (String number : phoneNumbers) {
            String contactName = ContactsHelper.getInstance(mContext).getNameFromPhoneNumber(number);
            if (!TextUtils.isEmpty(contactName)) {
                if (!number.equals(contactName)) {
                    contactNames.add(contactName);
                }
            }
        }

        return contactNames;
    }

    /**
     * Returns at most one entry: the info for the first number found in the web phone book.
     */
    public ArrayList<String> findWebPhoneBookNames(List<String> phoneNumbers) {
        ArrayList<String> contactNames = new ArrayList<>();
        for (String num : phoneNumbers) {
            MessageBookAddress contact = this.getMessageBookAddress(num);
            if (contact != null) {
                String info = mMessageModule.getMessageInfo(contact.getBg_name(), contact.getBk_name());
                contactNames.add(info);
                // Stops after the first match, so later numbers are not looked up.
                break;
            }
        }
        return contactNames;
    }

    /**
     * Refreshes the cache row for one device contact. It reads the existing row, keeps its info,
     * and writes only when there was no row or the name or photo changed.
     */
    public void setContactToParticipant(MessageContact messageContact) {
        try {
            String phoneNumber = messageContact.getPhoneNumber();
            if (TextUtils.isEmpty(phoneNumber)) return;
            // Numbers for which isSafetyPhoneNumber is true are left out of the cache.
            if (mMessageModule.isSafetyPhoneNumber(phoneNumber)) return;

            String name = messageContact.getName();
            String photoUri = messageContact.getPhotoUri();

            String oldName = "";
            String oldPhotoUri = "";
            String oldInfo = "";
            long oldDate = 0;

            // 기존 데이터를 조회한다.
            try (Cursor cursor_exist = getParticipantsSelect("phone_number = ?", new String[]{phoneNumber})) {
                // If the lookup fails, the defaults stay in place. That makes oldDate 0, so a
                // fresh row is written.
                if (cursor_exist != null && cursor_exist.moveToFirst()) {
                    Participant oldData = getCursorToMessageInfo(cursor_exist);
                    oldName = oldData.getName();
                    oldPhotoUri = oldData.getPhotoUri();
                    oldInfo = oldData.getInfo();
                    oldDate = oldData.getDate();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // A null name or photo in the contact makes equals false, so such a contact is always
            // rewritten.
            if (oldDate == 0 || !oldName.equals(name) || !oldPhotoUri.equals(photoUri)) {

                // DB에 아무 데이터가 없거나 이름이나 사진이 바뀌었다면 업데이트 한다.
                setParticipantsInsert(phoneNumber, name, photoUri, oldInfo);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* 전화번호 이름 검색 (캐시용) 업데이트 */
    public void setContactToInfo(String phoneNumber) {
        // Empty numbers and numbers accepted by isSafetyPhoneNumber are skipped.
        if (TextUtils.isEmpty(phoneNumber)) return;
        if (mMessageModule.isSafetyPhoneNumber(phoneNumber)) return;

        // The stored row is loaded when it exists, so its info and date reach
        // setContactToInfo(Participant).
        try (Cursor cursor_participants = this.getParticipantsSelect("phone_number = ?", new String[]{phoneNumber})) {
            if (cursor_participants != null) {

                Participant data = null;

                if (cursor_participants.moveToFirst()) {
                    data = getCursorToMessageInfo(cursor_participants);
                } else {
                    // With no row, the blank participant has date 0, which forces the write.
                    data = new Participant();
                    data.setPhoneNumber(phoneNumber);
                }

                setContactToInfo(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Participants 테이블에 Data가 없을 경우 해당 이력으로 채워넣는다.
    public void setContactToInfo() {
        // Seeds the cache for every distinct non-empty history number that has no participants row
        // yet. GROUP BY gives each number once.
        try {
            // Participants 테이블에 이력이 없는 전화번호를 가져온다..
            String sql = "SELECT phone_number FROM message_history WHERE phone_number <> '' AND phone_number NOT IN (SELECT phone_number FROM participants) GROUP BY phone_number";

            try (Cursor cursor = query(sql)) {
                if (cursor != null && cursor.moveToFirst()) { // 데이터가 있다면..
                    do {
                        // Each number goes through setContactToInfo(String), which pulls the
                        // device contact's name and photo.
                        String phoneNumber = cursor.getString(0);
                        setContactToInfo(phoneNumber);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // CallLog.Calls 테이블을 반환한다.
    public ArrayList<MessageCallLog> getCallLogList() throws Exception {

        // Reads the whole system call log, newest first. This needs the platform's call-log read
        // access.
        ContentResolver cs = mContext.getContentResolver();
        ArrayList<MessageCallLog> datas = new ArrayList<>();
        Uri uri = CallLog.Calls.CONTENT_URI; // 모든 이력이 저장되어있는 콜로그 테이터를 읽는다.

        try (Cursor rs = cs.query(uri, null, null, null, "date DESC", null)) {
            MessageCallLog data = null;

            if (rs != null && rs.moveToFirst()) {
                do {
                    data = this.getCursorToMessageCallLog(rs);
                    datas.add(data);
                }
                while (rs.moveToNext());


            }
        } catch (Exception e) {
            // Failures are rethrown as a plain Exception carrying only the message.
            throw new Exception(e.getMessage());
        }

        return datas;
    }

    /**
     * True when the digits-only form of the number is stored as bk_hp in the web phone book. Empty
     * input gives false.
     */
    public boolean isSecurityPhoneNumber(String phoneNumber) {
        boolean reval = false;

        if (TextUtils.isEmpty(phoneNumber)) return reval;

        // extractNumber reduces the input to digits before the exact match on bk_hp.
        try (Cursor cursor = this.getBookAddressSelect("bk_hp = ?", new String[]{RegularExp.extractNumber(phoneNumber)})) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    reval = true;
                }
            }

        }
        return reval;
    }

    /**
     * Returns the chat for a thread id, or null if none or on error. When several chats share the
     * id, the least recently updated comes first.
     */
    public MessageChat getChatByThreadId(long threadId) {
        String where = "thread_id = ?";
        String[] where_args = {String.valueOf(threadId)};

        MessageChat data = null;
        try (Cursor cursor = this.getChatSelect(where, where_args)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = getCursorToMessageChat(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Returns the chat with this _id, or null.
     */
    public MessageChat getMessageChat(long id) {
        String where = "_id = ?";
        String[] where_args = {String.valueOf(id)};

        MessageChat data = null;
        try (Cursor cursor = this.getChatSelect(where, where_args)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = getCursorToMessageChat(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public MessageChat getMessageChat(String phoneNumber) {
        // Normalized with sortPhoneNumberString, the same form getChatAndNew and setChatUpdate
        // store, so the same group entered in a different order can match.
        String numbers = mMessageModule.sortPhoneNumberString(phoneNumber);
        String where = "phone_number = ?";
        String[] where_args = {String.valueOf(numbers)};

        MessageChat data = null;
        try (Cursor cursor = this.getChatSelect(where, where_args)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data = getCursorToMessageChat(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /* 보안번호가 있을 경우 검출한다. */
    public boolean isDetectSecurityNumber(String phoneNumber) {
        // Returns true as soon as any member of a comma-separated group is in the web phone book.
        boolean isDetect = false;
        if (phoneNumber.contains(",")) // 여러명일 때
        {
            String[] arrString = TextUtils.split(phoneNumber, ",");
            for (String s : arrString) {
                if (this.isSecurityPhoneNumber(s)) {
                    isDetect = true;
                    break;
                }
            }
        } else {
            isDetect = this.isSecurityPhoneNumber(phoneNumber);
        }

        return isDetect;
    }

    /* 메시지 채팅방을 조회하고, 없으면 새로 만든다. */
    public MessageChat getChatAndNew(String phoneNumber, long threadId, boolean is_security) throws SQLException {
        // Finds or creates the chat for a number or group. A positive thread id is searched first.
        // Then a chat under the same number is adopted for that thread. Only then is a new row
        // inserted. Throws when no chat can be found or made.
        if (TextUtils.isEmpty(phoneNumber)) phoneNumber = "";
        // The number is normalized before it is used in either lookup or stored, keeping it
        // consistent with the unique index.
        phoneNumber = mMessageModule.sortPhoneNumberString(phoneNumber);

        String where = "phone_number = ?";
        String[] where_args = {phoneNumber};

        // A positive thread id takes priority; the number is looked up only when no chat has it.
        if (threadId > 0) {
            where = "thread_id = ?";
            // With a positive thread id, the number is not used in this first lookup.
            where_args = new String[]{String.valueOf(threadId)};
        }

        MessageChat data = null;
        try (Cursor cursor = this.getChatSelect(where, where_args)) {
            if (cursor != null) {
                // An existing chat is returned as is. The only exception is that a request for a
                // secure chat upgrades it to secure; a secure chat is not downgraded here.
                if (cursor.moveToFirst()) // 이미 있는 채팅방에서
                {
                    data = this.getCursorToMessageChat(cursor);
                    if (data.getSecurity() == 0 && is_security) // 기존 보안 채팅방이 아닌데 보안 채팅방일 경우
                    {
                        data.setSecurity(1);
                        this.setChatUpdate(data);
                    }
                } else if (threadId > 0 && (data = this.getMessageChat(phoneNumber)) != null) {
                    // The number already has a chat under another thread id (a web chat), and
                    // phone_number is unique: that chat takes over the thread.
                    data.setThreadId(threadId);
                    // The adopted chat is marked secure when requested and then rewritten with the
                    // new thread id.
                    if (is_security) data.setSecurity(1);
                    this.setChatUpdate(data);
                } else {
                    // A thread id of 0 is stored as MESSAGE_WEB_THREAD_ID. The chat is secure if
                    // requested or if any member is in the web phone book. update_date 0 keeps it
                    // out of the conversation lists until content is set.
                    long id = this.setChatInsert((threadId == 0) ? MESSAGE_WEB_THREAD_ID : threadId, (is_security || isDetectSecurityNumber(phoneNumber)) ? 1 : 0, phoneNumber, null, 0);

                    // The new row is read back by id so the returned object has the stored
                    // defaults.
                    try (Cursor cursorMessageChat = this.getChatSelect("_id = " + id, null)) {
                        if (cursorMessageChat != null) {
                            if (cursorMessageChat.moveToFirst()) {
                                data = this.getCursorToMessageChat(cursorMessageChat);
                            }
                        }
                    }
                }
            }
        }

        // Reached when the insert threw inside the resources block was not the cause but no row
        // was found after it; the number is logged before throwing.
        if (data == null) {
            Logger.e("phoneNumber: " + phoneNumber);

            throw new SQLException("해당 MessageChat 를 찾을 수 없다.");
        }

        return data;
    }

    /**
     * Chat ids of 0 or below are ignored. With isUpdate, the row changes only if the new date is
     * later: a stored 5,000 with a new 4,000 is left alone.
     */
    public void setChatContentUpdate(long chatId, String content, long updateDate, boolean isUpdate) throws SQLException {
        if (chatId > 0) {
            ContentValues values = new ContentValues();
            values.put("content", content);
            values.put("update_date", updateDate);
            if (isUpdate) {  // 업데이트 일 경우 업데이트 날짜 비교해서 업데이트를 수행한다.
                // The date condition is done in SQL, so there is no separate read and compare
                // step.
                this.setChatUpdate(values, "_id = ? AND update_date < ?", new String[]{String.valueOf(chatId), String.valueOf(updateDate)});
            } else {    // 단순 업데이트 일 경우
                this.setChatUpdate(values, "_id = ?", new String[]{String.valueOf(chatId)});
            }
        }
    }

    public void setChatContentUpdate(MessageHistory messageHistory, boolean isUpdate) throws SQLException {
        // The preview text is built by mMessageModule from the message, and the message's own date
        // becomes update_date.
        String content = mMessageModule.getMessageContent(messageHistory);
        long date = messageHistory.getDate();
        this.setChatContentUpdate(messageHistory.getChatId(), content, date, isUpdate);
    }

    /* MessageChat 최종 메시지 갱신 */
    public void setChatContentUpdate(long chatId) throws SQLException {
        // Recomputes the preview from the newest history row. With no history left, content
        // becomes "" and update_date 0, which hides the chat from the conversation lists.
        if (chatId > 0) {
            String where = "chat_id = ?";
            String[] where_args = {String.valueOf(chatId)};
            // Only the newest message is needed, so the query uses date DESC with limit 1.
            try (Cursor cursor = this.getHistorySelect(null, where, where_args, null, null, "date DESC", "1")) {
                if (cursor != null) {
                    String content = "";
                    long update_date = 0;

                    if (cursor.moveToFirst()) {
                        MessageHistory lastMessageData = getCursorToMessageData(cursor);
                        update_date = lastMessageData.getDate();
                        content = mMessageModule.getMessageContent(lastMessageData);
                    }

                    // isUpdate is false, so the recomputed value replaces whatever was stored.
                    this.setChatContentUpdate(chatId, content, update_date, false);
                }
            }
        }
    }

    /* 읽음/안읽음 처리. (tryRead - 읽음 or 안읽음) */
    public void setMessageRead(MessageHistory data, boolean tryRead) {
        // Changes the read flag of one received message in the system provider and in local
        // history. Sent messages are left as they are.
        try {
            // 1. 수신 메시지만 처리한다.
            int type = data.getType();
            // Sent messages stay read, matching the rule setHistoryInsert enforces.
            if (mMessageModule.isSendMessage(type)) return;

            // Runs when the stored flag differs from the target, or is -1. For example, read 0
            // with tryRead true proceeds, and read 1 with tryRead true returns.
            if (data.getRead() == -1 || data.getRead() != (tryRead ? 1 : 0))
            {
                long id = data.getId();
                long messageId = data.getMessageId();
                String messageType = data.getMessageType();

                // The passed object is updated in memory before the databases are touched.
                data.setRead(tryRead ? 1 : 0);

                // 2. 안드로이드 DB 처리를 수행한다.
                ContentResolver cr = mContext.getContentResolver();

                // The provider update is limited to rows still holding the opposite value, so an
                // already changed row is not touched again.
                String[] whereArgs = {tryRead ? "0" : "1", String.valueOf(messageId)};

                // "sms" goes to the SMS provider; every other type is updated through the MMS
                // provider.
                if (messageType.equals(MESSAGE_TYPE_SMS)) {
                    Uri uri = Telephony.Sms.CONTENT_URI;

                    ContentValues values = new ContentValues();
                    values.put("read", (tryRead ? 1 : 0));

                    cr.update(uri, values, "read = ? AND _id = ?", whereArgs);
                } else {
                    Uri uri = Telephony.Mms.CONTENT_URI;

                    ContentValues values = new ContentValues();
                    values.put("read", (tryRead ? 1 : 0));

                    cr.update(uri, values, "read = ? AND _id = ?", whereArgs);
                }

                // 3. 읽음/안읽음 정보를 디비에 저장한다.
                ContentValues values = new ContentValues();
                // The local row is always updated by its _id, even if the provider matched no row.
                values.put("read", (tryRead ? 1 : 0));
                this.setHistoryUpdate(values, id);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every received message of a chat as read or unread. Only rows whose flag differs are
     * loaded: "read < 1" also catches -1.
     */
    public void setMessageRead(long chatId, boolean tryRead) {
        try {
            Cursor cursorMsgHistory = this.getHistorySelect("chat_id = ? AND read" + (tryRead ? " < 1" : " = 1"), new String[]{String.valueOf(chatId)});
            ArrayList<MessageHistory> messageHistoryList = this.getCursorToMessageDataList(cursorMsgHistory);
            // The cursor is closed before the per-message updates start.
            cursorMsgHistory.close();

            for (MessageHistory message_history : messageHistoryList) {
                this.setMessageRead(message_history, tryRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 다운로드 한 API 데이터를 초기화한다.
    public void setApiDataReset() {
        // Resets everything downloaded from the API. It removes web-thread history, all groups and
        // addresses, unused participants and chats without history, clears the remaining info, and
        // zeroes the five api_* config fields. The convs_* fields are kept.
        try {
            // 이력이 있는 정보를 모두 삭제한다.
            this.setHistoryDelete("thread_id = " + MESSAGE_WEB_THREAD_ID, null);
            // The web history must be gone before setParticipantsDelete and setChatDelete run, so
            // their "no history" checks see the reduced table.
            this.setBookGroupDelete(null, null);
            this.setBookAddressDelete(null, null);
            this.setParticipantsDelete();
            // Removes chats whose only messages were web messages.
            this.setChatDelete();

            // 남은 항목의 주소록 이름을 모두 비운다. (캐시용)
            ContentValues values = new ContentValues();
            // Any surviving participant keeps only its device name and photo.
            values.put("info", "");
            this.setParticipantsUpdate(values, "info <> ''");

            // Config
            ContentValues values2 = new ContentValues();
            // With these at 0, the next syncs download everything again and skip the throttle.
            values2.put("api_last_write_id", 0);
            values2.put("api_last_write_date", 0);
            values2.put("api_last_book_group_update", 0);
            values2.put("api_last_book_address_update", 0);
            values2.put("api_last_send_update", 0);
            this.setConfig(values2);
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
        }
    }

    // 채팅방 목록을 참여자 정보와 함께 가져온다.
    public ArrayList<MessageChatAndParticipant> getAllConversationWithParticipants(boolean isSecurity) {
        // Returns every chat with update_date > 0, newest first, with cached participant columns.
        // With isSecurity, only secure chats are returned. On an SQL error the list is empty.
        ArrayList<MessageChatAndParticipant> list = new ArrayList<>();
        String sql = "SELECT a.*, b.name, b.photo_uri, b.info FROM message_chat a LEFT JOIN participants b ON (a.phone_number = b.phone_number)"
                + (isSecurity ? " WHERE a.update_date > 0 AND a.is_security = 1" : " WHERE a.update_date > 0")
                + " ORDER BY a.update_date DESC";

        try (Cursor cursor = query(sql)) {
            list = getCursorToMessageChatAndParticipantList(cursor);
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
        }

        return list;
    }

    // 채팅방 목록을 페이지 단위로 가져온다.
    public ArrayList<MessageChatAndParticipant> getConversationWithParticipantsForPaging(boolean isSecurity, int page, int viewPerPage, boolean useOffset) {
        // Same query as above with a limit. useOffset false always returns the first viewPerPage
        // rows.
        ArrayList<MessageChatAndParticipant> list = new ArrayList<>();
        String sql = "SELECT a.*, b.name, b.photo_uri, b.info FROM message_chat a LEFT JOIN participants b ON (a.phone_number = b.phone_number)"
                + (isSecurity ? " WHERE a.update_date > 0 AND a.is_security = 1" : " WHERE a.update_date > 0")
                + " ORDER BY a.update_date DESC";

        if (useOffset) {
            // Pages start at 1. Page 2 with 20 per page gives OFFSET 20.
            int offset = (page - 1) * viewPerPage;
            sql += " LIMIT " + viewPerPage + " OFFSET " + offset;
        } else {
            // Without an offset, the page size alone limits the result.
            sql += " LIMIT " + viewPerPage;
        }

        try (Cursor cursor = query(sql)) {
            list = getCursorToMessageChatAndParticipantList(cursor);
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
        }

        return list;
    }

    /**
     * The smallest thread id among chats. It can be MESSAGE_WEB_THREAD_ID when web chats exist. An
     * empty table gives MIN = NULL, which getLong reads as 0.
     */
    public long getConversationMinThreadId() {
        long threadId = 0L;
        try {
            // Uses mDB directly, so unlike the wrappers it does not reopen a closed handle; errors
            // are printed and 0 is returned.
            Cursor cursor = mDB.rawQuery("select min(thread_id) as thread_id from message_chat", null);
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return threadId;
    }

    /**
     * Largest non-SMS message_id recorded for a thread, or 0 when there is none.
     */
    public long getHistoryMaxMmsMessageId(long threadId) {
        long messageId = 0L;
        try {
            String sql = "select max(message_id) as message_id from message_history where thread_id= '" + String.valueOf(threadId) + "' and message_type != 'sms'";
            Cursor cursor = mDB.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                messageId = cursor.getLong(cursor.getColumnIndex("message_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageId;
    }

    /**
     * Largest SMS message_id recorded for a thread, or 0 when there is none. SMS and MMS ids are
     * kept apart because the two providers number rows separately.
     */
    public long getHistoryMaxSmsMessageId(long threadId) {
        long messageId = 0L;
        try {
            String sql = "select max(message_id) as message_id from message_history where thread_id= '" + String.valueOf(threadId) + "' and message_type = 'sms'";
            Cursor cursor = mDB.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                messageId = cursor.getLong(cursor.getColumnIndex("message_id"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messageId;
    }

    // 전화번호로 참여자 정보를 만든다. (웹 전화번호부 우선, 없으면 단말 주소록)
    public Participant convertParticipant(String phoneNumber) {
        // Returns null when the digits-only form is not accepted by isPhoneNumber. Otherwise the
        // result is never null.
        String number = RegularExp.extractNumber(phoneNumber);
        if (!mMessageModule.isPhoneNumber(number)) return null;

        Participant participant = null;

        // The web phone book is checked first. A hit sets a name, group info and isSecurity 1.
        MessageBookAddress bookAddress = this.getMessageBookAddress(number);
        if (bookAddress != null) {
            String info = mMessageModule.getMessageInfo(bookAddress.getBg_name(), bookAddress.getBk_name());
            participant = new Participant(phoneNumber, bookAddress.getBk_name(), info);
            participant.setIsSecurity(1);
        }

        // Device contacts are searched only when the web book had no entry. Lookup errors are
        // printed and fall through.
        if (participant == null) {
            try {
                MessageContact contact = ContactsHelper.getInstance(mContext).searchContact(number);
                if (contact != null) {
                    participant = new Participant(phoneNumber, contact.getName());
                    participant.setPhotoUri(contact.getPhotoUri());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // When nothing matched, the participant carries only the digits-only number. Matched
        // participants keep the original input string.
        return participant == null ? new Participant(number) : participant;
    }

    public synchronized void setDBSmsSyncXXX() {
    }

    /* 전화번호 조회 */
    public synchronized void setMessageBookAddressApiSyncXXX() throws Exception {
        // Same incremental address sync as downloadPhoneBook: fetch entries since the last update,
        // upsert or delete each one, refresh its participant, then stamp the time in finally.
        MessageApi msgApi = new MessageApi(mContext);
        // The request is issued before the response is checked, and its date comes from the
        // current config row.
        Response<RequestTypeResult<ArrayList<MessageBookAddress>>> response = msgApi.getMessageBookAddressListApiSync(this.getConfig().getApiLastBookAddressUpdate());
        // 전화번호부는 최종 갱신 일자 이후로 다시 받아온다.
        if (response.isSuccessful()) {
            RequestTypeResult<ArrayList<MessageBookAddress>> result = response.body();
            if (result == null) throw new Exception("전화번호부 목록을 다운로드 받는데 실패했습니다.");
            if (!result.isResult_stat()) throw new Exception(result.getResult_msg());

            try {
                for (MessageBookAddress data : result.getResult_obj()) {
                    String phoneNumber = mMessageModule.getPhoneNumberFilter(data.getBk_hp());
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        data.setBk_hp(phoneNumber);
                        data.setBk_datetime(data.getBk_datetime() * 1000L);
                        if (data.getBk_delete() == 0) {
                            this.setBookAddressInsert(data);
                        } else {
                            this.setBookAddressDelete("bk_no = " + data.getBk_no(), null);
                        }

                        // 전화번호부 이력 업데이트
                        this.setParticipantsInsertOrReplace(getParticipantByPhoneNumber(phoneNumber));
                    }
                }
            } catch (SQLException sqlex) {
                sqlex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    ContentValues values = new ContentValues();
                    values.put("api_last_book_address_update", System.currentTimeMillis());
                    this.setConfig(values);
                } catch (SQLException sqlex) {
                    sqlex.printStackTrace();
                }
            }
        } else {
            throw new Exception("전화번호부 목록을 호출하는데 실패했습니다.");
        }
    }

    // 메시지 전송내역을 받아와서 디비에 업데이트 한다.
    public synchronized void setMessageSendListApiAsyncXXX() {
        // Enqueues a download of send records after api_last_write_id. Each record is stored as
        // history in a secure chat, the chat preview is refreshed, and the write cursor advances
        // on the callback.
        try {
            {
                // The write id is read now, but the response is handled later on the callback,
                // outside this method's lock.
                MessageConfig config = this.getConfig();
                long lastWriteId = config.getApiLastWriteId();

                try {
                    new MessageApi(mContext).getMessageSendListApi(lastWriteId, new Callback<RequestTypeResult<ArrayList<MessageSend>>>() {
                        @Override
                        public void onResponse(Call<RequestTypeResult<ArrayList<MessageSend>>> call, Response<RequestTypeResult<ArrayList<MessageSend>>> response) {
                            // A non-successful HTTP response only logs; the config is not touched.
                            if (response.isSuccessful()) {
                                // 요청 성공
                                long lastWriteId = 0;
                                // These stay 0 until one record is fully stored, and they signal
                                // the finally block to advance the cursor.
                                long lastWriteDate = 0;

                                try {
                                    RequestTypeResult<ArrayList<MessageSend>> result = response.body();
                                    if (result != null) {
                                        if (result.isResult_stat()) {
                                            ArrayList<MessageSend> sendList = result.getResult_obj();

                                            for (MessageSend msgSend : sendList) {
                                                MessageHistory data = convertToMessageData(msgSend);

                                                // Every downloaded web record is filed in a chat
                                                // forced to secure. A thread id of 0 ends up under
                                                // MESSAGE_WEB_THREAD_ID.
                                                long chat_id = getChatAndNew(data.getPhoneNumber(), data.getThreadId(), true).getId();
                                                data.setChatId(chat_id);
                                                setHistoryInsert(data); // 데이터 삽입
                                                // Advances the chat preview only when this record is
                                                // newer than the current update_date.
                                                setChatContentUpdate(chat_id, mMessageModule.getMessageContent(data.getMessageType(), data.getSubject(), data.getBody()), data.getDate(), true); // 채팅방 데이터 업데이트
                                                // Updated only after the insert and the chat update
                                                // succeeded. If record k throws, the stored cursor
                                                // points at record k-1.
                                                lastWriteId = data.getWriteId();
                                                lastWriteDate = data.getDate();
                                            }

                                        } else {
                                            // 에러 처리
                                            Logger.e("setMessageSendListApiSync.onResponse > Error: " + result.getResult_msg());
                                        }
                                    } else {
                                        throw new Exception("setMessageSendListApiSync.onResponse > response is null");
                                    }
                                } catch (SQLiteException sqlitex) {
                                    sqlitex.printStackTrace();
                                } catch (SQLException sqlex) {
                                    sqlex.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    try {
                                        ContentValues values = new ContentValues();
                                        // The write cursor and event advance only when at least
                                        // one record was stored.
                                        if (lastWriteId > 0) {
                                            values.put("api_last_write_id", lastWriteId);
                                            values.put("api_last_write_date", lastWriteDate);

                                            // Tells EventBus subscribers that web messages were
                                            // downloaded; both numeric arguments are 0.
                                            EventBus.getDefault().post(new BusEvent(BusEventType.WEB_MSG_DOWNLOAD, 0L, 0L));
                                        }
                                        // The send-check time is stamped after every successful
                                        // HTTP response, even when no records came back.
                                        values.put("api_last_send_update", System.currentTimeMillis());
                                        setConfig(values);
                                    } catch (SQLException sqlex1) {
                                        sqlex1.printStackTrace();
                                    }
                                }
                            } else {
                                // 에러 처리: Response Error. errorBody().string() returns yourjson or xmlresponse as String.
                                Logger.e("setMessageSendListApiSync.onResponse > code: " + response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<RequestTypeResult<ArrayList<MessageSend>>> call, Throwable t) {
                            // Error in recreating call or making request or reading response.
                            Logger.e("setMessageSendListApiSync.onFailure > " + t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    Logger.e("setMessageSendListApiSync.Exception > " + e.getMessage());
                }
            }
        } catch (SQLiteException sqlitex) {
            sqlitex.printStackTrace();
        } catch (SQLException sqlex) {
            sqlex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
