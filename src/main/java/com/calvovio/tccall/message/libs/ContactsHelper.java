/*
 * Looks up device contacts through the Android contacts provider and turns phone-number rows into
 * MessageContact objects for the messaging screens. One shared instance keeps the first Context it
 * was given and the MessageModule whose getPhoneNumberFilter it uses on numbers. The search, list
 * and paging queries read CommonDataKinds.Phone rows and map each one through
 * getCursorToMessageContact. They then run a separate PhoneLookup query per contact to fill in the
 * photo URI. findContact and findContacts call searchContact for several numbers and keep only the
 * results that carry a name.
 */
package com.calvovio.tccall.message.libs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.message.data.MessageContact;

import java.util.ArrayList;
import java.util.List;

public class ContactsHelper {
    /**
     * Created lazily and only through the synchronized getInstance.
     */
    private static ContactsHelper CONTRACT_HELPER_INSTANCE = null;

    private Context mContext;
    private MessageModule mMessageModule;

    /**
     * Synchronized so two threads cannot both see null and each build a helper. Only the first
     * caller's Context is stored, and the contexts passed on later calls are ignored.
     */
    public static synchronized ContactsHelper getInstance(Context context) {
        if (CONTRACT_HELPER_INSTANCE == null) {
            CONTRACT_HELPER_INSTANCE = new ContactsHelper(context);
        }

        return CONTRACT_HELPER_INSTANCE;
    }

    private ContactsHelper(Context context) {
        mContext = context;
        mMessageModule = MessageModule.getInstance(context);
    }

