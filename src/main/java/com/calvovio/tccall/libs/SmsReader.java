/*
 * Reads the inbox through the SMS content provider for a window of recent days and turns each row
 * into an SmsMsg. The sender's contact name is resolved with one extra contacts query per message.
 * Failures are logged and return the messages read so far, possibly none, instead of throwing.
 */
package com.calvovio.tccall.libs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.orhanobut.logger.Logger;
import com.calvovio.tccall.models.SmsMsg;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 단말의 받은 SMS 읽기 (MMS 는 MmsReader)
 */
public class SmsReader {
    private Context mContext;

    public SmsReader(Context context) {
        this.mContext = context;
    }

    /**
     * 최근 recentDay 일 동안 받은 SMS 를 최신순으로 반환한다. 권한이 없거나 읽기에 실패하면 빈 목록.
     */
    public ArrayList<SmsMsg> readSmsMessage(int recentDay) {
        ArrayList<SmsMsg> smsList = new ArrayList<SmsMsg>();
        Calendar calendar = Calendar.getInstance();
        // For example, recentDay 3 at noon today keeps messages dated from noon three days ago. A
        // value of 0 keeps only messages dated from now.
        calendar.add(Calendar.DAY_OF_MONTH, recentDay * -1);

        // SMS 의 date 컬럼은 milliseconds
        try (Cursor cursor = this.mContext.getContentResolver().query(
                Uri.parse("content://sms/inbox"),
                new String[]{"_id", "thread_id", "date", "address", "body"},
                "date >= ?", new String[]{String.valueOf(calendar.getTimeInMillis())}, "date DESC")) {

            if (cursor == null) return smsList;

            while (cursor.moveToNext()) {
                SmsMsg sms = new SmsMsg();
                // Column indexes follow the projection order: 0 _id, 1 thread_id, 2 date, 3
                // address, 4 body.
                sms.setMessageId(cursor.getLong(0));
                sms.setThreadId(cursor.getLong(1));
                sms.setTimestamp(cursor.getLong(2));

                String address = cursor.getString(3);
                // A null address is stored as "", skips the contact lookup, and leaves the name
                // unset.
                sms.setAddress(address == null ? "" : address);
                sms.setBody(cursor.getString(4));

                if (address != null && address.length() > 0) {
                    sms.setAddressName(this.getContactName(address));
                }
                smsList.add(sms);
            }
        } catch (Exception e) {
            // READ_SMS 권한 없음 등
            Logger.e("readSmsMessage failed: " + e.getMessage());
        }

        return smsList;
    }

    private String getContactName(String phoneNumber) {
        // The number is encoded so that "+" and spaces survive inside the path of the lookup Uri.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor cursor = this.mContext.getContentResolver().query(uri,
                new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // Only the first matching row is used. The result is null when no contact matches or
            // the query fails.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
