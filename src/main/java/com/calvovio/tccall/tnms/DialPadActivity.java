/*
 * Lets the member key in a number on an on-screen pad and call it through a link number that the
 * server issues. Pressing call strips and checks the number, checks the call and overlay
 * permissions, and asks the server for a link. A success stores the call, starts the floating call
 * window with the shared receiver, and dials the link. One ValidateResultReceiver carries both the
 * validation service's messages and the window's end-of-call report into the scrolling result log.
 * finish returns a URL to the calling screen only when the history button set one.
 */
package com.calvovio.tccall.tnms;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.CommonLibs;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.TnmsCallTryResult;

/**
 * TNMS 안심번호 다이얼패드
 * 연결번호 요청(tnms_call_try) > 통화 창(CallFloatingViewService) > 연결번호로 발신,
 * 지난 통화 결과는 CallValidateService 로 확인한다.
 */
public class DialPadActivity extends AppCompatActivity implements ValidateResultReceiver.Receiver {

    // CallFloatingViewService 가 showAlert 를 부를 때 쓰는 현재 화면
    private static DialPadActivity mInstance;

    Context mContext;
    /**
     * Comes from the "call_data" extra, or is made fresh for the member's uid. makeSafePhoneCall
     * fills it and hands it to the call window.
     */
    MappingCallData mCallData;
    /**
     * Created once per screen. It is passed to both services, so their results reach
     * onReceiveResult while this screen is attached.
     */
    ValidateResultReceiver mResultReceiver;
    // 종료 시 호출한 화면에서 열 주소
    String mReqUrl;

    TextView mCalleeName;
    EditText mNumber;
    TextView mResult;
    BootstrapButton mBtnCall;

    /**
     * Does nothing when no dial pad is alive.
     */
    public static void showAlert(String message) {
        if (mInstance != null) {
            MsgBox.alert(mInstance, message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_pad);

        mContext = this;
        mInstance = this;

        // A screen opened without call data starts with an empty number and no callee name.
        mCallData = getIntent().getParcelableExtra("call_data");
        if (mCallData == null) {
            mCallData = new MappingCallData(MemberMgr.getInstance(mContext).getMemberUid());
        }

        mCalleeName = findViewById(R.id.tv_callee_name);
        mNumber = findViewById(R.id.et_number);
        mNumber.setShowSoftInputOnFocus(false); // 다이얼 버튼으로 입력
        mResult = findViewById(R.id.tv_result);
        // Without a movement method the result TextView would not scroll as lines pile up.
        mResult.setMovementMethod(new ScrollingMovementMethod());

        mCalleeName.setText(mCallData.getCalleeName());
        mCalleeName.setVisibility(TextUtils.isEmpty(mCallData.getCalleeName()) ? View.GONE : View.VISIBLE);
        mNumber.setText(mCallData.getCalleeNumber());
        // Places the caret after the prefilled number, so digits append at the end.
        mNumber.setSelection(mNumber.length());

        mBtnCall = findViewById(R.id.btn_call);
        mBtnCall.setOnClickListener(mBtnClickListener);
        findViewById(R.id.btn_delete).setOnClickListener(mBtnClickListener);
        findViewById(R.id.btn_close).setOnClickListener(mBtnClickListener);
        findViewById(R.id.btn_call_history).setOnClickListener(mBtnClickListener);

        // 지난 통화 결과(미처리 call_idx) 확인, 통화 창의 결과도 같은 receiver 로 받는다.
        mResultReceiver = new ValidateResultReceiver(new Handler());
        mResultReceiver.setReceiver(this);
        // Runs the check as soon as the pad opens, before any call is made here.
        CallValidateService.startService(mContext, mResultReceiver);
    }

    @Override
    protected void onDestroy() {
        // Detaching lets results that arrive after destruction be dropped instead of reaching a
        // dead screen.
        mResultReceiver.setReceiver(null);
        // A newer pad may already have taken mInstance, and it must keep it.
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Without a URL no result is set, so the caller gets the default RESULT_CANCELED.
        if (!TextUtils.isEmpty(mReqUrl)) {
            Intent intent = new Intent();
            intent.putExtra("req_url", mReqUrl);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    // 다이얼 버튼 (layout android:onClick, tag = 입력 문자)
    public void onDigitClick(View v) {
        // Selection ends are -1 without a selection and may be reversed, so both are clamped to 0
        // and ordered. Example: "0101" with the caret at 2 and tag "5" becomes "01501".
        int start = Math.max(mNumber.getSelectionStart(), 0);
        int end = Math.max(mNumber.getSelectionEnd(), 0);
        mNumber.getText().replace(Math.min(start, end), Math.max(start, end), v.getTag().toString());
    }

    void deleteDigit() {
        int start = Math.max(mNumber.getSelectionStart(), 0);
        int end = Math.max(mNumber.getSelectionEnd(), 0);
        // A selection is removed whole. Otherwise the character before the caret is removed, and
        // at position 0 nothing is.
        if (start != end) {
            mNumber.getText().delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            mNumber.getText().delete(start - 1, start);
        }
    }

    void addResultMsg(String message) {
        mResult.append(message + "\n");
    }

    // 통화 결과 수신 (CallValidateService, CallFloatingViewService)
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case CallValidateService.STATUS_VALIDATE_ELEMENT:
            case CallValidateService.STATUS_VALIDATE_RESULT_ERROR:
            case CallValidateService.STATUS_VALIDATE_NETWORK_ERROR:
                // These three codes all carry their text under "result" and are shown as they are.
                addResultMsg(resultData.getString("result"));
                break;

            case CallValidateService.STATUS_VALIDATE_FINISHED:
                addResultMsg(getString(R.string.msg_dialpad_validate_finished));
                break;

            // The floating call window sends 1100 when it closes.
            case 1100: // CallFloatingViewService 종료
                int callTime = resultData.getInt("call_time");
                // Only a call with a server index gets a time line. callTime is in seconds, so 125
                // shows as 2 and 5.
                if (resultData.getInt("call_idx") > 0) {
                    addResultMsg(getString(R.string.msg_dialpad_call_time, callTime / 60, callTime % 60));
                }
                // 통화 창에서 결과를 받지 못한 통화가 남아 있으면 다시 확인
                if (MemberMgr.getInstance(mContext).getTnmsCallListSize() > 0) {
                    CallValidateService.startService(mContext, mResultReceiver);
                }
                break;

            default:
                break;
        }
    }

    void callTry() {
        // Keeps only digits, * and #, so "02-123 4567" becomes "021234567".
        String calleeNumber = mNumber.getText().toString().replaceAll("[^0-9*#]", "");
        if (TextUtils.isEmpty(calleeNumber)) {
            MsgBox.showWarningToast(mContext, getString(R.string.msg_dialpad_input_number));
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            MsgBox.showWarningToast(mContext, getString(R.string.msg_dialpad_call_permission));
            // The call stops here whatever the member answers; pressing call again retries.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
            return;
        }

        // 통화 창(overlay) 권한
        if (!CommonLibs.requestOverlayPermission(mContext)) {
            return;
        }

        // 번호를 바꾸면 받은 이름은 맞지 않는다.
        if (!calleeNumber.equals(String.valueOf(mCallData.getCalleeNumber()).replaceAll("[^0-9*#]", ""))) {
            mCallData.setCalleeName("");
            mCalleeName.setVisibility(View.GONE);
        }

        requestCallTry(calleeNumber);
    }

    // 안심번호 연결번호 요청
    public void requestCallTry(final String calleeNumber) {

        Gson gson = new Gson();
        JsonObject param = new JsonObject();

        // The member's safety number is sent as user_id, and the stripped number as the callee.
        param.addProperty("user_id", mCallData.getSafetyNumber());
        param.addProperty("callee_number", calleeNumber);
        String reqUrl = TApi.GetServiceUrl(ReqType.TNMS_CALL_TRY, gson.toJson(param));
        Logger.v("requestCallTry url : " + reqUrl);

        // Disabled until a response or an error arrives, so a second press cannot send a duplicate
        // request.
        mBtnCall.setEnabled(false);
        addResultMsg(getString(R.string.msg_dialpad_call_trying));

        StringRequest request = new StringRequest(reqUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.w("requestCallTry response : " + response);
                mBtnCall.setEnabled(true);

                Gson gson = new Gson();

                try {
                    TnmsCallTryResult result = gson.fromJson(response, TnmsCallTryResult.class);
                    // Only a successful result goes on to dial; otherwise the server's own message
                    // is shown.
                    if (result.isResult_stat()) {
                        makeSafePhoneCall(calleeNumber, result.getResult_obj());
                    } else {
                        MsgBox.alert(mContext, result.getResult_msg());
                    }
                } catch (JsonSyntaxException ex) {
                    // A malformed body is logged and the member sees a generic server error.
                    Logger.e("JSON Parsing Error : " + ex.toString());
                    MsgBox.alert(mContext, getString(R.string.msg_server_error_n_retry));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mBtnCall.setEnabled(true);
                MsgBox.alert(mContext, getString(R.string.msg_network_connection_is_failed));
                Logger.e(" * Response > Failed____________(Network Error/Network OFF)");
            }
        });

        // Uses the shared retry policy, so timeouts and retries match the app's other requests.
        request.setRetryPolicy(VolleySingleton.RETRY_POLICY);
        VolleySingleton.getInstance(mContext).getRequestQueue().add(request);
    }

