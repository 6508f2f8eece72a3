/*
 * Shows a small overlay popup from a foreground service that offers to send an SMS reply for an
 * incoming call. onCreate picks the window type by OS level and the position by whether the app is
 * in front, then inflates and binds the layout. It also wires the send-SMS text to start
 * CallerSmsSendService with the stored user id and incoming number. Each onStartCommand with the
 * start action attaches the window if needed and reads those two values from the intent. The close
 * button and onDestroy detach the window through removePopup, which the static isSmsPopupOpen flag
 * gates.
 */
package com.calvovio.tccall.callers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.logger.Logger;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.CommonLibs;
import com.calvovio.tccall.message.libs.MessageModule;

public class CallerSmsService extends Service {

    public static final String USER_ID = "user_id";
    public static final String INCOMING_NUMBER = "incoming_number";

    /**
     * Every instance shares this flag, and it is separate from CallerSmsSendService's flag of the
     * same name.
     */
    public static boolean isSmsPopupOpen = false;

    public static String lastIncomingNumber = "";
    public static String lastInfo = "";
    protected View rootView;
    protected WindowManager mWindowManager;
    private Context mContext;
    protected WindowManager.LayoutParams mLayoutParams;
    protected String userId;
    protected String incomingNumber;

    @BindView(R.id.tv_send_sms) TextView sendSmsView;

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            ServiceUtils.startForegroundNotification(CallerSmsService.this);
        }catch (Exception e){
            e.printStackTrace();

            Logger.e("050 수신창 > SMS 팝업창 호출 > Noti Service 호출 실패(startForeground Error,Oreo Issue)");
        }

        //표시하는 팝업창 시작
        mWindowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        mContext = this;

        if (MessageModule.IS_OS_OREO_OR_MORE) {
            // Unlike the send popup, this window wraps its content instead of filling the screen;
            // the flags are the same, so touches outside it reach the windows below.
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        }else {
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        }


        // The position is fixed once per service instance: with the app in front, the popup sits
        // 500 pixels off the screen center, otherwise 5 pixels from the bottom edge. Later starts
        // reuse these parameters.
        if (CommonLibs.isRunningFrontApp(mContext)) {
            mLayoutParams.gravity = Gravity.CENTER;
            mLayoutParams.y = 500;
        }else {
            mLayoutParams.gravity = Gravity.BOTTOM;
            mLayoutParams.y = 5;
        }

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.caller_sms_popup, null);
        ButterKnife.bind(this, rootView);

        sendSmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at tap time, so the values from the latest onStartCommand are
                // sent.
                callerSmsSendWindowOpen(mContext, userId, incomingNumber);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            final String action = intent != null ? intent.getAction() : null;
            if (action != null && action.equals("com.calvovio.tccall.startForeground")) {
                isSmsPopupOpen = true;
                // A popup still shown from an earlier start is kept and takes the new extras.
                if (rootView.getParent() == null) mWindowManager.addView(rootView, mLayoutParams);
                setExtra(intent);

            }else{
                stopForeground(true);
                stopSelfResult(startId);
            }
        } catch(Exception e) {
            Logger.e("onStartCommand > " + e.getMessage());
        }

        // A sticky restart delivers a null intent, which has no action and stops the service.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        removePopup();

        stopForeground(true);
    }

    private void setExtra(Intent extra) {
        if (extra == null) {
            removePopup();
            return;
        }

        userId = extra.getStringExtra(USER_ID);
        // The number is stored already formatted, and that formatted form is what the send popup
        // receives and posts.
        incomingNumber = PhoneNumberUtils.formatNumber(extra.getStringExtra(INCOMING_NUMBER));
    }

    /**
     * The view binding wires this to the close button; because of the flag check, a close after
     * the window is gone only resets the flag.
     */
    @OnClick(R.id.btnClose)
    public void removePopup(){
        if (isSmsPopupOpen) {
            if (rootView!= null && mWindowManager != null) {
                try{
                    mWindowManager.removeView(rootView);
                } catch (Exception e) {
                    Logger.e("CallerSmsService > removePopup > " + e.getMessage());
                }
            }
        }

        isSmsPopupOpen = false;
    }

    public void callerSmsSendWindowOpen(Context context, String userId, String incomingNumber){
        try {
            Intent intent = new Intent(context, CallerSmsSendService.class);
            intent.setAction("com.calvovio.tccall.startForeground");
            intent.putExtra(CallerSmsSendService.USER_ID, userId);
            intent.putExtra(CallerSmsSendService.INCOMING_NUMBER, incomingNumber);

            if (MessageModule.IS_OS_OREO_OR_MORE) {
                // On Oreo and later a plain start can throw while the app is in the background.
                // The fallback startForegroundService expects the send service to call
                // startForegroundNotification in its onCreate.
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    context.startForegroundService(intent);

                    Logger.e("callerSmsSendWindowOpen Error : " + e.getMessage());
                }
            } else {
                context.startService(intent);
            }

        } catch(Exception e) {
            // Any other failure, including one from the fallback, is only logged, and no send
            // popup opens.
            Logger.e("callerSmsSendWindowOpen > " + e.getMessage());
        }
    }

}
