package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadalor.gesture.GestureConfigManager;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import app.ui.IdRes;
import app.velvavio.auth.VelvavioAuthClient;
import stubs.mihome.MiHomeCloud;
import stubs.tv.TvStub;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VelvavioActivityTest {
    MiHomeCloud cloud;

    @Before
    public void setUp() throws Exception {
        // Clears the shared instance so no configuration left by an earlier test carries over.
        GestureConfigManager.instance = null;
        // A fresh cloud is started for each test and stopped again in tearDown.
        cloud = GestureMappingActivityTest.startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void refusedLoginShowsFailure() throws Exception {
        VelvavioActivity activity = Robolectric.buildActivity(VelvavioActivity.class).setup().get();
        activity.findViewById(IdRes.btnVelvavioLogin).performClick();
        // Login runs off the main thread, so the test waits until the QR dialog exists before
        // refusing.
        GestureMappingActivityTest.await(() -> activity.qrDialog != null);
        cloud.refuseLogin();
        GestureMappingActivityTest.await(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
        // On failure the dialog is dropped as well as the toast being shown.
        assertEquals(null, activity.qrDialog);
    }

    @Test
    public void staleServiceTokenIsRefreshedWithPassTokenWithoutQrCode() throws Exception {
        cloud.confirmLogin();
        new VelvavioAuthClient(RuntimeEnvironment.getApplication()).QRlogin();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // Spoils the saved service token so the login has to fall back to the pass token; a null
        // qrDialog afterwards shows no QR code was asked for.
        prefs.edit().putString("velvavio_auth_data", prefs.getString("velvavio_auth_data", "").replace(cloud.serviceToken, "stale")).commit();
        VelvavioActivity activity = Robolectric.buildActivity(VelvavioActivity.class).setup().get();
        activity.loginButton.performClick();
        GestureMappingActivityTest.await(() -> prefs.getString("velvavio_auth_data", "").contains(cloud.serviceToken));
        assertTrue(prefs.getString("velvavio_auth_data", "").contains(cloud.serviceToken));
        assertEquals(null, activity.qrDialog);
    }

    @Test
    public void aCookieSetAgainReplacesTheOldOne() {
        VelvavioAuthClient client = new VelvavioAuthClient(RuntimeEnvironment.getApplication());
        HttpUrl url = HttpUrl.get("https://account.xiaomi.com/sts");
        // Two cookies with the same name and path for one URL: the jar must keep only the newer
        // one.
        client.cookieJar.saveFromResponse(url, List.of(Cookie.parse(url, "serviceToken=old; Path=/")));
        client.cookieJar.saveFromResponse(url, List.of(Cookie.parse(url, "serviceToken=new; Path=/")));
        List<Cookie> sent = client.cookieJar.loadForRequest(url);
        assertEquals(1, sent.size());
        assertEquals("new", sent.get(0).value());
    }

    @Test
    public void savedLoginRunsLightScenesDeviceButtonsAndArrowKeys() throws Exception {
        cloud.addDevice("d1", "台灯", "yeelink.light.lamp1", true);
        // With three devices the list reply is long enough that the cloud gzips it.
        cloud.addDevice("d2", "插座", "chuangmi.plug.m1", false);
        cloud.addDevice("d3", "风扇", "zhimi.fan.v3", true);
        cloud.confirmLogin();
        // Logging in before the activity is built makes it start from the saved login.
        new VelvavioAuthClient(RuntimeEnvironment.getApplication()).QRlogin();
        VelvavioActivity activity = Robolectric.buildActivity(VelvavioActivity.class).setup().get();
        assertEquals("Already Logged In!", activity.loginButton.getText().toString());

        activity.devicesButton.performClick();
        GestureMappingActivityTest.await(() -> !cloud.sceneRuns.isEmpty());
        // The devices button runs a scene, and the cloud records that run.
        assertEquals("s1", cloud.sceneRuns.get(0)[0]);

        activity.setPropsButton.performClick();
        GestureMappingActivityTest.await(() -> activity.resultView.getText().length() > 0);
        // Cleared between steps so each wait sees only the next reply.
        activity.resultView.setText("");
        activity.propButton.performClick();
        GestureMappingActivityTest.await(() -> activity.resultView.getText().length() > 0);
        assertTrue(activity.resultView.getText().toString(), activity.resultView.getText().toString().contains("value=true"));
        activity.resultView.setText("");
        activity.testOnlineButton.performClick();
        GestureMappingActivityTest.await(() -> activity.resultView.getText().length() > 0);
        // Lines follow the order the devices were added, each with the online flag given to
        // addDevice.
        assertEquals("台灯: 在线\n插座: 离线\n风扇: 在线\n", activity.resultView.getText().toString());

        activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putString("tv_ip_address", "127.0.0.1").commit();
        try (TvStub tv = new TvStub()) {
            activity.keyLeftButton.performClick();
            GestureMappingActivityTest.await(() -> !tv.keys.isEmpty());
            assertEquals("[left]", tv.keys.toString());
        }
        // Neither the device buttons nor the key press may run a second scene.
        assertEquals(1, cloud.sceneRuns.size());
    }
}
