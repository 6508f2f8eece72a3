package com.calvovio.tccall.libs;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.RequestResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/*
* @Description : 회원정보 관리
* */
public class MemberMgr {
    public static final String SHARED_PREF_FILENAME = "com.calvovio.tccallall.pref";
    public static final String LAST_CHECKED_VERSION = "last_checked_version";

    private static MemberMgr MEMBER_MGR_INSTANCE = null;

    public static final int NOTI_QUEUE_LIMIT = 10;

    private final String PREF_MEMBER = "MEMBER";
    private final String PREF_MEMBER_UID = "MEMBER_UID";

    // 원터치 콜 다이얼 정보
    private final String PREF_CALL_DATA = "MCALL_DATA";

    // Firebase Messageing 토큰 생성 여부
    private final String PREF_FCM_TOKEN_UPDATED = "FCM_TOKEN_UPDATED";

    // System Notification Msg Queue
    private final String PREF_NOTI_MSG_QUEUE = "NOTI_QUEUE";

    // TNMS Configuration Setting
    private final String PREF_TNMS_CALL_QUEUE = "TNMS_CALL_QUEUE";
    private final String PREF_TNMS_POLICY_AGREED = "TNMS_POLICY_AGREED";
    private final String PREF_TNMS_LAST_CALLEE = "TNMS_LAST_CALLEE";

    private final String PREF_LAST_EXECUTED_DATE = "LAST_EXECUTED_DATE";
    private final String PREF_LASET_EXECUTED_UID = "LAST_EXECUTED_UID";
    private final String PREF_APP_EXEC_TIME = "APP_EXEC_TIME";

    private final String PREF_MARKET_REVIEW_REGISTERED = "MARKET_REVIEW_REGISTERED";

    private final String PREF_TNMS_HAD_SHORTCUT = "TNMS_HAD_SHORTCUT";

    private Context mContext;

    public SharedPreferencesUtil mPreferMgr;

    private MemberMgr(Context context) {
        this.mContext = context;
        this.mPreferMgr = SharedPreferencesUtil.getInstance(this.mContext, SHARED_PREF_FILENAME);
    }

    /**
     * The first Context passed is kept for the lifetime of the singleton, and later callers'
     * contexts are ignored. Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized MemberMgr getInstance(Context context) {
        if(MEMBER_MGR_INSTANCE == null) {
            MEMBER_MGR_INSTANCE = new MemberMgr(context);
        }
        return MEMBER_MGR_INSTANCE;
    }

    /*
     * @Description : 회원 정보 설정
     * */
    public void setMember(Member member) {
        // The stored JSON and the MessageModule values are updated together, so both see the same
        // member.
        String jsonStrMember = (new Gson()).toJson(member);
        this.mPreferMgr.setString(this.PREF_MEMBER, jsonStrMember);

        // 메시징에 현재 회원 설정 삽입
        MessageModule messageModule = MessageModule.getInstance(this.mContext);
        messageModule.setValues(member);
    }

    /*
     * @Description : 회원정보 획득
     * @Param syncOndemand Ondemand 모드로 동기화
     * */
    public Member getMember(boolean syncOndemand) {
        Gson gson = new Gson();
        String jsonStrMember = this.mPreferMgr.getString(this.PREF_MEMBER);

        // Null means no member has been stored. Logout does not clear this entry, only the uid.
        if(TextUtils.isEmpty(jsonStrMember))
            return null;

        Member member = gson.fromJson(jsonStrMember, Member.class);

        // On demand Mode Sync
        // 메시징에 현재 회원 설정 삽입
        if (syncOndemand && member != null) {
            MessageModule messageModule = MessageModule.getInstance(this.mContext);
            messageModule.setValues(member);
        }

        return member;
    }

    /*
     * @Description : Default method
     * */
    public Member getMember() {
        return this.getMember(true);
    }

    /*
     * @TNMS
     * 원터치 콜 다이얼 정보세팅
     * */
    public void setCallData(MappingCallData callData) {
        // Null removes the entry, so getCallData returns null afterwards instead of an empty
        // object.
        if(callData == null) {
            this.mPreferMgr.delete(this.PREF_CALL_DATA);
            return;
        }

        String jsonStrCallData = (new Gson()).toJson(callData);
        this.mPreferMgr.setString(this.PREF_CALL_DATA, jsonStrCallData);
    }

