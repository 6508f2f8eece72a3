/*
 * Base class for background work that shows a waiting dialog. onPreExecute opens the dialog on the
 * UI thread, and onPostExecute closes it before a subclass handles the result. Subclasses only
 * have to supply doInBackground.
 */
package com.calvovio.tccall.libs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 실행 중 대기창을 보여주는 AsyncTask. 메시지가 없으면 기본 문구를 보여준다.
 * 하위 클래스가 onPreExecute/onPostExecute 를 재정의하면 super 를 호출해야 대기창이 열리고 닫힌다.
 */
public abstract class SimpleAsyncTask<T> extends AsyncTask<Void, Void, T> {
    private static final String DEFAULT_PROGRESS_MSG = "잠시만 기다려주세요.";

    private final Context mContext;
    private final String mProgressMsg;
    /**
     * Null when no dialog could be shown, and again after it is dismissed.
     */
    private ProgressDialog mProgressDialog;

    public SimpleAsyncTask(Context context) {
        this(context, DEFAULT_PROGRESS_MSG);
    }

    public SimpleAsyncTask(Context context, String progressMsg) {
        this.mContext = context;
        this.mProgressMsg = progressMsg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Runs on the UI thread before doInBackground starts.
            mProgressDialog = MsgBox.showWatingBox(mContext, mProgressMsg);
        } catch (Exception e) {
            // Activity 가 아닌 Context 등으로 대기창을 띄울 수 없으면 대기창 없이 진행
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        dismissProgress();
    }

    private void dismissProgress() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            // 화면이 이미 닫힌 경우
            e.printStackTrace();
        }
        // Cleared even if dismiss threw, so the dialog reference is not kept.
        mProgressDialog = null;
    }
}
