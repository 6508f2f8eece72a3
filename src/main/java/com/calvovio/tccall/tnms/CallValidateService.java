/*
 * Fetches the result of every stored TNMS call index and reports each one to the ResultReceiver
 * passed through startService. onHandleIntent runs on the service's worker thread and queues one
 * GET request per index, half a second apart; the responses arrive later through Volley callbacks.
 * Each successful result removes its index from the stored list, formats the duration and fee, and
 * lowers a shared counter; FINISHED is sent when the counter reaches zero. Failed or error
 * responses send an error code and leave the counter unchanged.
 */
package com.calvovio.tccall.tnms;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.VolleySingleton;
import com.calvovio.tccall.models.ReqType;
import com.calvovio.tccall.models.TnmsCallTimeResult;

import java.util.HashMap;
import java.util.Map;

/**
 * TNMS Call Validate 결과 http 통신
 */
public class CallValidateService extends IntentService {

    /**
     * Set to the number of stored entries before any request is sent, then lowered by one for each
     * successful response.
     */
    private static int VALIDATE_LST_COUNT = 0;
    /**
     * Result codes for mReceiver: ELEMENT carries one formatted line under "result", FINISHED an
     * empty bundle, and each error code a message under "result".
     */
    public static final int STATUS_VALIDATE_ELEMENT = 100;
    public static final int STATUS_VALIDATE_FINISHED = 99;
    public static final int STATUS_VALIDATE_RESULT_ERROR = 800;
    public static final int STATUS_VALIDATE_NETWORK_ERROR = 999;

    /**
     * Set in onHandleIntent before any request is queued, because every response callback sends
     * through it.
     */
    protected ResultReceiver mReceiver;

    public static void startService(Context context, ValidateResultReceiver receiver) {
        Intent intent = new Intent(context, CallValidateService.class);
        intent.putExtra("receiver", receiver);
        context.startService(intent);
    }

    /**
     * Logger's adapters are global, so replacing them with one that logs nothing silences Logger
     * output in the whole process once this service is created.
     */
    public CallValidateService() {
        super("CallValidateService");

        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With no stored calls it returns before reading the receiver, so no result code is ever
        // sent.
        HashMap<String, String> callDataMap = MemberMgr.getInstance(CallValidateService.this).getTnmsCallList();
        if (callDataMap == null || callDataMap.size() == 0)
            return;

        mReceiver = intent.getParcelableExtra("receiver");

        // Counting before the loop means no callback can see a partial count.
        VALIDATE_LST_COUNT = callDataMap.size();
        final String user_id = MemberMgr.getInstance(CallValidateService.this).getMemberUid();

        // call Validation > call Result 요청
        for (Map.Entry<String, String> entry : callDataMap.entrySet()) {
            final String _call_idx = entry.getKey();
            Logger.w("CallValidateList > key : " + _call_idx + " / val : " + entry.getValue());

            // The request is only queued here; the pause spaces out when requests are sent, while
            // responses may come in any order.
            this.requestCallResult(user_id, _call_idx);
            try {
                Thread.sleep(500);// 요청 간 지연
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

    }

    public void requestCallResult(String user_id, String _call_idx) {
        Gson gson = new Gson();
        JsonObject reqParam = new JsonObject();
        reqParam.addProperty("user_id", user_id);
        reqParam.addProperty("call_idx", _call_idx);

        // The parameters are serialized to a JSON string and handed to the URL builder for a GET
        // request.
        final String call_url = TApi.GetServiceUrl(ReqType.TNMS_CALL_RESULT, gson.toJson(reqParam));
        Logger.v("try call result url : " + call_url);

        final Context context = CallValidateService.this;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, call_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.w("call result response : " + response);
                        Gson gson = new Gson();

                        try {
                            TnmsCallTimeResult res = gson.fromJson(response, TnmsCallTimeResult.class);
                            // Gson returns null for an empty body; throwing here sends that case
                            // into the same parse-error path.
                            if (res == null) throw new JsonSyntaxException("empty response"); // an empty body
                            if (res.isResult_stat()) {
                                VALIDATE_LST_COUNT--;
                                // * Call Validate Remove  처리 * (VALIDATE_LST_COUNT)
                                int call_idx_temp = res.getResult_obj().getCall_idx();
                                // The index removed is the one the server returns, which may
                                // differ in form from the key that was sent.
                                MemberMgr.getInstance(CallValidateService.this).removeTnmsCallData(String.valueOf(call_idx_temp));

                                String toastTargetStr = "";
                                // A zero call time reports 00:00 and a fee of 0 and ignores any
                                // fee the server returned.
                                if (res.getResult_obj().getCall_time() == 0) {
                                    // 통화 시간 : 00:00초 . 비용 : 0원
                                    int min = 0;
                                    int sec = 0;
                                    int fee = 0;
                                    toastTargetStr = String.format("*통화 시간 : %02d:%02d초 . 비용 : %d원", min, sec, fee);
                                    Logger.e(toastTargetStr);

                                } else {
                                    // 통화 시간 : %02d:%02d초 . 비용 : %d원
                                    int callTime = res.getResult_obj().getCall_time();
                                    // The int division already drops the remainder. For example
                                    // 125 seconds gives 2 and 5, shown as 02:05.
                                    int minSec = (int) Math.floor(callTime / 60);
                                    int secSec = callTime % 60;
                                    toastTargetStr = String.format("*통화 시간 : %02d:%02d초 . 비용 : %d원", minSec, secSec, res.getResult_obj().getFee_amt());
                                    Logger.e(toastTargetStr);
                                }

                                Bundle resultData = new Bundle();
                                resultData.putString("result", toastTargetStr);
                                mReceiver.send(STATUS_VALIDATE_ELEMENT, resultData); // 결과값 publish

                                // Only successes lower the count, so if any request fails,
                                // FINISHED is never sent.
                                if (VALIDATE_LST_COUNT == 0) {
                                    // 모든 항목 처리 완료
                                    mReceiver.send(STATUS_VALIDATE_FINISHED, Bundle.EMPTY);
                                }

                            } else {
                                Bundle resultData = new Bundle();
                                resultData.putString("result", res.getResult_msg());
                                mReceiver.send(STATUS_VALIDATE_RESULT_ERROR, resultData);
                            }
                        } catch (JsonSyntaxException e) {
                            Logger.e("JSON Parsing Error : " + e.toString());
                            // 서버 에러 응답인 경우
                            if (response.contains("error")) {
                                Bundle resultData = new Bundle();
                                resultData.putString("result", context.getString(R.string.msg_server_error_n_retry));
                                mReceiver.send(STATUS_VALIDATE_RESULT_ERROR, resultData);

                            } else {
                                Bundle resultData = new Bundle();
                                resultData.putString("result", "결과값 파싱오류(JSON Parsingn Error)");
                                mReceiver.send(STATUS_VALIDATE_RESULT_ERROR, resultData);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached when Volley gives up under RETRY_POLICY; the count is not lowered.
                Bundle resultData = new Bundle();
                resultData.putString("result", context.getString(R.string.msg_network_error_n_retry));
                mReceiver.send(STATUS_VALIDATE_NETWORK_ERROR, resultData);
                Logger.e(" * Response > Failed____________(Network Error)");
            }
        });

        stringRequest.setRetryPolicy(VolleySingleton.RETRY_POLICY);
        VolleySingleton.getInstance(CallValidateService.this).getRequestQueue().add(stringRequest);
    }

}
