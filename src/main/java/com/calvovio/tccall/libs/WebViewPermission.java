/*
 * Checks and requests the camera and image-reading permissions the WebView needs, choosing storage
 * permissions by SDK level: READ_MEDIA_IMAGES from API 33, otherwise READ_EXTERNAL_STORAGE plus
 * WRITE_EXTERNAL_STORAGE up to API 28. hasPermissions and requestPermissions build the same list
 * independently, so a change to one must also be made in the other. The outcome of a request is
 * only shown as a toast by the shared listener, and the caller gets no result.
 */
package com.calvovio.tccall.libs;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.calvovio.tccall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 웹뷰에서 사용할 카메라/저장소 권한 확인 및 요청
 */
public class WebViewPermission {
    Context mContext;

    public WebViewPermission(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Shared by every request from this instance; granted and denied both end in a toast and
     * nothing else.
     */
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_permission_granted));
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            MsgBox.showToast(mContext, mContext.getString(R.string.msg_permission_denied));
        }
    };

    public boolean hasPermissions() {
        ArrayList<Boolean> booleans = new ArrayList<Boolean>();

        booleans.add(TedPermission.isGranted(mContext, Manifest.permission.CAMERA));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            booleans.add(TedPermission.isGranted(mContext, Manifest.permission.READ_MEDIA_IMAGES));
        else {
            booleans.add(TedPermission.isGranted(mContext, Manifest.permission.READ_EXTERNAL_STORAGE));
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                booleans.add(TedPermission.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
        }

        // Returns false as soon as any listed permission is missing, and true only when all are
        // granted.
        for (Boolean isGranted : booleans)
            if (isGranted == false)
                return false;

        return true;
    }

    public void requestPermissions () {
        List<String> permissions = new ArrayList<>();

        permissions.add(Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // The check runs through TedPermission with the rationale and denied messages from
        // resources, and its result goes to permissionListener.
        TedPermission.with(mContext)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(R.string.msg_required_file_permission)
                .setDeniedMessage(R.string.msg_permission_deny)
                .setPermissions(permissions.toArray(new String[permissions.size()]))
                .check();
    }
}
