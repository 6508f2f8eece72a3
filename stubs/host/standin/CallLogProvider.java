// Stand-in for the phone's call log provider (authority "call_log"), which Robolectric does not
// have. It serves CallLog.Calls (content://call_log/calls and calls/#) with the columns the app
// reads: _id, number, date (ms), duration (s), type (CallLog.Calls.*_TYPE), new, name (the cached
// contact name). Calls are put in with ContentResolver.insert, as the phone's dialer does.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

public class CallLogProvider extends ContentProvider {
    private static final int CALLS = 1, CALLS_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALLS_ID);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No name: an in-memory database, new for each registration.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER DEFAULT 0,"
                        + " type INTEGER, new INTEGER DEFAULT 1, name TEXT)");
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
        if (match == CALLS_ID) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        } else if (match != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mHelper.getReadableDatabase().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(CallLog.Calls.DATE)) row.put(CallLog.Calls.DATE, System.currentTimeMillis());
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, mHelper.getWritableDatabase().insertOrThrow("calls", null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete throw here; the phone's provider performs them for callers holding
        // WRITE_CALL_LOG.
        throw new UnsupportedOperationException("Not stood in: update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not stood in: delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Null here; the phone's provider returns CallLog.Calls.CONTENT_TYPE or CONTENT_ITEM_TYPE.
        return null;
    }
}
