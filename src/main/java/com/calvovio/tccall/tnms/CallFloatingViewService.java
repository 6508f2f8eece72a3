/*
 * Shows a full-screen overlay during an outgoing call, fills it from the MappingCallData passed at
 * start, and lets the user end the call, send an SMS or toggle the speaker. A static calling state
 * is shared by the key handler, the broadcast receiver, the buttons, the network callbacks and the
 * progress thread, and most decisions branch on it. It moves from CALLING at creation to
 * CLOSE_REQUEST or FORCED_CLOSE, then AFTER_PROCESSING, and back to CLOSED. A disconnect broadcast
 * or the end-call button triggers a server query for the call time and fee. onDestroy removes the
 * overlay and reports the call index and time to the caller's ResultReceiver.
 */
package com.calvovio.tccall.tnms;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.internal.telephony.ITelephony;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.ForegroundCheckTask;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.models.OutCallingState;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.RequestResult;
import com.calvovio.tccall.models.TnmsCallTimeResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;

public class CallFloatingViewService extends Service {

    private static final String TAG = "CallFloatingViewService";
    Context mContext;

    TextView mCalleeName;
    TextView mCalleeNumber;
    TextView mCallState;
    IntentFilter mCallingResultIntentFilter;
    CallingResultReceiver mCallingResultRecv;

    CircleProgressBar mCircleProgress;
    private ImageButton mBtnClose;
    private ImageButton mBtnCallClose;
    BootstrapButton mBtnSendSms;
    private ToggleButton mBtnSpeakcerCtl;
    WindowManager mWindowManager;
    View mView;
    FrameLayout mViewWrapper;
    WindowManager.LayoutParams mLayoutParams;
    private Handler mMainHandler;

    /**
     * Static, so other classes can read it through the accessors and it is not tied to one
     * instance. onCreate sets CALLING and onDestroy resets it to CLOSED. The progress loop reads
     * it from a background thread to know when to stop.
     */
    private static OutCallingState CALLING_STATE = OutCallingState.CLOSED;

    public static String NOTIFICATION_CHANNEL_ID = "com.calvovio.tccallall.tnms.floating_chid"; // 채녈 아이디
    public static int NOTIFICATION_ID = 4311; // 노티피케이션 아이디
    /**
     * Set true in onStartCommand and false in onDestroy.
     */
    public static boolean isPopupOpen = false;
    BootstrapButton mCallerNumber;
    CircleProgAsyncTask mCircleProgAsynctask;

