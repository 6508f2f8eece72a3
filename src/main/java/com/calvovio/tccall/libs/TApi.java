/*
 * Builds API script URLs from a request type, fetches the signed-in member's record over Volley,
 * and starts the push-token upload for that member. Both request methods read the member uid from
 * MemberMgr and return silently when it is empty, so nothing runs for a signed-out user, not even
 * the callback. requestMemberData packs the uid into a small JSON object and passes it through the
 * two-argument GetServiceUrl as an encoded params query value. It then issues a GET whose result
 * goes either to the caller's callback or, when there is none, straight into MemberMgr.
 */
package com.calvovio.tccall.libs;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.fcm.FcmService;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.models.MemberRequestCallback;
import com.calvovio.tccall.models.MemberResult;
import com.calvovio.tccall.models.ReqType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TApi {
    /**
     * API 요청 URL 생성
     * @param reqType 요청 타입
     */
    public static String GetServiceUrl(ReqType reqType) {
        // The script name is the request type's string form in lower case, so a type whose
        // toString is MEMBER_GET maps to API_URL followed by /member_get.php.
        return String.format("%s/%s.php", Config.API_URL, reqType.toString().toLowerCase());
    }

    public static String GetServiceUrl(ReqType reqType, String params) {
        String encStr = "";
        try {
            // The JSON text is Base64 encoded and stripped of any whitespace, then URL encoded so
            // characters such as +, / and = survive inside the query value; UTF-8 is a standard
            // charset, so the empty-string fallback below is not expected to run.
            encStr = URLEncoder.encode(Base64Util.encode(params).replaceAll("\\s", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return String.format("%s/%s.php?params=%s", Config.API_URL, reqType.toString().toLowerCase(), encStr);
    }

    public static void requestMemberData(Context context, MemberRequestCallback callback) {
        String mb_id = MemberMgr.getInstance(context).getMemberUid();
        if(mb_id == null || mb_id.isEmpty()) return;

        Gson gson = new Gson();

        JsonObject reqBody = new JsonObject();
        reqBody.addProperty("user_id", mb_id);

        // For a uid of abc the payload is {"user_id":"abc"}, which GetServiceUrl turns into the
        // script URL followed by ?params= and the encoded text.
        String strUrl = TApi.GetServiceUrl(ReqType.MEMBER_GET, gson.toJson(reqBody));
        Logger.e("Member > RequestResult > url " + strUrl );

        StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseText) {
                Logger.i("Member > RequestResult : " + responseText);
                Gson gson = new Gson();
                try {
                    MemberResult memberResult = gson.fromJson(responseText, MemberResult.class);
                    if (memberResult != null && memberResult.isResult_stat() == true) { // success
                        Member member = memberResult.getResult_obj();
                        // With a callback the member is only handed over; MemberMgr is updated
                        // solely in the no-callback case, so callers that pass one must store the
                        // member themselves.
                        if(callback != null) {
                            callback.onDownloaded(true, member);
                        } else {
                            MemberMgr.getInstance(context).setMember(member);
                        }
                    } else if (callback != null) { // an empty answer or a failed result
                        callback.onDownloaded(false, null);
                    }
                } catch (JsonSyntaxException ex) {
                    Logger.e("json parsing error : " + ex.toString());
                    if (callback != null) {
                        callback.onDownloaded(false, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    // The error body is decoded with the platform default charset and used only
                    // for logging.
                    String jsonError = new String(networkResponse.data);
                    Logger.e("* Member > RequestResult > Response > Failed : " + jsonError);
                } else {
                    Logger.e(" * Member > RequestResult > Response > Failed____________(Network Error)");
                }
                if (callback != null) {
                    callback.onDownloaded(false, null);
                }
            }
        });

        // Parse failures and network failures both reach the callback as false with a null member;
        // the retry policy comes from VolleySingleton.
        VolleySingleton.getInstance(context).getRequestQueue().add(stringRequest).setRetryPolicy(VolleySingleton.RETRY_POLICY);
    }

    public static void requestFcmTokenAndUpdate(final Context context) {
        final String memberUid = MemberMgr.getInstance(context).getMemberUid();
        if (TextUtils.isEmpty(memberUid)) {
            return;
        }

        // No token lookup happens while MemberMgr reports the token as already updated.
        if (MemberMgr.getInstance(context).isFcmTokenUpdated()) {
            return;
        }

        // The Firebase instance-id lookup is asynchronous and only a success listener is attached,
        // so a failed lookup or an empty token ends quietly without calling FcmService.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String deviceToken = instanceIdResult.getToken();
                if (!TextUtils.isEmpty(deviceToken)) {
                    FcmService.requestFcmKey(context, deviceToken);
                }
            }
        });
    }
}
