/*
 * Tracks phone call state from system broadcasts and opens or closes overlay popup services around
 * incoming, missed and outgoing calls. onReceive stores the ringing number, drops a state that
 * repeats the last one seen, allows popups only for RINGING or IDLE with overlay permission, then
 * processPhoneState reads the live state from TelephonyManager and branches. Static fields carry
 * data between separate broadcasts: RINGING sets the incoming flag, OFFHOOK marks the call as
 * connected, and IDLE uses both to tell a missed call from an ended one before clearing them. For
 * a ringing call, either a server check or an FCM push through callerOpenByFcm marks the number as
 * a safety number, and member options decide which popups open.
 */
package com.calvovio.tccall.tnms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.callers.CallEventType;
import com.calvovio.tccall.callers.CallerInfoService;
import com.calvovio.tccall.callers.CallerMissedService;
import com.calvovio.tccall.callers.CallerSmsSendService;
import com.calvovio.tccall.callers.CallerSmsService;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.models.OutCallingState;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.RequestResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 전화 부재중 전화, 발신번호, 상태 등 확인하는 Receiver
 */
public class CallStateReceiver extends BroadcastReceiver {

    public static final String TAG = "CallStateReceiver";
    private static final boolean IS_VISIBLE_TOAST_VIEW = false;

    /**
     * Number of the current call: set from a RINGING broadcast or an FCM push, filled for an
     * outgoing call in OFFHOOK when still empty, and reset to "" on IDLE.
     */
    public static String mIncomingNumber = "";
    /**
     * Set on OFFHOOK and cleared on IDLE and at each accepted ring; while set, a new ring with the
     * floating popup open is rejected and the SMS popup stays closed.
     */
    private static boolean mOffHookFlag; // 통화 연결 여부 (부재중 전화 체크용)
    private static boolean mIncomingFlag; // 수신 전화 여부

    /**
     * Context of the latest broadcast; callerOpenByFcm depends on it and does nothing until at
     * least one broadcast has arrived.
     */
    public static Context mContext;

    /**
     * Mirrors the last state handled by processPhoneState or a ring, as one of the
     * TelephonyManager CALL_STATE values.
     */
    public static int CURRENT_CALL_STATE = TelephonyManager.CALL_STATE_IDLE;

    // 이전 상태를 저장할 변수
    public static String mLastPhoneState = "";

    /**
     * Within this class it is only ever cleared, on IDLE and OFFHOOK.
     */
    public static boolean isMakeSafePhoneCallReady = false;
    /**
     * True once the ringing number is confirmed as a safety number, by the server check or by an
     * FCM push; cleared at each new ring and read on IDLE before opening the missed-call popup.
     */
    private static boolean isCallerSafetyService = false;
    /**
     * Reset to false at the start of every broadcast and set true only for RINGING or IDLE with
     * overlay permission, or by an FCM push; it gates both opening and closing of popups.
     */
    private static boolean isCallerUse = false;
    /**
     * Cleared at each accepted ring; callerMissedOpen still closes any old missed-call window but
     * opens no new one while it is set.
     */
    public static boolean isSkipMissedWindow = false; // 부재중 팝업 윈도우 호출 스킵

