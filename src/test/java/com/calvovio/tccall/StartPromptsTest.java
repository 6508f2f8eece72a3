package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvovio.tccall.libs.MemberMgr;
import com.calvovio.tccall.models.Member;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Issue 4 jobs 10 and 13: the update and review prompts, and the permission onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartPromptsTest {

    /** The view showing this text in the latest dialog, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
    }

    private static Member loggedIn(int forceVersion, int optionVersion) {
        Member member = AppHost.logIn(RuntimeEnvironment.getApplication());
        member.setMb_mobile_upd_force_version(forceVersion);
        member.setMb_mobile_upd_option_version(optionVersion);
        MemberMgr.getInstance(RuntimeEnvironment.getApplication()).setMember(member);
        NewMainActivity.isVersionCheck = false; // a new run
        return member;
    }

    @Test
    public void newerVersionsPromptOncePerRun() {
        AppHost.start();
        loggedIn(91, 0);
        NewMainActivity main = MainScreen.start((String) null).get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.msg_app_update_force), shadowOf(force).getMessage().toString());
        force.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.calvovio.tccall", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());

        loggedIn(0, 95);
        main = MainScreen.start((String) null).get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.msg_app_update_option),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(95, MemberMgr.getInstance(main).mPreferMgr.getInt(MemberMgr.LAST_CHECKED_VERSION));

        ShadowAlertDialog.reset();
        loggedIn(0, 95);
        MainScreen.start((String) null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // this version was offered already
    }

    @Test
    public void everyThirtiethLaunchAsksForAReview() {
        AppHost.start();
        loggedIn(0, 0);
        MemberMgr members = MemberMgr.getInstance(RuntimeEnvironment.getApplication());
        members.setMarketViewRegistered(false);
        while (members.getAppExecutionTime() % 30 != 29) members.increaseAppExecutionTime();
        NewMainActivity main = MainScreen.start((String) null).get(); // the 30th run
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(inDialog(main.getString(R.string.msg_market_review)) != null);
        inDialog(main.getString(android.R.string.ok)).performClick();
        assertEquals("market://details?id=com.calvovio.tccall", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(members.isMarketReviewRegistered());
    }

    /** Usage access as the user left it in the settings. */
    private static void usageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /** The user allows what TedPermission asks for. */
    private static void allowPhonePermissions(NewMainActivity main) throws Exception {
        inDialog(main.getString(R.string.label_confirm)).performClick(); // the phone permission guide
        Intent ask = shadowOf(main).getNextStartedActivity();
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        String[] asked = ask.getStringArrayExtra("permissions");
        MainScreen.grantAll();
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        ted.onRequestPermissionsResult(10, asked, granted);
        assertEquals(main.getString(R.string.msg_def_call_permission_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstStartAsksPhoneThenOverlayThenUsageAccess() throws Exception {
        AppHost.start();
        usageAccess(AppOpsManager.MODE_DEFAULT);
        NewMainActivity main = MainScreen.start((String) null).get();
        allowPhonePermissions(main);

        assertTrue(inDialog(main.getString(R.string.msg_def_need_overlay_permission)) != null);
        inDialog(main.getString(R.string.label_confirm)).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.msg_def_alert_overlay_allowed), ShadowToast.getTextOfLatestToast());

        assertTrue(inDialog(main.getString(R.string.msg_def_need_usage_access_permission)) != null);
        inDialog(main.getString(R.string.label_confirm)).performClick();
        ShadowActivity.IntentForResult usage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.intent.getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(usage.intent, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.msg_def_alert_usage_access_allowed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayAlreadyAllowedGoesOnToUsageAccess() throws Exception {
        AppHost.start();
        ShadowSettings.setCanDrawOverlays(true);
        usageAccess(AppOpsManager.MODE_DEFAULT);
        NewMainActivity main = MainScreen.start((String) null).get();
        allowPhonePermissions(main);
        assertTrue(inDialog(main.getString(R.string.msg_def_need_usage_access_permission)) != null);
    }
}
