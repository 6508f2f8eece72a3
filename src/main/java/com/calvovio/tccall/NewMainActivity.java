/*
 * Hosts the app's main WebView and connects the site it loads to native phone, message, download
 * and update features. onCreate builds the views, the WebViewClient and the JavaScript bridge,
 * then starts the permission chain, but it loads no page itself: the first onResume finds no
 * WebView URL and calls loadDefaultPage. Every navigation the page makes goes through
 * webViewOverridingUrl, which keeps home-site links in the WebView and hands other schemes to
 * intents. Bridge callbacks change the login state held by MemberMgr and call updateLayout to show
 * or hide the floating buttons. The static mContext and mMessagePhoneNumber are shared with static
 * callers and with onActivityResult.
 */
package com.calvovio.tccall;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.calvovio.tccall.libs.AndroidBug5497WorkaroundV2;
import com.calvovio.tccall.libs.BackPressCloseHandler;
import com.calvovio.tccall.libs.CommonLibs;
import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.libs.MsgBox;
import com.calvovio.tccall.libs.NewWindowChromeClient;
import com.calvovio.tccall.libs.RegularExp;
import com.calvovio.tccall.libs.TApi;
import com.calvovio.tccall.libs.WebViewJsInterface;
import com.calvovio.tccall.libs.WebViewPermission;
import com.calvovio.tccall.message.libs.MessageDb;
import com.calvovio.tccall.message.libs.MessageModule;
import com.calvovio.tccall.models.MappingCallData;
import com.calvovio.tccall.models.Member;
import com.calvovio.tccall.models.MemberRequestCallback;
import com.calvovio.tccall.tnms.DialPadActivity;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMainActivity extends AppCompatActivity {

    private static final String TAG = "NewMainActivity";

    private FrameLayout mContainer;
    WebView mWebView;
    ConstraintLayout mErrorView;
    ConstraintLayout mLoadingFrameView;
    TextView mErrorMsg;
    private FloatingActionButton floatingLoginBtn;
    private FloatingActionMenu floatingMenu;

    SimpleArcDialog mSimpleLoadDlg;

    public static BackPressCloseHandler mBackPressCloseHandler;
    private BootstrapButton btnRetry;
    private BootstrapButton btnExitApp;
    private BootstrapButton btnNetworkSetting;

    /**
     * Static so setMemberDataReload can run without an instance; it holds the activity that last
     * ran onCreate and is never cleared here.
     */
    private static Context mContext;

    private ArrayList<String> mCantGobackList;
    private ArrayList<String> mGobackBlockList;

    /**
     * Launch target taken from the Config.DEFAULT_URL intent extra. Empty or null means the home
     * page, and loadDefaultPage branches on its prefix; onCreate and onNewIntent overwrite it only
     * with a non-empty value.
     */
    private String mDefLoadingUrl = "";
    /**
     * Static, so once appVersionCheck sets it the update prompts are not shown again until the
     * process restarts.
     */
    public static boolean isVersionCheck = false;

    private WebViewPermission mWebViewPermission;
    private WebViewJsInterface mWebViewInerface;
    NewWindowChromeClient mNewWindowClient;
    private WebViewClient mWebViewClient;
    MessageModule mMessageModule;

    /**
     * Request code for DialPadActivity; onActivityResult matches on it to read the returned
     * req_url.
     */
    public static final int REQ_CALL_MAPPING_SVC = 9191;

    /**
     * Upper bound in characters on the html passed to onLoadedContents. Documents of this length
     * or shorter are scanned for error words; longer ones are treated as real pages.
     */
    private static final int ABNORMAL_DOC_SIZE = 260;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter's isLoggable always returns false, so Logger calls in this activity print
        // nothing while android.util.Log calls still do.
        Logger.addLogAdapter(new AndroidLogAdapter(){
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return false;
            }
        });

        mContext = NewMainActivity.this;
        mHandler = new Handler();

        mMessageModule = MessageModule.getInstance(mContext);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        Config.IS_APP_RUNNING = true;
        mWebViewPermission = new WebViewPermission(mContext);
        // The client has to exist before initializeView, which passes it to both
        // NewWindowChromeClient and initializeWebView.
        mWebViewClient = makeWebViewClient();
        setContentView(R.layout.activity_new_main);

        Intent intent = getIntent();
        // A non-empty extra replaces mDefLoadingUrl; otherwise it stays empty and the first
        // onResume loads the plain home page.
        if (intent.hasExtra(Config.DEFAULT_URL)) {
            String DefUrl = intent.getStringExtra(Config.DEFAULT_URL);
            if (!TextUtils.isEmpty(DefUrl)) mDefLoadingUrl = DefUrl;
            Logger.i( "def_url : " + mDefLoadingUrl);
        }

        initializeView();
        TApi.requestFcmTokenAndUpdate(mContext);

        // The CookieSyncManager instance must exist before onPause and onResume call
        // CookieSyncManager.getInstance() to stop and start syncing.
        CookieSyncManager.createInstance(this);


        // Without every phone permission, the dialog's confirm button starts the request, and
        // phonePermissionListener continues with the same overlay and usage-stats chain the else
        // branch runs here.
        if(!hasPhonePermissions()) {
            showPhonePermissionDlg(view -> requestPhonePermissions());
        } else {
            // Usage-stats access is requested right away only when requestOverlayPermission
            // returns true; otherwise the overlay result in onActivityResult continues the chain.
            if(CommonLibs.requestOverlayPermission(mContext)) {
                CommonLibs.requestUsageStatsPermission(mContext);
            }
        }
        AndroidBug5497WorkaroundV2.assistActivity(this);

        // The review prompt is offered only to logged-in members who have not yet gone to the
        // store page, and only when the execution count is a multiple of 30: a count of 60 shows
        // it, a count of 61 returns here.
        if(!(MemberMgr.getInstance(mContext).isMarketReviewRegistered())
                && MemberMgr.getInstance(mContext).isLogined()) {
            if(!(MemberMgr.getInstance(mContext).getAppExecutionTime() % 30 == 0)) return;
            // Waits one second before showing the dialog so it opens over a window that is already
            // up.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAppReviewDlg();
                }
            }, 1000L);

        }

    }


    @Override
    public void onBackPressed() {
        // Once initializeView has set mBackPressCloseHandler this method does nothing, so the back
        // key is handled only through onKeyDown and the JavaScript bridge.
        if (mBackPressCloseHandler == null) {
            super.onBackPressed();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // 알림 메시지 뱃지 카운터 초기화 처리
        resetBadgeCounterOfPushMessages();

        // 버전 체크
        appVersionCheck();

    }


    @Override
    protected void onStop() {
        // Dismisses the loader before the window goes away; errors thrown while dismissing are
        // swallowed by dismissWithExceptionHandling.
        if(mSimpleLoadDlg != null && mSimpleLoadDlg.isShowing()) {
            dismissWithExceptionHandling(mSimpleLoadDlg);
        }
        super.onStop();
    }



    /**
     * Hides both floating controls no matter the login state; toggleFloatingActionButtons is the
     * login-aware variant.
     */
    public void hideFloatingActionButton() {
        floatingLoginBtn.setVisibility(View.GONE);
        floatingMenu.setVisibility(View.GONE);
    }



    public void toggleFloatingActionButtons(boolean isShowed) {
        // When shown, exactly one control is visible: the login button for guests, the menu for
        // members. Passing false hides both.
        boolean isLogin = MemberMgr.getInstance(mContext).isLogined();

        if(isShowed) {
            if(!isLogin) {
                floatingLoginBtn.setVisibility(View.VISIBLE);
                floatingMenu.setVisibility(View.GONE);
            } else {
                floatingLoginBtn.setVisibility(View.GONE);
                floatingMenu.setVisibility(View.VISIBLE);
            }
        } else {
            floatingLoginBtn.setVisibility(View.GONE);
            floatingMenu.setVisibility(View.GONE);
        }
    }



    /******************************
     * 네트워크 에러 뷰를 보여줌
     * @param msg
     *******************************/
    public void showErrorVeiw(String msg) {
        // A null or empty message falls back to the generic network-failure text.
        if( TextUtils.isEmpty(msg) ) {
            msg = mContext.getString(R.string.msg_network_connection_is_failed);
        }
        mErrorMsg.setText(msg);
        // The floating buttons are hidden first so they do not sit over the error layout, and
        // bringToFront lifts the error view above the WebView.
        toggleFloatingActionButtons(false);
        mWebView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mErrorView.bringToFront();

    }


    /******************************
     * 에러 레이아웃을 조정한다.
     *******************************/
    public void hideErrorView() {
        // Reverse of showErrorVeiw; the floating buttons are not restored here but by the next
        // updateLayout call from onPageFinished.
        mErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.bringToFront();
    }



    /**
     * webView move Url
     *
     * @param targetUrl
     */
    public void moveUrl(String targetUrl) {
        // Always sends the home URL as Referer, unlike webViewOverridingUrl, which sends the
        // current page URL.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", Config.HOME_URL);

        mWebView.loadUrl(targetUrl, extraHeaders);
    }


    public void showLoadingDialog(boolean isFlag) {
        if(isFlag) {
            // Built lazily on first use and then reused, so the arc style and text are set only
            // once.
            if(mSimpleLoadDlg == null) {
                mSimpleLoadDlg = new SimpleArcDialog(mContext);
                ArcConfiguration configuration = new ArcConfiguration(mContext);
                configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
                configuration.setText("Loading . . .");
                mSimpleLoadDlg.setConfiguration(configuration);
            }

            // Does not show a dialog on a finishing activity, and does not show one that is
            // already up.
            if(isFinishing()) return;
            if(mSimpleLoadDlg.isShowing()) return;


            mSimpleLoadDlg.show();
            // The loading frame layout is shown together with the dialog.
            mLoadingFrameView.setVisibility(View.VISIBLE);
        } else {
            // The frame is hidden only when the dialog was still showing; if the dialog was
            // already dismissed, for example by onStop, the frame is left as it was.
            if(!isFlag && (mSimpleLoadDlg != null && mSimpleLoadDlg.isShowing())) {
                dismissWithExceptionHandling(mSimpleLoadDlg);
                mLoadingFrameView.setVisibility(View.GONE);
            }

        }
    }


    /******************************
     * dismissWithExceptionHandling
     *
     * @param dialog
     * *******************************/
    public void dismissWithExceptionHandling(SimpleArcDialog dialog) {
        // Any Exception from dismiss is ignored so closing the loader cannot crash the activity;
        // Errors and other Throwables are rethrown.
        try {
            dialog.dismiss();
        } catch (Exception ignored) {

        } catch (Throwable th) {
            throw th;
        }
    }



    /**
     * Tnms Call Mapping Service
     *
     * @param data
     */
    public void showCallMappingService(Uri data) {

        String OriginPhoneNumber = "";
        String TnrPhoneNumber = "";
        if(data != null) {
            OriginPhoneNumber = (data.getAuthority() == null) ? "" : data.getAuthority().trim().replace("-", "");
            // The isEmpty check guarantees a path of at least one character, so substring(1) has a
            // leading slash to drop.
            TnrPhoneNumber = (TextUtils.isEmpty(data.getPath())) ? "" : data.getPath().trim().replace(" ", "").substring(1);
        }

        String MbUid = MemberMgr.getInstance(mContext).getMemberUid();
        // The member uid comes from MemberMgr and may be whatever was stored at the last login.
        MappingCallData callData = new MappingCallData(MbUid, TnrPhoneNumber, OriginPhoneNumber);
        Intent intent = new Intent(mContext, DialPadActivity.class);
        intent.putExtra("call_data", callData);
        // The dial pad's answer comes back in onActivityResult under REQ_CALL_MAPPING_SVC.
        startActivityForResult(intent, REQ_CALL_MAPPING_SVC);
    }



    /**
     * def_url 변수의 스킴 체크하여 다이얼패드 및 전화걸기 페이지 분기한다.
     */
    public void loadDefaultPage() {
        String loadUrl = "";
        Map<String, String> extraHeaders = new HashMap<String, String>();

        // Adds another adapter that logs nothing, so Logger output stays silent on this path too.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return false;
            }
        });


        // Home URL with the client parameters, e.g. HOME_URL +
        // /?client_type=android&market_type=G; every branch falls back to it.
        String defLoadingUrl = String.format("%s/?client_type=%s&market_type=%s"
                , Config.HOME_URL, "android", "G");


        // An empty target clears the cache and history so the home page loads fresh and back
        // navigation cannot return to earlier pages.
        if(TextUtils.isEmpty(mDefLoadingUrl)) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            loadUrl = defLoadingUrl;
        } else {

            // Dial-pad target: the home page is loaded underneath, then guests only get a toast
            // while members get the dial pad at once.
            if(mDefLoadingUrl.startsWith("app://tnms")) {
                // 다이얼패드 전화걸기 페이지로 바로 진입
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.loadUrl(defLoadingUrl, extraHeaders);
                if(!MemberMgr.getInstance(mContext).isLogined()) {
                    MsgBox.showErrorToast(mContext, "안심발신 서비스는 로그인 하셔야 접근가능합니다. ");
                    return;
                }
                // 로딩 바 제거
                showLoadingDialog(false);
                showCallMappingService(null);
                return;
            }
            else if(mDefLoadingUrl.startsWith("app://tlog.message.com")) {
                mWebView.clearCache(true);
                mWebView.clearHistory();
                mWebView.loadUrl(defLoadingUrl, extraHeaders);
                // 로딩 바 제거
                showLoadingDialog(false);

                // url getQuery
                Uri uri = Uri.parse(mDefLoadingUrl);
                if(mDefLoadingUrl.startsWith("app://tlog.message.com/number")) {
                    MessageModule.mChatPhoneNumber = uri.getQuery();
                }
                showMessageManager();
                return;
            }
            else if(isServiceUrl(mDefLoadingUrl)) {
                // Parameters are appended with & when the URL already has a query: HOME_URL/a?x=1
                // becomes HOME_URL/a?x=1&client_type=android&market_type=G, while HOME_URL/a gets
                // ?client_type=....
                String connChar = (mDefLoadingUrl.contains("?")) ? "&" : "?";
                loadUrl = String.format("%s%sclient_type=%s&market_type=%s", mDefLoadingUrl, connChar
                        , "android", "G");
                // The parameterised home URL is sent as Referer for service pages.
                extraHeaders.put("Referer", defLoadingUrl);
            }
            else {
                // 외부 주소는 브라우저로 열고 웹뷰에는 기본 페이지를 로드한다.
                String scheme = Uri.parse(mDefLoadingUrl).getScheme();
                if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDefLoadingUrl)));
                    } catch (ActivityNotFoundException ex) {
                        Log.e("intent", mDefLoadingUrl + ":" + ex.getMessage());
                    }
                }
                loadUrl = defLoadingUrl;
            }
        }

        Logger.w("default load url  : " + loadUrl);
        mWebView.loadUrl(loadUrl, extraHeaders);
    }


    private static boolean isServiceUrl(String url) {
        // True only when the scheme and authority match Config.HOME_URL ignoring case and no
        // user-info is present. A URL with no scheme gives a null scheme, and the equalsIgnoreCase
        // test fails.
        Uri uri = Uri.parse(url);
        Uri home = Uri.parse(Config.HOME_URL);
        return home.getScheme().equalsIgnoreCase(uri.getScheme())
                && uri.getUserInfo() == null
                && home.getAuthority().equalsIgnoreCase(uri.getAuthority());
    }


    public void initializeView() {
        // Must run after setContentView in onCreate, because every field here is looked up by view
        // id.
        mErrorView = findViewById(R.id.view_network_error);
        mLoadingFrameView = findViewById(R.id.view_loading_frame);
        mErrorMsg = findViewById(R.id.tvErrorCmt);
        mWebView = findViewById(R.id.webview);
        mContainer = findViewById(R.id.webview_frame);

        // The chrome client gets the same WebView and WebViewClient that initializeWebView
        // installs on the main view.
        mNewWindowClient = new NewWindowChromeClient(mContext, mWebView, mWebViewClient);
        initializeWebView(mWebView, mWebViewClient, mNewWindowClient);
        mBackPressCloseHandler = new BackPressCloseHandler(this);

        mWebViewInerface = new WebViewJsInterface(mContext, mWebView);

        // These callbacks are driven from page script through the interface registered below under
        // the name Android.
        mWebViewInerface.setCallback(new WebViewJsInterface.JSInterfaceCallback() {
            @Override
            public void onLogin(String phoneNumber, String userLevel) {
                // A missing datetime becomes an empty string in the three-argument overload, so a
                // logged-in member returns early only when the stored update datetime is empty
                // too.
                onLogin(phoneNumber, userLevel, null);
            }

            @Override
            public void onLoadedContents(String document) {

                // Short documents are checked in order and the first match wins: a 100-character
                // page containing both timeout and error shows the timeout message. The checks are
                // case-sensitive, and a short page with none of the words leaves the view
                // unchanged.
                if(document.length() <= ABNORMAL_DOC_SIZE) {
                    String errorMessage = "";

                    if (document.contains("Connect Error")) {
                        errorMessage = mContext.getString(R.string.msg_err_db_connect_failed_n_retry);
                        showErrorVeiw(errorMessage);
                    } else if (document.contains("timeout")) {
                        errorMessage = mContext.getString(R.string.msg_err_timeout_n_retry);
                        showErrorVeiw(errorMessage);
                    } else if (document.contains("error")) {
                        errorMessage = mContext.getString(R.string.msg_err_unknown_n_retry);
                        showErrorVeiw(errorMessage);
                    }
                }
            }


            @Override
            public void onLogin(String phoneNumber, String userLevel, String memberDatetime) {
                // Login without a phone number is ignored.
                if(TextUtils.isEmpty(phoneNumber)) return;
                String mbDatetime = (TextUtils.isEmpty(memberDatetime)) ? "" : memberDatetime;
                Member member = MemberMgr.getInstance(mContext).getMember();
                String updDatetime = "";

                if(member != null) {
                    updDatetime = member.getMb_upd_datetime();
                }

                // 로그인 상태이면서 디비 회원정보 업데이트 날짜와 넘어온 값과 같으면 아무것도 안함 > 두번, 세번 실행하지않게
                if(MemberMgr.getInstance(mContext).isLogined() && (member != null && updDatetime.equals(mbDatetime))) {
                    return;
                }

                // if not logined then ready to act as request caller
                MemberMgr.getInstance(mContext).setMemberUid(phoneNumber);
                MemberMgr.getInstance(mContext).setFcmTokenUpdated(false);
                updateLayout(mWebView.getUrl());

                TApi.requestMemberData(mContext, new MemberRequestCallback() {
                    @Override
                    public void onDownloaded(boolean isSuccess, Member member) {
                        if(isSuccess) {
                            // A result that arrives after the activity has started finishing is
                            // dropped.
                            if(isFinishing()) return;

                            // On success the message alert option, the member record and the
                            // version data are saved before the message auth token is fetched and
                            // the FCM token is sent again.
                            mMessageModule.getSharedPreferences().setBoolean("is_new_message_alert", member.isMb_opt_message_alert());
                            MemberMgr.getInstance(mContext).setMember(member);
                            MemberMgr.getInstance(mContext).setVersionUpdate(member);
                            mMessageModule.getAuthTokenApiAsync(true, null);
                            updateLayout(mWebView.getUrl());
                            TApi.requestFcmTokenAndUpdate(mContext);
                        }
                    }
                });
            }

            @Override
            public void onLogout() {
                try {
                    // Returns when not logged in, so repeated logout calls do not reset the
                    // message data twice.
                    if(!MemberMgr.getInstance(mContext).isLogined()) return;
                    // reset message api data
                    MessageDb.getInstance(mContext).setApiDataReset();
                    // logout process
                    MemberMgr.getInstance(mContext).doLogout();
                    updateLayout(mWebView.getUrl());

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGoBackFailed() {
                Logger.i( "Goback Failed & MainURL reloading +++++++++++++++++++++++++++++++");
                // Clearing the target makes loadDefaultPage take its empty branch, which clears
                // cache and history and loads the home page.
                mDefLoadingUrl = null;
                loadDefaultPage();
            }

            @Override
            public void onInstallXBoxShortcut() {
                // Asks the user first; the shortcut is only created if they confirm in
                // installSafeSmsShortCut.
                installSafeSmsShortCut(mContext);
            }

            @Override
            public void onClearTmpFiles() {
                // 임시파일 삭제작업
                mNewWindowClient.deleteTmpImageFiles();
            }



        } );


        // The name Android is the one page script uses, as in the window.Android.getHtml call sent
        // from onPageFinished.
        mWebView.addJavascriptInterface(mWebViewInerface, "Android");

        floatingLoginBtn = findViewById(R.id.fab1);
        floatingLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the login page directly, without the client parameters or a Referer.
                mWebView.loadUrl(Config.MEMBER_LOGIN_URL);
                MsgBox.showToast(mContext, getString(R.string.msg_move_login_page));
            }
        });

        floatingMenu = findViewById(R.id.floating_menu);
        FloatingActionButton subBtn1 = findViewById(R.id.fab2);
        subBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Members go to the dial pad; guests are sent to the login page with a toast.
                if(MemberMgr.getInstance(mContext).isLogined()) {
                    showCallMappingService(null);
                } else {
                    mWebView.loadUrl(Config.MEMBER_LOGIN_URL);
                    MsgBox.showToast(mContext, getString(R.string.msg_move_login_page));
                }
            }
        });

        FloatingActionButton subBtn2 = findViewById(R.id.fab3) ;
        subBtn2.setLabelText("1:1 안심 메시지");
        subBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(MemberMgr.getInstance(mContext).isLogined()) {
                    // A timestamp is added to the message page URL, and the menu is collapsed
                    // before it loads.
                    String url = WebViewJsInterface.addUrlTimestamp(Config.MEMBER_XBOX_URL);
                    mWebView.loadUrl(url);
                    floatingMenu.toggle(false);
                } else {
                    mWebView.loadUrl(Config.MEMBER_LOGIN_URL);
                    MsgBox.showToast(mContext, getString(R.string.msg_move_login_page));
                }
            }
        });

        // Both lists are read once from string-array resources when the views are set up.
        String[] cantGobackArray = getResources().getStringArray(R.array.cant_goback_list);
        mCantGobackList = new ArrayList<String>(Arrays.asList(cantGobackArray));

        String[] goBackBlockArray = getResources().getStringArray(R.array.goback_block_list);
        mGobackBlockList = new ArrayList<>(Arrays.asList(goBackBlockArray));

        btnRetry = findViewById(R.id.btnRetry);
        btnExitApp = findViewById(R.id.btnAppExit);
        btnNetworkSetting = findViewById(R.id.btnNetworkSetting);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blanks the page first. After 200 ms the loader is shown, the error view hidden
                // and loadDefaultPage run; mDefLoadingUrl is kept, so a retry repeats the original
                // launch target.
                mWebView.loadUrl("about:blank");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog(true);
                        MsgBox.showToast(mContext, getString(R.string.label_retry_ing));
                        hideErrorView();

                        // 초기 메뉴 페이지를 로드한다.
                        loadDefaultPage();
                    }
                }, 200L);
            }
        });

        btnExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exits only after the user confirms in the dialog.
                MsgBox.confirm(mContext, getString(R.string.label_confirm),
                        getString(R.string.msg_want_to_exit_the_app), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                applicationExit();
                            }
                        });
            }
        });

        /**************************************************
         * 네트워크 설정 화면으로 이동
         *******************************************************/
        btnNetworkSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

        });


    }




    public void updateLayout(String targetUrl) {
        // A null URL becomes empty, which isMainPage treats as not the main page.
        if(TextUtils.isEmpty(targetUrl)) targetUrl = "";
        boolean isLogined = MemberMgr.getInstance(mContext).isLogined();
        Member member = MemberMgr.getInstance(mContext).getMember();

        // Members see the floating buttons only on the main page and only at level
        // Config.USER_LEVEL_TEACHER; any other level keeps them hidden. A logged-in state with no
        // stored member falls to the guest branch.
        if(isLogined && member != null) {

            if (member.getMb_level() == Config.USER_LEVEL_TEACHER) {
                if ( isMainPage(targetUrl) ) {
                    // 메인 도착시 보여준다.
                    toggleFloatingActionButtons(true);
                } else {
                    toggleFloatingActionButtons(false);
                }
            } else {
                toggleFloatingActionButtons(false);
            }
        } else {
            // Guests see the login button only on the main page.
            if ( isMainPage(targetUrl) ) {
                // 메인 도착시 보여준다.
                toggleFloatingActionButtons(true);
            } else {
                toggleFloatingActionButtons(false);
            }
        }
    }


    public boolean isMainPage(String targetUrl) {
        // Equal only when the URL, after RegularExp.getPureUrl, matches Config.HOME_URL exactly;
        // null or empty is never the main page.
        if(TextUtils.isEmpty(targetUrl)) return false;
        if(RegularExp.getPureUrl(targetUrl).equals(Config.HOME_URL)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here and set again in onResume so other code can tell whether the activity is in
        // the foreground; cookie sync pauses until onResume restarts it.
        Config.IS_APP_FOREGROUND = false;
        CookieSyncManager.getInstance().stopSync();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.w("onNewIntent ");

        if(intent == null) return;
        // Only a non-empty extra replaces the target and reloads; an empty one keeps the current
        // page and the previous mDefLoadingUrl.
        if(intent.hasExtra(Config.DEFAULT_URL)) {
            String DefUrl = intent.getStringExtra(Config.DEFAULT_URL);
            if(!TextUtils.isEmpty(DefUrl)) {
                mDefLoadingUrl = DefUrl;
                loadDefaultPage();
            }
            Logger.i( "onNewIntent > def_url : " + mDefLoadingUrl);
        }

        // Later getIntent calls return this intent instead of the launching one.
        setIntent(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Config.IS_APP_FOREGROUND = true;

        // A null URL means nothing has loaded yet, as on the first resume after onCreate, so the
        // default page is loaded here.
        String loadingUrl = mWebView.getUrl();
        Logger.w("onResume   / url : " + loadingUrl);

        if(TextUtils.isEmpty(loadingUrl)) {
            Logger.w("onResume > default load url : " + loadingUrl);
            loadDefaultPage();
        } else {
            // URLs with .php other than index.php are left as they are; any other page is reloaded
            // with a fresh time value so LOAD_CACHE_ELSE_NETWORK does not serve a stale copy.
            boolean isFilePage = (loadingUrl.contains(".php") && !loadingUrl.contains("index.php"));
            if(!isFilePage) {
                // Seconds since the epoch, as text.
                String nowTimeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                Logger.w("onResume  > reload page ");

                Logger.i("new time : " + nowTimeStamp);
                if(loadingUrl.contains("time=")) {
                    // Every time=digits pair is rewritten with the name kept through $1: at 12345
                    // seconds, page?time=100 becomes page?time=12345, while a page without the
                    // pair gets &time= or ?time= appended.
                    loadingUrl = loadingUrl.replaceAll("(time)=([0-9]+)", "$1=" + nowTimeStamp);
                } else {
                    if (loadingUrl.contains("?")) {
                        loadingUrl = String.format("%s&time=%s", loadingUrl, nowTimeStamp);
                    } else {
                        loadingUrl = String.format("%s?time=%s", loadingUrl, nowTimeStamp);
                    }
                }

                Logger.w( "onResume > reload url : " + loadingUrl);
                mWebView.loadUrl(loadingUrl);
            }
        }
        CookieSyncManager.getInstance().startSync();

        // Pending notification messages kept in MemberMgr are cleared each time the activity
        // returns to the foreground.
        MemberMgr.getInstance(mContext).clearNotificationMsgs();
        // The buttons are updated from the rewritten URL, or from null when nothing had loaded.
        updateLayout(loadingUrl);
    }


    public void initializeWebView(WebView webView, WebViewClient WebViewClient, WebChromeClient WebChromeClient) {
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        // With multiple windows and automatic window opening enabled, window.open calls from
        // script reach the WebChromeClient passed in.
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewSettings.setEnableSmoothTransition(true);
        // Cached content is used even when stale, which is why onResume and webViewOverridingUrl
        // add a time value to URLs.
        webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebViewClient(WebViewClient);
        webView.setWebChromeClient(WebChromeClient);
        webView.setDownloadListener(createDownloadListener());

    }


    public void applicationExit() {
        // Moves the task to the back, dismisses the loader and finishes before killing the
        // process, so nothing else from this activity runs.
        moveTaskToBack(true);

        showLoadingDialog(false);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public WebViewClient makeWebViewClient() {

        return new WebViewClient() {
            private static final String TAG = "WebViewClient";

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start shows the loader; onPageFinished hides it again, and so do
                // onReceivedSslError and the retry path.
                showLoadingDialog(true);
                String pureUrl = RegularExp.getPureUrl(url);

                // For home-site pages other than download.php, the URL path is stored in
                // Config.CURRENT_URL_PATH, e.g. HOME_URL/board/list.php?x=1 stores /board/list.php
                // because getPath excludes the query. An empty path is stored as /.
                if(pureUrl.startsWith(Config.HOME_URL) && (!pureUrl.contains("download.php"))) {
                    URL mainUrl = null;
                    try {
                        mainUrl = new URL(RegularExp.getPureUrl(url));
                    } catch (MalformedURLException e) {
                        throw new RuntimeException(e);
                    }

                    String path = mainUrl.getPath();
                    if(path.equals("")) {
                        Config.CURRENT_URL_PATH = "/";
                    } else {
                        Config.CURRENT_URL_PATH = path;
                    }
                }
                super.onPageStarted(view, url, favicon);
            }



            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                // The loader is hidden before the dialog opens. Both buttons call
                // handler.cancel(), so the page with the certificate error is not loaded whichever
                // button is chosen.
                showLoadingDialog(false);
                MsgBox.confirm(mContext, getString(R.string.label_confirm), getString(R.string.msg_ssl_alert)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
            }



            /**
             * API level 24 and above
             * @param view
             * @param request
             * @return
             */
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads pass the URL to webViewOverridingUrl and return true, so the
                // WebView never follows a link itself; any load happens through the explicit
                // loadUrl calls there.
                String strUrl = request.getUrl().toString();
                Logger.i( " webview > new >  shouldOverrideUrlLoading : " + strUrl);
                webViewOverridingUrl(view, strUrl);
                return true;
            }


            /**
             * API level below 24
             *
             * @param view
             * @param url
             * @return
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i( " webview > old >  shouldOverrideUrlLoading : " + url);
                webViewOverridingUrl(view, url);
                return true;
            }



            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Failures for download.php addresses leave the page as it is; any other error
                // replaces the WebView with the generic error view.
                if(failingUrl.contains("download.php")) return;

                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.e("onReceivedError ++++++++++++++++++++++++++++++");
                showErrorVeiw(null);
            }



            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.i( "onPageFinished / Load Url : " + url);
                // Sends the page's html innerHTML to the bridge's getHtml method, which runs once
                // per finished page.
                view.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('html')[0].innerHTML);");
                showLoadingDialog(false);
                /**
                 * 로그아웃 페이지 진입 시 쿠키를 명시적으로 삭제한다.
                 */
                if(url.contains("logout.php")) {
                    clearCookies(mContext);
                    Logger.e("logout > clear cookies  *********************************");
                }
                updateLayout(url);
            }
        };
    }



    public boolean webViewOverridingUrl(WebView view, String url) {

        // The result is true for every branch except a bad intent URI or a failed store launch;
        // both shouldOverrideUrlLoading overloads ignore it. The specific schemes are tested
        // before the generic non-http branch, so their order matters.
        Logger.v( " webview > shouldOverrideUrlLoading  called : " + url);

        if(url.equals("app://application.exit")) {
            // The exit address only asks for confirmation; applicationExit runs from the dialog's
            // button.
            MsgBox.confirm(mContext, getString(R.string.label_confirm), getString(R.string.msg_want_to_exit_the_app)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        applicationExit();
                    }
                });
            return true;
        } else if(url.startsWith("sms:")) {
            // SMS and mail links open an ACTION_SENDTO composer, and a missing handler is only
            // logged.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                Log.e("intent", url + ":" + ex.getMessage());
            }
            return true;
        } else if(url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(callIntent);
            return true;
        } else if(url.startsWith("tnms:")) {

            // tnms links carry the origin and target numbers that showCallMappingService splits
            // apart.
            showCallMappingService(Uri.parse(url));
            return true;

        } else if(url.startsWith("mailto:")) {
            Intent sendMailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            try {
                startActivity(sendMailIntent);
            } catch (ActivityNotFoundException ex) {
                Log.e("intent", url + ":" + ex.getMessage());
            }
            return true;
        } else if(url.contains("vguard_webstandard.apk")) {
            // 백신설치

            if(url.equals("http://m.vguard.co.kr/card/vguard_webstandard.apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("market://details?id=kr.co.shiftworks.vguardweb"));
                startActivity(intent);
                return true;
            } else {
                return true;
            }
        } else if(!(url.startsWith("http://") || url.startsWith("https://"))) {

            // Non-web schemes are parsed as intent URIs; a parse failure is logged and returns
            // false.
            int flags = Intent.URI_INTENT_SCHEME;
            Intent parsedIntent;

            try {
                parsedIntent = Intent.parseUri(url, flags);
            } catch (URISyntaxException e) {
                Log.e("Browser", "Bad URI " + url + ":" + e.getMessage());
                return false;
            }

            Log.e("url", url);
            if (url.startsWith("intent")) {
                Log.e("url.startsWith", "intent");
                // When no activity handles an intent: URI that names a package, the store is
                // searched for that package instead.
                if (getPackageManager().resolveActivity(parsedIntent, 0) == null) {
                    String packagename = parsedIntent.getPackage();
                    if (packagename != null) {
                        Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException ex) {
                            Log.e("intent", url + ":" + ex.getMessage());
                            return false;
                        }
                    }
                }

                // The browsable category is added and the explicit component cleared, so only
                // activities that declare themselves browsable and match the intent can be
                // started; -1 means no result is expected.
                parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                parsedIntent.setComponent(null);

                try {
                    startActivityIfNeeded(parsedIntent, -1);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    Log.e("intent", url + ":" + ex.getMessage());
                    return false;
                }
            } else {
                try {
                    Logger.w("KICC > go url ");

                    // Any other custom scheme is handed to ACTION_VIEW, and any exception is
                    // logged.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("Exception", e.getMessage());
                }
            }
        } else { // end if https or http url check
            Logger.i("moveUrl: " + url);
            Logger.i("pureUrl: " + RegularExp.getPureUrl(url));

            // if check to call self url process
            if (url.startsWith(Config.HOME_URL) || url.contains("easypay.co.kr")) {
                String rewriteUrl = WebViewJsInterface.addUrlTimestamp(url);
                Logger.w("rewrite url : " + rewriteUrl);
                boolean needsClientType = !rewriteUrl.contains("client_type");
                // Home-page URLs without client_type get the client parameters, joined with & when
                // a query already exists: a timestamped home URL with ?time=1 gains
                // &client_type=android&market_type=G.
                if( (RegularExp.getPureUrl(rewriteUrl).equals(Config.HOME_URL)) && needsClientType ) {

                    String connChar = (rewriteUrl.contains("?")) ? "&" : "?";

                    rewriteUrl = String.format("%s%sclient_type=%s&market_type=%s", rewriteUrl, connChar
                            , "android", "G");
                    Logger.i( "moveUrl > rewrited : " + rewriteUrl);
                }

                // The current page, when there is one, is sent as Referer.
                String currentRefererUrl = mWebView.getUrl();
                if (!TextUtils.isEmpty(currentRefererUrl)) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", currentRefererUrl);
                    view.loadUrl(rewriteUrl, extraHeaders);
                    Logger.w("call url : " + rewriteUrl + " -  Referer : " + currentRefererUrl);
                } else {
                    Logger.w("call url : " + rewriteUrl);
                    view.loadUrl(rewriteUrl);
                }
            } else {
                // Other http and https links open in an external app.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
        return true;
    }


    public DownloadListener createDownloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype
                    , long contentLength) {

                try {
                    DownloadManager.Request request =  new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    // The WebView's cookies and user agent go with the request so the server sees
                    // the same session as the page.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");
                    // The title is guessed from the URL-decoded Content-Disposition, while the
                    // saved file name uses the raw header.
                    request.setTitle(URLUtil.guessFileName(url, URLDecoder.decode(contentDisposition, "UTF-8"), mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS
                            , URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(getApplicationContext(), "파일 다운로드 시작합니다.", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any failure while queuing the download asks for the missing permissions if
                    // needed and drops this download; the user has to start it again afterwards.
                    if(!mWebViewPermission.hasPermissions()) {
                        mWebViewPermission.requestPermissions();
                        return;
                    }

                    Logger.e(TAG, e.getLocalizedMessage());
                }
            }
        };
    }



    public static void clearCookies(Context context) {
        Logger.e("clearCookies called  ++++++++++++++++++++++++++++++++++++++");
        // From API 22 removeAllCookies runs asynchronously and flush writes the change to storage;
        // older versions clear through CookieSyncManager and then sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Logger.d("clear cookies > Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Logger.d("clear cookies > Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CALL_MAPPING_SVC:

                // A returned req_url is loaded through moveUrl. Without one, the message manager
                // opens for mMessagePhoneNumber, and nothing happens when that number is empty.
                if(resultCode == RESULT_OK && data != null) {
                    String targetUrl = data.getStringExtra("req_url");
                    if(!TextUtils.isEmpty(targetUrl)) {
                        moveUrl(targetUrl);
                    } else {
                        if(TextUtils.isEmpty(mMessagePhoneNumber)) return;
                        MessageModule.mChatPhoneNumber = mMessagePhoneNumber;
                        showMessageManager();
                    }
                }

                break;

            case MessageModule.REQ_OPEN_MESSAGE_ALL:
                if(resultCode == RESULT_OK && data != null) {
                    String targetUrl = data.getStringExtra("req_url");
                    if(!TextUtils.isEmpty(targetUrl)) {
                        moveUrl(targetUrl);
                    } else {
                        if(TextUtils.isEmpty(mMessagePhoneNumber)) return;
                        MessageModule.mChatPhoneNumber = mMessagePhoneNumber;
                        showMessageManager();
                    }
                }
                break;

            // Message Manager Activity 의 권한 요청 결과 처리
            case MessageModule.REQ_DEFAULT_SMS_PACKAGE:
                // Once this app has been made the default SMS app, the message manager opens, or
                // the message permissions are requested first; both get mDefLoadingUrl.
                if(resultCode == RESULT_OK) {
                    if(mMessageModule.hasPermissions()) {
                        MessageModule.openMessageManager(mContext, mDefLoadingUrl);
                    } else {
                        mMessageModule.requestPermissions(mDefLoadingUrl);
                    }
                }
                break;

            case CommonLibs.REQ_CODE_OVERLAY_PERMISSION:
                // The overlay result is checked only on API 23 and up; once overlays are allowed,
                // the chain continues with usage-stats access.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(mContext)) {
                        MsgBox.alert(mContext, getString(R.string.msg_def_alert_overlay_denied), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                    } else {
                        MsgBox.showInfoToast(mContext, getString(R.string.msg_def_alert_overlay_allowed));
                        CommonLibs.requestUsageStatsPermission(mContext);
                    }
                }
                break;

            case CommonLibs.REQ_CODE_USAGE_ACCESS_PERMISSION: // usage stats
                // Usage-stats access only produces an alert or an info toast; no further step
                // follows.
                if(!CommonLibs.hasUsageStatsPermission(mContext)) {
                    MsgBox.alert(mContext, getString(R.string.msg_def_alert_usage_access_denied), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    MsgBox.showInfoToast(mContext, getString(R.string.msg_def_alert_usage_access_allowed));
                }
                break;

            default:
                // Other request codes go to NewWindowChromeClient first, and only codes it does
                // not claim reach super.
                if(!mNewWindowClient.onActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    public boolean hasPhonePermissions() {
        // Checks the same permissions and version gates that requestPhonePermissions asks for; if
        // the two sets differ, this stays false and the dialog reappears on every onCreate.
        ArrayList<Boolean> permissions = new ArrayList<>();
        permissions.add(TedPermission.isGranted(mContext, Manifest.permission.CALL_PHONE));
        permissions.add(TedPermission.isGranted(mContext, Manifest.permission.READ_PHONE_STATE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissions.add(TedPermission.isGranted(mContext, Manifest.permission.READ_PHONE_NUMBERS));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(TedPermission.isGranted(mContext, Manifest.permission.POST_NOTIFICATIONS));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(TedPermission.isGranted(mContext, Manifest.permission.ANSWER_PHONE_CALLS));
        }
        // Any one permission that has not been granted makes the result false.
        for(boolean permission : permissions) {
            if(!permission) return false;
        }
        return true;
    }

    public void showPhonePermissionDlg(View.OnClickListener listener) {
        // Cannot be cancelled, so only the confirm button closes it, and that button runs the
        // listener.
        new LovelyCustomDialog(mContext)
                .setView(R.layout.view_phone_permission_alert)
                .setTopColorRes(R.color.darkBlue)
                .setIcon(R.drawable.ic_permission256)
                .setListener(R.id.btnConfirm, true, listener)
                .setCancelable(false)
                .show();
    }


    public void showAppReviewDlg() {
        // The positive button opens the store page; the negative button only closes the dialog, so
        // the prompt can return at the next multiple of 30 launches.
        new LovelyStandardDialog(mContext)
                .setTopColorRes(R.color.darkBlue)
                .setButtonsColorRes(R.color.darkBlue)
                .setIcon(R.drawable.ic_star128)
                .setTitle(R.string.label_market_review)
                .setCancelable(false)
                .setMessage(R.string.msg_market_review)
                .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveToMarket();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }


    public void moveToMarket() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData( Uri.parse("market://details?id=com.calvovio.tccall"));
            mContext.startActivity(intent);
            // The registered flag is set only after the store activity starts; if that fails, the
            // error is logged and the prompt stays eligible.
            MemberMgr.getInstance(mContext).setMarketViewRegistered(true);
        } catch (Exception e) {
            Logger.e( "Review Dialog Error : " + e.getMessage() );
        }
    }


    public void requestPhonePermissions() {
        List<String> phonePerms = new ArrayList<>();
        phonePerms.add(Manifest.permission.CALL_PHONE);
        phonePerms.add(Manifest.permission.READ_PHONE_STATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            phonePerms.add(Manifest.permission.READ_PHONE_NUMBERS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            phonePerms.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            phonePerms.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }
        // The result arrives in phonePermissionListener below.
        TedPermission.with(mContext)
                .setPermissionListener(phonePermissionListener)
                .setDeniedTitle(R.string.label_pms_deny)
                .setDeniedMessage(R.string.msg_def_call_read_permission_deny)
                .setPermissions(phonePerms.toArray(new String[phonePerms.size()]))
                .check();
    }

    PermissionListener phonePermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // On grant, continues the same overlay and usage-stats chain as onCreate; on denial,
            // only a toast is shown, and the next onCreate asks again.
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_def_call_permission_granted));
            if(CommonLibs.requestOverlayPermission(mContext)) {
                CommonLibs.requestUsageStatsPermission(mContext);
            }
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_def_call_permission_denied));
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Passes the back key to the bridge as goProcess(-1) and then lets the default handling
        // continue to onBackPressed.
        if ( (keyCode == KeyEvent.KEYCODE_BACK) && (mWebViewInerface != null) ) {
            mWebViewInerface.goProcess(-1);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {

        try{
            // Marks the app as no longer running for other code that reads Config.IS_APP_RUNNING.
            Config.IS_APP_RUNNING = false;
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Number used by onActivityResult to open the message manager when no req_url comes back;
     * showMessageManager clears it after opening.
     */
    public static String mMessagePhoneNumber = "";


    /**
     * Method of get Member Data
     */
    public static void setMemberDataReload() {

        // Before any onCreate there is no context and nothing is requested. On success the member
        // data and alert option are stored, as in the login callback, but the layout and tokens
        // are not refreshed.
        if(mContext == null) {
            Logger.e("setMemberDataReload mContext NULL");
            return;
        }
        TApi.requestMemberData(mContext, (isSuccess, member) -> {
            if(isSuccess) {
                MessageModule.getInstance(mContext).getSharedPreferences()
                        .setBoolean("is_new_message_alert", member.isMb_opt_message_alert());
                MemberMgr.getInstance(mContext).setMember(member);
                MemberMgr.getInstance(mContext).setVersionUpdate(member);
            }
        });
    }




    /**
     * 버전 체크
     */
    public void appVersionCheck() {
        try {
            // Runs once per process and only for logged-in users; a guest leaves the flag false,
            // so the check can run on a later onStart after login.
            if(!isVersionCheck) { // 재부팅하지 않는 한번만 체크
                MemberMgr memberMgr = MemberMgr.getInstance(mContext);
                if (memberMgr.isLogined()) {
                    isVersionCheck = true;
                    new Handler().postDelayed(() -> {
                        Member member = memberMgr.getMember();
                        if (member != null) {
                            int currentVersionCode = WebViewJsInterface.getVersionCode(mContext);

                            // A current version below the forced version shows an alert whose
                            // button opens the store and finishes: current 10 with force 12 is
                            // forced.
                            if (currentVersionCode < member.getMb_mobile_upd_force_version()) {
                                MsgBox.alert(mContext, getString(R.string.label_update), getString(R.string.msg_app_update_force)
                                        , (dialog, which) -> {
                                            openAppUpdate();
                                            finish();
                                        });

                            } else {
                                int apkVersionCode = member.getMb_mobile_upd_option_version();
                                // An optional update prompts only when it is newer than both the
                                // installed version and the last version already offered, which is
                                // stored first: optional 11 with 0 stored prompts and stores 11,
                                // and the next check sees 11 < 11 and stays quiet.
                                if((currentVersionCode < apkVersionCode) && (memberMgr.mPreferMgr.getInt(MemberMgr.LAST_CHECKED_VERSION) < apkVersionCode)) {
                                    memberMgr.mPreferMgr.setInt(MemberMgr.LAST_CHECKED_VERSION, apkVersionCode);
                                    MsgBox.confirm(mContext, getString(R.string.label_update), getString(R.string.msg_app_update_option)
                                            , (dialog, which) -> openAppUpdate());
                                }
                            }
                        }
                    }, 1000L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void openAppUpdate() {
        final String appPackageName = getPackageName();
        // Store page for the running package name, not a fixed id.
        String marketUrl = "market://details?id=" + appPackageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(marketUrl));
        startActivity(intent);
    }



    private void showMessageManager() {
        // Opening the message manager needs this app to be the default SMS app first; that request
        // returns to onActivityResult as REQ_DEFAULT_SMS_PACKAGE.
        if(MessageModule.isDefaultSmsPackage(mContext)) {
            if(mMessageModule.hasPermissions()) {
                MessageModule.openMessageManager(mContext, mDefLoadingUrl);
                mMessagePhoneNumber = "";
            } else {
                mMessageModule.requestPermissions(mDefLoadingUrl);
            }
        } else {
            MessageModule.setDefaultSmsPackage(mContext, MessageModule.REQ_DEFAULT_SMS_PACKAGE, mDefLoadingUrl);
        }
    }


    /**
     * reset badge counter of push messages
     */
    private void resetBadgeCounterOfPushMessages() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Only on API 23 and up, all of this app's notifications are cancelled, which also clears
        // their badge counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        }

    }



    private void installSafeSmsShortCut(Context context) {
        MsgBox.confirm(context, getString(R.string.label_confirm), "바탕화면에 '1:1 안심메시지' 단축아이콘을 추가하시겠습니까?"
                , (dialog, which) -> {
                    // The shortcut starts IntroActivity with Config.DEFAULT_URL set to the message
                    // page, so a launch from it reaches that page through the intro.
                    Intent shortcutIntent = new Intent(context, IntroActivity.class);
                    shortcutIntent.setAction(Intent.ACTION_MAIN);
                    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shortcutIntent.putExtra(Config.DEFAULT_URL, Config.MEMBER_XBOX_URL);

                    // Newer systems pin a shortcut through ShortcutManagerCompat only when the
                    // launcher supports pinning, and do nothing otherwise.
                    if(MessageModule.IS_OS_OREO_OR_MORE) {
                        if(ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "#9")
                                    .setIntent(shortcutIntent)
                                    .setShortLabel(getString(R.string.xbox_name))
                                    .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_xbox1_short_cut))
                                    .build();
                            ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
                        }
                    } else {
                        // Older systems use the legacy launcher broadcast, with duplicate set to
                        // false.
                        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.xbox_name));
                        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_xbox1_short_cut));
                        addIntent.putExtra("duplicate", false);
                        sendBroadcast(addIntent);
                    }
                }, (dialog, which) -> {

                });
    }
}
