/*
 * Shows a full-screen overlay from a foreground service where the user picks a message head and
 * body and sends them, through a server request, as an SMS reply to an incoming number. onCreate
 * builds the window parameters, inflates and binds the layout, and wires the toggle listeners.
 * Each onStartCommand with the start action adds the window if needed, reads the user id and
 * incoming number from the intent, clears any body choice and fills in the sender number. Checking
 * a head button only records its type, while checking a body button records its type and posts the
 * request at once. The static isSmsPopupOpen flag tracks whether the window is attached and gates
 * removePopup.
 */
package com.calvovio.tccall.callers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.CommonLibs;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.RequestObjectResult;
import com.calvovio.tccall.tnms.CallFloatingViewService;
import com.calvovio.tccall.tnms.CallStateReceiver;

import java.util.HashMap;
import java.util.Map;

import me.rishabhkhanna.customtogglebutton.CustomToggleButton;

import org.json.JSONObject;

public class CallerSmsSendService extends Service {

    public static final String USER_ID = "user_id";
    public static final String INCOMING_NUMBER = "incoming_number";

    /**
     * Static, so every instance shares it and other classes can read it; onStartCommand sets it
     * before attaching the window, and removePopup clears it whatever the removal outcome.
     */
    public static boolean isSmsPopupOpen = false;

    protected View rootView;
    protected WindowManager mWindowManager;
    protected WindowManager.LayoutParams mLayoutParams;

    @BindView(R.id.master_layout)
    ConstraintLayout masterLayout;

    @BindView(R.id.tv_callback_number)
    TextView callbackNumberView;

    @BindView(R.id.msg_layout)
    LinearLayout msgLayout;

    @BindView(R.id.btnMsghead01)
    CustomToggleButton btnMsgHead01;
    @BindView(R.id.btnMsghead02)
    CustomToggleButton btnMsgHead02;
    @BindView(R.id.btnMsghead03)
    CustomToggleButton btnMsgHead03;
    @BindView(R.id.btnMsghead04)
    CustomToggleButton btnMsgHead04;
    @BindView(R.id.btnMsghead05)
    CustomToggleButton btnMsgHead05;
    @BindView(R.id.btnMsghead06)
    CustomToggleButton btnMsgHead06;

    @BindView(R.id.btnMsgBody01)
    CustomToggleButton btnMsgBody01;
    @BindView(R.id.btnMsgBody02)
    CustomToggleButton btnMsgBody02;
    @BindView(R.id.btnMsgBody03)
    CustomToggleButton btnMsgBody03;

    private Context mContext;
    private Handler mHandler;

    protected String userId;
    protected String incomingNumber;

    /**
     * Head type 1 matches btnMsgHead01, which initialize checks before any listener exists, so the
     * default and the checked button agree; body type 0 means no body has been chosen yet.
     */
    private int msgHeadType = 1;
    private int msgBodyType = 0;
    private int chooseHeadMsgSeq = 1;
    private int chooseBodyMsgSeq = 0;

    private CompoundButton.OnCheckedChangeListener headBtnListener;
    private CompoundButton.OnCheckedChangeListener bodyBtnListener;

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();

        try {
            // The foreground notification is tried first; if it throws, the failure is only logged
            // and the popup is still built.
            ServiceUtils.startForegroundNotification(CallerSmsSendService.this);
        }catch (Exception e){
            e.printStackTrace();

            Logger.e("050 수신창 > SMS 전송 팝업창 호출 > Noti Service 호출 실패(startForeground Error,Oreo Issue)");
        }

        //표시하는 팝업창 시작
        mWindowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
        if (MessageModule.IS_OS_OREO_OR_MORE) {
            // Both branches make a full-screen, translucent window that takes no key focus, passes
            // outside touches through, and may show over the lock screen and turn the screen on;
            // only the window type differs by OS level.
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        } else {
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        }

