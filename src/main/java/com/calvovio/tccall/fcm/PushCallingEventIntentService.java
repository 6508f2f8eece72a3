package com.calvovio.tccall.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.calvovio.tccall.tnms.CallStateReceiver;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PushCallingEventIntentService extends IntentService {
    /**
     * Only ACTION_CALLING is acted on in onHandleIntent.
     */
    public static final String ACTION_CALLING = "com.calvovio.tccall.fcm.action.calling";
    public static final String ACTION_MISSED = "com.calvovio.tccall.fcm.action.missed";

    public static final String EXTRA_PARAM_CALLER = "com.calvovio.tccall.fcm.extra.PARAM1";

    public PushCallingEventIntentService() {
        super("PushCallingEventIntentService");
    }

    /**
     * Starts this service to perform the calling action with the given caller key. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startService(Context context, String callerKey) {
        Logger.v("PushCallingEventIntentService 01 > Call  : "+ CallStateReceiver.mLastPhoneState);
        Intent intent = new Intent(context, PushCallingEventIntentService.class);
        intent.setAction(ACTION_CALLING);
        intent.putExtra(EXTRA_PARAM_CALLER, callerKey);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Null intents and unknown actions are ignored.
            if (ACTION_CALLING.equals(action)) {
                final String callerKey = intent.getStringExtra(EXTRA_PARAM_CALLER);
                handleActionCalling(callerKey);
            }
        }
    }

    /**
     * Waits for the phone to ring, then opens the caller info popup
     * in the provided background thread.
     */
    private void handleActionCalling(String callerKey) {

        // 60 checks in all. The sleep is skipped when i == 0, so the first two checks run back to
        // back and the last one happens about 29 s in. IntentService runs this on a worker thread,
        // so sleeping does not block the UI.
        int numTry = 2*30; // 500 * 60 = 30초

        for(int i = 0; i < numTry ; i++){

            try {

                // 전화 확실히 오고 있다고 판단되면 ...
                Logger.v("PushCallingEventIntentService 02 > CallStat : "+ CallStateReceiver.mLastPhoneState);
                // Stops at the first RINGING state. The caller popup opens only when no incoming
                // number has been recorded yet; either way the wait ends.
                if( CallStateReceiver.mLastPhoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) ){

                    if(TextUtils.isEmpty(CallStateReceiver.mIncomingNumber)){
                        Logger.v("PushCallingEventIntentService 03 >  팝업창(발신자 정보창) 오픈 호출  (*CallerInfoService)");
                        CallStateReceiver.callerOpenByFcm(callerKey); // 팝업창 오픈 호출
                    }

                    break; // 루프 빠져나감
                }

                // 변경될 때 까지 기다린다.
                if(i > 0) Thread.sleep(500); // 500 milliseconds
            }
            catch(InterruptedException e) {
                Logger.e("PushCallingEventIntentService >050 안심번호  알림창 호출 오류(InterruptedException/PushCallingEventIntentService Failed_____)");
                e.printStackTrace();
                // An interruption ends the wait without opening the popup.
                break; // 루프 빠져나감
            }
        }

    }

}
