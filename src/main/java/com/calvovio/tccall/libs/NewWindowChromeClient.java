/*
 * WebChromeClient for a WebView hosted in an Activity. It opens page-requested new windows in a
 * child WebView inside a Dialog and shows JavaScript alert and confirm as native dialogs. It also
 * answers file inputs with a chooser that offers image picking plus camera capture. For files,
 * onShowFileChooser (or an openFileChooser variant) stores the pending ValueCallback. imageChooser
 * then starts the chooser from the Activity with REQ_INPUT_FILE, and the Activity must forward its
 * results to onActivityResult, which resolves a Uri and completes and clears the callback. Camera
 * shots go to tccall_tmp temp files in the public Pictures directory, which deleteTmpImageFiles
 * removes.
 */
package com.calvovio.tccall.libs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;

public class NewWindowChromeClient extends WebChromeClient {

    //region === Variables ( WebViewClient Front )
    private static final String FILE_PROVIDER_PATH = "com.calvovio.tccall.fileprovider";
    /**
     * Request code matched in onActivityResult; any result with another code, or not RESULT_OK,
     * cancels whatever upload is pending.
     */
    private static final int REQ_INPUT_FILE = 1001;
    /**
     * Both the picker and the legacy chooser filter on this MIME type, so only images are offered.
     */
    private static final String TYPE_IMAGE = "image/*"; // "image/*"

    Context mContext;
    Activity mActivity;
    WebView mWebView;
    /**
     * Holds only the most recently opened popup WebView; each onCreateWindow overwrites it.
     */
    WebView newWebView;

    /** webViewClient 를 사용하기 위한 객체 */
    private WebViewClient mWebViewClient;

    // for 5.0 구버전 (롤리팝 구버전) 호환
    private ValueCallback<Uri> mUploadMessage;
    // for 5.0 이상
    private ValueCallback<Uri[]> mFilePathCallback;

    private LinearLayout mWindowLayoutContainer;
    /**
     * Container and dialog of the latest popup, replaced on every onCreateWindow; the popup's
     * onCloseWindow dismisses mDialog.
     */
    private Dialog mDialog;

    // 카메라 사진을 담을 이미지 파일명
    private static final String FILE_NAME_HEAD = "tccall_tmp";
    /**
     * "file:"-prefixed absolute path of the last temp photo, read by getResultUri when the result
     * carries no data. It is not cleared after use.
     */
    private String mCameraPhotoPath;

    // WebView Permission Handler
    private WebViewPermission wvPermission;

    //endregion === Variables ( WebViewClient Front )