    /*
     * @TNMS
     * 원터치 콜 다이얼 정보획득
     * */
    public MappingCallData getCallData() {
        Gson gson = new Gson();
        String jsonStrCallData = this.mPreferMgr.getString(this.PREF_CALL_DATA);

        if(TextUtils.isEmpty(jsonStrCallData))
            return null;

        return gson.fromJson(jsonStrCallData, MappingCallData.class);
    }

    /*
    * @TNMS
    * 원터치 콜 다이얼 정보 삭제
    * */
    public void clearCallData() {
        this.mPreferMgr.delete(this.PREF_CALL_DATA);
    }

    /*
     * @Description : 회원 로그인 여부
     * @return : boolean
     * */
    public boolean isLogined() {
        // Login state depends only on the stored uid, not on whether a Member JSON exists.
        String loginUid = this.getMemberUid();
        return !TextUtils.isEmpty(loginUid);
    }

    /*
     * @TNMS
     * 회원 로그인 하기
     * */
    public void doLogin(String userId) {
        // Only the uid is stored. The member profile is saved separately through setMember.
        this.setMemberUid(userId);
    }

    /*
     * @TNMS
     * 회원 로그아웃 하기
     * */
    public void doLogout() {
        // Stores "" rather than deleting, which isLogined treats the same as no login. The member
        // JSON and other preferences are kept.
        this.setMemberUid("");

        MessageModule messageModule = MessageModule.getInstance(this.mContext);
        messageModule.removeValues();
        messageModule.removeAuthToken();
    }

    /*
     * @Description : FCM 토큰 업데이트 여부 획득
     * @return : boolean
     * */
    public boolean isFcmTokenUpdated() {
        return this.mPreferMgr.getBoolean(this.PREF_FCM_TOKEN_UPDATED);
    }

    /*
     * @Description : FCM 토큰 업데이트 여부 설정
     * @Param boolean updated 설정하고자 하는 상태
     * */
    public void setFcmTokenUpdated(boolean updated) {
        this.mPreferMgr.setBoolean(this.PREF_FCM_TOKEN_UPDATED, updated);
    }

    /*
     * @TNMS
     * Description : TNMS용 약관 사용 통과 여부
     * @return : boolean
     * */
    public boolean isTnmsPolicyAgreed() {
        return this.mPreferMgr.getBoolean(this.PREF_TNMS_POLICY_AGREED);
    }

    /*
     * @TNMS
     * 약관 사용 통과 여부 설정
     * */
    public void setTnmsPolicyAgree(boolean isAgreed) {
        this.mPreferMgr.setBoolean(this.PREF_TNMS_POLICY_AGREED, isAgreed);
    }

    /*
     * @Description : 로그인 유저 ID 획득
     * @return String : 로그인 사용자 아이디
     * */
    public String getMemberUid() {
        return this.mPreferMgr.getString(this.PREF_MEMBER_UID);
    }

    /*
     * Description : 로그인 사용자 아이디 설정
     * */
    public void setMemberUid(String userId) {
        this.mPreferMgr.setString(this.PREF_MEMBER_UID, userId);
    }

    /*
     * @TNMS
     * @Description : 콜 들어온 Regist 리스트 설정
     * @Param HashMap<String, String> callList
     * */
    private void setTnmsCallList(HashMap<String, String> callList) {
        String jsonStrCallData = (new Gson()).toJson(callList);
        this.mPreferMgr.setString(this.PREF_TNMS_CALL_QUEUE, jsonStrCallData);
    }

    /*
    * @TNMS
    * 콜 들어온 Regist 리스트 초기화
    * */
    public void cleaTnmsCallList() {
        this.mPreferMgr.delete(this.PREF_TNMS_CALL_QUEUE);
    }