    /**
     * Only the first non-null receiver delivered across start commands is kept. onDestroy sends it
     * result code 1100 with call_idx and call_time.
     */
    protected ResultReceiver mReceiver;
    /**
     * Kept so onDestroy can unregister the same callback object. It stays null below API 21, where
     * no callback is registered.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    public static void setCallingState(OutCallingState state) {
        CALLING_STATE = state;
    }

    public static OutCallingState getCallingState() {
        return CALLING_STATE;
    }


    public CallFloatingViewService() {
        // Returning false suppresses all Logger output. Clearing first keeps the process-wide list
        // from holding one adapter, and so one service, per construction.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false; // Log 를 출력하기 위해선 true , 끄기 위해선 false
            }
        });
    }

    /**
     * Binding throws, so the service can only be used through start and stop.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.e("lifeCycle > onCreate");

        mContext = this;
        mMainHandler = new Handler();
        // Setting CALLING here, before any start command, lets abnormallyCallTerminate and the
        // disconnect receiver act on the first call.
        setCallingState(OutCallingState.CALLING);

        Logger.w("CallFloatingViewService called  ●●    ●●●●●●● ●●   ●●●    ●●");

        // On API 26 and later the service is promoted to the foreground with its notification
        // before any overlay work is done.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startServiceNotification();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // Before API 26 the overlay uses TYPE_SYSTEM_ALERT. From API 26 apps must use
        // TYPE_APPLICATION_OVERLAY, so the window type is picked by SDK level and the flags are
        // otherwise identical.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // FLAG_NOT_TOUCH_MODAL passes touches outside the window to the windows behind it.
            // FLAG_WATCH_OUTSIDE_TOUCH still reports them to this view as ACTION_OUTSIDE.
            mLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, //
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, // 최상위 윈도우 위에
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT // 윈도우 투명
            );
        } else {

            mLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, //
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, // 최상위 윈도우 위에
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT // 윈도우 투명
            );
        }
        mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        // The wrapper is the view actually added to the window manager, so its key override
        // decides what the back key does for the whole overlay.
        mViewWrapper = new FrameLayout(mContext) {

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                Logger.i("dispatchKeyEvent  called ___________");
                // Back is always consumed. It dismisses the overlay only in CLOSED or
                // FORCED_CLOSE, so during a call or while the result is being fetched it does
                // nothing.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if(getCallingState() == OutCallingState.CLOSED || getCallingState() == OutCallingState.FORCED_CLOSE) {
                        stopService();
                    }
                    Logger.i("onBackPressed called ___________");
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }

            @Override
            public void onCloseSystemDialogs(String reason) {
                Logger.i("onCloseSystemDialogs called ___________");
                if (reason.equals("homekey")) {
                    Logger.i("homekey called ___________");
                }
            }
        };

        // Because a root is given, inflate attaches the layout to mViewWrapper and returns the
        // wrapper itself. mView is therefore the FrameLayout with the key override, and
        // findViewById below searches inside it.
        mView = layoutInflater.inflate(R.layout.view_calling_popup, mViewWrapper);

        mCallingResultRecv =  new CallingResultReceiver();
        mCallingResultIntentFilter = new IntentFilter();
        // The action string must match exactly the one the sender broadcasts, and onReceive
        // compares against the same literal.
        mCallingResultIntentFilter.addAction("com.calvovio.tccallall.CALL_DISCONNECT");
        // CallStateReceiver (this app) sends it; from Android 14 (target 34) a flag is required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mCallingResultRecv, mCallingResultIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mCallingResultRecv,mCallingResultIntentFilter);
        }

        mCalleeName = mView.findViewById(R.id.tv_callee_name);
        mCalleeNumber = mView.findViewById(R.id.tv_callee_number);
        mCallState = mView.findViewById(R.id.tv_call_state);

        mCallerNumber = mView.findViewById(R.id.btn_caller_number);

        mBtnSendSms = mView.findViewById(R.id.btn_send_sms);
        mBtnSendSms.setOnClickListener(mBtnClickListener);

        mBtnCallClose = mView.findViewById(R.id.btn_call_close);
        mBtnCallClose.setOnClickListener(mBtnClickListener);

        mBtnSpeakcerCtl = mView.findViewById(R.id.btn_speaker_ctl);
        mBtnSpeakcerCtl.setOnClickListener(mBtnClickListener);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // API 29 이상에서는 스피커폰 버튼 숨김
            mBtnSpeakcerCtl.setEnabled(false);
            mBtnSpeakcerCtl.setVisibility(View.INVISIBLE);
        }

        mBtnClose = mView.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(mBtnClickListener);

        mCircleProgress = mView.findViewById(R.id.circleProgress);
        // Once added, the overlay stays on screen until onDestroy removes mView from the window
        // manager.
        mWindowManager.addView(mView, mLayoutParams);

        mView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                Logger.e("visibility : " + visibility + " / CallingState : " + getCallingState().toString());

                // Reapplies the forced-close UI whenever system UI visibility changes in
                // FORCED_CLOSE, the same state abnormallyCallTerminate sets after 100 ms.
                if (getCallingState() == OutCallingState.FORCED_CLOSE ) {
                    Logger.w("visibility > set UI control");
                    mCallState.setText("*강제 통화 종료");
                    mBtnCallClose.setVisibility(View.GONE);
                    mBtnClose.setVisibility(View.VISIBLE);
                }
            }
        });

        // The callbacks only log, so network changes have no effect on the call flow.
        initializeNetworkStateMonitor();
    }

    public void setMappingCallNumber(String callerNumber) {
        // The caller number is formatted for the device locale and placed after a random-arrows
        // FontAwesome icon and a space in the button's text.
        String resultNumber = String.format(" 발신번호 : %s ",PhoneNumberUtils.formatNumber(callerNumber));
        mCallerNumber.setBootstrapText(new BootstrapText.Builder(this)
                .addFontAwesomeIcon("fa_random")
                .addText(" ")
                .addText(resultNumber)
                .build());

    }

    /**
     * Blocks the calling thread with get() until ForegroundCheckTask finishes. Only a true result
     * reapplies top-centre gravity and updates the window. An execution or interruption error is
     * printed and leaves the layout as it was.
     */
    public void updateLayout() {
        try {
            if (new ForegroundCheckTask().execute(mContext).get()) {
                mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                mWindowManager.updateViewLayout(mView, mLayoutParams);
            }
        }catch (ExecutionException e)
        {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every start, so onDestroy reports 0 for both unless a call result is received
        // first.
        mCallIdx = 0;
        mCallTime = 0;
        isPopupOpen = true;

        Logger.i("onStartCommand called  ++++++ ");

        ResultReceiver resultReceiver = intent.getParcelableExtra("result_receiver");
        if (mReceiver == null && resultReceiver != null) {
            mReceiver = resultReceiver;
        }

        MappingCallData data = intent.getParcelableExtra("call_data");

        // Both early exits go through abnormallyCallTerminate. It ends the call and schedules the
        // stop only while the state is still CALLING, and the text views keep whatever they showed
        // before.
        if(data == null) {
            MsgBox.showErrorToast(mContext,getString(R.string.msg_call_data_is_missing));
            abnormallyCallTerminate();
            return super.onStartCommand(intent, flags, startId);

        }

        // An empty or null callee name hides the name row instead of showing a blank line.
        if(!TextUtils.isEmpty(data.getCalleeName())) {
            mCalleeName.setVisibility(View.VISIBLE);
            mCalleeName.setText(data.getCalleeName());

        } else {
            mCalleeName.setVisibility(View.GONE);
            mCalleeName.setText("");

        }

        if(TextUtils.isEmpty(data.getCalleeNumber()))
        {
            MsgBox.showErrorToast(mContext,getString(R.string.msg_callee_number_is_missing));
            abnormallyCallTerminate();
            return super.onStartCommand(intent, flags, startId);
        }
        mCalleeNumber.setText(PhoneNumberUtils.formatNumber(data.getCalleeNumber()));
        setMappingCallNumber(data.getCallerMappingNumber());

        updateLayout();

        // Seven seconds after each start, if CallStateReceiver.isMakeSafePhoneCallReady is still
        // true, the flag is cleared, DialPadActivity shows an alert and the service stops.
        // Clearing the flag first means the next start's check sees false unless something sets it
        // again.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.w("안심번호 발신 지연 체크 - 검사");
                if (CallStateReceiver.isMakeSafePhoneCallReady) {
                    try {
                          Logger.e("안심번호 발신 지연으로 창을 닫기");
                        	CallStateReceiver.isMakeSafePhoneCallReady = false;
                          DialPadActivity.showAlert(getString(R.string.msg_multi_dial_app_error));
                          stopService();
                    }catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        },7000);
        // With redelivery, if the process is killed before the service stops, the system restarts
        // it and passes the same intent again, so call_data is read anew.
        return START_REDELIVER_INTENT;
    }

