/*
 * Static helpers for phone-number checks, URL trimming and character tests, each backed by a
 * precompiled Pattern. Every method treats null or empty input as a negative result: false for the
 * checks and "" for the string helpers.
 */
package com.calvovio.tccall.libs;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 정규식 관련 유틸
 */
public class RegularExp {

    // 휴대폰: 010/011/016/017/018/019 + 3~4자리 + 4자리 (하이픈 선택)
    private static final Pattern MOBILE_NUMBER = Pattern.compile("^01[016789]-?\\d{3,4}-?\\d{4}$");

    // 일반전화: 지역번호(02, 031~033, 041~044, 051~055, 061~064), 070, 050(X) 안심번호, 15XX/16XX/18XX 대표번호
    private static final Pattern TEL_NUMBER = Pattern.compile(
            "^(0(2|3[1-3]|4[1-4]|5[1-5]|6[1-4]|70|50\\d?)-?\\d{3,4}-?\\d{4}|1[5-8]\\d{2}-?\\d{4})$");

    /**
     * No sign, space or separator is accepted, so "-1" and "1 2" are not number strings.
     */
    private static final Pattern NUMBER_CHARS = Pattern.compile("^[0-9]+$");

    // 영문, 숫자, 한글, 공백이 아닌 문자
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^0-9a-zA-Z\\u3131-\\u318E\\uAC00-\\uD7A3\\s]");

    // 티처톡 페이지 경로 (예: /ttalk/..., /bbs/ttalk_room.php, /teachertalk)
    private static final Pattern TEACHER_TALK_PATH = Pattern.compile("(?i)t(eacher)?_?talk");

    /**
     * 쿼리(?..)와 앵커(#..), 끝의 "/" 를 뗀 URL.
     * 예) "https://www.service.example/?a=1" -> "https://www.service.example"
     */
    public static String getPureUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";

        String pureUrl = url;
        int idx = pureUrl.indexOf('#');
        if (idx >= 0) pureUrl = pureUrl.substring(0, idx);
        idx = pureUrl.indexOf('?');
        if (idx >= 0) pureUrl = pureUrl.substring(0, idx);

        while (pureUrl.endsWith("/")) {
            pureUrl = pureUrl.substring(0, pureUrl.length() - 1);
        }
        return pureUrl;
    }

    /**
     * 현재 웹 경로가 티처톡 화면인지 여부
     */
    public static boolean isTeacherTalkChannel(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) return false;
        // find() searches anywhere in the path, ignoring case, so "/bbs/TTALK_room.php" and
        // "/teachertalk/list" both match.
        return TEACHER_TALK_PATH.matcher(urlPath).find();
    }

    /**
     * 숫자로만 이루어진 문자열인지 여부
     */
    public static boolean isNumberChar(String str) {
        if (TextUtils.isEmpty(str)) return false;
        return NUMBER_CHARS.matcher(str).matches();
    }

    /**
     * 특수문자(영문, 숫자, 한글, 공백 이외의 문자)를 포함하는지 여부
     */
    public static boolean isSpecialChars(String str) {
        if (TextUtils.isEmpty(str)) return false;
        return SPECIAL_CHAR.matcher(str).find();
    }

    /**
     * 숫자만 추출. 예) "010-1234-5678" -> "01012345678", null -> ""
     */
    public static String extractNumber(String str) {
        if (TextUtils.isEmpty(str)) return "";
        // Removes every non-digit, including spaces and the plus sign, so "+82 10" becomes "8210".
        return str.replaceAll("[^0-9]", "");
    }

    /**
     * 휴대폰 번호 여부
     */
    public static boolean validateMobileNumber(String number) {
        if (TextUtils.isEmpty(number)) return false;
        // Only outer whitespace is trimmed. Inner spaces or dots make the number fail, because
        // hyphens are the only separator allowed.
        return MOBILE_NUMBER.matcher(number.trim()).matches();
    }

    /**
     * 일반전화(지역번호, 070, 050 안심번호, 대표번호) 여부
     */
    public static boolean validateTelNumber(String number) {
        if (TextUtils.isEmpty(number)) return false;
        // For example, "02-123-4567" and "1588-1234" both match, while a mobile number such as
        // "010-1234-5678" does not.
        return TEL_NUMBER.matcher(number.trim()).matches();
    }
}
