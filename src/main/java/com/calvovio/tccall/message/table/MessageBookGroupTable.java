package com.calvovio.tccall.message.table;

// 주소록 그룹 테이블
public final class MessageBookGroupTable {
    // 테이블 이름
    public static final String TABLE_NAME = "message_book_group";
    // 테이블 필드
    public static final String BG_NO = "bg_no";
    /**
     * Keep bg_no and bg_name matched with the same column names in MessageBookAddressTable.
     */
    public static final String BG_NAME = "bg_name";
    public static final String BG_MEMBER = "bg_member";
    public static final String BG_NOMEMBER = "bg_nomember";
    public static final String BG_COUNT = "bg_count";

    // 수신자 여부
    public static final String BG_RECEIPT = "bg_receipt";
    // 수신거부 여부
    public static final String BG_REJECT = "bg_reject";
    // 기본 그룹 여부
    public static final String BG_DEFAULT = "bg_default";

}