    /**
     * Clears the callee number so the red message stands alone in the state area.
     */
    void showAlertMsg(String message) {
        mCalleeNumber.setText("");
        mCallState.setText(message);
        mCallState.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Stops this same service through Context.stopService, which leads to onDestroy and the
     * overlay's removal.
     */
    public void stopService() {
        stopService(new Intent(mContext, CallFloatingViewService.class));
    }

    public void toggleSpeakerPhone() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The speaker follows the toggle's checked state, and AudioManager is only touched when
        // its current state differs.
        if( mBtnSpeakcerCtl.isChecked()) {

            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        }else {
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    public void initializeNetworkStateMonitor() {
        // Below API 21 nothing is registered and mNetworkCallback stays null, which onDestroy
        // checks before unregistering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        cm.registerNetworkCallback(builder.build(), mNetworkCallback = new ConnectivityManager.NetworkCallback () {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Logger.e("Network State : onAvaliable");

            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Logger.e("Network State : onLost");

            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Logger.e("Network State : onUnavailable");

            }
        });
    }

    /**
     * Runs only from CALLING. A second call finds FORCED_CLOSE and returns at once. The call is
     * ended first, then the UI switches to the forced-close layout after 100 ms, and the service
     * stops after 1500 ms.
     */
    private void abnormallyCallTerminate()
    {
        if (getCallingState() != OutCallingState.CALLING ) {
            return;
        }

        disconnectPhoneItelephony(mContext);
        setCallingState(OutCallingState.FORCED_CLOSE); // 강제 종료

        // 강제 종료 상태로 UI Setting
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mCallState.setText("*강제 통화 종료");
                mBtnCallClose.setVisibility(View.GONE);
                mBtnClose.setVisibility(View.VISIBLE);
            }
        },100);

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    stopService();
            }
        },1500);
    }

    /**
     * Tries to hang up the active call and reports nothing back, so callers carry on as if it
     * worked. On API 28 and later, a missing ANSWER_PHONE_CALLS permission returns silently. Every
     * reflection failure is printed and swallowed.
     */
    public static void disconnectPhoneItelephony(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (null != tm) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS)) {
                    return;
                }

                try {
                    // Looks up a public, no-argument endCall on the runtime class of the
                    // TelecomManager and invokes it by name.
                    Class c = Class.forName(tm.getClass().getName());
                    Method m = c.getMethod("endCall");
                    m.invoke(tm);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                } catch (NoSuchMethodException e) {
                    e.printStackTrace();

                } catch (IllegalAccessException e) {
                    e.printStackTrace();

                } catch (InvocationTargetException e) {
                    e.printStackTrace();

                }
            }

        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);

            try {
                Class c = Class.forName(tm.getClass().getName());
                // getITelephony is a non-public member of TelephonyManager, so it is found with
                // getDeclaredMethod and made accessible before it is invoked.
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                ITelephony telephonyService = (ITelephony) m.invoke(tm);
                telephonyService.endCall();

            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("통화 종료 오류 발생 +++++++++++++++++++++++++++++++++++");
            }

        }

    }

    /**
     * Acts only in CALLING. After the end-call button sets CLOSE_REQUEST, or after a forced close,
     * a disconnect broadcast is ignored, so the call result is requested only once.
     */
    public class CallingResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.e("*ReceivedMsg / Result action : " + intent.getAction());
            if (intent.getAction().equals("com.calvovio.tccallall.CALL_DISCONNECT")) {

                if(getCallingState() == OutCallingState.CALLING) {
                    mBtnCallClose.setVisibility(View.GONE);
                    mBtnClose.setVisibility(View.VISIBLE);
                    mCallState.setText("통화 종료");

                    // AFTER_PROCESSING keeps the progress loop running and makes the back key and
                    // close button refuse to dismiss until the result handler sets CLOSED.
                    setCallingState(OutCallingState.AFTER_PROCESSING);
                    requestCallResult(context);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.e("lifeCycle > onDestroy ");
        // The receiver registered in onCreate must be unregistered here, or the registration would
        // outlive the service.
        mContext.unregisterReceiver(mCallingResultRecv);
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
        }
        isPopupOpen = false;

        if (mWindowManager != null) {
            if(mView != null) {
                mWindowManager.removeView(mView);
                mView = null;
            }
            mWindowManager = null;
        }

        // Setting CLOSED here also makes any running CircleProgAsyncTask loop exit on its next
        // check.
        setCallingState(OutCallingState.CLOSED);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true removes the foreground notification along with the foreground state.
            stopForeground(true);
        }

        if (mReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("call_idx",mCallIdx);
            bundle.putInt("call_time",mCallTime);

            // The receiver gets the index and time as they stand. A result that never arrived
            // leaves both at 0, and a failed request leaves only call_idx set.
            mReceiver.send(1100,bundle);
        }

        super.onDestroy();
    }

    // 채널 아이디 / Android 8.0(Oreo) 버전 이상에서는 채널 아이디가 필요함
    private void startServiceNotification() {
        // The channel uses IMPORTANCE_NONE. Creating a channel whose ID already exists does not
        // reset the importance the user chose, so repeating this on every onCreate changes
        // nothing.
        String CHANNEL_DESCRIPTION = getString(R.string.title_tnms_background_channel);
        // 노티피케이션 채널 생성
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_DESCRIPTION , NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

        // 포그라운드 서비스(사용자가 인지하고 있는 서비스,노티피케이션을 필요로 함)
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher) // 아이콘
                .setContentTitle(getString(R.string.msg_tnms_background_works)) // Task 제목
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE).build();
        // 포그라운드 서비스 시작
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Filled by requestCallResult and its response, then reported to mReceiver in onDestroy.
     */
    int mCallIdx = 0;
    int mCallTime = 0;

    public void startProgressbar() {
        mCircleProgAsynctask = new CircleProgAsyncTask();
        // Off the serial executor: the loop would hold it until the call state changes, and tasks
        // queued behind it, like updateLayout's foreground check that the main thread waits for,
        // would never run.
        mCircleProgAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stopProgressbar() {
        // cancel(false) does not interrupt the thread. The loop sees isCancelled within one 10 ms
        // sleep and exits, and onCancelled then hides and resets the bar.
        if (mCircleProgAsynctask == null) {
            return;
        }
        mCircleProgAsynctask.cancel(false);
        mCircleProgAsynctask = null;
    }

    // 통화 결과 조회
    public void requestCallResult(Context context) {

        // Reads the call data saved through MemberMgr, not the intent extra, so the saved call
        // index identifies which call's result is requested.
        MappingCallData callData = MemberMgr.getInstance(context).getCallData();

        Gson gson = new Gson();
        JsonObject param = new JsonObject();

        param.addProperty("user_id",callData.getSafetyNumber());
        param.addProperty("call_idx",callData.getCallIndex());
        // Set before the request is sent, so onDestroy reports the index even if the request
        // fails.
        mCallIdx = callData.getCallIndex();

        String reqUrl = TApi.GetServiceUrl(ReqType.TNMS_CALL_RESULT,gson.toJson(param));
        Logger.v("try call result url : " + reqUrl);

        // If the end-call button already started the spinner, it is visible and a second task is
        // not started.
        if (!mCircleProgress.isShown()) {
            startProgressbar();
        }

        mCallState.setText("*통화시간 가져오는 중~ ");

        StringRequest request = new StringRequest(reqUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.w("call result response : " + response);
                // CLOSED is set before parsing so the spinner loop ends and the close button works
                // whatever the body holds. The callee name, callee number and link number are
                // cleared in the stored call data, while the safety number and index are kept.
                setCallingState(OutCallingState.CLOSED);
                callData.setCalleeName(null);
                callData.setCalleeNumber(null);
                callData.setLinkNumber(null);
                MemberMgr.getInstance(context).setCallData(callData);

                mCallState.setText("");
                stopProgressbar();

                Gson gson = new Gson();

                try {
                    TnmsCallTimeResult result = gson.fromJson(response, TnmsCallTimeResult.class);
                    // Gson returns null for an empty body, so that case goes to the same catch as
                    // malformed JSON.
                    if (result == null) throw new JsonSyntaxException("empty response"); // an empty body
                    if(result.isResult_stat()) {
                        int call_idx = result.getResult_obj().getCall_idx();
                        MemberMgr.getInstance(mContext).removeTnmsCallData(String.valueOf(call_idx));

                        mCallTime = result.getResult_obj().getCall_time();

                        // A zero-second call shows the message, warns by toast and closes the
                        // overlay one second later. Any other duration stays on screen until the
                        // user closes it.
                        if(result.getResult_obj().getCall_time() == 0) {
                            mCallState.setText("*통화 시간 : 0초");
                            MsgBox.showWarningToast(mContext,mContext.getString(R.string.msg_calling_window_is_close));

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                   stopService();
                                }
                            },1000);
                        } else {

                            // For example, 125 seconds gives min = 2 and sec = 5, shown as "02:05"
                            // followed by the fee. The division is already integral, so floor
                            // changes nothing.
                            int totalSec = result.getResult_obj().getCall_time();
                            int min = (int) Math.floor((totalSec / 60)); // 내림 n.xx => n
                            int sec = totalSec % 60; // 나머지
                            String msg = String.format("*통화 시간 : %02d:%02d초 . 비용 : %d원", min, sec,result.getResult_obj().getFee_amt());
                            mCallState.setText(msg);
                        }

                    } else {
                        showAlertMsg(result.getResult_msg());
                    }
                } catch (JsonSyntaxException ex) {

                    Logger.e("JSON Parsing Error : " + ex.toString());

                    // A body that is not JSON shows the retry message only if it contains "error".
                    // Otherwise the state text stays empty.
                    if (response.contains("error")) {
                        showAlertMsg(getString(R.string.msg_server_error_n_retry));

                    }
                }

            }
        }, new Response.ErrorListener()

        {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure also ends in CLOSED, so the user can dismiss the overlay after
                // the error message.
                setCallingState(OutCallingState.CLOSED);
                stopProgressbar();
                showAlertMsg(getString(R.string.msg_network_connection_is_failed));
                Logger.e(" * Response > Failed____________(Network Error/Network OFF)");

            }
        }

        );

        request.setRetryPolicy(VolleySingleton.RETRY_POLICY);
        VolleySingleton.getInstance(mContext).getRequestQueue().add(request);
    }

    public void requestSendSms(Context context) {

        // Uses the callee number from the saved call data, so it must run before
        // requestCallResult's response clears that field.
        MappingCallData callData = MemberMgr.getInstance(context).getCallData();

        Gson gson = new Gson();
        JsonObject param = new JsonObject();

        param.addProperty("user_id",callData.getSafetyNumber());
        param.addProperty("callee_number",callData.getCalleeNumber());
        String reqUrl = TApi.GetServiceUrl(ReqType.TNMS_SEND_SMS,gson.toJson(param));
        Logger.v("requestSendSms url : " + reqUrl);

        if (!mCircleProgress.isShown()) {
            startProgressbar();
        }

        // Disabled for the whole request. Only a server-reported failure turns it back on, and
        // after a success it stays disabled with the secondary brand.
        mBtnSendSms.setEnabled(false);
        mCallState.setText("* * * * 문자 전송 중 * * * * ");

        StringRequest request = new StringRequest(reqUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.w("requestSendSms response : " + response);

                stopProgressbar();
                mCallState.setText("");

                Gson gson = new Gson();

                try {
                    RequestResult result = gson.fromJson(response, RequestResult.class);
                    if (result == null) throw new JsonSyntaxException("empty response"); // an empty body
                    if(result.isResult_stat()) {
                        mBtnSendSms.setText("문자 전송 완료");
                        mBtnSendSms.setBootstrapBrand(DefaultBootstrapBrand.SECONDARY);

                    } else {
                        mBtnSendSms.setText("\u24e7 문자 전송 실패");
                        showAlertMsg(result.getResult_msg());
                        mBtnSendSms.setEnabled(true);
                    }
                } catch (JsonSyntaxException ex) {

                    Logger.e("JSON Parsing Error : " + ex.toString());

                    if (response.contains("error")) {
                        showAlertMsg(getString(R.string.msg_server_error_n_retry));

                    }
                }

            }
        }, new Response.ErrorListener()

        {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Sets CLOSED even if the call is still active, which also lets the back key and
                // close button dismiss the overlay.
                setCallingState(OutCallingState.CLOSED);
                stopProgressbar();
                showAlertMsg(getString(R.string.msg_network_connection_is_failed));
                Logger.e(" * Response > Failed____________(Network Error/Network OFF)");

            }
        }

        );

        request.setRetryPolicy(VolleySingleton.RETRY_POLICY);
        VolleySingleton.getInstance(mContext).getRequestQueue().add(request);
    }

    /**
     * Animates the circular bar until the calling state reaches CLOSED or FORCED_CLOSE or the task
     * is cancelled. The loop runs on a pool thread, while the progress and visibility updates
     * arrive on the main thread.
     */
    private class CircleProgAsyncTask extends AsyncTask<Void, Integer,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCircleProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            mCircleProgress.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int number = 0;

            while (getCallingState() != OutCallingState.CLOSED && getCallingState() != OutCallingState.FORCED_CLOSE && !isCancelled()) {
                publishProgress(number);
                number++;
                // Values run from 0 to 100 and wrap. That is 101 steps of about 10 ms each, so one
                // sweep of the bar takes roughly one second.
                if(number > 100) number = 0;

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both normal completion and cancellation reset and hide the bar, so the next
            // startProgressbar begins from an empty circle.
            mCircleProgress.setProgress(0);
            mCircleProgress.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            mCircleProgress.setProgress(0);
            mCircleProgress.setVisibility(View.GONE);
        }
    }

    View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all four buttons and dispatches on the clicked view's id.
            switch (v.getId()) {
                case R.id.btn_call_close:
                    Logger.w(" Curent Call State : " + CallStateReceiver.CURRENT_CALL_STATE);
                    // In FORCED_CLOSE the call is already being ended, so this button only
                    // explains by toast and closes the overlay.
                    if(getCallingState() == OutCallingState.FORCED_CLOSE) {
                        MsgBox.showToast(mContext,mContext.getString(R.string.msg_eixt_abnormally_n_retry));
                        stopService();
                    }else {
                        disconnectPhoneItelephony(mContext);
                        mCallState.setText(mContext.getString(R.string.msg_calling_after_processing));
                        startProgressbar();

                        // CLOSE_REQUEST stops the disconnect receiver from also requesting the
                        // result. The delayed runnable then moves to AFTER_PROCESSING and makes
                        // the single request two seconds later.
                        setCallingState(OutCallingState.CLOSE_REQUEST);

                        // 통화 종료 후 2초 뒤 통화 결과 조회
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setCallingState(OutCallingState.AFTER_PROCESSING);
                                requestCallResult(mContext);
                            }
                        },2000);

                        mBtnCallClose.setVisibility(View.GONE);
                        mBtnClose.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.btn_close:
                    Logger.w(" Curent Call State : " + CallStateReceiver.CURRENT_CALL_STATE);
                    // The overlay can be dismissed only once the result step is finished (CLOSED)
                    // or after a forced close. Otherwise a toast asks the user to wait.
                    if(getCallingState() == OutCallingState.CLOSED || getCallingState() == OutCallingState.FORCED_CLOSE) {
                        stopService();
                    } else {
                        MsgBox.showToast(mContext,mContext.getString(R.string.msg_please_wait_for_calling_after_service));
                    }
                    break;

                case R.id.btn_send_sms:
                    requestSendSms(mContext);
                    break;

                case R.id.btn_speaker_ctl:
                    toggleSpeakerPhone();
                    break;

                default:
                    break;
            }

        }
    };
}
