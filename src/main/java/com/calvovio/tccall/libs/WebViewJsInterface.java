/*
 * Bridges page JavaScript to the app: history navigation with skip and block rules, toasts and a
 * beep, login and logout signals to a JSInterfaceCallback, and device and app information queries.
 * WebView runs bridge methods on its own background thread, so those that touch the WebView or the
 * callback post their work to handler, which belongs to the thread that built the instance.
 * Navigation uses two string-array resources loaded in the constructor: history entries containing
 * an item of cant_goback_list are skipped, and pages containing an item of goback_block_list
 * refuse to go back. The static isSyncLogin flag is shared by all instances and consumed by the
 * first login or logout call of the process.
 */
package com.calvovio.tccall.libs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.Toast;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.Config;
import com.calvovio.tccall.NewMainActivity;
import com.calvovio.tccall.R;
import com.calvovio.tccall.message.libs.MessageModule;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WebViewJsInterface {
    /**
     * The host implements this; every method except onClearTmpFiles is delivered through handler
     * rather than on the bridge thread.
     */
    public static interface JSInterfaceCallback {
        public void onLogin(String userId, String userLevel);
        public void onLogin(String userId, String userLevel, String lastUpdDate);
        public void onLogout();
        public void onLoadedContents(String html);
        public void onClearTmpFiles();
        public void onInstallXBoxShortcut();
        public void onGoBackFailed();
    }
    /**
     * The home URL with client and market parameters, loaded with a fresh timestamp whenever back
     * navigation falls out of usable history.
     */
    private final String mainUrl = String.format("%s/?client_type=%s&market_type=%s", Config.HOME_URL, "android", "G");
    JSInterfaceCallback mInferfaceCallback;
    /**
     * A no-argument Handler binds to the constructing thread's looper, so the object must be built
     * on a looper thread such as the main thread.
     */
    public final Handler handler = new Handler();
    Context mContext;
    WebView mWebView;

    MessageModule mMessageModule;
    private ArrayList<String> mCantGobackList;
    private ArrayList<String> mGobackBlockList;

    /**
     * Static, so the first doLogin or doLogout after process start clears it for every instance;
     * only doLogout acts on its value.
     */
    private static boolean isSyncLogin = true;  //최초 1회만 기기의 로그인 정보로 웹 로그인을 동기화한다.

    public WebViewJsInterface(Context context, WebView iWebview) {
        // Logger adapters are global, so replacing them with one whose isLoggable is always false
        // silences all Logger output in the process from here on.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;   //DEBUG 시 true
            }
        });

        this.mContext = context;
        this.mWebView = iWebview;

        mMessageModule = MessageModule.getInstance(context);

        String[] strCantGobacksArray = this.mContext.getResources().getStringArray(R.array.cant_goback_list);
        this.mCantGobackList = new ArrayList<>(Arrays.asList(strCantGobacksArray));

        String[] strGobackBlocksArray = this.mContext.getResources().getStringArray(R.array.goback_block_list);
        this.mGobackBlockList = new ArrayList<>(Arrays.asList(strGobackBlocksArray));
    }

    public void setCallback(JSInterfaceCallback callback) {
        mInferfaceCallback = callback;
    }

    public static boolean isMainPage(String strUrl) {
        return isMainPage(strUrl, Config.HOME_URL);
    }

    /**
     * Only the page URL is normalised with RegularExp.getPureUrl and lower-cased, while mainUrl is
     * compared as passed, so it must already be in that form; the one-argument overload compares
     * against Config.HOME_URL, not the mainUrl field with its query string.
     */
    public static boolean isMainPage(String strUrl, String mainUrl) {
        strUrl = RegularExp.getPureUrl(strUrl);
        String url = strUrl.toLowerCase();
        if (url.equals(mainUrl)) {
            return true;
        }
        return false;
    }

    /**
     * 웹뷰 히스토리 이동 처리
     *
     * @param gap : 이동할 히스토리 간격 (음수: 뒤로, 양수: 앞으로)
     */
    public void goProcess(int gap) {
        if (gap == 0) {
            return;
        }

        try {
            String originUrl = mWebView.getOriginalUrl();

            // An empty original URL means no page is loaded, and any nonzero gap is then handed to
            // the activity's back-press handler.
            if (TextUtils.isEmpty(originUrl)) {
                if (NewMainActivity.mBackPressCloseHandler != null) {
                    NewMainActivity.mBackPressCloseHandler.onBackPressed();
                }
                return;
            }

            // A page on the listed external host refuses navigation in both directions and only
            // shows an alert.
            if (originUrl.contains("easypay.co.kr")) {  //현재페이지가 external 에 속하는 페이지의 경우 (뒤로가기 금지)
                MsgBox.alert(mContext, mContext.getString(R.string.msg_external_page_cannot_beback));
                return;
            }

            if (gap < 0) { //뒤로가기
                // Back from the main page is left to the activity's back-press handler rather than
                // the WebView history.
                if (isMainPage(originUrl)) {
                    if (NewMainActivity.mBackPressCloseHandler != null) {
                        NewMainActivity.mBackPressCloseHandler.onBackPressed();
                    }
                } else {
                    if (mWebView.canGoBack()) {
                        // The block list is checked against the current page, not the destination.
                        boolean isGobackBlocking = isGobackBlockList(originUrl);
                        if (isGobackBlocking) {
                            MsgBox.alert(mContext, mContext.getString(R.string.msg_page_cannot_beback));
                            return;
                        }

                        WebBackForwardList historyList = mWebView.copyBackForwardList();
                        int historyIndex = historyList.getCurrentIndex();

                        int findIndex, getIndex = 0;
                        String scanUrl = "";

                        // Starting gap entries back, the loop walks toward older entries while
                        // they match cant_goback_list. Example: history home, A, S, B with current
                        // index 3, gap -1 and S listed: index 2 is skipped, index 1 stops the
                        // loop, and goBackOrForward(1 - 3) moves two steps back.
                        for (findIndex = historyIndex + gap; findIndex >= 0; --findIndex) {
                            --getIndex;
                            WebHistoryItem item = historyList.getItemAtIndex(findIndex);
                            scanUrl = item.getUrl();
                            boolean stopBack = isCantGobackUrl(scanUrl);
                            if (!stopBack)
                                break;
                        }

                        // If the gap reaches past the oldest entry or every entry is skipped,
                        // findIndex ends at -1; that case and a main-page destination both fall
                        // through to reloading the main URL with a fresh timestamp and clearing
                        // history.
                        if (findIndex >= 0 && getIndex != 0 && !TextUtils.isEmpty(scanUrl)) {
                            if (isMainPage(scanUrl)) {  //main 페이지에서는 뒤처리 진행하지 않는다.
                            } else {
                                mWebView.goBackOrForward(findIndex - historyIndex);
                                return;
                            }
                        }

                        mWebView.loadUrl(addUrlTimestamp(mainUrl));
                        mWebView.clearHistory();
                    } else {
                        // Having no back history also resets to the main URL rather than doing
                        // nothing.
                        mWebView.loadUrl(addUrlTimestamp(mainUrl));
                        mWebView.clearHistory();
                    }
                }

            } else {    //앞으로, 전진갭
                // Forward moves only when the WebView has forward history; otherwise the call ends
                // without effect.
                if (mWebView.canGoForward()) {
                    WebBackForwardList historyList = mWebView.copyBackForwardList();
                    int historySize = historyList.getSize();
                    int historyIndex = historyList.getCurrentIndex();

                    int findIndex, getIndex = 0;
                    String scanUrl = "";

                    // Mirror of the back scan, from current index plus gap toward the newest
                    // entry, skipping listed URLs. Example: size 5, current 1, gap 1 and index 2
                    // listed: index 3 is chosen and goBackOrForward(2) is called.
                    for (findIndex = historyIndex + gap; findIndex <= historySize - 1; ++findIndex) {
                        ++getIndex;
                        WebHistoryItem item = historyList.getItemAtIndex(findIndex);
                        scanUrl = item.getUrl();
                        boolean stopBack = isCantGobackUrl(scanUrl);
                        if (!stopBack)
                            break;
                    }

                    if (findIndex <= historySize - 1 && getIndex != 0 && !TextUtils.isEmpty(scanUrl)) {
                        // Landing on the main page by going forward reloads it fresh and clears
                        // history instead of restoring the stored entry.
                        if (isMainPage(scanUrl)) {
                            mWebView.loadUrl(addUrlTimestamp(mainUrl));
                            mWebView.clearHistory();
                        } else {
                            mWebView.goBackOrForward(findIndex - historyIndex);
                        }

                    } else {
                        Logger.i("더이상 앞으로 이동할 수 있는 URL 이 없다!");
                    }

                }
            }
        } catch (Exception e) {
            // Any failure while reading history is printed and the navigation is dropped.
            e.printStackTrace();
        }

    }

    @android.webkit.JavascriptInterface
    public void go(final String step) {
        Logger.d("js history go back() / step : " + step);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty or "0" step means one step back; any other value is parsed as an
                // integer, so "-2" goes two steps back and "1" one step forward.
                if (TextUtils.isEmpty(step) || step.equals("0")) {
                    goProcess(-1);
                    return;
                } else {
                    goProcess(Integer.parseInt(step));
                    return;
                }
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void alert(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 스크립트 문자열 안에 넣기 전에 이스케이프 처리
                String safeMsg = msg == null ? "null" : msg.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Runs the escaped message as a javascript: URL on the handler thread, so the page
                // shows its own alert with a debug prefix.
                mWebView.loadUrl("javascript:alert('Android Debug : " + safeMsg + "')");
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void playBeepSound() {
        // Each call builds its own ToneGenerator on the notification stream at full volume and
        // releases it through handler one second later.
        ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        toneGen.startTone(ToneGenerator.TONE_PROP_BEEP);
        handler.postDelayed(toneGen::release, 1000); // after the short beep
    }

    @android.webkit.JavascriptInterface
    public void showToast(String toast) {
        // The toast methods run straight on the bridge thread without posting to handler.
        Toasty.normal(mContext, toast).show();
    }

    @android.webkit.JavascriptInterface
    public void showLongToast(String toast) {
        Toasty.normal(mContext, toast, Toast.LENGTH_LONG).show();
    }

    @android.webkit.JavascriptInterface
    public void showErrorToast(String text) {
        Toasty.error(mContext, text, Toast.LENGTH_LONG, true).show();
    }

    @android.webkit.JavascriptInterface
    public void showWarningToast(String text) {
        Toasty.warning(mContext, text, Toast.LENGTH_SHORT, true).show();
    }

    @android.webkit.JavascriptInterface
    public void showInfoToast(String text) {
        Toasty.info(mContext, text, Toast.LENGTH_SHORT, true).show();
    }

    @android.webkit.JavascriptInterface
    public void showSuccessToast(String text) {
        Toasty.success(mContext, text, Toast.LENGTH_SHORT, true).show();
    }

    @android.webkit.JavascriptInterface
    public void doLogin(final String userId, final String userLevel) {
        // Without a registered callback the login is ignored and isSyncLogin stays unchanged.
        if (mInferfaceCallback == null) {
            return;
        }

        // Clearing the flag means a later doLogout logs out instead of re-syncing the stored
        // login.
        if (isSyncLogin) {
            isSyncLogin = false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                mInferfaceCallback.onLogin(userId, userLevel);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void doLogin(final String userId, final String userLevel, final String lastUpdDate) {
        if (mInferfaceCallback == null) {
            return;
        }

        if (isSyncLogin) {
            isSyncLogin = false;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                mInferfaceCallback.onLogin(userId, userLevel, lastUpdDate);
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void doLogout() {
        if (mInferfaceCallback == null) {
            return;
        }

        boolean isLogoutProccess = true;

        // Only the first flag-consuming call of the process can re-sync: when MemberMgr holds a
        // logged-in member, the web session is logged back in instead of logging out, fetching an
        // auth token first if none is cached.
        if (isSyncLogin) {
            isSyncLogin = false;

            MemberMgr memberMgr = MemberMgr.getInstance(mContext);
            if (memberMgr.isLogined() && memberMgr.getMember() != null) {
                try {
                    isLogoutProccess = false;

                    if (TextUtils.isEmpty(mMessageModule.getAuthToken())) {
                        // setWebLogin is the completion, and it posts to handler itself, so the
                        // thread the token call completes on does not matter.
                        mMessageModule.getAuthTokenApiAsync(false, this::setWebLogin);
                    } else {
                        setWebLogin();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure while starting the re-sync falls back to an ordinary logout.
                    isLogoutProccess = true;
                }
            }
        }

        // Logout is signalled on the handler thread and is skipped only when a re-sync was
        // started.
        if (isLogoutProccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mInferfaceCallback.onLogout();
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public void back() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike go with "0", this does nothing when there is no back history, so the
                // reset-to-main branch of goProcess is never reached from here.
                if (mWebView.canGoBack()) {
                    goProcess(-1);
                }
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void getHtml(String html) {
        // The page HTML is passed on unchanged; without a callback it is dropped.
        if (mInferfaceCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mInferfaceCallback.onLoadedContents(html);
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public void doIntallXBoxShortCut() {
        if (mInferfaceCallback == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                mInferfaceCallback.onInstallXBoxShortcut();
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void clearTmpFiles() {
        if (mInferfaceCallback == null) {
            return;
        }

        // Called directly on the bridge thread, unlike the other callback methods.
        mInferfaceCallback.onClearTmpFiles();
    }

    @android.webkit.JavascriptInterface
    public String getDeviceNetworkOperator() {
        String deviceNetworkOp = "";

        try {
            TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String operatorName = telManager.getSimOperatorName().toLowerCase();
            // The lower-cased SIM operator name is classified by substring in order; a name with
            // "kt" that also contains "skt" fails the first test, and a name matching no test,
            // including an empty one, gets the last code. Any exception leaves the empty result.
            if (operatorName.contains("olleh") || (operatorName.contains("kt") && !operatorName.contains("skt"))) {
                operatorName = "KT";
            } else if (operatorName.contains("lg")) {
                operatorName = "LG";
            } else {
                operatorName = "SK";
            }

            deviceNetworkOp = operatorName;
        } catch (Exception ex) {
            Logger.e("getDeviceNetworkOperator: " + ex.getMessage());
        }

        return deviceNetworkOp;
    }

    @android.webkit.JavascriptInterface
    public String getDevicePhoneNumber() {
        String phoneNumber = "";

        try {
            TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Logger.i("전화번호 : [ getLine1Number ] >>> " + telManager.getLine1Number());
            phoneNumber = telManager.getLine1Number();
            // A leading +82 prefix becomes 0, e.g. +821012345678 becomes 01012345678; replace acts
            // on every occurrence of the prefix text.
            if (phoneNumber.startsWith("+82")) {
                phoneNumber = phoneNumber.replace("+82", "0");
            }
        } catch (Exception ex) {
            // On failure the value is returned as it stood when the exception was thrown.
            Logger.e("getDevicePhoneNumber: " + ex.getMessage());
        }

        return phoneNumber;
    }

    private boolean isCantGobackUrl(String scanUrl) {
        // An empty history URL counts as one to skip, so blank entries are never chosen as a
        // destination.
        if (TextUtils.isEmpty(scanUrl)) {
            return true;
        }

        for (String compUrl : mCantGobackList) {
            if (scanUrl.contains(compUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 주어진 URL 이 뒤로가기 금지 URL 에 속해있는지 체크
     * @param trgPageUrl
     */
    private boolean isGobackBlockList(String trgPageUrl) {
        // An empty URL counts as blocked; list items match as substrings anywhere in the URL.
        if (TextUtils.isEmpty(trgPageUrl)) {
            return true;
        }

        for (String reUrl : mGobackBlockList) {
            if (trgPageUrl.contains(reUrl)) {
                return true;
            }
        }

        return false;
    }

    public static String addUrlTimestamp(String strUrl) {
        // Seconds since the epoch serve as the t parameter, so reloading the same page yields a
        // different URL.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

        // An existing numeric t value is rewritten in place, keeping its ? or & separator;
        // otherwise t is appended with & if the URL already has a query, else with ?. Example:
        // page?a=1 becomes page?a=1&t= followed by the current seconds.
        if (strUrl.contains("?t=") || strUrl.contains("&t=")) {
            // 이미 있는 경우 갱신
            strUrl = strUrl.replaceAll("(\\?|&)t=\\d+", "$1t=" + timestamp);
        } else {
            // 없는 경우 새로 붙임
            String paramSep = strUrl.contains("?") ? "&" : "?";
            strUrl = strUrl + paramSep + "t=" + timestamp;
        }

        return strUrl;
    }

    @android.webkit.JavascriptInterface
    public void setMemberDataReload() {
        // Delegates to the activity's static reload; it is called from page script on the bridge
        // thread and from setWebLogin on the handler thread.
        NewMainActivity.setMemberDataReload();
    }

    public static int getVersionCode(Context context) {
        // Returns -1 when the app's own package cannot be looked up.
        int versionCode = -1;

        try {
            PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("getVersionCode: " + e.getMessage());
        }
        return versionCode;
    }

    @android.webkit.JavascriptInterface
    public int getVersionCode() {
        return getVersionCode(mContext);
    }

    public static String getVersionName(Context context) {
        // Returns null when the package lookup fails.
        String versionName = null;

        try {
            PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("getVersionName: " + e.getMessage());
        }
        return versionName;
    }

    @android.webkit.JavascriptInterface
    public String getVersionName() {
        return getVersionName(mContext);
    }

    public void setWebLogin() {
        // Posted so it can be called from any thread. With a cached auth token it opens the login
        // check page for MessageModule's stored mb_no and mb_id, sending the token in a Token
        // header, then clears history so back cannot return to pre-login pages and reloads member
        // data; with no token it does nothing.
        handler.post(() -> {
            try {
                String authToken = mMessageModule.getAuthToken();

                if (!TextUtils.isEmpty(authToken)) {
                    String loginCheckPage = String.format("%s/bbs/%s?mb_no=%s&mb_id=%s", Config.HOME_URL, "login_check.php", MessageModule.mMbNo, MessageModule.mUserId);

                    Map<String, String> myHeaders = new HashMap<>();
                    myHeaders.put("Token", authToken);

                    mWebView.loadUrl(loginCheckPage, myHeaders);
                    mWebView.clearHistory();
                    setMemberDataReload();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }
}
