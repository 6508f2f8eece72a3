/*
 * Central constants for the app: build and feature flags, server page addresses, in-app scheme
 * URLs, storage paths, and intent and broadcast action strings, plus a few mutable static flags
 * that record app state for the whole process. Every value is computed once, when the class is
 * first loaded, so the system properties and storage directories read here are fixed for the rest
 * of the process. The page URLs are all built from HOME_URL, so overriding it moves every page
 * together.
 */
package com.calvovio.tccall;

import android.os.Environment;

public class Config {
    public static final boolean DEBUG_MODE = false;         // 디버깅 모드 시 로그 출력
    public static final boolean PRETTY_LOGGABLE = false;    // 로컬 디버깅 로그
    public static final boolean IS_USE_XBOX_MESSAGE = true; // X-BOX 메시지 사용 여부
    public static final boolean IS_USE_MESSAGE_MANAGER = false;         // 메시지 매니저 사용 여부

    /**
     * Copied from the build configuration, so it always matches the installed version name.
     */
    public static final String VERSION_NAME = BuildConfig.VERSION_NAME; // 전송 정보
    public static final String CLIENT_TYPE = "android";
    public static final String MARKET_TYPE = "G";       // 마켓 구분: G-구글

    //웹사이트 정보 (JVM 시스템 속성 tccall.home_url, tccall.app_server_url 로 다른 서버를 지정할 수 있음)
    public static final String HOME_URL = System.getProperty("tccall.home_url", "https://service.example");
    public static final String APP_SERVER_URL = System.getProperty("tccall.app_server_url", "https://app-server.example/api/");
    /**
     * Built from HOME_URL, so it follows any override of HOME_URL; TEST_API_URL does not.
     */
    public static final String API_URL = HOME_URL + "/api";
    public static final String TEST_API_URL = "http://beta.service.example/api";

    /**
     * Each page URL joins HOME_URL and a path with a slash; with no override this gives HOME_URL
     * followed by "/bbs/login.php".
     */
    public static final String MEMBER_LOGIN_URL = String.format("%s/%s", HOME_URL, "bbs/login.php");             // 사용자 로그인
    public static final String MEMBER_PHONE_BOOK_URL = String.format("%s/%s", HOME_URL, "bbs/sms_num_book.php"); // 전화번호부
    public static final String MEMBER_TNMS_LIST_URL = String.format("%s/%s", HOME_URL, "bbs/callmapping_list.php");       // TNMS 신청내역 웹화면
    public static final String CALL_CDR_LIST_URL = String.format("%s/%s", HOME_URL, "bbs/call_cdr_list.php");  // 발신이력
    public static final String MEMBER_XBOX_URL = String.format("%s/%s", HOME_URL, "bbs/xbox_room_list.php"); // X-BOX 화면

    public static final String LOGIN_FILE_NAME = "login_check.php";     // 로그인 파일명
    public static final String LOGOUT_FILE_NAME = "logout.php";         // 로그아웃 파일명

    public static final String XBOX_URL_KEYWORD = "xbox_";              // X-BOX 체크 URL 키워드
    public static final String PG_URL_KEYWORD = "easypay.co.kr";        // PG 연동 URL 체크 키워드

    // 메시지 매니저
    public static final String MESSAGE_URL = "app://tlog.message.com";  // 메시지 Activity
    /**
     * Suffixes on the app scheme URL; IntroActivity adds a "?" query to the phone-number URL
     * before passing it on.
     */
    public static final String MESSAGE_PHONENUMBER_URL = MESSAGE_URL + "/number";  // 전화번호 처리 URL 주소
    public static final String MESSAGE_THREAD_URL = MESSAGE_URL + "/thread";     // 대화방 목록 URL 주소

    public static final String TNMS_URL = "app://tnms";                 // TNMS 처리
    public static final String DEFAULT_URL = "def_url";
    public static final String STORAGE_SUB_PATH = "teachercall/";       // 스토리지 하위디렉토리
    /**
     * The public DCIM and Downloads directories are read when the class loads, with the sub path
     * appended.
     */
    public static final String STORAGE_DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + STORAGE_SUB_PATH;
    public static final String STORAGE_DOWNLOAD_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + STORAGE_SUB_PATH;
    /**
     * PACKPAGE_NAME is declared further down but is a compile-time constant, so it is inlined
     * here; if it stopped being a constant, this field would be initialized with "null" as its
     * prefix.
     */
    public static final String FILE_PROVIDER = Config.PACKPAGE_NAME + ".fileprovider";

    public static final int USER_LEVEL_TEACHER = 2;
    public static final int USER_LEVEL_SCHOOL = 3;

    /**
     * These action strings use their own prefix and are not built from PACKPAGE_NAME, so renaming
     * the package leaves them unchanged.
     */
    public static final String BRD_MSG_CALL_CONNECTING = "com.calvovio.tccallall.CALL_CONNECTING";       // 통합BroadCast 메시지 요청 - 전화 접속 중
    public static final String BRD_MSG_CALL_DISCONNECT = "com.calvovio.tccallall.CALL_DISCONNECT";       // 통합BroadCast 메시지 요청 - 전화 분리
    public static final String FCM_TOPIC = "notification";

    public static final String PACKPAGE_NAME = "com.calvovio.tccall";
    /**
     * Mutable and process-wide; the values are lost when the process dies and start again from
     * these defaults.
     */
    public static boolean IS_APP_RUNNING = false;                       // 앱 실행 중 여부
    public static boolean IS_APP_FOREGROUND = false;                    // 포그라운드 실행 여부
    public static String CURRENT_URL_PATH = "/";                        // 현재 URL 경로

    /**
     * Actions sent to CallerMissedService; IntroActivity sends the stop action to take the service
     * out of the foreground.
     */
    public static final String START_FOREGROUND_ACTION = Config.PACKPAGE_NAME + ".startForeground";
    public static final String STOP_FOREGROUND_ACTION = Config.PACKPAGE_NAME + ".stopForeground";
}