    /**
     * Runs for each call-state or outgoing-call broadcast. When EXTRA_STATE is missing, the state
     * bookkeeping is skipped but the outgoing check and processPhoneState still run.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            Logger.e("onReceive Intent NULL");
            return;
        }

        mContext = context;
        // Reset per broadcast so that permission and state are checked again every time instead of
        // carrying over from an earlier call.
        isCallerUse = false; // 초기화

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (state == null) {
            Logger.e("onReceive state NULL");
        } else {
            /* 발신번호 설정 */
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                // A RINGING broadcast can arrive without a number; that case returns early below
                // and never reaches processPhoneState.
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (TextUtils.isEmpty(incomingNumber)) {
                    Logger.w("onReceive> RINGING > incoming number is null");

                    // When this check is true, only a log is written and mLastPhoneState is left
                    // alone, so a later RINGING broadcast that does carry the number is not
                    // dropped as a repeat.
                    if (MessageModule.getInstance(mContext).isReadCallLogPermissionCheck()) {
                        Logger.e("onReceive incomingNumber NULL (*Permission issue)");
                    } else {// (*Permission issue)가 아닌 경우에는 최초 Action 만 실행해준다.
                        // Otherwise the first number-less RINGING records the state and clears the
                        // number, and any further identical broadcasts just log.
                        if (state.equals(mLastPhoneState)) {
                            Logger.e("onReceive State B (exit) : '" + state + "' (반복호출)");
                        } else {
                            Logger.i("onReceive State B (exit) : '" + state + "'");
                            mLastPhoneState = state;
                            mIncomingNumber = "";  // 없는 경우 초기화 처리를 해준다.
                        }
                    }
                    return;
                }

