/*
 * Names the message_chat table and its columns as string constants; implementing BaseColumns adds
 * the standard _ID and _COUNT names, so rows can be keyed by _id alongside thread_id.
 */
package com.calvovio.tccall.message.table;

import android.provider.BaseColumns;

// @formatter:off
// 채팅 테이블을 정의하는 클래스
public final class MessageChatTable implements BaseColumns {
  public static final String TABLE_NAME = "message_chat";

  public static final String PHONE_NUMBER = "phone_number";
  public static final String CONTENT = "content";
  public static final String CREATE_DATE = "create_date";
  public static final String UPDATE_DATE = "update_date";
  public static final String SECURITY = "is_security";
  public static final String TYPE = "type";
  public static final String THREAD_ID = "thread_id";
}
