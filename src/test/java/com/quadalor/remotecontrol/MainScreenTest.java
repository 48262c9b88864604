package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quadalor.common.PrefsHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's jobs, run through the real MainEntryActivity and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void firstRunDone() {
        prefs("PrivacyPrefs").edit().putBoolean("hasAgreed", true).commit();
        prefs("app_prefs").edit().putBoolean("dashboard_guide_shown", true).commit();
    }

    @After
    public void resetService() {
        GestureService.serviceActive = false;
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private MainEntryActivity start() {
        MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Bounded: the guide's highlight pulse repeats forever. */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private ListView openSettings(MainEntryActivity activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        idle();
        return activity.findViewById(R.id.settings_list_view);
    }

    @Test
    public void gestureLogBroadcastAddsConsoleLine() {
        MainEntryActivity activity = start();
        int before = activity.getDashboardFragment().listAdapter.getItemCount();
        app.sendBroadcast(new Intent("com.quadalor.remotecontrol.action.GESTURE_LOG").setPackage(app.getPackageName())
                .putExtra("LOG_TEXT", "手势: 握拳").putExtra("LOG_TIME_STAMP", System.currentTimeMillis()));
        idle();
        assertEquals(before + 1, activity.getDashboardFragment().listAdapter.getItemCount());
        assertTrue(lastLine(activity).contains("手势: 握拳"));
    }

    private static String lastLine(MainEntryActivity activity) {
        java.util.AbstractList items = activity.getDashboardFragment().listAdapter.items;
        return items.get(items.size() - 1).toString();
    }

    @Test
    public void modeToggleSavesMode() {
        MainEntryActivity activity = start();
        activity.findViewById(R.id.btn_tv).performClick();
        idle();
        assertEquals(1, prefs("settings_preferences").getInt(" gesture_command_type", -1));
    }

    @Test
    public void settingsRowOpensItsScreen() {
        MainEntryActivity activity = start();
        ListView list = openSettings(activity);
        list.performItemClick(null, 13, 13);
        assertEquals(FaqActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tvSettingsRefusesInvalidAddressAndSavesValidOne() {
        MainEntryActivity activity = start();
        openSettings(activity).performItemClick(null, 2, 2);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_ip_input);
        TextView status = dialog.findViewById(R.id.tv_setting_status);
        input.setText("192.168.1.300");
        dialog.findViewById(R.id.btn_save_ip).performClick();
        assertEquals("IP地址格式错误", status.getText().toString());
        assertFalse(prefs("settings_preferences").contains("tv_ip_address"));
        input.setText("192.168.1.30");
        dialog.findViewById(R.id.btn_save_ip).performClick();
        assertEquals("IP地址保存成功", status.getText().toString());
        assertEquals("192.168.1.30", prefs("settings_preferences").getString("tv_ip_address", null));
    }

    @Test
    public void verifyStatusGatesGestureService() {
        GestureService.serviceActive = true;
        start();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(GestureService.class.getName(), stopped.getComponent().getClassName());

        GestureService.serviceActive = false;
        PrefsHelper.setVerifyStatus(app, 2);
        start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GestureService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstStartShowsPrivacyConsent() {
        prefs("PrivacyPrefs").edit().clear().commit();
        MainEntryActivity activity = start();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        assertNotNull(consent);
        consent.getDialog().findViewById(R.id.cb_agree).performClick();
        consent.getDialog().findViewById(R.id.btn_agree).performClick();
        idle();
        assertTrue(prefs("PrivacyPrefs").getBoolean("hasAgreed", false));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog"));
    }

    @Test
    public void privacyExitClosesApp() {
        prefs("PrivacyPrefs").edit().clear().commit();
        MainEntryActivity activity = start();
        DialogFragment consent = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyPolicyDialog");
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            consent.getDialog().findViewById(R.id.btn_exit).performClick();
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(activity.isFinishing());
        assertFalse(prefs("PrivacyPrefs").getBoolean("hasAgreed", false));
    }
    @Test
    public void guideLastStepSavesQrImage() {
        prefs("app_prefs").edit().clear().commit();
        // Frames only on clock advances: the highlight's pulse repeats forever.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(
                android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        MainEntryActivity activity = start();
        View guide = activity.guideView;
        for (int step : new int[] {R.id.step1, R.id.step2, R.id.step3}) {
            android.view.ViewGroup panel = guide.findViewById(step);
            assertEquals(View.VISIBLE, panel.getVisibility());
            panel.getChildAt(panel.getChildCount() - 1).performClick();
            idle();
        }
        assertEquals("已保存到相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/MyApp", values.getAsString(android.provider.MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals((byte) 0xFF, saved.toByteArray()[0]);
        assertEquals((byte) 0xD8, saved.toByteArray()[1]);
        assertTrue(prefs("app_prefs").getBoolean("dashboard_guide_shown", false));
        assertNull(guide.getParent());
    }
}
