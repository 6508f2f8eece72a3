package com.calvovio.tccall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.calvovio.tccall.libs.WebViewJsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.util.List;

/** Issue 4 jobs 7 and 11: feedback, device info, the X-BOX shortcut and the camera temp files. */
@RunWith(RobolectricTestRunner.class)
public class PageDeviceTest {

    @Test
    public void pageGetsFeedbackAndDeviceInfo() throws Exception {
        AppHost.start();
        MainScreen.grantAll();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);

        MainScreen.fromPage(() -> page.showToast("저장했습니다"));
        assertEquals("저장했습니다", ShadowToast.getTextOfLatestToast());
        MainScreen.fromPage(() -> page.showErrorToast("실패"));
        assertEquals("실패", ShadowToast.getTextOfLatestToast());
        MainScreen.fromPage(() -> page.alert("it's\nok"));
        assertEquals("javascript:alert('Android Debug : it\\'s\\nok')", shadowOf(MainScreen.webView(main)).getLastLoadedUrl());
        MainScreen.fromPage(page::playBeepSound);
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());

        TelephonyManager phone = main.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimOperatorName("olleh");
        shadowOf(phone).setLine1Number("+821012345678");
        assertEquals("KT", page.getDeviceNetworkOperator());
        assertEquals("01012345678", page.getDevicePhoneNumber());
        shadowOf(phone).setSimOperatorName("LG U+");
        assertEquals("LG", page.getDeviceNetworkOperator());
        assertEquals(90, page.getVersionCode());
        assertEquals("5.2.6", page.getVersionName());
    }

    @Test
    public void pageInstallsTheXBoxShortcutAndClearsCameraFiles() throws Exception {
        AppHost.start();
        NewMainActivity main = MainScreen.start((String) null).get();
        WebViewJsInterface page = MainScreen.page(main);

        MainScreen.fromPage(page::doIntallXBoxShortCut);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(main.getString(R.string.xbox_name), pinned.get(0).getShortLabel().toString());
        Intent open = pinned.get(0).getIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Config.MEMBER_XBOX_URL, open.getStringExtra("def_url"));

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File shot = new File(pictures, "tccall_tmp_20240302_090000_123.jpg");
        File nested = new File(pictures, "2024/tccall_tmp_20240302_090001_456.jpg");
        File own = new File(pictures, "class_photo.jpg");
        for (File f : new File[]{shot, nested, own}) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        MainScreen.fromPage(page::clearTmpFiles);
        assertFalse(shot.exists());
        assertFalse(nested.exists());
        assertTrue(own.exists());
    }
}
