package com.calvovio.tccall.message.table;

import android.provider.BaseColumns;

// message config table
public final class MessageConfigTable implements BaseColumns {
    /**
     * Implements BaseColumns, so _ID and _COUNT are also available. Columns are grouped by prefix:
     * API_ for server sync markers and CONVS_ for conversation list loading.
     */
    public static final String TABLE_NAME = "message_config";

    // 마지막 작성 ID
    public static final String API_LAST_WRITE_ID = "api_last_write_id";
    // 마지막 작성 날짜
    public static final String API_LAST_WRITE_DATE = "api_last_write_date";
    // 최종 전송일
    public static final String API_LAST_SEND_UPDATE = "api_last_send_update";
    // 최종 주소록 동기화 날짜
    public static final String API_LAST_BOOK_ADDRESS_UPDATE = "api_last_book_address_update";
    // 최종 그룹 동기화 날짜
    public static final String API_LAST_BOOK_GROUP_UPDATE = "api_last_book_group_update";

    // 마지막 동기화 시간
    public static final String CONVS_LAST_SYNC_DATE = "convs_last_sync_date";
    // 동기화 시작 시간
    public static final String CONVS_INIT_SYNC_DATE = "convs_init_sync_date";
    // 전체 대화목록이 로딩완료되었는지 여부
    public static final String CONVS_ALL_LOADED = "convs_all_loaded";
    // 전체 대화목록 로딩 넘기기 여부
    public static final String CONVS_SKIP_ALL_LOAD = "convs_skip_all_load";
}
