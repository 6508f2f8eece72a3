/*
 * Holds the table name and column-name constants for message_history, so code that builds queries
 * or ContentValues spells each column in one place.
 */
package com.calvovio.tccall.message.table;

import android.provider.BaseColumns;

// 메시지 내역 테이블
public final class MessageHistoryTable implements BaseColumns {
    /**
     * The _id column name comes from BaseColumns rather than being declared here.
     */
    public static final String TABLE_NAME = "message_history";

    public static final String PHONE_NUMBER = "phone_number";
    public static final String SUBJECT= "subject";
    public static final String BODY= "body";
    public static final String DATE = "date";
    public static final String CALLBACK_TYPE = "callback_type";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String MESSAGE_ID= "message_id";
    public static final String THREAD_ID = "thread_id";
    public static final String STATUS = "status";
    public static final String TYPE = "type";
    public static final String SUBSCRIPTION_ID = "subscription_id";
    public static final String CHAT_ID = "chat_id";
    public static final String READ = "read";
    public static final String IMAGE_URI = "image_uri";
    public static final String WRITE_ID = "write_id";

    /**
     * These three columns are grouped apart from the content columns above; like them, they are
     * plain names, and no type or default is defined here.
     */
    public static final String STATUS_LAST_UPDATE = "status_last_update";
    public static final String FAILURE_COUNT = "failure_count";
    public static final String FAILURE_CODE = "failure_code";

}