    // 전화번호로부터 사용자명 가져오기
    public String getNameFromPhoneNumber(String phoneNumber) {
        // Returns the display name of the first PhoneLookup match, or null when no contact
        // matches, the cursor is null or the query throws.
        String name = null;
        // The PhoneLookup filter URI takes the number as an encoded path segment, and the provider
        // matches it against the stored numbers.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME,};

        // try-with-resources closes the cursor on every path, including when reading the column
        // throws.
        try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null)) {
            if(cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } catch (Exception e) {
            name = null;
        }

        return name;
    }

    // 전화번호로부터 사진 가져오기
    public String getPhotoUriFromPhoneNumber(String phoneNumber) {
        // Same lookup as getNameFromPhoneNumber but reads PHOTO_URI. It gives null when nothing
        // matches, when the matching contact has no photo or when the query fails.
        String photoUri = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup.PHOTO_URI,};

        try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null)) {
            if(cursor != null && cursor.moveToFirst()) {
                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            }
        } catch (Exception e) {
            photoUri = null;
        }

        return photoUri;
    }

    // Glide 로 접촉자 사진 가져오기
    public void loadContactImage(Context context, String photoUri, ImageView imageView) {
        // The disk cache keeps the transformed resource, the error drawable shows when the load
        // fails, and the person icon shows while the load is in progress.
        RequestOptions errorOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.ic_error144)
                .centerCrop();

        Glide.with(context)
                .load(photoUri)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_person)
                .apply(errorOptions)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * Returns the first Phone row whose number equals the input or its dashed form. It never
     * returns null: with no match it returns a MessageContact that holds only the raw number, and
     * callers tell that apart by checking for a name.
     */
    public MessageContact searchContact(String phoneNumber) throws Exception {
        // Null or empty input fails at once with an exception, before any query runs.
        if(TextUtils.isEmpty(phoneNumber))
            throw new Exception("전화번호가 누락되었습니다.");

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };
        // Matches the number either exactly as given or in its Korean dashed form (010-1234-5678),
        // so both plain and formatted stored values are found.
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";

        // formatNumber can return null when it cannot format the input. The raw number is then
        // bound a second time, so the selection still gets both of its arguments.
        String dashedNumber = PhoneNumberUtils.formatNumber(phoneNumber, "KR");
        String[] selectionArgs = {
                phoneNumber,
                dashedNumber != null ? dashedNumber : phoneNumber,
        };

        MessageContact messageContact = null;

        try  {

            // The inner try-with-resources closes the cursor before the outer catch rewraps any
            // error.
            try (Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    messageContact = getCursorToMessageContact(cursor);
                    // getCursorToMessageContact stores the contact-URI string as the photo URI. It
                    // is cleared here, so only a real photo found by PhoneLookup is kept.
                    messageContact.setPhotoUri("");

                    // The photo lookup uses the number after getPhoneNumberFilter, not the raw
                    // value stored in the provider.
                    String photoUri = getPhotoUriFromPhoneNumber(messageContact.getPhoneNumber());
                    if (!TextUtils.isEmpty(photoUri)) {
                        messageContact.setPhotoUri(photoUri);
                    }
                } else {
                    messageContact = new MessageContact();
                    messageContact.setPhoneNumber(phoneNumber);
                }
            }
        } catch(Exception e) {
            // A query failure is rethrown as a plain Exception that carries only the message,
            // without the original type or stack trace.
            throw new Exception(e.getMessage());
        }

        return messageContact;
    }

    /**
     * Returns every Phone row that matches the search text, sorted by display name, with at most
     * one contact per filtered number. Empty text selects all rows, and rows with an empty number
     * are skipped.
     */
    public ArrayList<MessageContact> getContactAllList(String searchText) throws Exception {
        ArrayList<String> phoneNumberList = new ArrayList<>();
        ArrayList<MessageContact> messageContactList = new ArrayList<>();

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        String selection;
        String[] selectionArgs = null;
        if(TextUtils.isEmpty(searchText)) {
            selection = null;
        } else {
            selectionArgs = new String[]{"%" + searchText + "%"};
            // Text that RegularExp.isNumberChar accepts is matched inside the stored number, and
            // any other text inside the display name; for example 1234 becomes the pattern %1234%.
            // Unlike the paging query, this one does not strip hyphens from the stored number.
            if(RegularExp.isNumberChar(searchText)) {
                selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?";
            } else {
                selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
            }
        }

        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        try(Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if(!TextUtils.isEmpty(phoneNumber)) {
                            String phoneNumberFilter = mMessageModule.getPhoneNumberFilter(phoneNumber);

                            // phoneNumberList records the filtered numbers already taken, so a
                            // number stored on several rows appears once and the first row in name
                            // order wins. contains scans the list, so the work grows with the
                            // square of the row count.
                            if(!phoneNumberList.contains(phoneNumberFilter)) {
                                MessageContact messageContact = getCursorToMessageContact(cursor);
                                if (messageContact != null) {
                                    messageContact.setPhotoUri("");

                                    String photoUri = getPhotoUriFromPhoneNumber(messageContact.getPhoneNumber());
                                    if (!TextUtils.isEmpty(photoUri)) {
                                        messageContact.setPhotoUri(photoUri);
                                    }

                                    messageContactList.add(messageContact);
                                    phoneNumberList.add(phoneNumberFilter);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch(Exception e) {
            throw new Exception(e.getMessage());
        }

        return messageContactList;
    }

    /**
     * Uses the same selection as getContactListForPaging, so the count matches the set that query
     * pages through. Only _ID is projected because only getCount is read.
     */
    public int getContactListSearchCount(String searchText) throws Exception {
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
        };

        String selection;
        String[] selectionArgs = null;
        if(!TextUtils.isEmpty(searchText)) {
            selectionArgs = new String[]{"%" + searchText + "%"};
            if(RegularExp.isNumberChar(searchText)) {
                // This counts raw provider rows that have a number. It applies no de-duplication
                // and does not drop empty numbers. Hyphens are removed as in the paging query.
                selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null " + " and replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-','') LIKE ?";
            } else {
                selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null " + " and " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
            }
        } else {
            // With no search text, every row with a non-null number is counted.
            selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null ";
        }

        int contactsTotalCount = 0;

        try(Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null) {
                contactsTotalCount = cursor.getCount();
            }
        } catch(Exception e) {
            throw new Exception(e.getMessage());
        }

        return contactsTotalCount;
    }

    /**
     * Returns one page of Phone rows for the selection that getContactListSearchCount counts,
     * ordered by name and then by descending _ID for equal names. page starts at 1.
     */
    public ArrayList<MessageContact> getContactListForPaging(String searchText, int page, int limit) throws Exception {
        ArrayList<String> phoneNumberList = new ArrayList<>();
        ArrayList<MessageContact> messageContactList = new ArrayList<>();

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
        };

        String selection;
        String[] selectionArgs = null;
        if(!TextUtils.isEmpty(searchText)) {
            selectionArgs = new String[]{"%" + searchText + "%"};
            if(RegularExp.isNumberChar(searchText)) {
                // replace removes hyphens from the stored number before LIKE runs, so a search for
                // 0101234 matches a stored 010-1234-5678.
                selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null " + " and replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",'-','') LIKE ?";
            } else {
                selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null " + " and " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
            }
        } else {
            selection = ContactsContract.CommonDataKinds.Phone.NUMBER + " is not null ";
        }

        // LIMIT and OFFSET ride on the sort order because this query call has no separate paging
        // argument. Page 3 with limit 20 gives LIMIT 20 OFFSET 40, and page 1 gives OFFSET 0. The
        // _ID tiebreak keeps equal names in the same order from one page to the next.
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC, " + ContactsContract.CommonDataKinds.Phone._ID + " DESC LIMIT " + limit + " OFFSET " + ((page - 1) *  limit);

        try(Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Rows are not de-duplicated by number here; each row with a non-empty
                        // number becomes a contact.
                        if(!TextUtils.isEmpty(phoneNumber)) {
                            String phoneNumberFilter = mMessageModule.getPhoneNumberFilter(phoneNumber);

                            MessageContact messageContact = getCursorToMessageContact(cursor);
                            if (messageContact != null) {
                                messageContact.setPhotoUri("");

                                String photoUri = getPhotoUriFromPhoneNumber(messageContact.getPhoneNumber());
                                if (!TextUtils.isEmpty(photoUri)) {
                                    messageContact.setPhotoUri(photoUri);
                                }

                                messageContactList.add(messageContact);
                                phoneNumberList.add(phoneNumberFilter);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch(Exception e) {
            throw new Exception(e.getMessage());
        }

        return messageContactList;
    }

    /**
     * An empty search text selects every Phone row.
     */
    public ArrayList<MessageContact> getContactAllList() throws Exception {
        return getContactAllList("");
    }

    /**
     * Tries the numbers in list order and returns the first search result that has a name, or null
     * if none has one. A number whose search throws is logged and skipped.
     */
    public MessageContact findContact(List<String> phoneNumberList) {
        MessageContact messageContact = null;

        for(String phoneNumber : phoneNumberList) {
            try {
                MessageContact foundMessageContact = searchContact(phoneNumber);
                if(foundMessageContact != null && !TextUtils.isEmpty(foundMessageContact.getName())) {
                    messageContact = foundMessageContact;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return messageContact;
    }

    /**
     * Resolves each number on its own and keeps only results with a name, so unknown numbers and
     * failed lookups drop out. The result follows the input order, and one contact can appear
     * twice if two inputs match it.
     */
    public ArrayList<MessageContact> findContacts(List<String> phoneNumberList) {
        ArrayList<MessageContact> messageContactList = new ArrayList<>();

        for(String phoneNumber : phoneNumberList) {
            MessageContact foundMessageContact = null;

            try {
                foundMessageContact = searchContact(phoneNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(foundMessageContact != null && !TextUtils.isEmpty(foundMessageContact.getName())) {
                messageContactList.add(foundMessageContact);
            }
        }

        return messageContactList;
    }

    /**
     * Reads the current row, which must already be positioned and carry the _ID, DISPLAY_NAME,
     * TYPE and NUMBER columns that the queries in this class project.
     */
    public MessageContact getCursorToMessageContact(Cursor cursor) {
        int columnIndex_id = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
        int columnIndex_displayName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int columnIndex_phoneType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        int columnIndex_phoneNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        long contactId = cursor.getLong(columnIndex_id);
        String name = cursor.getString(columnIndex_displayName);
        int phoneType = cursor.getInt(columnIndex_phoneType);
        String phoneNumber = cursor.getString(columnIndex_phoneNumber);

        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        String photoUri = contactUri.toString();

        MessageContact messageContact = new MessageContact();
        messageContact.setContactId(contactId);
        // A missing display name becomes an empty string, so a TextUtils.isEmpty check treats the
        // contact as unnamed.
        messageContact.setName(name == null ? "" : name);
        messageContact.setPhoneType(phoneType);

        // The contact keeps the number in the form returned by getPhoneNumberFilter, not the
        // provider's stored formatting.
        phoneNumber = mMessageModule.getPhoneNumberFilter(phoneNumber);
        messageContact.setPhoneNumber(phoneNumber);
        messageContact.setPhotoUri(photoUri);

        return messageContact;
    }

    /**
     * Escapes backslashes first and then single quotes, so it's becomes it\'s. Escaping quotes
     * first would double the backslash just added for the quote. Null or empty text is returned
     * unchanged.
     */
    public String addSlashes(String text) {
        if(!TextUtils.isEmpty(text)) {
            text = text.replace("\\", "\\\\");
            text = text.replace("'", "\\'");
        }

        return text;
    }

    /**
     * Reverses addSlashes in the opposite order: escaped quotes first, then doubled backslashes.
     */
    public String stripSlashes(String text) {
        if(!TextUtils.isEmpty(text)) {
            text = text.replace("\\'", "'");
            text = text.replace("\\\\", "\\");
        }

        return text;
    }
}