    // 통화 정보 저장 > 통화 창 > 연결번호로 발신
    void makeSafePhoneCall(String calleeNumber, TnmsCallTryResult.CallTryResult tryResult) {
        // The stripped number replaces the typed one, and the link data comes from the server's
        // answer.
        mCallData.setCalleeNumber(calleeNumber);
        mCallData.setLinkNumber(tryResult.getLink_number());
        mCallData.setCallerMappingNumber(tryResult.getMapping_number());
        mCallData.setCallIndex(tryResult.getCall_idx());

        MemberMgr memberMgr = MemberMgr.getInstance(mContext);
        memberMgr.setCallData(mCallData);
        // CallValidateService / CallFloatingViewService 가 call_idx 로 지운다.
        memberMgr.addTnmsCallData(String.valueOf(tryResult.getCall_idx()), calleeNumber);

        // Raised before the call window starts and before dialing, so it is already set when the
        // call begins.
        CallStateReceiver.isMakeSafePhoneCallReady = true;

        Intent intent = new Intent(mContext, CallFloatingViewService.class);
        intent.putExtra("call_data", mCallData);
        // The window gets the same receiver, which is how its 1100 report returns here.
        intent.putExtra("result_receiver", mResultReceiver);
        startService(intent);

        // ACTION_CALL dials without a confirmation screen, which is why callTry requires
        // CALL_PHONE first.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tryResult.getLink_number())));
    }

    View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_call:
                    callTry();
                    break;

                case R.id.btn_delete:
                    deleteDigit();
                    break;

                case R.id.btn_call_history:
                    // The URL must be set before finish, because finish reads it to build the
                    // result.
                    mReqUrl = Config.CALL_CDR_LIST_URL;
                    finish();
                    break;

                case R.id.btn_close:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
}
