/*
 * Runs as a foreground service that shows a draggable overlay with an incoming caller's formatted
 * number and, once a server lookup answers, a line of caller info. A start with the
 * startForeground action attaches the view if needed, reads the user id and number from the
 * intent, shows the number at once and posts both to the caller-info URL. A successful reply turns
 * the group and name fields into text through MessageModule.getMessageInfo, and a failed or
 * negative reply closes the popup. Any other start stops the service. The static
 * lastIncomingNumber and lastInfo keep the latest shown values for CallerMissedService, and the
 * static getCallerInfoApi fills them without any popup.
 */
package com.calvovio.tccall.callers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.RequestObjectResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CallerInfoService extends Service {

    @BindView(R.id.caller_incoming_number)
    TextView caller_incoming_number;
    @BindView(R.id.caller_info)
    TextView caller_info;


    private static final int NOTIFICATION_ID = 9297;
    /**
     * Set before the view is added and cleared by removePopup, so removeView only runs while the
     * view was meant to be attached.
     */
    public static boolean isPopupOpen = false;

    protected View rootView;
    protected WindowManager.LayoutParams mLayoutParams;
    protected WindowManager mWindowManager;
    private Context mContext;
    private MessageModule mMessageModule;

    public static final String USER_ID = "user_id";
    public static final String INCOMING_NUMBER = "incoming_number";
    protected String userId;
    protected String incomingNumber;
    /**
     * Static, so they outlive the service; CallerMissedService reads lastInfo, or
     * lastIncomingNumber when lastInfo is empty.
     */
    public static String lastIncomingNumber = "";
    public static String lastInfo = "";


    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // A failure is only logged, so the overlay below is still built.
            ServiceUtils.startForegroundNotification(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("안심번호 > 수신창 호출 > Noti Service 호출 실패(startForeground Error,Oreo Issue)");
        }

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // From Oreo on, overlays need TYPE_APPLICATION_OVERLAY, while older versions use
        // TYPE_SYSTEM_ALERT. In both cases the window takes no focus, lets touches outside it pass
        // to other windows, shows over the lock screen and turns the screen on. It spans the width
        // and is as tall as its content.
        if(MessageModule.IS_OS_OREO_OR_MORE) {
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        }
        else {
            mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
        }

        mContext = this;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is attached directly to the window manager in
        // onStartCommand.
        rootView = inflater.inflate(R.layout.caller_info_popup2, null);
        mMessageModule = MessageModule.getInstance(this);

        // Must follow the inflate: it looks up both text views and the close button inside
        // rootView, and setTextBox needs them.
        ButterKnife.bind(this, rootView);

        // The listener is set once here and reused for every later start of this instance.
        setDraggable();

        Logger.v("050 수신창 처리  CallerInfoService > onCreated ******************   ************** *********************  ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky restart delivers a null intent, which has no action and stops the service.
            String action = intent != null ? intent.getAction() : null;

            if(action != null && action.equals("com.calvovio.tccall.startForeground")) {
                isPopupOpen = true;

                // A popup still shown from an earlier start is kept and shows the new caller.
                if (rootView.getParent() == null) mWindowManager.addView(rootView, mLayoutParams);
                // Must run before getCallerInfoApi, which sends and displays userId and
                // incomingNumber.
                setExtra(intent);

                getCallerInfoApi();
            } else {
                // stopSelfResult stops the service only if startId is the newest start, so a start
                // that arrived later is not cut short.
                stopForeground(true);
                stopSelfResult(startId);
            }
        } catch(Exception e){
            Logger.e("onStartCommand > " + e.getMessage());
        }
        // After the system kills the service it recreates it with a null intent, which takes the
        // stop branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the overlay so the window does not outlive the service.
        removePopup();
        stopForeground(true);
    }




    /**
     * On down it records the window position and the raw touch point, and on move it sets the
     * position to the start plus the finger's offset. For example, x = 0 and a touch at rawX 100
     * moved to 160 gives x = 60. Returning true keeps the later move events coming.
     */
    private void setDraggable() {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = mLayoutParams.x;
                        initialY = mLayoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        mLayoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                        mLayoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (rootView != null)
                            mWindowManager.updateViewLayout(rootView, mLayoutParams);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Bound to the close button and also called when the lookup fails or the service is destroyed.
     * Errors from removeView, such as a view that is not attached, are logged, and the flag is
     * cleared either way.
     */
    @OnClick(R.id.btnCallerClose)
    public void removePopup() {
        if (isPopupOpen) {
            if (rootView != null && mWindowManager != null) {
                try {
                    mWindowManager.removeView(rootView);
                } catch(Exception e) {
                    Logger.e("removePopup > " + e.getMessage());
                }
            }
        }
        isPopupOpen = false;
    }


    private void setExtra(Intent intent) {
        if(intent == null) {
            removePopup();
            return;
        }
        userId = intent.getStringExtra(USER_ID);
        // The formatted number is stored in incomingNumber, so that form is both displayed and
        // sent in the lookup.
        incomingNumber = PhoneNumberUtils.formatNumber(intent.getStringExtra(INCOMING_NUMBER));
    }

    /**
     * An empty number blanks both views and leaves their size and visibility unchanged. A number
     * without info is shown at size 28 with the info line hidden, and a number with info is shown
     * at 20 with the info visible. Both values end up in the static fields, so a null info is
     * stored as "".
     */
    public void setTextBox(String incomingNumber, String info) {
        if(TextUtils.isEmpty(incomingNumber)) {
            incomingNumber = "";
            info = "";
        } else {
            if(TextUtils.isEmpty(info)) {
                caller_incoming_number.setTextSize(28);
                caller_info.setVisibility(View.GONE);
                info = "";
            } else {
                caller_incoming_number.setTextSize(20);
                caller_info.setVisibility(View.VISIBLE);
            }
        }

        caller_incoming_number.setText(incomingNumber);
        caller_info.setText(info);

        lastIncomingNumber = incomingNumber;
        lastInfo = info;
    }


    private void getCallerInfoApi() {
        try {
            // Shows the number right away, large and with no info line, until the reply arrives.
            setTextBox(incomingNumber, "");

            String url = TApi.GetServiceUrl(ReqType.CALLER_INFO);

            // The JSON body uses the same keys as the intent extras: user_id and incoming_number.
            Map<String, String> data = new HashMap<>();
            data.put(CallerInfoService.USER_ID, userId);
            data.put(CallerInfoService.INCOMING_NUMBER, incomingNumber);
            JSONObject jsonRequest = new JSONObject(data);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // result_obj holds the server's fields; bg_name and bk_name are turned
                            // into the displayed info text.
                            RequestObjectResult result = new Gson().fromJson(response.toString(), RequestObjectResult.class);

                            if(result.isResult_stat()) {
                                HashMap<String, String> obj = result.getResult_obj();

                                String typeGroup = obj.get("bg_name");
                                String typeName = obj.get("bk_name");

                                String info = mMessageModule.getMessageInfo(typeGroup, typeName);
                                setTextBox(incomingNumber, info);
                            } else {
                                Logger.e("CallerInfoApi.Response > result_stat : false");
                                removePopup();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.e("CallerInfoApi.Response > " + error.getMessage());
                            removePopup();
                        }
                    }
            );

            // Queued asynchronously, so onStartCommand returns before any reply.
            VolleySingleton.getInstance(mContext).getRequestQueue().add(jsonObjectRequest);
        } catch(Exception e) {
            // A failure while building the request leaves the popup showing only the number.
            Logger.e("getCallerInfoApi > " + e.getMessage());
        }
    }

    /**
     * Fills lastIncomingNumber and lastInfo without a service or view. An empty number clears
     * both. Otherwise it stores the formatted number with empty info right away and sends the
     * unformatted number in the request.
     */
    public static void getCallerInfoApi(Context context, String userId, String incomingNumber) {
        try {
            if(TextUtils.isEmpty(incomingNumber)) {
                lastIncomingNumber = "";
                lastInfo = "";
            } else {
                lastIncomingNumber = PhoneNumberUtils.formatNumber(incomingNumber);
                lastInfo = "";

                String url = TApi.GetServiceUrl(ReqType.CALLER_INFO);

                Map<String, String> data = new HashMap<>();
                data.put(CallerInfoService.USER_ID, userId);
                data.put(CallerInfoService.INCOMING_NUMBER, incomingNumber);
                JSONObject jsonRequest = new JSONObject(data);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                RequestObjectResult result = new Gson().fromJson(response.toString(), RequestObjectResult.class);

                                // A later call's number may have replaced this one meanwhile.
                                if (result.isResult_stat() && lastIncomingNumber.equals(PhoneNumberUtils.formatNumber(incomingNumber))) {
                                    HashMap<String, String> obj = result.getResult_obj();

                                    String typeGroup = obj.get("bg_name");
                                    String typeName = obj.get("bk_name");

                                    // lastInfo changes only on a successful, still-current reply;
                                    // an error leaves it "".
                                    lastInfo = MessageModule.getInstance(context).getMessageInfo(typeGroup, typeName);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.e("CallerInfoApi.Response > " + error.getMessage());
                            }
                        }
                );

                VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
            }
        } catch(Exception e) {
            Logger.e("getCallerInfoApi > " + e.getMessage());
        }
    }
}
