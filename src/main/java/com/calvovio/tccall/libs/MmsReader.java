package com.calvovio.tccall.libs;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.calvovio.tccall.R;
import com.calvovio.tccall.models.MmsMsg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MmsReader {
    private Context mContext;

    /**
     * Only reports the permission result with a toast; it does not trigger any read.
     */
    PermissionListener permissionListener = new PermissionListener() {

        public void onPermissionGranted() {
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_sms_permission_granted));
        }

        public void onPermissionDenied(List<String> deniedPermissions) {
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_sms_permission_denied));
        }
    };

    public MmsReader (Context context) {
        this.mContext = context;
    }

    /**
     * True only when READ_SMS and READ_CONTACTS are both granted; the loop stops at the first
     * missing one.
     */
    public boolean hasPermissions() {
        ArrayList<Boolean> permissions = new ArrayList<Boolean>();
        permissions.add(TedPermission.isGranted(this.mContext, Manifest.permission.READ_SMS));
        permissions.add(TedPermission.isGranted(this.mContext, Manifest.permission.READ_CONTACTS));

        boolean allHasPermis = true;
        for(Boolean permi : permissions) {
            if(!permi) {
                allHasPermis = false;
                break;
            }
        }

        return allHasPermis;
    }

    /**
     * Asynchronous: the result arrives through permissionListener, not as a return value.
     */
    public void requestPermissions() {
        TedPermission.with(this.mContext)
                .setPermissionListener(this.permissionListener)
                .setRationaleMessage(R.string.msg_required_sms_read_permission)
                .setDeniedMessage(R.string.msg__sms_read_permission_deny)
                .setPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS)
                .check();
    }

    public ArrayList<MmsMsg> readMmsMessage(int recentDay) {
        // Returns null after showing an alert when permissions are missing. Otherwise it returns a
        // list, possibly empty, in the same newest-first order as the metadata query. The alert is
        // posted to the main thread, as the list is read in the background.
        if(!this.hasPermissions()) {
            new Handler(Looper.getMainLooper()).post(() -> MsgBox.alert(this.mContext, this.mContext.getString(R.string.msg_permission_alert)));
            return null;
        }

        // get mms meta infomation!
        ArrayList<MmsMsg> smsMetaList = this.readMmsMeta(recentDay);
        // Each message costs one address query, one contact lookup and one part query, so time
        // grows with the number of messages in the window.
        ArrayList<MmsMsg> mmsList = new ArrayList<MmsMsg>();
        for (MmsMsg metaSms : smsMetaList) {
            MmsMsg sms = this.readMmsDetail(metaSms);
            mmsList.add(sms);
        }

        return mmsList;
    }

    /**
     * The window starts recentDay days before now; for example, 7 looks back one week from the
     * current time.
     */
    private ArrayList<MmsMsg> readMmsMeta(int recentDay) {
        ArrayList<MmsMsg> smsList = new ArrayList<MmsMsg>();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, recentDay * -1);
        // The mms date column holds seconds, so the first 10 digits of the 13-digit millisecond
        // epoch are kept; for example, 1700000000123 becomes "1700000000".
        String dateBoundry = "date >= " + String.valueOf(calendar.getTime().getTime()).substring(0, 10);

        Cursor cursor = this.mContext.getContentResolver().query(
                Uri.parse("content://mms"),
                new String[]{"_id", "thread_id", "date", "m_type"},
                dateBoundry, null, "date DESC");

        while(cursor.moveToNext()) {
            MmsMsg sms = new MmsMsg();
            sms.setMessageId(cursor.getLong(0));
            sms.setThreadId(cursor.getLong(1));
            // Converts the stored seconds back to milliseconds for the timestamp.
            sms.setTimestamp(cursor.getLong(2) * 1000);
            sms.setmType(cursor.getInt(3));
            smsList.add(sms);
        }
        cursor.close();

        return smsList;
    }

    /**
     * Mutates and returns the same MmsMsg passed in.
     */
    private MmsMsg readMmsDetail(MmsMsg sms) {
        String contactName = null;
        String ownerNumber = getANumber((int)sms.getMessageId());

        sms.setAddress(ownerNumber);

        String photoUri = null;

        // An empty address from getANumber skips the contact lookup, leaving the address name and
        // photo URI unset.
        if (ownerNumber.length() > 0) {
            String[] contactInfo = this.getContactByNumber(ownerNumber);
            // set contact information of owner.
            if(contactInfo != null) {
                contactName = contactInfo[0];
                sms.setAddressName(contactName);

                photoUri = contactInfo[1];

                if(photoUri != null) {
                    sms.setPhotoUri(photoUri);
                }
            }
        }

        // Selects every part belonging to this message.
        String selection = new String("mid = '" + sms.getMessageId() + "'");
        Cursor cursor = this.mContext.getContentResolver().query(
                Uri.parse("content://mms/part"), null, selection, null, null);

        String imageUri = null;
        String body = null;

        while(cursor.moveToNext()) {
            // Column 3 is compared as the part's content type and column 0 used as its id; only
            // image/jpeg counts as an image. When several parts match, the last one read wins.
            if(cursor.getString(3).equals("image/jpeg")) {
                imageUri = this.getMmsImage(cursor.getString(0));
            } else if (("text/plain").equals(cursor.getString(3))) {
                String data = cursor.getString(cursor.getColumnIndex("_data"));
                // A non-null _data means the text lives in a file that has to be streamed;
                // otherwise it is inline in the text column.
                if (data != null) {
                    body = getMmsText(cursor.getString(0));
                } else {
                    body = cursor.getString(cursor.getColumnIndex("text"));
                }
            }
        }
        cursor.close();

        // Both stay null when the message has no matching part.
        sms.setBitmap(imageUri);
        sms.setBody(body);

        String smsDatetime = DateTimeLib.reSimplizeDatetime(DateTimeLib.convertTimestampToDate(sms.getTimestamp()));
        String text = new StringBuilder()
                .append(ownerNumber).append(", ")
                .append(smsDatetime).append(", ")
                .append(contactName).append(", ")
                .append(photoUri).append(", ")
                .append(imageUri).append(", ")
                .append(sms.getmType()).append(", ")
                .toString();

        return sms;
    }

    /**
     * Takes the first address row the provider returns, whatever its type column, and returns ""
     * when there is none.
     */
    private String getANumber(int messageId) {
        String[] projection = new String[]{"address", "contact_id", "charset", "type"};
        Uri.Builder builder = Uri.parse("content://mms").buildUpon();
        builder.appendPath(String.valueOf(messageId)).appendPath("addr");

        Cursor cursor = this.mContext.getContentResolver().query(builder.build(),
                projection, null, null, null);
        String phoneNum = "";
        if (cursor.moveToFirst()) {
            phoneNum = cursor.getString(cursor.getColumnIndex("address"));
        }
        cursor.close();
        return phoneNum;
    }

    /**
     * Returns {display name, contact URI}, or null when nothing matches or any exception occurs.
     * The cursor is closed in every case.
     */
    private String[] getContactByNumber(String phoneNumber) {
        String[] result = new String[2];
        Cursor cursor = null;

        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            cursor = this.mContext.getContentResolver().query(uri,
                    new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID}, null, null, null);

            if (cursor.moveToFirst()) {

                result[0] = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                String personId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                // The lookup id is parsed as a long to build the contact URI.
                String photoUri = this.getContactPhotoUri(Long.parseLong(personId));

                if(photoUri != null) {
                    result[1] = photoUri;
                } else {
                    result[1] = null;
                }

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Builds the contact's entry URI from the id; no photo data is queried.
     */
    private String getContactPhotoUri(long personId) {
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, personId);
        String bitmapUri = null;
        if(contactUri != null) {
            bitmapUri = contactUri.toString();
        }

        return bitmapUri;
    }

    /**
     * Returns only the part URI string; the image bytes are not read here.
     */
    private String getMmsImage(String partId) {
        Uri partURI = Uri.parse("content://mms/part/"+ partId);

        try {
            return partURI.toString();
        } catch(OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Reads the part as UTF-8 line by line and joins the lines without separators, so "a\nb"
     * becomes "ab". IOExceptions are swallowed, returning whatever was read so far, possibly "".
     */
    private String getMmsText(String id) {
        Uri partURI = Uri.parse("content://mms/part/" + id);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = this.mContext.getContentResolver().openInputStream(partURI);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        } catch (IOException e) { }

        finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) { }
            }
        }

        return sb.toString();
    }
}
