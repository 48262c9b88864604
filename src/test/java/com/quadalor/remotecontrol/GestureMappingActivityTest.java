package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.quadalor.gesture.ControlType;
import com.quadalor.gesture.GestureConfigManager;
import com.quadalor.gesture.GestureDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import app.ui.IdRes;
import stubs.mihome.MiHomeCloud;

/**
 * Runs the mapping screen against a local MiHomeCloud over TLS. Conscrypt is off, so TLS uses the
 * JDK providers that load the PKCS12 store below.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GestureMappingActivityTest {
    MiHomeCloud cloud;

    /** The Mi Home cloud and QR login stand-in on 127.0.0.1:443, with the shared test key store. */
    static MiHomeCloud startCloud() throws Exception {
        // The store named by javax.net.ssl.trustStore also serves as the server's key store, so
        // the client already trusts the certificate the server presents. The store and its key
        // share one password.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        MiHomeCloud cloud = new MiHomeCloud(443, ssl);
        // One home with two scenes. After sync the spinner holds three entries, with the first
        // scene at position 1 and the second at position 2.
        cloud.addHome("h1", "我的家");
        cloud.addScene("h1", "s1", "开灯");
        cloud.addScene("h1", "s2", "关灯");
        return cloud;
    }

    /** Runs the main looper until cond holds (background threads post to it), at most 30 s. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // Unlike the other waits, this one does not fail on timeout. The assertion that follows
        // reports the failure instead.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs callbacks posted just as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Spinner spinner(GestureMappingActivity activity, int gestureId) {
        TableLayout table = activity.findViewById(IdRes.table_layout);
        // Row index equals gesture id, and column 2 holds that gesture's spinner.
        return (Spinner) ((TableRow) table.getChildAt(gestureId)).getChildAt(2);
    }

    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared so mappings from an earlier test are not reused.
        GestureConfigManager.instance = null;
        GestureDispatcher.instance = null;
        // Started fresh for each test and stopped in tearDown.
        cloud = startCloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void savedMappingShowsOnReopenAndBackCloses() {
        GestureMappingActivity activity = Robolectric.buildActivity(GestureMappingActivity.class).setup().get();
        ((MaterialButtonToggleGroup) activity.findViewById(IdRes.btgGestureControl)).check(IdRes.btn_tv);
        // Gesture 8 shows this default before anything is changed.
        assertEquals("返回", spinner(activity, 8).getSelectedItem());
        spinner(activity, 1).setSelection(3);
        // Idling lets the selection listener run before save reads it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(IdRes.btn_save).performClick();
        activity.findViewById(IdRes.iv_backward).performClick();
        assertTrue(activity.isFinishing());

        // Clearing the cached config forces the reopened screen to read storage, so the check
        // proves the mapping was saved.
        GestureConfigManager.instance = null;
        GestureMappingActivity reopened = Robolectric.buildActivity(GestureMappingActivity.class).setup().get();
        assertEquals("左键", spinner(reopened, 1).getSelectedItem());
    }

    @Test
    public void qrLoginStoresTokensSyncFillsSpinnerAndMappedGestureRunsScene() throws Exception {
        GestureMappingActivity activity = Robolectric.buildActivity(GestureMappingActivity.class).setup().get();
        ((MaterialButtonToggleGroup) activity.findViewById(IdRes.btgGestureControl)).check(IdRes.btn_velvavio);
        activity.findViewById(IdRes.btn_velvavio_sync).performClick();
        // The dialog is set from a background result posted to the main looper, hence the wait.
        await(() -> activity.qrCodeDialog != null);
        assertTrue(activity.qrCodeDialog.isShowing());
        cloud.confirmLogin();
        // Three entries means the scenes synced after login.
        await(() -> spinner(activity, 1).getAdapter().getCount() == 3);

        String saved = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("velvavio_auth_data", "");
        assertTrue(saved, saved.contains(cloud.serviceToken));
        assertEquals("开灯", spinner(activity, 1).getAdapter().getItem(1));
        // Position 2 is scene s2 in home h1, which the scene-run checks below expect.
        spinner(activity, 1).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(IdRes.btn_save).performClick();

        // A new service reads the saved mapping. Each recorded run is {sceneId, homeId}.
        ServiceController<GestureService> service = Robolectric.buildService(GestureService.class).create();
        assertTrue(service.get().gestureExecutor.execute(1, ControlType.MI_HOME));
        service.destroy();
        assertEquals(1, cloud.sceneRuns.size());
        assertEquals("s2", cloud.sceneRuns.get(0)[0]);
        assertEquals("h1", cloud.sceneRuns.get(0)[1]);
    }
}