        mContext = this;
        mHandler = new Handler();
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.caller_sms_send_popup, null);
        // Binding must come before initialize, which reads the bound toggle buttons.
        ButterKnife.bind(this, rootView);

        initialize();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        try {
            final String action = intent != null ? intent.getAction() : null;
            // Only this action shows the popup. Any other action, or none (a sticky restart's null
            // intent), stops the service for this startId.
            if (action != null && action.equals("com.calvovio.tccall.startForeground")) {
                isSmsPopupOpen = true;
                // A popup still shown from an earlier start is kept and takes the new extras.
                if (rootView.getParent() == null) mWindowManager.addView(rootView, mLayoutParams);

                // setExtra runs before updateLayout because the fallback sender number is the
                // userId it stores. resetBodyButtons(0) unchecks every body button, since no
                // resource id equals 0, so a body choice from an earlier start cannot stay
                // selected; the listener ignores those unchecks, so no request is sent.
                setExtra(intent);
                resetBodyButtons(0);

                updateLayout();

            }else{
                stopForeground(true);
                stopSelfResult(startId);
            }
        } catch(Exception e) {
            Logger.e("onStartCommand > " + e.getMessage());
        }

        // With START_STICKY the system may restart the service with a null intent, which stops it.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Clearing the body buttons here goes through the listener's unchecked path, which sends
        // nothing; removePopup then detaches the window only if the flag says it is open.
        resetBodyButtons(0);
        removePopup();

        stopForeground(true);
    }

    private void initialize() {
        // A checked event unchecks the other five head buttons and then maps the button id to
        // types 1 to 6. Each of those unchecks calls back here with isChecked false and changes
        // nothing. An unchecked event leaves msgHeadType as it was.
        headBtnListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                if(isChecked){
                    resetHeadButtons(id);

                    switch (id) {
                        case R.id.btnMsghead01:
                            msgHeadType = 1;
                            break;
                        case R.id.btnMsghead02:
                            msgHeadType = 2;
                            break;
                        case R.id.btnMsghead03:
                            msgHeadType = 3;
                            break;
                        case R.id.btnMsghead04:
                            msgHeadType = 4;
                            break;
                        case R.id.btnMsghead05:
                            msgHeadType = 5;
                            break;
                        case R.id.btnMsghead06:
                            msgHeadType = 6;
                            break;
                    }
                }
            }
        };

        // Uses the same one-choice pattern for the three body buttons (types 1 to 3), but each new
        // check also sends the SMS request at once with the current head and body types. For
        // example, head 02 then body 03 posts msg_head_type "2" and msg_body_type "3".
        bodyBtnListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int id = buttonView.getId();
                if(isChecked){
                    resetBodyButtons(id);

                    switch (id) {
                        case R.id.btnMsgBody01:
                            msgBodyType = 1;
                            break;
                        case R.id.btnMsgBody02:
                            msgBodyType = 2;
                            break;
                        case R.id.btnMsgBody03:
                            msgBodyType = 3;
                            break;
                    }

                    requestSendSms();

                }
            }
        };

        // Toggled before any listener is attached, so this first check fires nothing and
        // msgHeadType keeps its default of 1.
        btnMsgHead01.toggle();
        chooseHeadMsgSeq = 1;

        btnMsgHead01.setOnCheckedChangeListener(headBtnListener);
        btnMsgHead02.setOnCheckedChangeListener(headBtnListener);
        btnMsgHead03.setOnCheckedChangeListener(headBtnListener);
        btnMsgHead04.setOnCheckedChangeListener(headBtnListener);
        btnMsgHead05.setOnCheckedChangeListener(headBtnListener);
        btnMsgHead06.setOnCheckedChangeListener(headBtnListener);

        btnMsgBody01.setOnCheckedChangeListener(bodyBtnListener);
        btnMsgBody02.setOnCheckedChangeListener(bodyBtnListener);
        btnMsgBody03.setOnCheckedChangeListener(bodyBtnListener);
    }

    private void updateLayout() {
        // A callback type of "S", or an empty member SMS callback number, keeps userId. Otherwise
        // type "P" uses the member's SMS callback number and any other type uses
        // getMg_callback_number. For example, type "P" with a non-empty number shows that number,
        // while type "S" shows userId even when a number is set.
        String callerNumber = userId;
        Member member = MemberMgr.getInstance(mContext).getMember();
        if(!"S".equals(member.getMb_sms_callback_type()) && !member.getMb_sms_callback_number().isEmpty()){
            if("P".equals(member.getMb_sms_callback_type())){
                callerNumber = member.getMb_sms_callback_number();
            }else{
                callerNumber = member.getMg_callback_number();
            }
        }

        callbackNumberView.setText("발신번호 : " + PhoneNumberUtils.formatNumber(callerNumber));

        //앱이 전면에 실행 중이면 메시지 레이아웃의 상단 제약을 해제
        if (CommonLibs.isRunningFrontApp(mContext)) {
            // When the app itself is in front, the top constraint of msgLayout is dropped so it is
            // no longer tied to the parent's top edge; otherwise the layout keeps its XML
            // constraints.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)msgLayout.getLayoutParams();
            params.topToTop = ConstraintLayout.LayoutParams.UNSET;

            msgLayout.setLayoutParams(params);
            msgLayout.requestLayout();
        }

    }

    /**
     * Unchecks every checked head button except the one whose id is excludeId; each uncheck
     * re-enters headBtnListener with isChecked false.
     */
    private void resetHeadButtons(int excludeId) {
        if(btnMsgHead01.isChecked() && btnMsgHead01.getId() != excludeId) btnMsgHead01.setChecked(false);
        if(btnMsgHead02.isChecked() && btnMsgHead02.getId() != excludeId) btnMsgHead02.setChecked(false);
        if(btnMsgHead03.isChecked() && btnMsgHead03.getId() != excludeId) btnMsgHead03.setChecked(false);
        if(btnMsgHead04.isChecked() && btnMsgHead04.getId() != excludeId) btnMsgHead04.setChecked(false);
        if(btnMsgHead05.isChecked() && btnMsgHead05.getId() != excludeId) btnMsgHead05.setChecked(false);
        if(btnMsgHead06.isChecked() && btnMsgHead06.getId() != excludeId) btnMsgHead06.setChecked(false);
    }

    private void resetBodyButtons(int excludeId) {
        if(btnMsgBody01.isChecked() && btnMsgBody01.getId() != excludeId) btnMsgBody01.setChecked(false);
        if(btnMsgBody02.isChecked() && btnMsgBody02.getId() != excludeId) btnMsgBody02.setChecked(false);
        if(btnMsgBody03.isChecked() && btnMsgBody03.getId() != excludeId) btnMsgBody03.setChecked(false);
    }

    private void setExtra(Intent extra) {
        // A null intent has no extras to read, so the window is removed and the previous userId
        // and incomingNumber are kept.
        if (extra == null) {
            removePopup();
            return;
        }

        // Either extra may be missing, which leaves that field null.
        userId = extra.getStringExtra(USER_ID);
        incomingNumber = extra.getStringExtra(INCOMING_NUMBER);
    }

    public void removePopup(){
        // Removal is tried only while the flag is set, so a repeated call does not ask
        // WindowManager to remove a detached view; a removal failure is logged, and the flag is
        // cleared anyway.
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

    /**
     * Stops the foreground state and the whole service, whichever view v is.
     */
    public void buttonClickEvent(View v) {
        stopForeground(true);
        stopSelf();
    }

    public void requestSendSms() {
        try
        {
            String url = TApi.GetServiceUrl(ReqType.SNMS_SEND_MISSED_SMS);
            // All four values go as strings in a JSON body POSTed to the missed-SMS service URL.
            Map<String, String> params = new HashMap();
            params.put("user_id", userId);
            params.put("incoming_number", incomingNumber);
            params.put("msg_head_type", String.valueOf(msgHeadType));
            params.put("msg_body_type", String.valueOf(msgBodyType));
            JSONObject request = new JSONObject(params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, request,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            // On any response, whatever its content, the missed-call window is
                            // flagged to be skipped and
                            // CallFloatingViewService.disconnectPhoneItelephony is called. Only
                            // this popup's window is then removed; the service is not stopped
                            // here.
                            CallStateReceiver.isSkipMissedWindow = true;
                            CallFloatingViewService.disconnectPhoneItelephony(mContext);

                            removePopup();
                            Gson gson = new Gson();
                            // The body is parsed into RequestObjectResult only for its result
                            // message, which is logged and then shown as a long toast posted to
                            // the main looper.
                            final RequestObjectResult req = gson.fromJson(response.toString(), RequestObjectResult.class);

                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    Logger.i("requestSendSms result : " + req.getResult_msg());

                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), req.getResult_msg(), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            });
                        }
                    },

                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError err)
                        {
                            // On a network or server error the popup is removed with no message to
                            // the user; only an exception while building the request shows the
                            // network-failure toast below.
                            Logger.e("requestSendSms.Response > " + err.getMessage());
                            removePopup();
                        }
                    });

            // The app's one request queue, so no worker threads are left behind per send.
            VolleySingleton.getInstance(mContext).getRequestQueue().add(jsonObjectRequest);
        }catch(Exception e){
            // Reached only if building or queueing the request throws; the popup stays open in
            // that case.
            MsgBox.showErrorToast(mContext, mContext.getString(R.string.msg_network_connection_is_failed));

            Logger.e("requestSendSms Error :  " + e.getMessage());
        }
    }
}
