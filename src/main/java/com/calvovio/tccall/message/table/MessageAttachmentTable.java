package com.calvovio.tccall.message.table;

import android.provider.BaseColumns;

// 개별 첨부파일 테이블
// 첨부파일은 복수일수 있으므로 본문이(header) 어떤 첨부파일(attachments)와 연결되어 있는지 관리
public class MessageAttachmentTable implements BaseColumns {
    /**
     * BaseColumns gives this table the _ID and _COUNT column names in addition to the ones below.
     */
    public static final String TABLE_NAME = "message_attachment";

    /**
     * These three keys link each attachment row to its message. One message may own many
     * attachment rows.
     */
    public static final String MSG_URI = "msg_uri";
    public static final String MSG_ID = "msg_id";
    public static final String PART_ID = "part_id";

    // 파일명
    public static final String FILENAME = "filename";
    // mime - type 지정
    public static final String MIME_TYPE = "mime_type";
    // 자원의 너비
    public static final String WIDTH = "width";
    // 자원의 높이
    public static final String HEIGHT = "height";
}
