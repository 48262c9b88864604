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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, run through the real MainEntryActivity and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Marks privacy consent and the dashboard guide as done so that neither one covers the screen.
     * Tests that need them clear these keys first.
     */
    @Before
    public void firstRunDone() {
        prefs("PrivacyPrefs").edit().putBoolean("hasAgreed", true).commit();
        prefs("app_prefs").edit().putBoolean("dashboard_guide_shown", true).commit();
    }

    @After
    public void resetService() {
        // serviceActive is static, so a value set by one test would otherwise carry into the next.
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
        // Ten steps of 100 ms advance the clock by one second. One unbounded idle would never
        // return while the pulse keeps rescheduling itself.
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
        // The count is taken before the broadcast so that exactly one new console line can be
        // checked.
        int before = activity.getDashboardFragment().listAdapter.getItemCount();
        app.sendBroadcast(new Intent("com.quadalor.remotecontrol.action.GESTURE_LOG").setPackage(app.getPackageName())
                .putExtra("LOG_TEXT", "手势: 握拳").putExtra("LOG_TIME_STAMP", System.currentTimeMillis()));
        idle();
        assertEquals(before + 1, activity.getDashboardFragment().listAdapter.getItemCount());
        assertTrue(lastLine(activity).contains("手势: 握拳"));
    }

    private static String lastLine(MainEntryActivity activity) {
        java.util.AbstractList items = activity.getDashboardFragment().listAdapter.items;
        // The newest console line is at the end of the adapter's items.
        return items.get(items.size() - 1).toString();
    }

    @Test
    public void belowAndroid10OnlyTheExitDialogShowsAndItsButtonCloses() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 to take the below-Android-10 path. The finally block restores it
        // so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            MainEntryActivity activity = start();
            // On this path the exit dialog is the only dialog, so the latest alert dialog is the
            // one checked.
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void modeToggleSavesMode() {
        MainEntryActivity activity = start();
        activity.findViewById(R.id.btn_tv).performClick();
        idle();
        // -1 as the default tells a missing key apart from a saved mode. The key is read exactly
        // as the app writes it.
        assertEquals(1, prefs("settings_preferences").getInt(" gesture_command_type", -1));
    }

    @Test
    public void settingsRowOpensItsScreen() {
        MainEntryActivity activity = start();
        ListView list = openSettings(activity);
        // The index is the settings row. Rows holding null are not checked here.
        Class<?>[] screens = {null, null, null, BandAppNewActivity.class, BandAppLegacyActivity.class, null,
                BackgroundPermSettingActivity.class, null, null, GestureMappingActivity.class, null,
                AppUpdateActivity.class, PrivacyPolicyActivity.class, FaqActivity.class, OtherPermissionsActivity.class};
        // A row added or removed in the list fails this check until the array is updated to match.
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] != null) {
                // The view is null, and the position and id are both the row index.
                list.performItemClick(null, row, row);
                assertEquals(screens[row].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void tvSettingsRefusesInvalidAddressAndSavesValidOne() {
        MainEntryActivity activity = start();
        openSettings(activity).performItemClick(null, 2, 2);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_ip_input);
        TextView status = dialog.findViewById(R.id.tv_setting_status);
        // 300 is above the octet limit of 255. The address must be refused and nothing stored.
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
        // Active service with no verify status: start-up must stop it.
        GestureService.serviceActive = true;
        start();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull(stopped);
        assertEquals(GestureService.class.getName(), stopped.getComponent().getClassName());

        // Status 2 is verified. The service is reported inactive, so start-up must start it.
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
        // System.exit is trapped so the test JVM survives the exit button.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the exit status so the assertion below can check it was 0.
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
        // The activity is finishing before the exit, and consent stays unrecorded.
        assertTrue(activity.isFinishing());
        assertFalse(prefs("PrivacyPrefs").getBoolean("hasAgreed", false));
    }
    @Test
    public void guideLastStepSavesQrImage() {
        // Clearing app_prefs makes the guide appear on this start.
        prefs("app_prefs").edit().clear().commit();
        // Frames only on clock advances: the highlight's pulse repeats forever.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        // Registered before start so that the JPEG written for the first inserted image, row 1, is
        // captured in saved.
        shadowOf(app.getContentResolver()).registerOutputStream(
                android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        MainEntryActivity activity = start();
        View guide = activity.guideView;
        for (int step : new int[] {R.id.step1, R.id.step2, R.id.step3}) {
            android.view.ViewGroup panel = guide.findViewById(step);
            assertEquals(View.VISIBLE, panel.getVisibility());
            // The last child of each step panel advances to the next step. The third one saves the
            // QR image.
            panel.getChildAt(panel.getChildCount() - 1).performClick();
            idle();
        }
        assertEquals("已保存到相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.content.ContentValues values = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/MyApp", values.getAsString(android.provider.MediaStore.Images.Media.RELATIVE_PATH));
        // FF D8 is the JPEG start-of-image marker, so the saved bytes are a JPEG.
        assertEquals((byte) 0xFF, saved.toByteArray()[0]);
        assertEquals((byte) 0xD8, saved.toByteArray()[1]);
        assertTrue(prefs("app_prefs").getBoolean("dashboard_guide_shown", false));
        // The guide is detached once it completes.
        assertNull(guide.getParent());
    }

    private static Intent nextActivity(MainEntryActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the clickable span of the issue banner that covers the given word. */
    private static void clickIssueLink(MainEntryActivity activity, String word) {
        TextView text = activity.findViewById(R.id.textViewIssue);
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        // If the word is missing, indexOf gives -1 and no span is found, so the length check
        // fails.
        int at = spanned.toString().indexOf(word);
        // Only the first character of the word is used to look up spans. Exactly one clickable
        // span must cover it.
        android.text.style.ClickableSpan[] spans = spanned.getSpans(at, at + 1, android.text.style.ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        idle();
    }

    private String clipboardText() {
        return app.getSystemService(android.content.ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void dashboardButtonsStartBandAppToggleCursorAndManageBandApp() {
        MainEntryActivity activity = start();
        // Drains services started during start-up so that the next lookup returns the one started
        // by the click.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        activity.findViewById(R.id.ib_start_band_app).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GestureService.class.getName(), started.getComponent().getClassName());
        // Command 1 asks the service to start the band app. 0 is the default for a missing extra.
        assertEquals(1, started.getIntExtra("command", 0));
        assertEquals("启动手环端应用", ShadowToast.getTextOfLatestToast());

        // Without the overlay permission the cursor waits for it: request 1001 turns it on once granted.
        activity.findViewById(R.id.ib_cursor_overlay).performClick();
        // The overlay permission request goes out for a result, and the cursor stays off until
        // that result arrives.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertFalse(prefs("settings_preferences").getBoolean("cursor_enabled", false));
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // Returning from the settings with the permission now granted turns the cursor on.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(prefs("settings_preferences").getBoolean("cursor_enabled", false));
        // A second click while the cursor is on turns it off.
        activity.findViewById(R.id.ib_cursor_overlay).performClick();
        idle();
        assertFalse(prefs("settings_preferences").getBoolean("cursor_enabled", true));
        assertEquals("已关闭光标显示", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ib_manage_band_app).performClick();
        assertEquals(BandAppNewActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
    }

    @Test
    public void backgroundPermissionNoticeOpensItsSettingsAndCloses() {
        MainEntryActivity activity = start();
        View notice = activity.findViewById(R.id.linearLayoutBgPermission);
        assertEquals(View.VISIBLE, notice.getVisibility());
        activity.findViewById(R.id.btn_start_bg_perm).performClick();
        assertEquals(BackgroundPermSettingActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
        // Opening the background-permission settings records bk_perm_enabled.
        assertTrue(prefs("settings_preferences").getBoolean("bk_perm_enabled", false));
        activity.findViewById(R.id.btnBgPermissionClose).performClick();
        idle();
        assertEquals(View.GONE, notice.getVisibility());

        // Exempt from battery optimisation: no notice.
        shadowOf(app.getSystemService(android.os.PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // A fresh start with the exemption does not show the notice.
        assertEquals(View.GONE, start().findViewById(R.id.linearLayoutBgPermission).getVisibility());
    }

    @Test
    public void guideDialogsAndIssueLinksOpenWhatTheyName() {
        MainEntryActivity activity = start();
        openSettings(activity).performItemClick(null, 0, 0);
        assertEquals("安装和使用视频", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        openSettings(activity).performItemClick(null, 5, 5);
        android.app.AlertDialog access = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开启无障碍权限", shadowOf(access).getTitle().toString());
        access.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity(activity).getAction());

        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        idle();
        // The message-API failure issue shows a banner with a guide link and a FAQ link.
        activity.viewModel.setIssue(com.quadalor.ui.dashboard.IssueType.MESSAGE_API_REG_FAILURE);
        idle();
        clickIssueLink(activity, "指引");
        assertEquals("结束应用运行指引", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickIssueLink(activity, "常见问题以及解决方案");
        assertEquals(FaqActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
    }

    @Test
    public void orderVerifyDialogOffersVerificationThenShowsAndCopiesTheVerifiedNumbers() {
        // Unverified: the banner's link word opens the dialog with the two verify buttons only.
        MainEntryActivity activity = start();
        // With no verified order, the start-up banner holds the link to the order-verify dialog.
        clickIssueLink(activity, "点此");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof app.ui.CopyableDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.order_verify_status_container).getVisibility());
        dialog.findViewById(R.id.btn_douyin_code_verify).performClick();
        assertEquals(DouyinCodeVerifyActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
        // Starting the verification screen also dismisses the dialog.
        assertFalse(dialog.isShowing());

        PrefsHelper.setVerifyStatus(app, 2);
        // The dialog reads the stored number and platform from here. The DY platform selects the
        // coupon wording.
        prefs("settings_preferences").edit().putString("order_number", "DY20261212").putString("platform", "DY").commit();
        activity = start();
        openSettings(activity).performItemClick(null, 1, 1);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("此设备已通过卡券核验", ((TextView) dialog.findViewById(R.id.tv_order_verify_status)).getText().toString());
        assertEquals("卡券号：", ((TextView) dialog.findViewById(R.id.tv_order_number_label)).getText().toString());
        String deviceId = com.alibaba.fastjson2.DeviceIdUtil.getDeviceId(app);
        assertEquals(deviceId, ((TextView) dialog.findViewById(R.id.tv_device_id)).getText().toString());
        dialog.findViewById(R.id.tv_device_id_copy).performClick();
        assertEquals(deviceId, clipboardText());
        dialog.findViewById(R.id.tv_order_number_copy).performClick();
        assertEquals("DY20261212", clipboardText());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Log codes seen in these tests: 100 and 101 mean the health app started or did not start, 200
     * and 202 mean the band connected or disconnected, and 600 is a plain console line.
     */
    private static void gestureLog(int code, String text) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.quadalor.remotecontrol.action.GESTURE_LOG").setPackage(app.getPackageName())
                .putExtra("LOG_CODE", code).putExtra("LOG_TEXT", text).putExtra("LOG_TIME_STAMP", System.currentTimeMillis()));
        idle();
    }

    private static String text(MainEntryActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusBroadcastsUpdateHealthAppAndBandLines() {
        PrefsHelper.setVerifyStatus(app, 2);
        MainEntryActivity activity = start();
        View issue = activity.findViewById(R.id.issueLayout);
        gestureLog(101, "小米运动健康");
        assertEquals(activity.getString(R.string.dashboard_health_app_not_started), text(activity, R.id.textViewHealthAppStatus));
        assertEquals(View.VISIBLE, issue.getVisibility());
        gestureLog(100, "小米运动健康");
        assertEquals(activity.getString(R.string.dashboard_health_app_started), text(activity, R.id.textViewHealthAppStatus));
        assertEquals(View.GONE, issue.getVisibility());

        gestureLog(200, "Xiaomi Smart Band 9");
        assertEquals("Xiaomi Smart Band 9", text(activity, R.id.textViewDevice));
        assertEquals(activity.getString(R.string.dashboard_device_connected), text(activity, R.id.textViewDeviceStatus));
        assertTrue(activity.findViewById(R.id.ib_start_band_app).isEnabled());
        // A disconnect disables the start button and adds a console line.
        gestureLog(202, "手环或手表");
        assertEquals(activity.getString(R.string.dashboard_device_disconnected), text(activity, R.id.textViewDeviceStatus));
        assertFalse(activity.findViewById(R.id.ib_start_band_app).isEnabled());
        assertTrue(lastLine(activity).contains("没有找到可用的手环或手表"));
    }

    @Test
    public void restartRowRestartsGestureServiceOnlyOnceVerified() {
        MainEntryActivity activity = start();
        // Row 7 is restart. While unverified it stops nothing.
        openSettings(activity).performItemClick(null, 7, 7);
        idle();
        assertNull(shadowOf(app).getNextStoppedService());

        PrefsHelper.setVerifyStatus(app, 2);
        activity = start();
        // Drains services started during start-up so that the restart's start can be told apart.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        openSettings(activity).performItemClick(null, 7, 7);
        // The stop happens at once. The new start only shows up after idling.
        assertEquals(GestureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idle();
        assertEquals(GestureService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("服务已重启，请在查看[控制台]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void consoleFollowsNewLinesUnlessScrolledUp() {
        MainEntryActivity activity = start();
        androidx.recyclerview.widget.RecyclerView logs = activity.findViewById(R.id.rvRunningLogs);
        androidx.recyclerview.widget.LinearLayoutManager layout = (androidx.recyclerview.widget.LinearLayoutManager) logs.getLayoutManager();
        for (int i = 0; i < 40; i++) {
            gestureLog(600, "line " + i);
        }
        // After 40 lines the first item has scrolled out and the last line is in view.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        assertEquals(layout.getItemCount() - 1, layout.findLastVisibleItemPosition());

        // Scrolls past the top so that the list rests on the first line.
        logs.scrollBy(0, -100000);
        idle();
        assertEquals(0, layout.findFirstVisibleItemPosition());
        gestureLog(600, "line 40");
        // A new line arriving while scrolled up leaves the position where the user put it.
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
