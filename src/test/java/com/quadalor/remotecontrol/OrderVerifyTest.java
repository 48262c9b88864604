package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quadalor.common.PrefsHelper;
import com.quadalor.ui.dashboard.IssueType;

import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import app.ui.IdRes;
import com.alibaba.fastjson2.DeviceIdUtil;
import stubs.appserver.AppServer;

/** The order check against the app's server stand-in, which refuses every order. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderVerifyTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        // No app directory is given, so no APKs are served.
        server = startAppServer(null);
    }

    /** The app's server stand-in on port 443, serving appDir's APKs; other runs may hold the port for a while. */
    static AppServer startAppServer(java.io.File appDir) throws Exception {
        SSLContext ssl = LoginDialogTest.serverSsl();
        // The bind is retried every second. After 300 retries, about five minutes, the
        // BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new AppServer(443, ssl, appDir, null);
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 200 × 50 ms = 10 s. The main looper is idled on each pass so that
        // results posted to the UI thread get applied.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the condition never held within the timeout.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void biliOrderIsCheckedThenRefusedByTheServer() throws Exception {
        BiliOrderVerifyActivity activity = Robolectric.buildActivity(BiliOrderVerifyActivity.class).setup().get();
        // A five-digit number is refused locally, so no request reaches the server.
        activity.orderNumberInput.setText("12345");
        activity.verifyButton.performClick();
        assertEquals("订单号错误，请检查订单号", activity.orderNumberInput.getError().toString());
        assertTrue(server.verifyRequests.isEmpty());

        // Surrounding spaces are trimmed before sending, as the form value below shows.
        activity.orderNumberInput.setText(" 7123456789012345 ");
        activity.verifyButton.performClick();
        // The button is re-enabled when the request has finished, whatever its result.
        await(() -> activity.verifyButton.isEnabled());
        Map<String, String> form = server.verifyRequests.get(0);
        assertEquals("7123456789012345", form.get("order_number"));
        assertEquals("BZ", form.get("platform"));
        // temp "true" marks this first check as provisional.
        assertEquals("true", form.get("temp"));
        assertEquals(View.VISIBLE, activity.statusContainer.getVisibility());
        assertEquals("无效订单号", activity.statusText.getText().toString());
        // A refused order leaves the status at 0.
        assertEquals(0, PrefsHelper.getVerifyStatus(activity));
    }

    @Test
    public void douyinCodeIsCheckedThenRefusedByTheServer() throws Exception {
        DouyinCodeVerifyActivity activity = Robolectric.buildActivity(DouyinCodeVerifyActivity.class).setup().get();
        // 13 digits are refused, and the 14-digit code below is sent.
        activity.codeInput.setText("1234567890123");
        activity.verifyButton.performClick();
        assertEquals("请输入正确的卡券号", activity.codeInput.getError().toString());
        assertTrue(server.verifyRequests.isEmpty());

        activity.codeInput.setText("12345678901234");
        activity.verifyButton.performClick();
        await(() -> activity.verifyButton.isEnabled());
        assertEquals("DY", server.verifyRequests.get(0).get("platform"));
        assertEquals("无效券码", activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, ((TextView) activity.findViewById(IdRes.tv_order_verify_message)).getVisibility());
    }

    @Test
    public void expiredProvisionalPassIsRevokedWhenTheOrderIsGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("PrivacyPrefs", 0).edit().putBoolean("hasAgreed", true).apply();
        context.getSharedPreferences("app_prefs", 0).edit().putBoolean("dashboard_guide_shown", true).apply();
        context.getSharedPreferences("settings_preferences", 0).edit()
                .putString("order_number", "7123456789012345").putString("platform", "BZ").apply();
        PrefsHelper.setVerifyStatus(context, 1);
        // Status 1 with a first verify time eight days ago means the provisional window has run
        // out, so start-up sends a formal check.
        PrefsHelper.setFirstVerifyTime(context, String.valueOf(System.currentTimeMillis() - Duration.ofDays(8).toMillis()));

        MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> PrefsHelper.getVerifyStatus(context) == 0);
        // temp "false" marks the formal recheck. The server's refusal revokes the status to 0 and
        // raises the formal-verify issue.
        assertEquals("false", server.verifyRequests.get(0).get("temp"));
        assertEquals(IssueType.ORDER_FORMAL_VERIFY_ISSUE, activity.viewModel.issueType.getValue());
    }

    @Test
    public void eachMalformedFormIsRejectedBeforeAnyRequest() {
        BiliOrderVerifyActivity bili = Robolectric.buildActivity(BiliOrderVerifyActivity.class).setup().get();
        // Input of spaces only is treated as empty.
        bili.orderNumberInput.setText("   ");
        bili.verifyButton.performClick();
        assertEquals("请输入内容", bili.orderNumberInput.getError().toString());
        // This number is 16 digits like the accepted one, yet it is still refused by the format
        // check.
        bili.orderNumberInput.setText("7000000000000000");
        bili.verifyButton.performClick();
        assertEquals("请输入正确的订单编号", bili.orderNumberInput.getError().toString());

        DouyinCodeVerifyActivity douyin = Robolectric.buildActivity(DouyinCodeVerifyActivity.class).setup().get();
        douyin.codeInput.setText("");
        douyin.verifyButton.performClick();
        assertEquals("请输卡券号", douyin.codeInput.getError().toString());
        douyin.codeInput.setText("1234567890123a");
        douyin.verifyButton.performClick();
        assertEquals("请输入正确的卡券号", douyin.codeInput.getError().toString());
        // No call object is ever created for a form refused locally.
        assertNull(bili.verifyCall);
        assertNull(douyin.verifyCall);
        assertTrue(server.verifyRequests.isEmpty());
    }

    @Test
    public void unreachableServerShowsTheNetworkMessage() throws Exception {
        server.stop();
        // Set to null so that the @After method does not stop the server a second time.
        server = null;
        BiliOrderVerifyActivity activity = Robolectric.buildActivity(BiliOrderVerifyActivity.class).setup().get();
        activity.orderNumberInput.setText("7123456789012345");
        activity.verifyButton.performClick();
        await(() -> activity.verifyButton.isEnabled());
        assertEquals("无法连接服务器，请检查网络", activity.messageText.getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void storedPassShowsItsNumberAndDeviceIdForCopying() {
        Context context = RuntimeEnvironment.getApplication();
        // A pass promoted from the old flag has a number but no platform.
        context.getSharedPreferences("settings_preferences", 0).edit().putString("order_number", "7123456789012345").apply();
        // Status 2 shows the stored number and the device id, ready to copy.
        PrefsHelper.setVerifyStatus(context, 2);
        BiliOrderVerifyActivity activity = Robolectric.buildActivity(BiliOrderVerifyActivity.class).setup().get();
        assertEquals("此设备已通过订单验证", activity.statusText.getText().toString());
        assertEquals(DeviceIdUtil.getDeviceId(context), activity.deviceIdText.getText().toString());
        activity.orderNumberCopyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("7123456789012345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void provisionalPassWithinItsWindowIsNotRechecked() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("PrivacyPrefs", 0).edit().putBoolean("hasAgreed", true).apply();
        context.getSharedPreferences("app_prefs", 0).edit().putBoolean("dashboard_guide_shown", true).apply();
        // Status 1 with no first verify time stored.
        PrefsHelper.setVerifyStatus(context, 1);
        ActivityController<MainEntryActivity> controller = Robolectric.buildActivity(MainEntryActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The first resume after a pass starts its window; a resume inside it sends nothing.
        assertFalse(PrefsHelper.getFirstVerifyTime(context).isEmpty());
        // A resume inside the window must leave orderVerifyCall null and the status at 1.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(controller.get().orderVerifyCall);
        assertEquals(1, PrefsHelper.getVerifyStatus(context));
    }
}