                mIncomingNumber = incomingNumber;
                Logger.w("onReceive> RINGING > incoming number : " + incomingNumber);
            }

            // * 처음 들어온 호출 만 받기 위한 처리
            if (state.equals(mLastPhoneState)) {
                Logger.e("onReceive State A (exit) : '" + state + "' (반복호출)");
                return;
            } else {
                Logger.i("onReceive State A: '" + state + "'"); // 모드전환 상태 상태
                mLastPhoneState = state;
            }

            // OFFHOOK never enables popups, so isCallerUse stays false for it.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) ||
                    state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                // From API 23 the overlay permission must be granted before any popup window may
                // be drawn; without it isCallerUse stays false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    Logger.e("다른 앱 위에 그리기 권한 필요!");
                } else {
                    // isCallerUse = true > 전화수신(IDLE) or 전화벨 울림(RINGING) 시 호출해준다.
                    isCallerUse = true;
                }
            }
        }

        // 전화를 발신
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // Marks the call as outgoing so that the later IDLE takes the outgoing branch and
            // sends the disconnect broadcast instead of checking for a missed call.
            mIncomingFlag = false;
            // 전화번호를 구한다
            String phonenumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Logger.w("***** 전화  발신(걸기)  : " + phonenumber);
        }

        // Runs even when the state was missing; that method reads the state from TelephonyManager
        // rather than from this intent.
        processPhoneState(context, intent);
    }

    /**
     * Broadcast Message 보내기
     */
    private void sendBroadcastMessage(Context context, String message) {
        // Sends a bare broadcast carrying only the action string, with no extras, so receivers can
        // react to the event only.
        Logger.i("sendBroadcastMessage : " + message);

        Intent intent = new Intent();
        intent.setAction(message); // BR 매핑 키 값
        context.sendBroadcast(intent);
    }

    /**
     * Phone State 처리
     */
    private void processPhoneState(Context context, Intent intent) {

        // The state comes from the system at this moment, not from the intent extra, so it may
        // differ from the state that onReceive checked.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Logger.w("IDLE - 대기상태");
                CURRENT_CALL_STATE = TelephonyManager.CALL_STATE_IDLE;

                isMakeSafePhoneCallReady = false;

                // Popups are closed only when isCallerUse is set, which requires overlay
                // permission.
                if (isCallerUse) {
                    // 열려 있는 팝업 윈도우 닫기
                    callerInfoClose(context);
                    callerSmsWindowClose(context);
                    callerSmsSendWindowClose(context);
                }

                // Three outcomes: incoming and connected means an answered call ended, incoming
                // and never connected means missed, and not incoming means an outgoing call ended.
                if (mIncomingFlag) { // 수신 전화 (끊어진 경우에도 항상 부재중 전화는 아님)
                    if (mOffHookFlag) { // 통화 연결 상태가 있었음
                        Logger.e("* 전화  수신 > 통화 > 통화 종료 - PhoneNumber : " + mIncomingNumber);
                    } else {
                        // The missed-call popup needs overlay permission, a confirmed safety
                        // number and the member's miss option all at once.
                        if (isCallerUse && isCallerSafetyService) {
                            // 전화 수신 부재중 처리 (오픈 가능한지 여부 - mb_opt_miss 값)
                            Member mem = MemberMgr.getInstance(context).getMember();
                            if (mem != null && mem.isMb_opt_miss()) {
                                callerMissedOpen(context);
                            }
                        }

                        Logger.e("* 전화  수신 >  부재 중 - PhoneNumber : " + mIncomingNumber);
                    }
                } else { // * 전화 발신 - 끊기 처리
                    Logger.w("* 전화  발신 >  통화 종료 - PhoneNumber : " + mIncomingNumber);

                    // The disconnect broadcast goes out only while the floating view reports
                    // CALLING.
                    if (CallFloatingViewService.getCallingState() == OutCallingState.CALLING) {
                        Logger.e("통화 종료 > sendBroadcasting  >>>>>>>>>>>>>>>>>>>>>> / CallState : " + CallFloatingViewService.getCallingState().toString());
                        sendBroadcastMessage(context, "com.calvovio.tccallall.CALL_DISCONNECT"); // 일반전화 끊음 처리 (문자,전화)
                    }
                }

                // intial
                mIncomingFlag = false;
                // Cleared only after the branches above have read them, so the next call starts
                // from a clean state.
                mOffHookFlag = false; // 끊기면 false
                mIncomingNumber = "";
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                Logger.w("OFFHOOK - 통화시작");
                CURRENT_CALL_STATE = TelephonyManager.CALL_STATE_OFFHOOK;
                // Read later by IDLE to recognise an answered call and by the ring handler to
                // reject call waiting.
                mOffHookFlag = true; // 통화 연결됨
                isMakeSafePhoneCallReady = false;

                /* 발신 상태에서 저장된 번호가 없으면 Intent 의 incoming_number 로 설정 */
                if (!mIncomingFlag && TextUtils.isEmpty(mIncomingNumber)) {
                    String incomingNumberDirect = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if (!TextUtils.isEmpty(incomingNumberDirect)) {
                        Logger.e("비정상 전화번호 획득 > incoming_number :  " + incomingNumberDirect);
                        mIncomingNumber = incomingNumberDirect;
                    }
                }

                // CALL_CONNECTING is sent only for outgoing calls; an answered incoming call sends
                // nothing here.
                if (!mIncomingFlag) {
                    Logger.w("전화 하고 있음 : " + mIncomingNumber);
                    sendBroadcastMessage(context, "com.calvovio.tccallall.CALL_CONNECTING"); // 일반전화 - 전화 처리 (문자, 전화)
                }
                 break;

            case TelephonyManager.CALL_STATE_RINGING:
                Logger.w("RINGING - 전화밸 울림");
                // Always CALL_RING_EVENT here; PUSH_MESSAGE is passed only by callerOpenByFcm.
                processPhoneStateRinging(context, CallEventType.CALL_RING_EVENT);
                break;
            default:
                return;
        }
    }

    /**
     * Phone State Ringing 일 때 로직 (PUSH_MESSAGE 분기 포함)
     */
    private static void processPhoneStateRinging(Context context, CallEventType eventType) {
        // A second call that rings while one is connected and the floating popup is open gets
        // disconnected. Otherwise the per-call flags are reset and popups are prepared for the new
        // call.
        if (mOffHookFlag && CallFloatingViewService.isPopupOpen) { // 통화 중이면 오픈 안함
            // 통화 중 걸려오는 전화
            Logger.e("processPhoneStateRinging > RINGING - 통화 중 (자동 거절) ****************** ");
            CallFloatingViewService.disconnectPhoneItelephony(context);
        } else {
            Logger.w("processPhoneStateRinging > RINGING - 전화벨 울림 > 11");
            mIncomingFlag = true; /* flag to indicate initial status = incoming call */
            mOffHookFlag = false;
            isCallerSafetyService = false;
            isSkipMissedWindow = false;

            CURRENT_CALL_STATE = TelephonyManager.CALL_STATE_RINGING;

            // Both this id and a stored number are needed before any server request or popup
            // below.
            String userId = MemberMgr.getInstance(context).getMemberUid();
            if (isCallerUse) {
                // Any missed-call window left from an earlier call is closed before the new call
                // is handled.
                callerMissedClose(context);

                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(mIncomingNumber)) {

                    // A push already names the number as a safety number, so the server check is
                    // skipped and the popups open at once.
                    if (eventType == CallEventType.PUSH_MESSAGE) {
                        //  FCM 으로 전화번호 받는 경우 - 안심서비스적용 및 알림설정 처리 (수신정보, 안심비댓글)
                        isCallerSafetyService = true;

                        Member mem = MemberMgr.getInstance(context).getMember();
                        if (mem != null) {
                            if (mem.isMb_opt_reply_sms()) {
                                // 안심비 댓글 처리
                                callerSmsWindowOpen(mContext, mIncomingNumber);
                            }

                            if (mem.isMb_opt_alert()) {
                                callerInfoWindowOpen(context, userId, mIncomingNumber);
                            } else {
                                CallerInfoService.getCallerInfoApi(context, userId, mIncomingNumber);
                            }
                        }

                        // Leaving here skips the server check and the closing log line.
                        return;
                    }

                    /* ( 050 안심번호 서비스 수신창 적용) 안심번호 유 / 무 처리
                     * * Check Safety Service API */

                    try {
                        Logger.i("050 안심번호 수신창 API > 안심번호 유무체크  API Parameters > userId : %s, caller : %s", userId, mIncomingNumber);
                        final String checkHiddenSafetyUrl = TApi.GetServiceUrl(ReqType.CHECK_SAFETY_SERVICE);
                        final String checkedNumber = mIncomingNumber;
                        Map<String, String> jsonParams = new HashMap<>();
                        jsonParams.put("user_id", userId);
                        jsonParams.put("incoming_number", mIncomingNumber);

                        JSONObject jsonData = new JSONObject(jsonParams);
                        // The callbacks run later, after this method has returned, so the outcome
                        // of the check does not affect the flags set above.
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, checkHiddenSafetyUrl, jsonData,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {

                                        try {
                                            Gson gson = new Gson();
                                            // Any failure in parsing or using the result,
                                            // including a null result, is caught below and only
                                            // logged, so no popup opens.
                                            RequestResult data = gson.fromJson(response.toString(), RequestResult.class);
                                            Logger.i("050 안심번호 수신창 > 안심번호 유무 API > 결과  : %b, %s", data.isResult_stat(), data.getResult_msg());

                                            // The number that was checked, not mIncomingNumber,
                                            // which IDLE or a later ring may have changed by now.
                                            if (data.isResult_stat()) { // true 이면 안심번호
                                                isCallerSafetyService = true;

                                                Member mem = MemberMgr.getInstance(context).getMember();
                                                if (mem != null) {
                                                    if (mem.isMb_opt_reply_sms()) {
                                                        // 안심비댓글 적용
                                                        callerSmsWindowOpen(mContext, checkedNumber);
                                                    }

                                                    if (mem.isMb_opt_alert()) {
                                                        callerInfoWindowOpen(context, userId, checkedNumber);
                                                    } else {
                                                        CallerInfoService.getCallerInfoApi(context, userId, checkedNumber);
                                                    }
                                                }
                                            } else { // false : 일반번호
                                                // For an ordinary number isCallerSafetyService stays
                                                // false, so the IDLE that follows shows no
                                                // missed-call popup.
                                                Logger.e("processPhoneStateRinging.CheckSafetyServiceApi.Result (050 안심번호 수신창 호출) > " + data.getResult_msg());
                                            }

                                        } catch (JsonSyntaxException je) {
                                            Logger.e("processPhoneStateRinging.CheckSafetyServiceApi.json  (050 안심번호 수신창 호출)  > " + je.getMessage());
                                        } catch (Exception e) {
                                            Logger.e("processPhoneStateRinging.CheckSafetyServiceApi  (050 안심번호 수신창 호출) > " + e.getMessage());
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On a network failure no popup opens and
                                        // isCallerSafetyService stays false.
                                        Logger.e("processPhoneStateRinging.CheckSafetyServiceApi  (050 안심번호 수신창 호출) > " + error.getMessage());
                                    }
                                });

                        // The app's one request queue. The retry policy is applied to the request
                        // returned by add.
                        VolleySingleton.getInstance(context).getRequestQueue()
                                .add(jsonObjectRequest)
                                .setRetryPolicy(VolleySingleton.RETRY_POLICY);
                    } catch (Exception e) {
                        Logger.e("processPhoneStateRinging > " + e.getMessage());
                    }
                }

            } else {
                // Without overlay permission no request is sent and no popup opens for this ring.
                Logger.e("안심번호 전화알림 호출 실패 : isCallerUse = false (*권한 이슈)");
            }

            Logger.w("processPhoneStateRinging > RINGING - 전화벨 울림 > 22");
        }
    }

    /**
     * PUSH_MESSAGE > FCM 으로 받은 발신번호로 안심번호 팝업 처리
     *
     * @param incomingNumber 발신번호
     */
    public static void callerOpenByFcm(String incomingNumber) {

        // Uses the context saved by the latest onReceive, since an FCM push supplies none.
        if (mContext == null) {
            Logger.e("callerOpen Context NULL");
            return;
        }

        if (TextUtils.isEmpty(incomingNumber)) {
            Logger.e("callerOpen incomingNumber NULL");
            return;
        }

        // Without overlay permission, nothing in this method changes any state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
            Logger.e("다른 앱 위에 그리기 권한 필요!");
        } else {
            // isCallerUse = true > 전화수신(IDLE) or 전화벨 울림(RINGING) 시 호출해준다.
            isCallerUse = true;

            // Overwrites the stored number and runs the full ring handling, which also marks the
            // call as incoming and not connected.
            mIncomingNumber = incomingNumber;
            Logger.w("CallStateReceiver >  FCM > Notification 를 활용하여 안심번호 팝업창 오픈 호출");
            processPhoneStateRinging(mContext, CallEventType.PUSH_MESSAGE);
        }

    }

    /**
     * 안심비댓글(CallerSmsService) 윈도우 Open
     *
     * @param incomingNumber 발신번호
     */
    public static void callerSmsWindowOpen(Context context, String incomingNumber) {
        Logger.i("callerSmsWindowOpen > open call 11");

        // No SMS popup opens while a call is connected.
        if (mOffHookFlag) { // 통화 중이면 열지 않음
            Logger.e("callerSmsWindowOpen > break");
            return;
        }

        // Only numbers that pass the mobile-number check get the SMS popup.
        if (!RegularExp.validateMobileNumber(incomingNumber)) {
            return;
        }

        try {
            Logger.i("callerSmsWindowOpen > open call 22");
            // The user id is read through the saved mContext, not through the context passed in.
            String user_id = MemberMgr.getInstance(mContext).getMemberUid();

            Intent serviceIntent = new Intent(context, CallerSmsService.class);
            serviceIntent.setAction("com.calvovio.tccall.startForeground");
            serviceIntent.putExtra("user_id", user_id);
            serviceIntent.putExtra("incoming_number", incomingNumber);

            // On Oreo or later, startService from the background can throw, so the same intent is
            // sent again with startForegroundService.
            if (MessageModule.IS_OS_OREO_OR_MORE) {
                try {
                    Logger.i("callerSmsWindowOpen > open call 33");
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    // startService 실패 시 Foreground Service 로 실행
                    context.startForegroundService(serviceIntent);
                    Logger.e("callerSmsWindowOpen Error : " + e.getMessage());
                }
            } else {
                context.startService(serviceIntent);
            }

        } catch (Exception e) {
            Logger.e("callerSmsWindowOpen > " + e.getMessage());
        }
    }

    /**
     * 수신 전화 정보 윈도우 Open
     */
    public static void callerInfoWindowOpen(Context context, String user_id, String incomingNumber) {
        // Opens the incoming-call info popup, using the same start and fallback pattern as
        // callerSmsWindowOpen but without its checks for connection or number format.
        try {
            Intent serviceIntent = new Intent(context, CallerInfoService.class);
            serviceIntent.setAction("com.calvovio.tccall.startForeground");
            serviceIntent.putExtra("user_id", user_id);
            serviceIntent.putExtra("incoming_number", incomingNumber);

            if (MessageModule.IS_OS_OREO_OR_MORE) {
                try {
                    context.startService(serviceIntent);
                } catch (Exception e) {
                    // startService 실패 시 Foreground Service 로 실행
                    context.startForegroundService(serviceIntent);
                }
            } else {
                context.startService(serviceIntent);
            }

        } catch (Exception e) {
            Logger.e("callerInfoOpen > " + e.getMessage());
        }
    }

    /**
     * The stop action is sent only while the info service reports an open popup, so a closed popup
     * costs no service start.
     */
    public static void callerInfoClose(Context context) {
        try {
            if (CallerInfoService.isPopupOpen) {
                Intent serviceIntent = new Intent(context, CallerInfoService.class);
                serviceIntent.setAction("com.calvovio.tccall.stopForeground");
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Logger.e("callerInfoClose > " + e.getMessage());
        }
    }

    /**
     * Same close pattern, guarded by the SMS service's own open flag.
     */
    public static void callerSmsWindowClose(Context context) {
        try {
            if (CallerSmsService.isSmsPopupOpen) {
                Intent serviceIntent = new Intent(context, CallerSmsService.class);
                serviceIntent.setAction("com.calvovio.tccall.stopForeground");
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Logger.e("callerSmsWindowClose > " + e.getMessage());
        }
    }

    /**
     * Same close pattern, guarded by the SMS-send service's open flag.
     */
    public static void callerSmsSendWindowClose(Context context) {
        try {
            if (CallerSmsSendService.isSmsPopupOpen) {
                Intent serviceIntent = new Intent(context, CallerSmsSendService.class);
                serviceIntent.setAction("com.calvovio.tccall.stopForeground");
                context.startService(serviceIntent);
            }

        } catch (Exception e) {
            Logger.e("callerSmsSendWindowClose > " + e.getMessage());
        }

    }

    /**
     * Closes any existing missed-call window before the skip check, so even a skipped open leaves
     * no old window showing.
     */
    public static void callerMissedOpen(Context context) {
        try {
            callerMissedClose(context); // 이전 윈도우 창 close

            if (isSkipMissedWindow) {
                return;
            }

            Intent serviceIntent = new Intent(context, CallerMissedService.class);
            serviceIntent.setAction("com.calvovio.tccall.startForeground");
            context.startService(serviceIntent);

        } catch (Exception e) {
            Logger.e("callerMissedOpen > " + e.getMessage());
        }
    }

    /**
     * Sends the stop action only while the missed-call service reports an open popup.
     */
    public static void callerMissedClose(Context context) {
        try {
            if (CallerMissedService.isPopupOpen) {
                Intent serviceIntent = new Intent(context, CallerMissedService.class);
                serviceIntent.setAction("com.calvovio.tccall.stopForeground");
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            Logger.e("callerMissedClose > " + e.getMessage());
        }
    }

}
