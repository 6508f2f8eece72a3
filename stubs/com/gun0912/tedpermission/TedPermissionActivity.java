// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), which no registry here serves:
// a transparent activity that shows the rationale, requests the permissions, offers the app's
// settings screen with the denied message, and reports the real result to the listener.
// Manifest: <activity android:name="com.gun0912.tedpermission.TedPermissionActivity"
//     android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false" />
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE_MESSAGE = "rationale_message";
    static final String EXTRA_DENIED_TITLE = "denied_title";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    static final String EXTRA_LISTENER_KEY = "listener_key";

    private static final int REQ_PERMISSIONS = 10;
    private static final int REQ_SETTINGS = 11;
    private static final int DIALOG_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

    private static final Map<Integer, PermissionListener> sListeners = new HashMap<>();
    private static int sNextKey = 0;

    private String[] mPermissions;
    private int mListenerKey;

    static synchronized int keep(PermissionListener listener) {
        sNextKey++;
        sListeners.put(sNextKey, listener);
        return sNextKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPermissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        mListenerKey = intent.getIntExtra(EXTRA_LISTENER_KEY, 0);
        if (savedInstanceState != null) return;

        CharSequence rationale = intent.getCharSequenceExtra(EXTRA_RATIONALE_MESSAGE);
        if (TextUtils.isEmpty(rationale)) {
            requestAll();
        } else {
            new AlertDialog.Builder(this, DIALOG_THEME)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> requestAll())
                    .show();
        }
    }

    private void requestAll() {
        ActivityCompat.requestPermissions(this, mPermissions, REQ_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSIONS) return;

        CharSequence deniedMessage = getIntent().getCharSequenceExtra(EXTRA_DENIED_MESSAGE);
        if (TedPermission.deniedOf(this, mPermissions).isEmpty() || TextUtils.isEmpty(deniedMessage)) {
            finishWithResult();
            return;
        }
        new AlertDialog.Builder(this, DIALOG_THEME)
                .setTitle(getIntent().getCharSequenceExtra(EXTRA_DENIED_TITLE))
                .setMessage(deniedMessage)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finishWithResult())
                .setPositiveButton("설정", (dialog, which) -> {
                    Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(settings, REQ_SETTINGS);
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SETTINGS) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        PermissionListener listener;
        synchronized (TedPermissionActivity.class) {
            listener = sListeners.remove(mListenerKey);
        }
        ArrayList<String> denied = TedPermission.deniedOf(this, mPermissions);
        finish();
        overridePendingTransition(0, 0);
        if (listener == null) return;
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