    //region  === Constructors ===
    public NewWindowChromeClient(Context context, WebView webView, WebViewClient webViewClient){
        super();
        this.mContext = context;
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException here.
        this.mActivity = (Activity)mContext;
        this.mWebView = webView;
        this.wvPermission = new WebViewPermission(this.mContext);
        this.mWebViewClient = webViewClient;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup WebView gets JavaScript, zoom, file and content access and multi-window
        // support, and shares the main WebViewClient, so page loads in it go through the same
        // navigation handling.
        newWebView = new WebView(mContext);
        newWebView.getSettings().setJavaScriptEnabled (true);
        newWebView.getSettings().setSupportZoom       (true);
        newWebView.getSettings().setBuiltInZoomControls(true);
        newWebView.getSettings().setAllowFileAccess(true);
        newWebView.getSettings().setAllowContentAccess(true);

        newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        newWebView.getSettings().setSupportMultipleWindows(true);
        newWebView.setWebViewClient(this.mWebViewClient);

        //region ==== Dialog Layout (If App Not Closed Issue, Simply Close Dialog) ====
        mWindowLayoutContainer = new LinearLayout(mContext);
        mWindowLayoutContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mWindowLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Padding and margins are raw pixel values, so their visual size varies with screen
        // density.
        mWindowLayoutContainer.setPadding(5, 10, 5, 10);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.gravity = Gravity.CENTER;
        params.setMargins(10, 10, 10, 10);

        newWebView.setLayoutParams(params);
        mWindowLayoutContainer.addView(newWebView);

        // The dialog is shown before the key listener is attached; both use the latest mDialog and
        // newWebView.
        mDialog = new Dialog(view.getContext());
        mDialog.setContentView(mWindowLayoutContainer);
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the popup and asks the page to close itself; returning true
                // consumes the key so the host Activity does not also handle Back.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    dialog.dismiss();
                    newWebView.loadUrl("javascript:self.close();");
                    return true;
                }
                return false;
            }
        });
        //endregion

        newWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                Logger.i("onCloseWindow > close event called (new window) -------------- ");
                mDialog.dismiss();
                super.onCloseWindow(window);
                window.destroy();
            }
        });

        // Handing the new WebView to the transport and sending resultMsg completes the page's
        // window.open; returning true tells WebView a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // When the Activity is finishing, returning false leaves the alert to WebView's default
        // handling instead of showing a dialog on a dying window.
        if (mActivity.isFinishing()) return false;

        // Not cancelable, so OK is the only exit and result.confirm() is always called; the page's
        // script waits until the JsResult is answered.
        new AlertDialog.Builder(view.getContext())
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (mActivity.isFinishing()) return false;

        // Yes confirms (window.confirm returns true) and No cancels (returns false); disabling
        // cancel guarantees one of them answers the JsResult.
        new AlertDialog.Builder(view.getContext())
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
        return true;
    }
    //endregion === Constructors ===

    //region 구형 버전 ( android 5.0 미만 )
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

        // The oldest signature offers only the image picker, without a camera option; the Uri
        // comes back through onActivityResult.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(TYPE_IMAGE);
        mActivity.startActivityForResult(i, REQ_INPUT_FILE);

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        // Delegates with an empty capture value to the three-argument form.
        openFileChooser(uploadMsg, acceptType, "");

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        Log.d(getClass().getName(), "openFileChooser : " + acceptType + "/" + capture);
        mUploadMessage = uploadMsg;
        // This legacy form shares the camera-plus-picker chooser with onShowFileChooser.
        imageChooser();

    }
    //endregion 구형 버전 ( android 5.0 미만 )

    //region 신형 버전 ( android 5.0 이상 )
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Without permissions it requests them and returns false, which tells WebView no callback
        // will come; the user must activate the file input again after granting.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.wvPermission.hasPermissions()) {
            this.wvPermission.requestPermissions();
            return false;
        }

        System.out.println("WebViewActivity A>5, OS Version : " + Build.VERSION.SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

        // Any earlier callback still waiting is answered with null before it is replaced, so no
        // request is left unanswered when its reference is lost.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }

        mFilePathCallback = filePathCallback;

        imageChooser();
        return true;

    }

    /**
     *
     * #1 Picture로 선택하는 방식 (n=1)
     * #2 Document로 선택하는 방식 (n=2)
     * #3 Picture or Document로 선택하는 방식 (#1, #2 혼합) (n=3)
     * */
    private void imageChooser() {

        Intent intentPhotoPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentPhotoPicture.resolveActivity(this.mContext.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // If the temp file cannot be created the camera option is dropped and only the
                // picker is offered.
                photoFile = createTmpImageFile();
                intentPhotoPicture.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                Log.e(getClass().getName(), "Unable to create Image File", ex);
            }

            if (photoFile != null) {
                // Remembers the file path for getResultUri, because camera apps that write to
                // EXTRA_OUTPUT usually return no data Uri.
                mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                intentPhotoPicture.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(Objects.requireNonNull(this.mContext.getApplicationContext()), FILE_PROVIDER_PATH, photoFile));
            } else {
                intentPhotoPicture = null;
            }
        }

        Intent intentDocumentPicture = new Intent(Intent.ACTION_GET_CONTENT);
        intentDocumentPicture.addCategory(Intent.CATEGORY_OPENABLE);
        intentDocumentPicture.setType(TYPE_IMAGE);

        Intent[] intentArray = (intentPhotoPicture != null) ? new Intent[]{intentPhotoPicture} : new Intent[0];

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // The picker is the chooser's main intent and the camera is an extra initial choice, which
        // yields an empty array when the camera intent was dropped.
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intentDocumentPicture);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "사진 가져올 방법을 선택하세요.");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        mActivity.startActivityForResult(chooserIntent, REQ_INPUT_FILE);

    }
    //endregion 신형 버전 ( android 5.0 이상 )

    @Override
    public void onCloseWindow(WebView window) {
        // Detaches only the most recent popup, the one newWebView points at, then defers to the
        // default handling.
        if (newWebView != null) {
            this.mWebView.removeView(newWebView);
        }
        super.onCloseWindow(window);
    }

    // On Activity Result
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only a successful result for REQ_INPUT_FILE is delivered; every other case falls to the
        // release branch below.
        if (requestCode == REQ_INPUT_FILE && resultCode == Activity.RESULT_OK) {

            // This is the path if file is taken by taking a picture option
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // From Lollipop on, the array callback set by onShowFileChooser is the one
                // answered; without a pending callback the result is ignored.
                if (mFilePathCallback == null) return false;

                Uri uri = getResultUri(intent);
                if(uri == null){
                    // A null answer still completes the callback, so WebView is not left waiting;
                    // returns false to signal nothing was chosen.
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                    return false;
                }

                Uri[] results = new Uri[]{uri};
                mFilePathCallback.onReceiveValue(results);
                // Clearing after delivery lets the next file input start clean and keeps the
                // callback from being answered twice.
                mFilePathCallback = null;

            } else { // This is the path If file is taken by choosing file option

                if (mUploadMessage == null) return false;

                Uri uri = getResultUri(intent);
                Logger.d(getClass().getName(), "openFileChooser : " + uri);
                // Legacy single-Uri callback; a null Uri is passed straight through.
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;

            }

            return true;

        } else { // If no option was taken then should release both val(s)

            // Both callbacks are answered with null and cleared, so a cancelled or foreign result
            // never leaves a file input hanging.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            mFilePathCallback = null;
            mUploadMessage = null;

        }

        return false;
    }


                             //   CreateTmpImageFile      DeleteTmpImageFiles

    private File createTmpImageFile() throws IOException {

        Calendar calendar = Calendar.getInstance();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(calendar.getTime());
        // The prefix becomes "tccall_tmp_" plus the yyyyMMdd_HHmmss time plus "_". createTempFile
        // appends random digits and ".jpg", so names stay unique within the same second and match
        // the cleanup regex.
        String imageFileName = FILE_NAME_HEAD + "_"+timeStamp+ "_";
        File storageDir = Environment.getExternalStoragePublicDirectory ( Environment.DIRECTORY_PICTURES );

        // Throws IOException if the Pictures directory cannot be written, which imageChooser
        // handles by omitting the camera.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }



    public void deleteTmpImageFiles() {
        // DirectoryFileFilter.DIRECTORY makes the search recurse into every subfolder of Pictures,
        // deleting any file whose name starts with tccall_tmp and ends in .jpg.
        Collection<File> files = FileUtils.listFiles(Environment.getExternalStoragePublicDirectory ( Environment.DIRECTORY_PICTURES ),
                new RegexFileFilter("^" + FILE_NAME_HEAD + ".+\\.jpg"),
                DirectoryFileFilter.DIRECTORY);

        try {
            for (File file : files) {
                if (file.exists()) {
                    Logger.i(">> Find FileName : " + file.getName());
                    // The boolean from delete is ignored, so a file that cannot be removed is
                    // skipped silently.
                    file.delete();
                }

            }
        }
        catch (Exception ex) {
            // An exception stops the loop, so files after the failing one stay until the next
            // call.
            Logger.e("NewWindowCrhomeClient > DeleteTmpImageFiles > " + ex.getMessage());
        }


    }


    private Uri getResultUri(Intent data){

        Uri result = null;
        // No data, or an empty data string, means the camera path applies. For example, a capture
        // returning no Uri yields "file:" plus the saved jpg path, or null if no photo path was
        // ever set.
        if(data == null || TextUtils.isEmpty(data.getDataString())){
            // If there is not data, then we may have taken a photo
            if(mCameraPhotoPath != null){
                result = Uri.parse(mCameraPhotoPath);
            }
        }else{
            String filePath = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                filePath = data.getDataString();
            }else{
                filePath = "file:" + RealPathUtil.getRealPath(mContext, data.getData());
            }
            result = Uri.parse(filePath);
        }
        return result;
    }
}