    /*
     * @TNMS
     * @Desc
     * 콜 들어온 거 Hash map기반으로 입력하기
     * */
    public void addTnmsCallData(String phoneNumber, String callValue) {
        // Keyed by phone number, so a second call for the same number replaces its earlier value.
        HashMap<String, String> callList = this.getTnmsCallList();
        if(callList == null)
            callList = new HashMap<String, String>();

        callList.put(phoneNumber, callValue);

        // 로컬에 저장
        this.setTnmsCallList(callList);
    }

    /*
     * @TNMS
     * Desc
     * 콜백 큐에 들어온 데이터들 보기...
     * */
    public void debugTnmsCallList() {
        HashMap<String, String> callList = this.getTnmsCallList();
        if(callList == null)
            callList = new HashMap<String, String>();

        Logger.w("TnmsCallList > size : " + callList.size());
        for (Map.Entry<String, String> entry : callList.entrySet()) {
            Logger.w("TnmsCallList > key : " + entry.getKey() + " / val : " + entry.getValue());
        }
    }

    /*
     * @TNMS
     * @Desc
     * 콜 들어온 리스트 큐에서 지우기...
     * */
    public void removeTnmsCallData(String phoneNumber) {
        HashMap<String, String> callList = this.getTnmsCallList();
        // Nothing is stored, so there is nothing to remove and no empty map gets written.
        if(callList == null) {
            return;
        }

        callList.remove(phoneNumber);
        // The map is written back even when it becomes empty, so afterwards getTnmsCallList
        // returns an empty map rather than null.
        this.setTnmsCallList(callList);
    }

    /*
     * @TNMS
     * @Desc
     * 콜 들어온 리스트 큐 사이즈
     * */
    public int getTnmsCallListSize() {
        HashMap<String, String> callList = this.getTnmsCallList();
        if (callList == null) return 0;
        return callList.size();
    }

    /*
     * @TNMS
     * Tnms 콜 리스트 획득
     * */
    public HashMap<String, String> getTnmsCallList() {
        Gson gson = new Gson();
        String jsonStrCallData = this.mPreferMgr.getString(this.PREF_TNMS_CALL_QUEUE);

        // Null, not an empty map, when the queue was never written or has been cleared. Callers
        // must check for it.
        if(TextUtils.isEmpty(jsonStrCallData))
            return null;

        return gson.fromJson(jsonStrCallData, HashMap.class);
    }

    /*
     * @TNMS
     * Tnms 마지막 callee 번호 획득
     * */
    public String getTnmsLastCalleeNumber() {
        return this.mPreferMgr.getString(this.PREF_TNMS_LAST_CALLEE);
    }

    /*
     * @TNMS
     * Tnms 마지막 상황 기록을 위한 마지막 callee 번호 설정
     * */
    public void setTnmsLastCalleeNumber(String calleeNumber) {
        this.mPreferMgr.setString(this.PREF_TNMS_LAST_CALLEE, calleeNumber);
    }

    /*
     * 앱 마지막 실행 날짜 획득
     * */
    public String getLastExecutedDate() {
        return this.mPreferMgr.getString(this.PREF_LAST_EXECUTED_DATE);
    }

    /*
     * 앱 마지막 실행 날짜 설정
     * */
    public void setLastExecutedDate(String simplizeDatetime) {
        this.mPreferMgr.setString(this.PREF_LAST_EXECUTED_DATE, simplizeDatetime);
    }

    /*
     * 마지막 실행 사용자 아이디 획득
     * */
    public String getLastExecutedUserId() {
        return this.mPreferMgr.getString(this.PREF_LASET_EXECUTED_UID);
    }

    /*
     * 앱을 마지막 실행한 사용자 아이디
     * */
    public void setLastExecutedUserId(String userId) {
        this.mPreferMgr.setString(this.PREF_LASET_EXECUTED_UID, userId);
    }


    // ****************************************************************************************************** //
    // FCM Messaging
    // ****************************************************************************************************** //
    /*
     * 시스템 메시지들 저장
     * @param LinkedList<String> messages
     * */
    private void setNotificationMsgs(LinkedList<String> messages) {
        String jsonStrMessages = (new Gson()).toJson(messages);
        this.mPreferMgr.setString(this.PREF_NOTI_MSG_QUEUE, jsonStrMessages);
    }

