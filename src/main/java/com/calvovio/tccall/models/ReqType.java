package com.calvovio.tccall.models;

/**
 * Reordering constants changes ordinal() values. The trailing comma after the last constant is
 * legal.
 */
public enum ReqType {
    // Application 회원조회
    MEMBER_GET,
    // Application 회원정보 변경
    MEMBER_VS_UPDATE,
    // Application Fcm 토큰 지정
    FCM_KEY_SET,
    // Application SMS 메시지 설정
    SMS_MSG_SET,
    // SMS 아웃바운드 발신자 번호조회
    CALLER_INFO,
    // 안심번호 서비스 번호 확인
    CHECK_SAFETY_SERVICE,
    // Call 발신요청
    TNMS_CALL_TRY,
    // Call 발신결과
    TNMS_CALL_RESULT,
    // TNMS 문자발송
    TNMS_SEND_SMS,
    // 미접수 콜 SMS 발송
    SNMS_SEND_MISSED_SMS,
}
