// Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
// does not have. It serves only what the app uses, plus the two inserts a phone-book app makes:
//   raw_contacts            insert; each raw contact is its own contact (no aggregation)
//   data                    insert and query; a name row (StructuredName) names the contact, a photo
//                           row (Photo.PHOTO bytes) gives it a photo_uri; with no name, the first
//                           phone number is the display name
//   data/phones             CommonDataKinds.Phone rows: _id, contact_id, display_name, data1
//                           (number), data2 (type), data3 (label), photo_uri
//   phone_lookup/<number>   PhoneLookup: _id (contact), display_name, photo_uri, number, type,
//                           label; numbers are matched with PhoneNumberUtils.compare
//   contacts/#/photo        the photo bytes, opened as a file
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
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, PHONE_LOOKUP = 4, CONTACT_PHOTO = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(authority, "data", DATA);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // No name: an in-memory database, new for each registration.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_uri TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_name TEXT, account_type TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                        + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                        + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB)");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                        + " contacts.display_name AS display_name, contacts.photo_uri AS photo_uri FROM data"
                        + " JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id JOIN contacts ON contacts._id = raw_contacts.contact_id");
                db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, display_name, photo_uri, data1 AS number,"
                        + " data2 AS type, data3 AS label, _id AS data_id FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES: {
                String where = "mimetype = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                List<String> args = new ArrayList<>();
                args.add(Phone.CONTENT_ITEM_TYPE);
                if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
                return db.query("view_data", projection, where, args.toArray(new String[0]), null, null, sortOrder);
            }
            case PHONE_LOOKUP: {
                String number = uri.getLastPathSegment();
                List<String> dataIds = new ArrayList<>();
                try (Cursor cursor = db.rawQuery("SELECT data_id, number FROM view_phone_lookup", null)) {
                    while (cursor.moveToNext()) {
                        if (PhoneNumberUtils.compare(cursor.getString(1), number)) dataIds.add(cursor.getString(0));
                    }
                }
                String where = "data_id IN (" + TextUtils.join(",", Collections.nCopies(dataIds.size(), "?")) + ")";
                return db.query("view_phone_lookup", projection, where, dataIds.toArray(new String[0]), null, null, sortOrder);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                long contactId = db.insertOrThrow("contacts", "display_name", new ContentValues());
                ContentValues raw = values == null ? new ContentValues() : new ContentValues(values);
                raw.put("contact_id", contactId);
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, raw));
            }
            case DATA: {
                long id = db.insertOrThrow("data", null, values);
                String contactId = contactIdOf(db, values.getAsString("raw_contact_id"));
                String mimeType = values.getAsString("mimetype");
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String name = values.getAsString(StructuredName.DISPLAY_NAME);
                    if (TextUtils.isEmpty(name)) {
                        // Only given and family name are joined here, given first; the phone's
                        // provider also takes prefix, middle name and suffix and orders the parts
                        // by the name's style, for example family name first for Chinese, Japanese
                        // or Korean names.
                        name = (TextUtils.isEmpty(values.getAsString(StructuredName.GIVEN_NAME)) ? "" : values.getAsString(StructuredName.GIVEN_NAME) + " ")
                                + (TextUtils.isEmpty(values.getAsString(StructuredName.FAMILY_NAME)) ? "" : values.getAsString(StructuredName.FAMILY_NAME));
                    }
                    db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?", new Object[]{name.trim(), contactId});
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // Only a phone number stands in for a missing name here; the phone's provider
                    // also falls back to a nickname or organisation ahead of the number, and to an
                    // email address after it.
                    db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ? AND display_name IS NULL",
                            new Object[]{values.getAsString(Phone.NUMBER), contactId});
                } else if (Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    db.execSQL("UPDATE contacts SET photo_uri = ? WHERE _id = ?",
                            new Object[]{ContactsContract.Contacts.CONTENT_URI + "/" + contactId + "/photo", contactId});
                }
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] photo = null;
        if (MATCHER.match(uri) == CONTACT_PHOTO) {
            try (Cursor cursor = mHelper.getReadableDatabase().query("view_data", new String[]{Photo.PHOTO},
                    "contact_id = ? AND mimetype = ?", new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null)) {
                if (cursor.moveToFirst()) photo = cursor.getBlob(0);
            }
        }
        if (photo == null) throw new FileNotFoundException("No photo for " + uri);
        File file = new File(getContext().getCacheDir(), "contact_photo_" + uri.getPathSegments().get(1));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete throw here; the phone's provider performs them for callers holding
        // WRITE_CONTACTS.
        throw new UnsupportedOperationException("Not stood in: update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not stood in: delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Null here; the phone's provider gives each URI its MIME type.
        return null;
    }

    private static String contactIdOf(SQLiteDatabase db, String rawContactId) {
        try (Cursor cursor = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[]{rawContactId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