    /*
     * 시스템 메시지들 초기화
     * */
    public void clearNotificationMsgs() {
        this.mPreferMgr.delete(this.PREF_NOTI_MSG_QUEUE);
    }

    /*
     * 메시지 입력
     * */
    public void addNotificationMsg(String message) {
        // Newest message first. Trimming runs before the add and only when the size exceeds the
        // limit, so the list holds at most NOTI_QUEUE_LIMIT + 1 entries. For example, with a limit
        // of 10 it settles at 11.
        LinkedList<String> messages = this.getNotificationMsgs();

        if(messages == null)
            messages = new LinkedList<String>();

        if(messages.size() > NOTI_QUEUE_LIMIT) {
            messages.removeLast();
        }

        messages.addFirst(message);
        this.setNotificationMsgs(messages);
    }

    /*
     * 저장된 시스템 메시지들 획득~
     * */
    public LinkedList<String> getNotificationMsgs() {
        Gson gson = new Gson();
        String jsonStrMessages = this.mPreferMgr.getString(this.PREF_NOTI_MSG_QUEUE);

        if (TextUtils.isEmpty(jsonStrMessages)) {
            return null;
        }

        // Null when nothing is stored.
        return gson.fromJson(jsonStrMessages, LinkedList.class);
    }

    /*
    * 버전 업데이트 정보 환
    * Desc : 버전 업데이트 관련하여 서버에 정보 등록 진행 sync...
    * */
    public void setVersionUpdate(final Member member) {
        final int currentVersionCode = WebViewJsInterface.getVersionCode(this.mContext);

        // Skips the request when the server already has this device as android with the current
        // version code. The member must not be null.
        if("android".equals(member.getMb_mobile_type()) && currentVersionCode == member.getMb_mobile_version()) {
            return;
        }

        String targetURL = TApi.GetServiceUrl(ReqType.MEMBER_VS_UPDATE);
        // Asynchronous. The result is only logged and no local preference changes, so the check
        // above repeats until the stored Member carries the new version.
        StringRequest request = new StringRequest(Request.Method.POST, targetURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                RequestResult result = gson.fromJson(response, RequestResult.class);

                if (result.isResult_stat()) {
                    Logger.w(result.getResult_msg());
                } else {
                    Logger.e(result.getResult_msg());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("버전정보 업데이트 실패");
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("client_type", "android");
                params.put("user_id", member.getMb_id());
                params.put("vs_code", String.valueOf(currentVersionCode));

                return params;
            }
        };

        VolleySingleton.getInstance(this.mContext).getRequestQueue().add(request)
                .setRetryPolicy(VolleySingleton.RETRY_POLICY);
    }

    /*
    * App 실행횟수 증가
    * */
    public void increaseAppExecutionTime() {
        int execTime = this.getAppExecutionTime();
        // Read and write are separate steps, so concurrent callers can lose an increment.
        this.mPreferMgr.setInt(this.PREF_APP_EXEC_TIME, ++execTime);
    }

    /*
    * App 실행횟수 획득
    * */
    public int getAppExecutionTime() {
        return this.mPreferMgr.getInt(this.PREF_APP_EXEC_TIME);
    }

    /*
     * 리뷰 플레이스토어 리뷰 등록 여부
     * */
    public void setMarketViewRegistered(boolean isRegistered) {
        this.mPreferMgr.setBoolean(this.PREF_MARKET_REVIEW_REGISTERED, isRegistered);
    }

    /*
     * 리뷰 플레이스토어 리뷰 등록 여부 획득
     * */
    public boolean isMarketReviewRegistered() {
        // False is passed explicitly as the default when the flag was never set.
        return this.mPreferMgr.getBoolean(this.PREF_MARKET_REVIEW_REGISTERED, false);
    }

    /*
    * 홈화면 전화버튼 추가 여부 획득
    * */
    public boolean hadTnmsShortcut() {
        return this.mPreferMgr.getBoolean(this.PREF_TNMS_HAD_SHORTCUT);
    }

    /*
    * 홈화면 전화버튼 추가 여부 설정
    * */
    public void setTnmsShortcut(boolean had) {
        this.mPreferMgr.setBoolean(this.PREF_TNMS_HAD_SHORTCUT, had);
    }
}
