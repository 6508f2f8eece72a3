package com.calvovio.tccall.message.table;

// 주소록 연락처 테이블
public final class MessageBookAddressTable {
    public static final String TABLE_NAME = "message_book_address";

    // 소속 그룹 번호
    public static final String BG_NO = "bg_no";
    /**
     * BG_NO and BG_NAME use the same names as in MessageBookGroupTable, so a query joining both
     * tables must qualify them by table.
     */
    public static final String BG_NAME = "bg_name";
    public static final String BK_NO = "bk_no";

    // 연락처 이름
    public static final String BK_NAME = "bk_name";
    // 연락처
    public static final String BK_HP = "bk_hp";
    // 등록일
    public static final String BK_DATETIME = "bk_datetime";
    // 메모
    public static final String BK_MEMO = "bk_memo";
    // 수신자 여부
    public static final String BK_RECEIPT = "bk_receipt";
    // 부가 정보
    public static final String BK_EXTRA = "bk_extra";

}
