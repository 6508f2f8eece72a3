// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), which no registry here serves:
// checks the real permission state with ContextCompat and, when something is missing, asks for it
// through TedPermissionActivity (a transparent activity that the manifest must declare).
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    static ArrayList<String> deniedOf(Context context, String[] permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static class Builder {
        private final Context mContext;
        private PermissionListener mListener;
        private String[] mPermissions = new String[0];
        private CharSequence mRationaleMessage;
        private CharSequence mDeniedTitle;
        private CharSequence mDeniedMessage;

        Builder(Context context) {
            this.mContext = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.mPermissions = permissions;
            return this;
        }

        /**
         * Only resource ids are taken here; the library also accepts CharSequence text.
         */
        public Builder setRationaleMessage(int stringRes) {
            this.mRationaleMessage = mContext.getText(stringRes);
            return this;
        }

        public Builder setDeniedTitle(int stringRes) {
            this.mDeniedTitle = mContext.getText(stringRes);
            return this;
        }

        public Builder setDeniedMessage(int stringRes) {
            this.mDeniedMessage = mContext.getText(stringRes);
            return this;
        }

        public void check() {
            // With no listener or no permissions this still goes on, reporting granted when a
            // listener is set; the library's check() throws IllegalArgumentException for either.
            if (deniedOf(mContext, mPermissions).isEmpty()) {
                if (mListener != null) mListener.onPermissionGranted();
                return;
            }

            Intent intent = new Intent(mContext, TedPermissionActivity.class);
            intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, mPermissions);
            intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE_MESSAGE, mRationaleMessage);
            intent.putExtra(TedPermissionActivity.EXTRA_DENIED_TITLE, mDeniedTitle);
            intent.putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, mDeniedMessage);
            intent.putExtra(TedPermissionActivity.EXTRA_LISTENER_KEY, TedPermissionActivity.keep(mListener));
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
