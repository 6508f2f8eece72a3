/*
 * Runs the app's SMS and MMS feature from one shared instance: it holds the logged-in member's
 * values and the API auth token in static fields, checks and requests the message permissions and
 * the default SMS role, and opens the message screens. getInstance(Context) must run before the
 * other methods, because it creates the instance, keeps a live Activity as the context and loads
 * the member values. validateMemberAuth then checks the login and starts the token request, whose
 * result is kept in memory and in SharedPreferences. The remaining helpers normalize phone
 * numbers, query the SMS and MMS providers, build display strings, load and save bitmaps and post
 * notifications that reopen the app with a "def_url" extra.
 */
package com.calvovio.tccall.message.libs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.Interface.CallAction;
import com.calvovio.tccall.IntroActivity;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.OpenActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.libs.DateTimeLib;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.libs.SharedPreferencesUtil;
import com.calvovio.tccall.message.MessageAllListActivity;
import com.calvovio.tccall.message.data.BusEvent;
import com.calvovio.tccall.message.data.BusEventType;
import com.calvovio.tccall.message.data.CallbackTypeEnum;
import com.calvovio.tccall.message.data.MessageCallLog;
import com.calvovio.tccall.message.data.MessageHistory;
import com.calvovio.tccall.message.data.MessageSend;
import com.calvovio.tccall.message.data.MessageSimpleData;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.models.RequestObjectResult;
import com.calvovio.tccall.tnms.CallFloatingViewService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageModule {

    /**
     * Request codes for screens started for a result; openMessageManager passes
     * REQ_OPEN_MESSAGE_ALL, and the requestCode overload of setDefaultSmsPackage passes whatever
     * code its caller gives.
     */
    public static final int REQ_OPEN_MESSAGE_ALL = 3131;
    public static final int REQ_OPEN_MESSAGE_CHAT = 3132;
    public static final int REQ_OPEN_MESSAGE_BOOK = 3133;
    public static final int REQ_OPEN_MESSAGE_DETAIL = 3134;
    public static final int REQ_OPEN_MESSAGE_SEARCH = 3135;
    public static final int REQ_DEFAULT_SMS_PACKAGE = 3034;

    public static final String CLIENT_BRING_SMS_MESSAGE_ID = "client_bring_sms_message_id";
    public static final String CLIENT_BRING_MMS_MESSAGE_ID = "client_bring_mms_message_id";

    public static final String IS_NEW_MESSAGE_ALERT = "is_new_message_alert";
    public static final String IS_CLIENT_BRING_HIDE = "is_client_bring_hide";

    public static final int LIST_VIEW_PAGING_SIZE = 40;

    public static boolean IS_ACTIVE = false;
    public static long ACTIVE_CHAT_ID = 0L;

    /**
     * Context behind every resource, content provider and system service call here.
     * getInstance(Context) can replace it with a newer Activity, so the methods that cast it to
     * Activity succeed only while the last kept context is one.
     */
    private Context mContext;

    /**
     * One fixed id for both notification methods, so each new notification replaces the one shown
     * before instead of stacking. The Oreo channel id is also built from it, giving both methods
     * the same channel.
     */
    private static final int NOTIFICATION_ID = 9487;

    /**
     * Computed once when the class loads; each flag is true on the named release and on every
     * later one.
     */
    public static final boolean IS_OS_KITKAT_OR_MORE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean IS_OS_LOLLIPOP_MR1_OR_MORE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    public static final boolean IS_OS_MARSHMALLOW_OR_MORE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean IS_OS_OREO_OR_MORE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean IS_OS_PIE_OR_MORE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    public static final boolean IS_OS_Q_OR_MORE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;



    /**
     * Preference store opened in the constructor; it keeps the auth token under API_AUTH_TOKEN
     * across restarts.
     */
    private SharedPreferencesUtil mSharedPreferencesUtil;

    /**
     * Key under which setAuthToken writes the token and getAuthToken reads it back when the
     * in-memory copy is empty.
     */
    public static final String API_AUTH_TOKEN = "api_auth_token";

    /**
     * The single shared instance; null until the first getInstance(Context) call.
     */
    private static MessageModule mInstance = null;

    /**
     * Permissions asked for below Android 13. The constructor appends WRITE_EXTERNAL_STORAGE on
     * Android 9 and lower, so both hasPermissions and requestPermissions use the longer list
     * there.
     */
    private static final ArrayList<String> MESSAGE_PERMISSION_LIST = new ArrayList<>(
            Arrays.asList(
                    android.Manifest.permission.RECEIVE_MMS,
                    android.Manifest.permission.RECEIVE_SMS,
                    android.Manifest.permission.SEND_SMS,
                    android.Manifest.permission.READ_SMS,
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.CAMERA,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
            )
    );

    /**
     * Set used from Android 13 on, where READ_MEDIA_IMAGES and READ_MEDIA_VIDEO take the place of
     * READ_EXTERNAL_STORAGE.
     */
    private static final ArrayList<String> MESSAGE_PERMISSION_LIST_OVER_TIRAMISU = new ArrayList<>(
            Arrays.asList(
                    android.Manifest.permission.RECEIVE_MMS,
                    android.Manifest.permission.RECEIVE_SMS,
                    android.Manifest.permission.SEND_SMS,
                    android.Manifest.permission.READ_SMS,
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.CAMERA
            )
    );

    /**
     * Member values copied by setValues and reset by removeValues. Being static, they are shared
     * by every caller and survive context changes. An empty mUserId means nothing is loaded, which
     * getInstance(Context) checks; getCallbackTypeEnum compares numbers against these fields, and
     * the token request sends mMbNo, mUserId and mApiCode.
     */
    public static int mMbNo = 0;
    public static String mUserId = "", mMbHp = "", mMbSmsCallbackNumber = "", mMg2 = "", mApiCode = "";
    /**
     * In-memory copy of the API token; when it is empty, getAuthToken falls back to the preference
     * store.
     */
    private static String mAuthToken = "";
    /**
     * One-shot number for the next openMessageManager call, which passes it on as
     * "chat_phone_number" and then empties it.
     */
    public static String mChatPhoneNumber = "";

    /**
     * Set by validateMemberAuth just before it throws. "LOGOUT" is written only for a missing or
     * inconsistent member record, not for the last-executed-user mismatch, which sets only the
     * close flag.
     */
    public static boolean mIsMessageForcedClose = false;
    public static String mMoveAfterClose = "";

    /**
     * Returns null until getInstance(Context) has created the instance; unlike that overload, it
     * neither swaps the context nor loads member values.
     */
    public static MessageModule getInstance() {
        return mInstance;
    }

    /**
     * The context is kept until an Activity is passed while the kept one is no running Activity
     * (the finished IntroActivity, or an application context): permission requests and the
     * message manager start from it, and its result must reach a live screen. When no member
     * values are loaded yet and the user is logged in, it loads them from MemberMgr's member.
     */
    public static synchronized MessageModule getInstance(Context context) {
        // The method is synchronized on the class, so two threads cannot both find null here and
        // create two instances.
        if (mInstance == null) {
            // Whatever context comes first, Activity or not, becomes mContext until a later
            // Activity replaces it under the rule above.
            mInstance = new MessageModule(context);
        } else if (context instanceof Activity && (!(mInstance.mContext instanceof Activity)
                || ((Activity) mInstance.mContext).isFinishing() || ((Activity) mInstance.mContext).isDestroyed())) {
            mInstance.mContext = context;
        }

        // The reload runs on every call while mUserId stays empty, for example after removeValues
        // or before login, and stops once a logged-in member has been copied in.
        if (mUserId.isEmpty()) {
            MemberMgr memberMgr = MemberMgr.getInstance(context);
            Member member = memberMgr.isLogined() ? memberMgr.getMember(false) : null;
            if (member != null) {
                mInstance.setValues(member);
            }
        }

        return mInstance;
    }

    /**
     * The constructor is reached only through getInstance(Context). Exceptions are printed and
     * swallowed, so an instance is still returned even if the preference store could not be
     * opened.
     */
    private MessageModule(Context context) {
        try {
            mContext = context;
            mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(mContext, "com.calvovio.tccallall.pref");

            // Appended here rather than in the initializer because it applies only on Android 9
            // and lower. The list is static, so it grows once for each instance created; the
            // singleton keeps that to one.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                MESSAGE_PERMISSION_LIST.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SharedPreferencesUtil getSharedPreferences() {
        return mSharedPreferencesUtil;
    }

    /**
     * Accepts the input when the digits RegularExp.extractNumber returns pass either the landline
     * or the mobile pattern. An empty extraction returns false before either validator runs.
     */
    public boolean isPhoneNumber(String phoneNumber) {
        String numeric = RegularExp.extractNumber(phoneNumber);

        if (TextUtils.isEmpty(numeric))
            return false;

        return RegularExp.validateTelNumber(numeric) || RegularExp.validateMobileNumber(numeric);
    }

    /**
     * Picks the permission set for this OS, checks the permissions one at a time and stops at the
     * first one not granted. The result is true only when every permission in the set is granted.
     */
    public boolean hasPermissions() {
        boolean result = true;
        String[] target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? MESSAGE_PERMISSION_LIST_OVER_TIRAMISU.toArray(new String[]{""}) : MESSAGE_PERMISSION_LIST.toArray(new String[]{""});
        for (String permission : target) {
            if (!TedPermission.isGranted(mContext, new String[]{permission})) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Starts the TedPermission flow from mContext. On a full grant it shows a toast and opens the
     * message manager with defLoadUrl; any denial only shows a toast. The manager opens only if
     * mContext is an Activity, because openMessageManager casts it.
     */
    public void requestPermissions(String defLoadUrl) {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                MsgBox.showToast(mContext, mContext.getString(R.string.msg_sms_permission_granted));
                openMessageManager(mContext, defLoadUrl);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                MsgBox.showToast(mContext, mContext.getString(R.string.msg_sms_permission_denied));
            }
        };

        // Same set as hasPermissions picks, so after a full grant here hasPermissions returns true
        // on this OS.
        String[] target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? MESSAGE_PERMISSION_LIST_OVER_TIRAMISU.toArray(new String[]{""}) : MESSAGE_PERMISSION_LIST.toArray(new String[]{""});

        TedPermission.with(mContext)
                .setPermissionListener(permissionlistener)
                .setRationaleMessage(R.string.msg_required_sms_read_permission)
                .setDeniedMessage(R.string.msg__sms_read_permission_deny)
                .setPermissions(target)
                .check();
    }

    /**
     * Below Marshmallow, permissions are granted at install, so the answer is true without a
     * runtime check.
     */
    public boolean isReadCallLogPermissionCheck() {
        return !IS_OS_MARSHMALLOW_OR_MORE || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks in a fixed order, and each failure throws an Exception whose message is a user-facing
     * string: OS level, login, stored uid, member record, then the last executed user. The uid is
     * recorded and a token is requested only after every check has passed.
     */
    public void validateMemberAuth() throws Exception {
        // Below KitKat the feature is refused before any member lookup happens.
        if (!IS_OS_KITKAT_OR_MORE) throw new Exception(mContext.getString(R.string.msg_os_version_is_lower_than_kitkat));

        MemberMgr memberMgr = MemberMgr.getInstance(mContext);

        if (!memberMgr.isLogined()) throw new Exception(mContext.getString(R.string.msg_not_logged_in));

        String userId = memberMgr.getMemberUid();

        // Logged in but with no uid: the caller is told to close the message screens and log out.
        if (TextUtils.isEmpty(userId)) {
            mIsMessageForcedClose = true;
            mMoveAfterClose = "LOGOUT";
            throw new Exception(mContext.getString(R.string.msg_relogin_required));
        }


        // The member record is checked only when the cached mUserId differs from the login uid,
        // such as on a first run with mUserId empty or after an account change; when they match,
        // this block is skipped.
        if (!userId.equals(mUserId)) {
            Member member = memberMgr.getMember();

            if (member == null) {
                mIsMessageForcedClose = true;
                mMoveAfterClose = "LOGOUT";
                throw new Exception(mContext.getString(R.string.msg_relogin_required));
            }

            int mbNo = member.getMb_no();
            String mbId = member.getMb_id();
            String apiCode = member.getApi_code();

            // Rejects the record when its id is empty or differs from the uid, when mb_no is below
            // 1, or when the api code is empty; for example, mb_no 0 fails even with a matching
            // id.
            if (TextUtils.isEmpty(mbId) || !mbId.equals(userId) || mbNo < 1 || TextUtils.isEmpty(apiCode)) {
                mIsMessageForcedClose = true;
                mMoveAfterClose = "LOGOUT";
                throw new Exception(mContext.getString(R.string.msg_relogin_required));
            }
        }

        // An empty stored value, as on first use, passes. Only a different account recorded by an
        // earlier successful check is refused, and that path leaves mMoveAfterClose unchanged.
        String lastExecutedUserId = memberMgr.getLastExecutedUserId();

        if (!TextUtils.isEmpty(lastExecutedUserId) && !lastExecutedUserId.equals(memberMgr.getMemberUid())) {
            mIsMessageForcedClose = true;
            throw new Exception("마지막 로그인한 사용자의 계정과 상이합니다. 어플을 지우고 재설치하세요. \n(* 개인정보 보호)");
        }

        // Stores the current uid so the next check compares against it; this line is reached only
        // when all checks passed.
        memberMgr.setLastExecutedUserId(memberMgr.getMemberUid());

        // Requests a token only when none is found in memory or preferences, since this overload
        // passes reRequest false.
        getAuthTokenApiAsync();
    }

    /**
     * Copies six member fields into the static values; the caller gets nothing back.
     * getCallbackTypeEnum and the token request read them afterwards.
     */
    public void setValues(Member member) {
        mMbNo = member.getMb_no();
        mUserId = member.getMb_id();
        mMbHp = member.getMb_hp();
        mMbSmsCallbackNumber = member.getMb_sms_callback_number();
        mMg2 = member.getMg_2();
        mApiCode = member.getApi_code();
    }

    public void removeValues() {
        mMbNo = 0;
        mUserId = "";
        mMbHp = "";
        mMbSmsCallbackNumber = "";
        mMg2 = "";
        mApiCode = "";
    }

    /**
     * Updates memory first, then preferences, so a failed preference write still leaves the
     * in-memory token set. removeAuthToken passes "", which empties both, so the next
     * getAuthToken(true) starts a new request.
     */
    public void setAuthToken(String token) {
        try {
            mAuthToken = token;

            mSharedPreferencesUtil.setString(API_AUTH_TOKEN, mAuthToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in memory, then in preferences, and with callWebIfNull also starts the async request.
     * That request does not change this call's return value: the caller gets what is present now,
     * possibly empty, and the token arrives later through setAuthToken.
     */
    public String getAuthToken(boolean callWebIfNull) {
        if (TextUtils.isEmpty(mAuthToken)) {
            try {
                mAuthToken = mSharedPreferencesUtil.getString(API_AUTH_TOKEN);

                if (callWebIfNull && TextUtils.isEmpty(mAuthToken)) getAuthTokenApiAsync();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mAuthToken;
    }

    public String getAuthToken() {
        return getAuthToken(true);
    }

    public void removeAuthToken() {
        setAuthToken("");
    }

    /**
     * With reRequest false, the method returns at once when a token already exists in memory or
     * preferences; with true, it always asks the server. Only a successful HTTP response whose
     * result_stat is true stores the token and runs onResponse. Every other outcome, including a
     * network failure, only logs, and onResponse is not called.
     */
    public synchronized void getAuthTokenApiAsync(boolean reRequest, CallAction onResponse) {

        if (!reRequest && !TextUtils.isEmpty(getAuthToken(false))) return;

        try {

            MessageApi messageApi = new MessageApi(mContext, mMbNo, mUserId, mApiCode, "null");

            messageApi.getMemberTokenApi(new Callback<RequestObjectResult>() {
                @Override
                public void onResponse(@NonNull Call<RequestObjectResult> call, @NonNull Response<RequestObjectResult> response) {

                    if (response.isSuccessful()) {
                        try {
                            RequestObjectResult requestObjectResult = response.body();

                            if(requestObjectResult!= null) {
                                if (requestObjectResult.isResult_stat()) {
                                    HashMap<String, String> resultObj = requestObjectResult.getResult_obj();

                                    // If result_obj has no "token" entry, HashMap.get returns null
                                    // and that null is stored as the token.
                                    setAuthToken(resultObj.get("token"));

                                    if (onResponse != null) onResponse.onAction();
                                } else {
                                    Logger.e("getAuthTokenApiAsync.onResponse > Error: " + requestObjectResult.getResult_msg());
                                }
                            } else {
                                // Thrown only to reach the catch below, so a missing body is
                                // printed like any other parse error.
                                throw new Exception("getAuthTokenApiAsync.onResponse > response is null");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Logger.e("getAuthTokenApiAsync.onResponse > code: " + response.code());
                    }

                }

                @Override
                public void onFailure(@NonNull Call<RequestObjectResult> call, @NonNull Throwable t) {
                    Logger.e("getAuthTokenApiAsync.onFailure > " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input returns false before the mobile pattern is tried.
     */
    public static boolean isHpNumber(String number) {
        return !TextUtils.isEmpty(number) && RegularExp.validateMobileNumber(number);
    }

    public void getAuthTokenApiAsync() {
        getAuthTokenApiAsync(false, null);
    }

    /**
     * Matches without regard to case: any address containing "#CMAS", or exactly "INFORMATION" or
     * "URGENCY". For example, "#cmas#severe" gives true and "information center" gives false.
     */
    public boolean isSafetyPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            String uppercase = phoneNumber.toUpperCase();
            return uppercase.contains("#CMAS")
                    || uppercase.equals("INFORMATION")
                    || uppercase.equals("URGENCY");
        }

        return false;
    }

    /**
     * Splits on commas, sorts the parts as strings and joins them again, so recipients in any
     * order yield one key: "0102,0101" becomes "0101,0102". Parts are not trimmed, and " 0101"
     * sorts before "0101" because a space orders before digits.
     */
    public String sortPhoneNumberString(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return "";

        String[] array = phoneNumber.split(",");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(array));
        Collections.sort(list);

        return TextUtils.join(",", list);
    }

    /**
     * The address must not be null, since toUpperCase is called on it. Addresses are mapped
     * without regard to case into three subjects; for example, "#cmas#amber" gets the information
     * subject, and any "#CMAS" variant not listed gets the general one.
     */
    public String getSafetySubject(String phoneNumber) {
        String result;

        switch (phoneNumber.toUpperCase()) {

            case "URGENCY":
            case "#CMAS#EXTREME":
            case "#CMAS#CMASALL":
                result = mContext.getString(R.string.label_message_safety_urgency_subject);
                break;

            case "INFORMATION":
            case "#CMAS#SEVERE":
            case "#CMAS#AMBER":
                result = mContext.getString(R.string.label_message_safety_information_subject);
                break;

            default:
                result = mContext.getString(R.string.label_message_safety_etc_subject);
                break;
        }

        return result;
    }

    /**
     * For MMS, the subject wins, then the body with newlines turned into spaces, then a fixed
     * no-subject text; SMS uses only the flattened body. The last check catches bodies that trim
     * to nothing: an SMS body of " \n " becomes "   ", trims to "" and gets the placeholder.
     * messageType must not be null, because equals is called on it.
     */
    public String getMessageContent(String messageType, String subject, String body) {
        String result;

        if (messageType.equals(MessageDb.MESSAGE_TYPE_MMS)) {
            if (!TextUtils.isEmpty(subject)) {
                result = "제목: " + subject.trim();
            } else if (!TextUtils.isEmpty(body)) {
                result = body.replace("\n", " ").trim();
            } else {
                result = "제목: [제목없음]";
            }
        } else {
            if (!TextUtils.isEmpty(body)) {
                result = body.replace("\n", " ").trim();
            } else {
                result = "";
            }
        }

        if (TextUtils.isEmpty(result)) {
            result = "[내용없음]";
        }

        return result;
    }

    /**
     * Pulls type, subject and body from the history entry and applies the same rules.
     */
    public String getMessageContent(MessageHistory messageHistory) {
        return getMessageContent(messageHistory.getMessageType(), messageHistory.getSubject(), messageHistory.getBody());
    }

    /**
     * Returns "" when the callback number is empty after trimming. Otherwise the trimmed type is
     * put in front with a slash unless it is empty or the literal "미분류": type "A " with number "
     * 1234 " gives "A/1234".
     */
    public String getMessageInfo(String type, String callbackNumber) {
        String result;

        if (!TextUtils.isEmpty(callbackNumber)) callbackNumber = callbackNumber.trim();

        if (!TextUtils.isEmpty(callbackNumber)) {
            if (!TextUtils.isEmpty(type)) type = type.trim();

            if (!TextUtils.isEmpty(type) && !"미분류".equals(type)) {
                result = type + "/" + callbackNumber;
            } else {
                result = callbackNumber;
            }
        } else {
            result = "";
        }

        return result;
    }

    /**
     * The first match wins, in the order mMbHp, mUserId, mMg2, mMbSmsCallbackNumber; an empty
     * number counts as NORMAL. A number matching none of them returns null, so callers must handle
     * null.
     */
    public CallbackTypeEnum getCallbackTypeEnum(String number) {
        CallbackTypeEnum callbackTypeEnum = null;

        if (TextUtils.isEmpty(number) || number.equals(mMbHp))
            callbackTypeEnum = CallbackTypeEnum.NORMAL;
        else if (number.equals(mUserId))
            callbackTypeEnum = CallbackTypeEnum.SAFE;
        else if (number.equals(mMg2))
            callbackTypeEnum = CallbackTypeEnum.GRP;
        else if (number.equals(mMbSmsCallbackNumber))
            callbackTypeEnum = CallbackTypeEnum.PERS;

        return callbackTypeEnum;
    }


    /**
     * Epoch milliseconds for now shifted by the given number of days, keeping the time of day; a
     * negative value goes back, and Calendar carries the change across month and year ends.
     */
    public long getDaysToTimestamp(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime().getTime();
    }

    public Bitmap getClientImageBitmap(String imagePath) {
        Bitmap result = null;

        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri uri = Uri.parse(imagePath.contains("://") ? imagePath : "file://" + imagePath);

            try (InputStream input = contentResolver.openInputStream(uri)) {
                result = BitmapFactory.decodeStream(input);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Although the download runs on an AsyncTask, get() makes this call wait for it, so the caller
     * receives the bitmap or null directly. A failed connection, a failed decode or an interrupt
     * all end in null.
     */
    public Bitmap getWebImageBitmap(String imageUrl) {

        AsyncTask<String, Void, Bitmap> webImageTask = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... strings) {
                Bitmap result = null;
                HttpURLConnection connection = null;

                try {
                    URL url = new URL(strings[0]);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setDoInput(true);
                    // Only the connect phase is limited, to 4000 ms; reading the body has no limit
                    // set here.
                    connection.setConnectTimeout(4000);
                    connection.connect();

                    InputStream inputStream = connection.getInputStream();
                    result = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection whether or not the decode
                    // succeeded.
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return result;
            }
        };

        try {
            return webImageTask.execute(imageUrl).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Trims the input, maps "unknown" in any case to "", removes whitespace, hyphens and the sms:,
     * smsto:, mms: and mmsto: prefixes, then turns a leading 82 or +82 into 0. For example, "+82
     * 10-1234-5678" becomes "+821012345678" and then "01012345678". Null or empty input returns
     * "".
     */
    public String getPhoneNumberFilter(String phoneNumber) {
        String result = "";

        try {
            if (!TextUtils.isEmpty(phoneNumber)) {
                result = phoneNumber.trim();

                if (result.equalsIgnoreCase("unknown")) {
                    return "";
                }

                result = result.replaceAll("(\\s|-|sms:|smsto:|mms:|mmsto:)", "");

                if (result.startsWith("82") || result.startsWith("+82")) {
                    result = result.replaceFirst("\\+?82", "0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reinterprets the UTF-8 bytes as ISO-8859-1, one character per byte, so a three-byte UTF-8
     * character becomes three characters; decodeMmsSubject reverses this exactly. Null or empty
     * input is returned unchanged through the catch.
     */
    public String encodeMmsSubject(String subject) {
        try {
            if (TextUtils.isEmpty(subject)) throw new Exception();

            return new String(subject.getBytes("UTF-8"), "8859_1");
        } catch (Exception e) {
            return subject;
        }
    }

    /**
     * Inverse of encodeMmsSubject: every character below 256 maps back to its byte, and the bytes
     * are read again as UTF-8.
     */
    public String decodeMmsSubject(String subject) {
        try {
            if (TextUtils.isEmpty(subject)) throw new Exception();

            return new String(subject.getBytes("8859_1"), "UTF-8");
        } catch (Exception e) {
            return subject;
        }
    }

    /**
     * Picks the address row type by direction: for types isSendMessage accepts it asks for the
     * recipient entry, otherwise for the sender. Only the first matching row is used, so a message
     * with several recipients yields one of them, filtered through getPhoneNumberFilter. No row,
     * or any failure, gives "".
     */
    public String getMmsAddress(long messageId, int messageType) {
        String result = "";

        try {
            String[] projection = new String[]{
                    Telephony.Mms.Addr.ADDRESS,
                    Telephony.Mms.Addr.CHARSET
            };

            // 151 = recipient address (TO), 137 = sender address (FROM)
            String[] selectionArgs = new String[] {
                    String.valueOf(messageId),
                    isSendMessage(messageType)
                            ? "151"
                            : "137"
            };

            Uri uri = Telephony.Mms.CONTENT_URI.buildUpon()
                    .appendPath(String.valueOf(messageId))
                    .appendPath("addr")
                    .build();
            ContentResolver resolver = mContext.getContentResolver();

            try (Cursor cursor = resolver.query(uri, projection, Telephony.Mms.Addr.MSG_ID + " = ? AND " + Telephony.Mms.Addr.TYPE + " = ?", selectionArgs, null)) {

                if (cursor != null && cursor.moveToFirst()) {
                    result = getPhoneNumberFilter(cursor.getString(0));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the provider URI of one MMS part from its id; getMmsBody reads part data through it.
     */
    public Uri getMmsPartUri(long partId) {
        return Telephony.Mms.CONTENT_URI.buildUpon().appendPath("part").appendPath(String.valueOf(partId)).build();
    }

    /**
     * The cursor must sit on a part row that has _data, text and _id columns. A part with no _data
     * keeps its text inline and is returned as it stands; otherwise the part stream is read line
     * by line as UTF-8 and joined with no separator, so "a\nb" comes back as "ab". A failure
     * returns "" or the text read so far.
     */
    public String getMmsBody(Cursor cursor) {
        try {
            if (cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part._DATA)) == null) {
                return cursor.getString(cursor.getColumnIndex(Telephony.Mms.Part.TEXT));
            }

            Uri partUri = getMmsPartUri(cursor.getLong(cursor.getColumnIndex(Telephony.Mms.Part._ID)));
            StringBuilder stringBuilder = new StringBuilder();

            ContentResolver contentResolver = mContext.getContentResolver();

            try (InputStream is = contentResolver.openInputStream(partUri)) {

                if (is != null) {
                    try (InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                         BufferedReader reader = new BufferedReader(isr)) {

                        String temp;
                        while ((temp = reader.readLine()) != null) {
                            stringBuilder.append(temp);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adds the unread rows of one thread from the SMS and the MMS provider, leaving out the listed
     * type values; for SMS, 2 to 5 are the same sent, draft, outbox and failed types isSendMessage
     * names. Each query catches its own failure, so one provider failing still leaves the other's
     * count.
     */
    public int getNewMessageCount(long threadId) {
        int count = 0;

        try {
            ContentResolver resolver = mContext.getContentResolver();
            String[] args = new String[] { String.valueOf(threadId) };

            try (Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms._ID, Telephony.Sms.READ}, "type NOT IN (2, 3, 4, 5, 128) AND " + Telephony.Sms.READ + " = 0 AND " + Telephony.Sms.THREAD_ID + " = ?", args, null)) {

                if (cursor != null) count += cursor.getCount();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try (Cursor cursor = resolver.query(Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms._ID, Telephony.Mms.READ}, "m_type NOT IN (2, 3, 4, 5, 128) AND " + Telephony.Mms.READ + " = 0 AND " + Telephony.Mms.THREAD_ID + " = ?", args, null)) {

                if (cursor != null) count += cursor.getCount();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * SMS rows are matched by an address equal to fullPhoneNumber character for character, while
     * MMS rows are matched by the thread id ConversationHelper finds for that number.
     */
    public int getNewMessageCountXXX(String fullPhoneNumber) {
        int count = 0;

        try {
            ContentResolver resolver = mContext.getContentResolver();
            String[] args = new String[] { fullPhoneNumber };

            try (Cursor cursor = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms._ID, Telephony.Sms.READ}, "type NOT IN (2, 3, 4, 5, 128) AND " + Telephony.Sms.READ + " = 0 AND " + Telephony.Sms.ADDRESS + " = ?", args, null)) {

                if (cursor != null) count += cursor.getCount();

            } catch (Exception e) {
                e.printStackTrace();
            }

            try (Cursor cursor = resolver.query(Telephony.Mms.CONTENT_URI, new String[]{Telephony.Mms._ID, Telephony.Mms.READ}, "m_type NOT IN (2, 3, 4, 5, 128) AND " + Telephony.Mms.READ + " = 0 AND " + Telephony.Mms.THREAD_ID + " = ?", new String[] { String.valueOf(ConversationHelper.getInstance(mContext).findThreadId(fullPhoneNumber)) }, null)) {

                if (cursor != null) count += cursor.getCount();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Call types not listed leave the view's current image as it is.
     */
    public void setCallLogTypeImage(ImageView view, MessageCallLog callLog) {
        switch (callLog.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                view.setImageResource(R.drawable.ic_call_type_incoming);
                break;

            case CallLog.Calls.OUTGOING_TYPE:
                view.setImageResource(R.drawable.ic_call_type_outgoing);
                break;

            case CallLog.Calls.MISSED_TYPE:
                view.setImageResource(R.drawable.ic_call_type_missed);
                break;

            case CallLog.Calls.VOICEMAIL_TYPE:
                view.setImageResource(R.drawable.ic_call_type_voicemail);
                break;

            case CallLog.Calls.REJECTED_TYPE:
                view.setImageResource(R.drawable.ic_call_type_rejected);
                break;

            case CallLog.Calls.BLOCKED_TYPE:
                view.setImageResource(R.drawable.ic_call_type_blocked);
                break;
        }
    }

    /**
     * Covers the same six call types as setCallLogTypeImage; any other type gives "".
     */
    public String getCallLogTypeString(MessageCallLog callLog) {
        switch (callLog.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                return "수신";
            case CallLog.Calls.OUTGOING_TYPE:
                return "발신";
            case CallLog.Calls.MISSED_TYPE:
                return "부재중";
            case CallLog.Calls.VOICEMAIL_TYPE:
                return "메시지";
            case CallLog.Calls.REJECTED_TYPE:
                return "거부";
            case CallLog.Calls.BLOCKED_TYPE:
                return "차단";
        }

        return "";
    }

    /**
     * STATUS 1 or 2 means in progress and 0 means waiting; any other status is taken as finished,
     * and RSLT then decides: 100 is done and every other value, such as 200, is a failure.
     */
    public int getMessageStatus(MessageSend messageSend) {
        switch (messageSend.getSTATUS()) {
            case 1:
            case 2:
                return MessageDb.MESSAGE_STATUS_PROGRESS;

            case 0:
                return MessageDb.MESSAGE_STATUS_WAITING;
        }

        return messageSend.getRSLT() == 100 ? MessageDb.MESSAGE_STATUS_DONE : MessageDb.MESSAGE_STATUS_FAILURE;
    }

    /**
     * A failure with a positive result code shows the detailed text from getMessageRsltString; a
     * code of 0 or below shows the plain failure text, and unknown statuses give "".
     */
    public String getMessageStatusString(int messageStatus, int messageRslt) {
        switch (messageStatus) {
            case MessageDb.MESSAGE_STATUS_DONE:
                return "완료";
            case MessageDb.MESSAGE_STATUS_FAILURE:
                return messageRslt > 0 ? getMessageRsltString(messageRslt) : "실패";
            case MessageDb.MESSAGE_STATUS_PROGRESS:
                return "전송중";
            case MessageDb.MESSAGE_STATUS_WAITING:
                return "대기";
            default:
                return "";
        }
    }

    /**
     * Passes result code 0, so a failure status always shows the plain failure text.
     */
    public String getMessageStatusString(int messageStatus) {
        return getMessageStatusString(messageStatus, 0);
    }

    public String getMimeType(String url) {
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);

            if (extension == null) throw new Exception();

            String extensionType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (TextUtils.isEmpty(extensionType)) throw new Exception();

            return extensionType.toLowerCase();
        } catch (Exception e) {
            return "image/*";
        }
    }

    /**
     * From KitKat on, a scan is broadcast for this one file; on older systems a media-mounted
     * broadcast asks for a rescan of all external storage.
     */
    public void setScanFile(File file) {
        if (IS_OS_KITKAT_OR_MORE) {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Scans through MediaScannerConnection with the given MIME type and no completion callback.
     */
    public void setScanFile(File file, String mimeType) {
        MediaScannerConnection.scanFile(mContext, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }

    public boolean saveBitmap(Bitmap bitmap) {
        // The name carries the time to the second, so two saves within the same second get the
        // same name and the second overwrites the first file.
        return saveBitmap(bitmap, "TCCALL_IMG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
    }

    /**
     * Creates the folder when it is missing and fails when the path exists but is not a directory.
     * The format follows the file name: a name ending in jpg or jpeg, in any case, is saved as
     * JPEG, any other as PNG, both at quality 100. The result is true only if nothing threw and
     * the stream also flushed and closed.
     */
    public boolean saveBitmap(Bitmap bitmap, String filename) {
        boolean result = false;
        FileOutputStream out = null;

        try {
            File folder = new File(Config.STORAGE_DOWNLOAD_PATH);

            if (!folder.exists()) {
                folder.mkdirs();
            } else if (!folder.isDirectory()) throw new Exception("잘못된 저장 경로!");

            File file = new File(folder, filename);
            out = new FileOutputStream(file);

            if (filename.toLowerCase().endsWith("jpg") || filename.toLowerCase().endsWith("jpeg"))
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            else
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            setScanFile(file);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Fits the image inside width by height, keeping its aspect ratio and never enlarging it. For
     * a 2000x1000 file and an 800x800 box, ratio 0.5 is below 1.0, so width binds and the result
     * is 800x400; a 1000x2000 file gives 400x800; a 300x200 file stays 300x200. A file that cannot
     * be decoded throws at getWidth.
     */
    public Bitmap setBitmapResizeXXX(File file, int width, int height) {
        Bitmap result = BitmapFactory.decodeFile(file.getPath());

        int bitmapWidth = result.getWidth();
        int bitmapHeight = result.getHeight();

        int resizeWidth = width;
        int resizeHeight = height;

        double originRatio = (double) bitmapHeight / (double) bitmapWidth;
        double settingRatio = (double) height / (double) width;

        if (settingRatio > originRatio) {
            if (bitmapWidth > width) {
                resizeWidth = width;
                resizeHeight = (int) ((double) width * bitmapHeight / bitmapWidth);
            } else {
                resizeWidth = bitmapWidth;
                resizeHeight = bitmapHeight;
            }
        } else {
            if (bitmapHeight > height) {
                resizeWidth = (int) ((double) height * bitmapWidth / bitmapHeight);
                resizeHeight = height;
            } else {
                resizeWidth = bitmapWidth;
                resizeHeight = bitmapHeight;
            }
        }

        Bitmap newResult = Bitmap.createScaledBitmap(result, resizeWidth, resizeHeight, false);

        // createScaledBitmap can return the same object when the size is unchanged; the original
        // is recycled only when a new bitmap was made, so the returned one stays usable.
        if (newResult != result)
            result.recycle();

        return newResult;
    }

    /**
     * Builds a tap intent to OpenActivity carrying defLoadUrl. Request code 0 with
     * FLAG_CANCEL_CURRENT cancels the PendingIntent of any earlier notification, so only the
     * latest URL stays usable, matching the fixed notification id that replaces the earlier
     * notification. From Oreo on, the channel is created before posting; older systems use the
     * compat builder with lights, maximum priority and an empty vibration pattern.
     */
    public void showNotification(String title, String message, String defLoadUrl) {
        try {
            Intent intent = new Intent(mContext, OpenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("def_url", defLoadUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int requestID = 0;

            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;

            PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestID, intent, flags);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

            if (IS_OS_OREO_OR_MORE) {
                NotificationChannel notificationChannel = new NotificationChannel("channel_" + NOTIFICATION_ID, "문자 알림", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(message);

                Notification.Builder builder = new Notification.Builder(mContext, "channel_" + NOTIFICATION_ID);
                builder.setSmallIcon(R.drawable.ic_notification).setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(title)
                        .setContentIntent(contentIntent)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setSubText(DateTimeLib.getCurrentTime());

                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CallFloatingViewService.NOTIFICATION_CHANNEL_ID);
                builder.setSmallIcon(R.drawable.ic_notification).setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setTicker(title)
                        .setLights(Color.BLUE, 500, 500)
                        .setContentIntent(contentIntent)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setSubText(DateTimeLib.getCurrentTime())
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVibrate(new long[0]);

                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is the safety subject for alert senders, a fixed unknown-number label when the
     * address is empty, or else the contact name from ConversationHelper, falling back to the
     * number formatted by PhoneNumberUtils. Tapping opens OpenActivity with a def_url that names
     * the thread when the thread id is above 0, so id 12 ends in "thread?12", and the phone number
     * otherwise.
     */
    public void setNotificationNewMessage(MessageSimpleData messageSimpleData) {

        try {
            String phoneNumber = messageSimpleData.getPhoneNumber();
            String content = messageSimpleData.getBody();
            String title;

            if (isSafetyPhoneNumber(phoneNumber)) {
                title = getSafetySubject(phoneNumber);
            } else if (TextUtils.isEmpty(phoneNumber)) {
                title = "[알수없는번호]";
            } else {
                title = ConversationHelper.getInstance(mContext).getNameFromPhoneNumber(phoneNumber);
                if (TextUtils.isEmpty(title)) {
                    title = PhoneNumberUtils.formatNumber(phoneNumber);
                }
            }

            Intent intent = new Intent(mContext, OpenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (messageSimpleData.getThreadId() > 0L) {
                intent.putExtra("def_url", "app://tlog.message.com/thread?" + messageSimpleData.getThreadId());
            } else {
                intent.putExtra("def_url", "app://tlog.message.com/number?" + phoneNumber);
            }

            int requestID = 0;
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE;

            PendingIntent contentIntent = PendingIntent.getActivity(mContext, requestID, intent, flags);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notification_large);

            // The suffix is added after the intent is built, so it changes only the shown title
            // and ticker.
            title += " 메시지가 도착 했습니다.";

            if (IS_OS_OREO_OR_MORE) {
                // Uses the same channel id as showNotification, with a different channel name.
                NotificationChannel notificationChannel = new NotificationChannel("channel_" + NOTIFICATION_ID, "신규 메시지", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(content);

                Notification.Builder builder = new Notification.Builder(mContext, "channel_" + NOTIFICATION_ID);
                builder.setSmallIcon(R.drawable.ic_notification).setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(title)
                        .setContentIntent(contentIntent)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setSubText(DateTimeLib.getCurrentTime());

                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(content);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CallFloatingViewService.NOTIFICATION_CHANNEL_ID);
                builder.setSmallIcon(R.drawable.ic_notification).setLargeIcon(bitmap)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(title)
                        .setLights(Color.BLUE, 500, 500)
                        .setContentIntent(contentIntent)
                        .setStyle(bigTextStyle)
                        .setAutoCancel(true)
                        .setSubText(DateTimeLib.getCurrentTime())
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_MAX)
                        .setVibrate(new long[0]);

                notificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From KitKat on, the answer compares the system's default SMS package with this app's
     * package; below that, the caller's isDefault flag is returned unchanged.
     */
    public static boolean isDefaultSmsPackage(Context context, boolean isDefault) {
        if (IS_OS_KITKAT_OR_MORE) {
            String defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
            return !TextUtils.isEmpty(defaultPackage) && defaultPackage.equals(context.getPackageName());
        } else {
            return isDefault;
        }
    }

    /**
     * Passes true, so on systems below KitKat the app always counts as the default.
     */
    public static boolean isDefaultSmsPackage(Context context) {
        return isDefaultSmsPackage(context, true);
    }

    /**
     * From Android Q on: when the SMS role is already held, only the message permissions are
     * requested, and that flow opens the manager on a full grant; when the role is not held, the
     * role request is started without waiting for its result; when the role is unavailable,
     * nothing happens. Earlier systems get the change-default intent naming this package.
     */
    public static void setDefaultSmsPackage(@NonNull Context context, String defLoadUrl) {
        try {
            // This call can also make the given context the kept one, so requestPermissions below
            // runs against it.
            MessageModule messageModule = MessageModule.getInstance(context);

            if (IS_OS_Q_OR_MORE) {
                RoleManager roleManager = context.getSystemService(RoleManager.class);

                if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                    if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                        if (!messageModule.hasPermissions()) {
                            messageModule.requestPermissions(defLoadUrl);
                        }
                    } else {
                        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                        context.startActivity(intent);
                    }
                }
            } else {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the same choices as the overload above, but starts the system dialogs for a result
     * with requestCode, so context must be an Activity; otherwise the cast fails, is caught, and
     * nothing opens.
     */
    public static void setDefaultSmsPackage(@NonNull Context context, int requestCode, String defLoadUrl) {
        try {
            MessageModule messageModule = MessageModule.getInstance(context);

            if (IS_OS_Q_OR_MORE) {
                RoleManager roleManager = context.getSystemService(RoleManager.class);

                if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                    if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                        if (!messageModule.hasPermissions()) {
                            messageModule.requestPermissions(defLoadUrl);
                        }
                    } else {
                        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    }
                }
            } else {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once when this app is the default. Otherwise it shows an alert whose button
     * starts setDefaultSmsPackage and returns false straight away, without waiting for the user's
     * choice, so the caller has to check again later.
     */
    public static boolean checkDefaultSmsPackage(Context context, String title, String defLoadUrl) {
        if (MessageModule.isDefaultSmsPackage(context)) return true;

        MsgBox.alert(context, context.getString(R.string.label_alert), title, (dialog, which) -> MessageModule.setDefaultSmsPackage(context, defLoadUrl));
        return false;
    }

    /**
     * Supplies a fixed alert message and applies the same rules.
     */
    public static boolean checkDefaultSmsPackage(Context context, String defLoadUrl) {
        return checkDefaultSmsPackage(context, "부과 기능 사용을 위하여 기본 SMS 앱 설정이 필요합니다.", defLoadUrl);
    }

    /**
     * Maps send result codes to labels: 100, 101 and 110 to success labels, the listed 2xx to 9xx
     * codes to failure labels with a detail in parentheses, and any other code, 0 included, to the
     * plain failure label. getMessageStatus treats only 100 as done.
     */
    public String getMessageRsltString(int messageRslt) {
        String result;

        switch (messageRslt) {
            case 100:
                result = "성공";
                break;

            case 101:
                result = "성공(1)";
                break;

            case 110:
                result = "부분성공";
                break;

            case 200:
                result = "실패(결번1)";
                break;
            case 201:
                result = "실패(결번2)";
                break;
            case 202:
                result = "실패(길이 오류)";
                break;
            case 203:
                result = "실패(MIME 형식 오류)";
                break;
            case 204:
                result = "실패(Message ID 오류)";
                break;
            case 205:
                result = "실패(Head 내 각 필드 오류)";
                break;
            case 206:
                result = "실패(Body 내 각 필드 오류)";
                break;
            case 207:
                result = "실패(지원하지 않는 미디어)";
                break;
            case 208:
                result = "실패(착신 가입자 없음)";
                break;
            case 209:
                result = "실패(암호화 처리오류)";
                break;

            case 300:
                result = "실패(MMS 미지원 단말기)";
                break;
            case 301:
                result = "실패(단말 수신용량 초과)";
                break;
            case 302:
                result = "실패(전송 시간초과)";
                break;
            case 303:
                result = "실패(읽기확인 미지원 단말)";
                break;
            case 304:
                result = "실패(전원꺼짐)";
                break;
            case 305:
                result = "실패(음영 지역)";
                break;
            case 306:
                result = "실패(기타)";
                break;
            case 307:
                result = "실패(비 가입자)";
                break;

            case 400:
                result = "실패(서버 실패)";
                break;
            case 401:
                result = "실패(인증 실패)";
                break;
            case 402:
                result = "실패(네트웍 에러 바생)";
                break;
            case 403:
                result = "실패(서비스 일시적 오류)";
                break;
            case 404:
                result = "실패(Bind 되어 있지 않음)";
                break;
            case 405:
                result = "실패(메세지 전송량 초과)";
                break;

            case 500:
                result = "실패(번호 이동 오류)";
                break;
            case 501:
                result = "실패(과금 오류)";
                break;
            case 502:
                result = "실패(전송속도 초과)";
                break;
            case 503:
                result = "실패(스팸 메세지)";
                break;
            case 504:
                result = "실패(일간 발송제한량 초과)";
                break;
            case 505:
                result = "실패(월간 발송제한량 초과)";
                break;
            case 506:
                result = "실패(발송 제한시간내 발송시도)";
                break;
            case 507:
                result = "실패(이통사 전송제한)";
                break;
            case 508:
                result = "실패(발신번호 제한)";
                break;
            case 509:
                result = "실패(수신번호 제한)";
                break;
            case 510:
                result = "실패(수신거부 080)";
                break;

            case 901:
                result = "실패(유효시간 초과)";
                break;
            case 902:
                result = "실패(폰넘버 에러)";
                break;
            case 903:
                result = "실패(스팸번호)";
                break;
            case 904:
                result = "실패(이통사 응답 없음)";
                break;
            case 905:
                result = "실패(파일크기 오류)";
                break;
            case 906:
                result = "실패(지원되지 않는 파일)";
                break;
            case 907:
                result = "실패(파일 오류)";
                break;
            case 908:
                result = "실패(중복 발송 실패)";
                break;
            case 999:
                result = "실패(기타)";
                break;

            default:
                result = "실패";
                break;
        }

        return result;
    }

    /**
     * True for the sent, draft, outbox and failed SMS types and for 128; inbox and every other
     * type give false. getMmsAddress uses this to choose between the recipient and the sender
     * address.
     */
    public boolean isSendMessage(int messageType) {
        // 128 = MMS send request
        return messageType == Telephony.Sms.MESSAGE_TYPE_SENT
                || messageType == Telephony.Sms.Draft.MESSAGE_TYPE_DRAFT
                || messageType == Telephony.Sms.MESSAGE_TYPE_OUTBOX
                || messageType == Telephony.Sms.MESSAGE_TYPE_FAILED
                || messageType == 128;
    }

    /**
     * When Config.IS_APP_RUNNING is set, the main screen is opened, with NEW_TASK and CLEAR_TOP
     * from Pie on and SINGLE_TOP and CLEAR_TOP before; otherwise the intro screen starts in a new
     * task. The def_url extra is always attached, even when it is null.
     */
    public static void openApp(Context context, String defLoadUrl) {
        try {
            Intent intent;

            if (Config.IS_APP_RUNNING) {
                intent = new Intent(context, NewMainActivity.class);

                if (IS_OS_PIE_OR_MORE)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                else
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(context, IntroActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            intent.putExtra("def_url", defLoadUrl);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes mChatPhoneNumber and empties it before the screen is started, so it is used up even
     * if the start fails. def_url is added only when non-empty. The context must be an Activity,
     * because the result with REQ_OPEN_MESSAGE_ALL returns to it; any other context fails the cast
     * and the exception is printed.
     */
    public static void openMessageManager(Context context, String defLoadUrl) {
        try {
            Intent intent = new Intent(context, MessageAllListActivity.class);

            if (!TextUtils.isEmpty(mChatPhoneNumber)) {
                intent.putExtra("chat_phone_number", mChatPhoneNumber);
                mChatPhoneNumber = "";
            }

            if (!TextUtils.isEmpty(defLoadUrl)) {
                intent.putExtra("def_url", defLoadUrl);
            }

            ((Activity) context).startActivityForResult(intent, REQ_OPEN_MESSAGE_ALL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts on the default EventBus, carrying the event type with the chat and thread ids.
     */
    public static void sendRefreshEvent(BusEventType type, long chatId, long threadId) {
        EventBus.getDefault().post(new BusEvent(type, chatId, threadId));
    }
    
    public static void setMessageDataChangedXXX(boolean isOn) {
    }

}
