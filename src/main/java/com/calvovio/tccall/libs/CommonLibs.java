package com.calvovio.tccall.libs;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.rvalerio.fgchecker.AppChecker;
import com.calvovio.tccall.R;

public class CommonLibs {

    /**
     * These codes come back in the calling activity's onActivityResult.
     */
    public static final int REQ_CODE_OVERLAY_PERMISSION = 4815;
    public static final int REQ_CODE_USAGE_ACCESS_PERMISSION = 4819;

    /**
     * Returns false without usage access. Otherwise it returns true only when the foreground
     * package is known and its name contains neither "launcher" nor "incall", so the home screen
     * and the call screen count as not in front.
     */
    public static boolean isRunningFrontApp(Context context){

        if(!hasUsageStatsPermission(context)) return false;

        AppChecker appChecker = new AppChecker();
        String fg_app = appChecker.getForegroundApp(context);

        // 현재는 실행이 안된 상태인데 왜 fg_app 이 com.android.incallui 인가? Located in : com.android.dialer(AOSP)
        if( fg_app != null && !fg_app.contains("launcher") && !fg_app.contains("incall"))
        {
            Logger.i("foreground app : " + fg_app );
            return true;
        }

        return false;
    }

    /**
     * Asks the user to grant usage access if it is not granted yet.
     *
     * @param context you must set Activity object
     *
     * @see #REQ_CODE_USAGE_ACCESS_PERMISSION
     */
    public static void requestUsageStatsPermission(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // alert to user
            if (!hasUsageStatsPermission(context)) {


                // Only shows the dialog. The settings result reaches the activity's
                // onActivityResult with REQ_CODE_USAGE_ACCESS_PERMISSION, and nothing is rechecked
                // here.
                MsgBox.lovlyInfo(context, context.getString(R.string.label_usage_access_permission), context.getString(R.string.msg_def_need_usage_access_permission), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), REQ_CODE_USAGE_ACCESS_PERMISSION);
                    }
                });

            }
        } // Android 5.0 이하 버전은 UsageStats ( 총 사용시간, 마지막 사용시간 ... ) 에 접근권한 획득 불필요.

    }

    public static boolean hasUsageStatsPermission(Context context) {

        // Below API 21 usage access counts as granted.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 이하 버전은 UsageStats ( 총 사용시간, 마지막 사용시간 ... ) 에 접근권한 획득 불필요.
            return true;
        }

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());

        // Only MODE_ALLOWED counts; MODE_DEFAULT and the rest are treated as not granted.
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Asks the user to allow drawing over other apps if it is not allowed yet.
     *
     * @param context you must set Activity object
     * @return true if the permission is already granted
     *
     * @see #REQ_CODE_OVERLAY_PERMISSION
     */
    public static boolean requestOverlayPermission(final Context context) {

        // Below API 23 overlays need no grant, so this returns true. When the dialog is shown it
        // returns false at once, and the caller has to check again after the result comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // alert to user
            if (!Settings.canDrawOverlays(context)) {

                MsgBox.lovlyAlert(context, context.getString(R.string.label_overlay_permission), context.getString(R.string.msg_def_need_overlay_permission), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                        ((Activity)context).startActivityForResult(intent, REQ_CODE_OVERLAY_PERMISSION);

                    }
                });

                return false;
            }

        }

        return true;
    }

    /**
     * Gets the activity.
     *
     * @param context the context
     * @return the activity wrapped by the context, or null
     */
    public static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found. Application or service
        // contexts end in null.
        if (context == null) {
            return null;

        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }


}
