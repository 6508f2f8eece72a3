package com.calvovio.tccall.models;

/**
 * Reordering constants changes ordinal() values and compareTo results.
 */
public enum OutCallingState {
    // 발신 시도중
    TRY,
    // 통화중
    CALLING,
    // 종료 요청
    CLOSE_REQUEST,

    // 종료 후 처리중
    AFTER_PROCESSING,
    // 종료 완료
    CLOSED,
    // 강제 종료
    FORCED_CLOSE

}
