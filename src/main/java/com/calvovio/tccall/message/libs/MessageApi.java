/*
 * Sends requests to the app server's message endpoints through Retrofit, each one as a list of
 * multipart form parts. Each instance holds a member number, user id, API code and auth token, and
 * takes them from MessageModule when they are not supplied. The Retrofit client is static and is
 * built by the first constructor that runs. Every API method starts its parts with mb_no and
 * user_id and builds them with the createFormData overloads. It then creates the ApiService and
 * either enqueues the call with the caller's Callback or executes it on the calling thread and
 * returns the Response.
 */
package com.calvovio.tccall.message.libs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calvovio.tccall.Config;
import com.calvovio.tccall.Interface.ApiService;
import com.calvovio.tccall.message.data.MessageBookAddress;
import com.calvovio.tccall.message.data.MessageBookGroup;
import com.calvovio.tccall.message.data.MessageSend;
import com.calvovio.tccall.models.RequestObjectResult;
import com.calvovio.tccall.models.RequestTypeResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MessageApi {
    private Context mContext;
    /**
     * Shared by all instances and built once, with Config.APP_SERVER_URL and a Gson converter;
     * later instances reuse it whatever context they are given.
     */
    private static Retrofit retrofit = null;
    private MessageModule mMessageModule;

    /**
     * These defaults remain if the constructor throws before the setters run.
     */
    private int mMbNo = 0;
    private String mUserId = "";
    private String mApiCode = "";
    private String mAuthToken = "";

    public MessageApi(Context context) {
        // Takes the member fields from the static values on MessageModule; the auth token is
        // resolved in the full constructor.
        this(context, MessageModule.mMbNo, MessageModule.mUserId, MessageModule.mApiCode);
    }

    public MessageApi(Context context, int mbNo, String userId, String apiCode) {
        // Passing an empty token makes the full constructor fall back to
        // MessageModule.getAuthToken.
        this(context, mbNo, userId, apiCode, "");
    }

    public MessageApi(Context context, int mbNo, String userId, String apiCode, String authToken) {
        try {
            mContext = context;
            mMessageModule = MessageModule.getInstance(context);

            // Because of the null check, Config.APP_SERVER_URL is read only when the first
            // instance is constructed.
            if(retrofit == null) {
                retrofit = new Retrofit.Builder()
                        .baseUrl(Config.APP_SERVER_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }

            // A null token and an empty token both fall back to the module's stored token.
            if(TextUtils.isEmpty(authToken)) {
                authToken = mMessageModule.getAuthToken();
            }

            setMbNo(mbNo);
            setUserId(userId);
            setApiCode(apiCode);
            setAuthToken(authToken);
        } catch (Exception e) {
            // A failure here is only printed, and the object is still returned, possibly with some
            // fields not set.
            e.printStackTrace();
        }
    }

    public void setMbNo(int mbNo) {
        mMbNo = mbNo;
    }

    public int getMbNo() {
        return mMbNo;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setApiCode(String apiCode) {
        mApiCode = apiCode;
    }

    public String getApiCode() {
        return mApiCode;
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    /**
     * Each request creates a new ApiService proxy from the shared Retrofit client.
     */
    private ApiService createRetrofit() {
        return retrofit.create(ApiService.class);
    }

    // create FormData(String)
    private MultipartBody.Part createFormData(String keyName, String data) {
        // A null string is sent as an empty value, so the field is still present in the form.
        if(data == null) {
            data = "";
        }

        return MultipartBody.Part.createFormData(keyName, data);
    }

    // create FormData(Integer)
    private MultipartBody.Part createFormData(String keyName, int data) {
        return MultipartBody.Part.createFormData(keyName, String.valueOf(data));
    }

    // create FormData(Long)
    private MultipartBody.Part createFormData(String keyName, long data) {
        return MultipartBody.Part.createFormData(keyName, String.valueOf(data));
    }

    // create FormData(Boolean)
    private MultipartBody.Part createFormData(String keyName, boolean data) {
        // Booleans are sent as 1 or 0, so isSaveMsg true sends is_save_msg=1.
        return MultipartBody.Part.createFormData(keyName, data ? "1" : "0");
    }

    // create FormData(File)
    private MultipartBody.Part createFormData(String keyName, File fileObj, String mimeType) {
        // The file becomes a part that uses its own name as the filename and the given MIME type.
        RequestBody requestBody = RequestBody.create(fileObj, MediaType.parse(mimeType));
        return MultipartBody.Part.createFormData(keyName, fileObj.getName(), requestBody);
    }

    private MultipartBody.Part createFormData(String keyName, File fileObj) {
        // MessageModule.getMimeType works out the MIME type from the file's path string.
        String mimeType = mMessageModule.getMimeType(fileObj.toString());
        return createFormData(keyName, fileObj, mimeType);
    }

    // create FormData(Uri, MimeType)
    private MultipartBody.Part createFormData(String keyName, Uri uri, String mimeType) {
        // The URI's path component is treated as a local file path.
        File fileObj = new File(uri.getPath());

        RequestBody requestBody = RequestBody.create(fileObj, MediaType.parse(mimeType));
        return MultipartBody.Part.createFormData(keyName, fileObj.getName(), requestBody);
    }

    // create FormData(Uri)
    private MultipartBody.Part createFormData(String keyName, Uri uri) {
        // Here the MIME type comes from the whole URI string, not only from its path.
        String mimeType = mMessageModule.getMimeType(uri.toString());
        return createFormData(keyName, uri, mimeType);
    }

    /**
     * The only request here that is sent without the auth token; it adds the API code as c_code.
     * If building the request throws, the error is printed and the callback is never called.
     */
    public void getMemberTokenApi(Callback<RequestObjectResult> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("c_code", getApiCode()));

            ApiService service = createRetrofit();
            Call<RequestObjectResult> apiCall = service.memberToken(mArrayList);
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous form of the address-list request; unlike getMessageBookAddressListApiSync, it
     * sends no last_sync_time.
     */
    public void getMessageBookAddressListApi(Callback<RequestTypeResult<ArrayList<MessageBookAddress>>> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));

            ApiService service = createRetrofit();
            Call<RequestTypeResult<ArrayList<MessageBookAddress>>> apiCall = service.messageBookAddressList(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * execute blocks the calling thread, so this must not run on the Android main thread, and
     * network errors reach the caller as IOException. last_sync_time is sent as the decimal string
     * of the value.
     */
    public Response<RequestTypeResult<ArrayList<MessageBookAddress>>> getMessageBookAddressListApiSync(long lastSyncTime) throws IOException {
        ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
        mArrayList.add(createFormData("mb_no", getMbNo()));
        mArrayList.add(createFormData("user_id", getUserId()));
        mArrayList.add(createFormData("last_sync_time", String.valueOf(lastSyncTime)));

        ApiService service = createRetrofit();
        Call<RequestTypeResult<ArrayList<MessageBookAddress>>> apiCall = service.messageBookAddressList(mArrayList, getAuthToken());
        return apiCall.execute();
    }

    /**
     * Unlike the address-list sync call, an IOException is printed and null is returned. Callers
     * must therefore check for null as well as for an unsuccessful Response.
     */
    public Response<RequestTypeResult<ArrayList<MessageBookGroup>>> getMessageBookGroupListApiSync() {
        ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
        mArrayList.add(createFormData("mb_no", getMbNo()));
        mArrayList.add(createFormData("user_id", getUserId()));

        ApiService service = createRetrofit();
        Call<RequestTypeResult<ArrayList<MessageBookGroup>>> apiCall = service.messageBookGroupList(mArrayList, getAuthToken());

        try {
            return apiCall.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void getMessageBookGroupListApi(Callback<RequestTypeResult<ArrayList<MessageBookGroup>>> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));

            ApiService service = createRetrofit();
            Call<RequestTypeResult<ArrayList<MessageBookGroup>>> apiCall = service.messageBookGroupList(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous form of getMessageSendListApiSync; both send the same three fields, with lastId
     * as last_id.
     */
    public void getMessageSendListApi(long lastId, Callback<RequestTypeResult<ArrayList<MessageSend>>> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("last_id", lastId));

            ApiService service = createRetrofit();
            Call<RequestTypeResult<ArrayList<MessageSend>>> apiCall = service.messageSendList(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks in execute and lets IOException reach the caller.
     */
    public Response<RequestTypeResult<ArrayList<MessageSend>>> getMessageSendListApiSync(long lastId) throws IOException {
        ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
        mArrayList.add(createFormData("mb_no", getMbNo()));
        mArrayList.add(createFormData("user_id", getUserId()));
        mArrayList.add(createFormData("last_id", lastId));

        ApiService service = createRetrofit();
        Call<RequestTypeResult<ArrayList<MessageSend>>> apiCall = service.messageSendList(mArrayList, getAuthToken());
        return apiCall.execute();
    }

    /**
     * Builds the send request field by field; null strings such as subject or message go out as
     * empty values. Each MMS part is added only when its File is not null. If building fails, the
     * error is printed and the callback is not called.
     */
    public void getMessageSendSetApi(String smsType, String sendList, String subject, String message, File mmsFile1, File mmsFile2, long bookingDatetime, boolean isMemberTag, boolean isSaveMsg, String callbackType, Callback<RequestObjectResult> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("sms_type", smsType));
            mArrayList.add(createFormData("send_list", sendList));
            mArrayList.add(createFormData("is_member_tag", isMemberTag));
            mArrayList.add(createFormData("is_save_msg", isSaveMsg));
            mArrayList.add(createFormData("subject", subject));
            mArrayList.add(createFormData("message", message));
            mArrayList.add(createFormData("callback_type", callbackType));
            // This method always sends ref_msg_no as the string 0.
            mArrayList.add(createFormData("ref_msg_no", "0"));
            // bookingDatetime is divided by 1000 with integer division, so 12345 becomes 12. Any
            // value under 1000, including 0 and negatives, is sent as 0.
            mArrayList.add(createFormData("booking_datetime", bookingDatetime < 1000 ? 0 : bookingDatetime / 1000));

            if(mmsFile1 != null) {
                // The MIME type of each attached file comes from its path through getMimeType.
                mArrayList.add(createFormData("mms_file1", mmsFile1));
            }

            if(mmsFile2 != null) {
                mArrayList.add(createFormData("mms_file2", mmsFile2));
            }

            ApiService service = createRetrofit();
            Call<RequestObjectResult> apiCall = service.messageSendSet(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same parts as getMessageSendSetApi but executes them on the calling thread. Any
     * exception, including IOException, is printed and null is returned.
     */
    public Response<RequestObjectResult> getMessageSendSetApiSync(String smsType, String sendList, String subject, String message, File mmsFile1, File mmsFile2, long bookingDatetime, boolean isMemberTag, boolean isSaveMsg, String callbackType) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("sms_type", smsType));
            mArrayList.add(createFormData("send_list", sendList));
            mArrayList.add(createFormData("is_member_tag", isMemberTag));
            mArrayList.add(createFormData("is_save_msg", isSaveMsg));
            mArrayList.add(createFormData("subject", subject));
            mArrayList.add(createFormData("message", message));
            mArrayList.add(createFormData("callback_type", callbackType));
            mArrayList.add(createFormData("ref_msg_no", "0"));
            mArrayList.add(createFormData("booking_datetime", bookingDatetime < 1000 ? 0 : bookingDatetime / 1000));

            if(mmsFile1 != null) {
                mArrayList.add(createFormData("mms_file1", mmsFile1));
            }

            if(mmsFile2 != null) {
                mArrayList.add(createFormData("mms_file2", mmsFile2));
            }

            ApiService service = createRetrofit();
            Call<RequestObjectResult> apiCall = service.messageSendSet(mArrayList, getAuthToken());

            return apiCall.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests a single sent message by msgKey; the result holds one MessageSend rather than a
     * list.
     */
    public void getMessageSendGetApi(long msgKey, Callback<RequestTypeResult<MessageSend>> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("msg_key", msgKey));

            ApiService service = createRetrofit();
            Call<RequestTypeResult<MessageSend>> apiCall = service.messageSendGet(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends wr_no with the member fields, and the answer comes back to the callback as a
     * RequestObjectResult.
     */
    public void getMessageSendCount(long wr_no, Callback<RequestObjectResult> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("wr_no", wr_no));

            ApiService service = createRetrofit();
            Call<RequestObjectResult> apiCall = service.messageSendCount(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 메시지 재전송
    public void getMessageResendGroupApi(long wr_no, String callbackType, Callback<RequestObjectResult> callback) {
        // Resends everything under a wr_no; callbackType is passed through as given, and null
        // becomes an empty value.
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("wr_no", wr_no));
            mArrayList.add(createFormData("callback_type", callbackType));

            ApiService service = createRetrofit();
            Call<RequestObjectResult> apiCall = service.messageResendGroup(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends one message, keyed by msgKey instead of by wr_no as in the group resend above.
     */
    public void getMessageResendSetApi(long msgKey, String callbackType, Callback<RequestObjectResult> callback) {
        try {
            ArrayList<MultipartBody.Part> mArrayList = new ArrayList<>();
            mArrayList.add(createFormData("mb_no", getMbNo()));
            mArrayList.add(createFormData("user_id", getUserId()));
            mArrayList.add(createFormData("msg_key", msgKey));
            mArrayList.add(createFormData("callback_type", callbackType));

            ApiService service = createRetrofit();
            Call<RequestObjectResult> apiCall = service.messageResendSet(mArrayList, getAuthToken());
            apiCall.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
