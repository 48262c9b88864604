package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;
import android.app.Application;
import android.content.Intent;
import android.Manifest;
import android.content.ComponentName;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.quadalor.common.PrefsHelper;
import com.quadalor.gesture.ControlType;
import com.quadalor.gesture.GestureConfigManager;
import com.quadalor.gesture.GestureDispatcher;
import com.xiaomi.xms.wearable.Wearable;
import com.xiaomi.xms.wearable.auth.AuthApi;
import com.xiaomi.xms.wearable.auth.Permission;
import com.xiaomi.xms.wearable.message.MessageApi;
import com.xiaomi.xms.wearable.node.Node;
import com.xiaomi.xms.wearable.node.NodeApi;
import com.xiaomi.xms.wearable.service.ServiceApi;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAccessibilityService;

import app.ui.GestureQueueTask;
import stubs.mihome.MiHomeCloud;
import stubs.tv.TvStub;

/** Runs the band link and each message job through the wearable and TV stand-ins. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GestureServiceTest {
    /**
     * All delivered messages come from this node, and the service is expected to link to it.
     */
    private static final String NODE = "node-1";

    private Application app;
    private ServiceController<AppControlService> controlController;
    private AppControlService control;
    private ServiceController<GestureService> controller;
    private GestureService service;
    private TvStub tv;
    private MiHomeCloud cloud;

    @Before
    public void setUp() throws Exception {
        // Singletons and the wearable fakes are reset so no listener, node or sent message carries
        // over.
        GestureConfigManager.instance = null;
        GestureDispatcher.instance = null;
        Wearable.reset();
        app = RuntimeEnvironment.getApplication();
        // With status 1 the main screen starts the service. With 0 it stops it (see the
        // main-screen test).
        PrefsHelper.setVerifyStatus(app, 1);
        // The TV address points to the local TvStub, and the cursor flag makes realtime touch show
        // the overlay.
        app.getSharedPreferences("settings_preferences", 0).edit()
                .putString("tv_ip_address", "127.0.0.1").putBoolean("cursor_enabled", true).commit();
        // The accessibility service exists and is connected first. Global actions and dispatched
        // gestures are read from its shadow.
        controlController = Robolectric.buildService(AppControlService.class).create();
        control = controlController.get();
        control.onServiceConnected();
        // The connection and the node are set before the service is created, so it links on
        // create.
        ServiceApi.setConnected(true);
        NodeApi.connect(new Node(NODE, "Band 9"));
        controller = Robolectric.buildService(GestureService.class).create();
        service = controller.get();
        // deliver asserts that a listener took the message, so the listener must be registered
        // first.
        waitFor(() -> GestureService.listenerRegistered);
    }

    @After
    public void tearDown() {
        if (tv != null) {
            tv.close();
        }
        if (cloud != null) {
            cloud.stop();
        }
        // Skipped when a test already destroyed the service.
        if (GestureService.serviceActive) {
            controller.destroy();
        }
        controlController.destroy();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 × 25 ms, about 5 s, then the condition must hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static void deliver(String json) {
        // false means no listener for NODE. The idle runs the main-thread handling.
        assertTrue(MessageApi.deliver(NODE, json.getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> logCodes() {
        List<Integer> codes = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.quadalor.remotecontrol.action.GESTURE_LOG".equals(intent.getAction())) {
                // -1 marks a log broadcast without a code.
                codes.add(intent.getIntExtra("LOG_CODE", -1));
            }
        }
        return codes;
    }

    private List<ShadowAccessibilityService.GestureDispatch> gestures() {
        return shadowOf(control).getGesturesDispatched();
    }

    private static RectF bounds(GestureDescription gesture) {
        RectF rect = new RectF();
        // Only the first stroke's bounds. For a tap, left and top are the tapped point.
        gesture.getStroke(0).getPath().computeBounds(rect, true);
        return rect;
    }

    @Test
    public void linksToTheFirstNodeLogsEachStepAndStopsCleanly() {
        assertEquals(NODE, service.wearNode.id);
        assertTrue(AuthApi.granted.get(NODE).contains(Permission.NOTIFY));
        // Linking must log all of these. Their order is not checked.
        assertTrue(logCodes().containsAll(List.of(400, 500, 100, 200, 300, 304)));

        controller.destroy();
        assertFalse(MessageApi.listeners.containsKey(NODE));
        assertFalse(GestureService.listenerRegistered);
        assertNull(GestureDispatcher.instance);
        // These codes are logged on stop.
        assertTrue(logCodes().containsAll(List.of(302, 402)));
    }

    @Test
    public void mainScreenStartsTheServiceOnlyBehindTheOrderCheck() {
        // No guide: its highlight pulse repeats forever, so idling would never end once it shows.
        app.getSharedPreferences("app_prefs", 0).edit().putBoolean("dashboard_guide_shown", true).commit();
        // Without verification, opening the main screen stops the service.
        PrefsHelper.setVerifyStatus(app, 0);
        Robolectric.buildActivity(MainEntryActivity.class).setup();
        assertEquals(new ComponentName(app, GestureService.class), shadowOf(app).getNextStoppedService().getComponent());

        PrefsHelper.setVerifyStatus(app, 1);
        // Cleared so the next started service comes from the second screen.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MainEntryActivity.class).setup();
        assertEquals(new ComponentName(app, GestureService.class), shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void commandRunsGlobalActionAndPhoneGesture() {
        deliver("{\"data_type\":\"command\",\"data\":\"back\"}");
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(control).getGlobalActionsPerformed());

        deliver("{\"data_type\":\"command\",\"data\":\"single_tap\"}");
        RectF tap = bounds(gestures().get(0).description());
        // single_tap lands at the display centre. The 0.5 px tolerance covers float rounding.
        assertEquals(AppControlService.displayMetrics.widthPixels / 2f, tap.left, 0.5f);
        assertEquals(AppControlService.displayMetrics.heightPixels / 2f, tap.top, 0.5f);
    }

    @Test
    public void phoneSettingCommandsStepBrightnessInGammaSpaceAndMediaVolume() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        deliver("{\"data_type\":\"command\",\"data\":\"phone_bright_up\"}");
        // 128 is 73 % after gamma 2.2; 83 % is 169.
        assertEquals(169, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        deliver("{\"data_type\":\"command\",\"data\":\"phone_vol_up\"}");
        // Volume steps by one index, 3 → 4.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void touchWithEqualStartAndEndTapsTheScaledPoint() {
        // Equal start and end make a tap. The point scales by 25/100 and 50/200, a quarter of each
        // side.
        deliver("{\"data_type\":\"touch\",\"data\":{\"screenWidth\":100,\"screenHeight\":200,"
                + "\"startX\":25,\"startY\":50,\"endX\":25,\"endY\":50}}");
        GestureDescription tap = gestures().get(0).description();
        assertEquals(20, tap.getStroke(0).getDuration());
        assertEquals(AppControlService.displayMetrics.widthPixels / 4f, bounds(tap).left, 0.5f);
        assertEquals(AppControlService.displayMetrics.heightPixels / 4f, bounds(tap).top, 0.5f);
    }

    @Test
    public void realtimeTouchStartsAContinuedStrokeAndShowsTheCursor() throws Exception {
        // down:1 keeps the stroke open (willContinue). The point 50/100 is the screen centre.
        deliver("{\"data_type\":\"rttouch\",\"param\":\"p\",\"data\":{\"w\":100,\"h\":100,\"x\":50,\"y\":50,\"time\":30,\"down\":1}}");
        waitFor(() -> !gestures().isEmpty());
        assertTrue(gestures().get(0).description().getStroke(0).willContinue());
        assertNotNull(control.cursorOverlay);
        assertTrue(control.cursorOverlay.attached);

        // The next point waits for the running segment, even when a pending-event task runs first.
        deliver("{\"data_type\":\"rttouch\",\"param\":\"p\",\"data\":{\"w\":100,\"h\":100,\"x\":60,\"y\":50,\"time\":30,\"down\":1}}");
        waitFor(() -> !control.gestureQueue.isEmpty());
        // Running task 2 by hand must not dispatch while the first segment runs. Only the
        // completion callback releases the next point.
        new GestureQueueTask(control, 2).run();
        assertEquals(1, gestures().size());
        AppControlService.onGestureCompleted(control, true);
        waitFor(() -> gestures().size() == 2);
    }

    @Test
    public void modeSavesTheControlTypeAndTheBandReceivesItBack() throws Exception {
        deliver("{\"data_type\":\"mode\",\"data\":\"3\"}");
        // Mode "3" is ControlType.TV, and the band is told the same number back.
        assertEquals(ControlType.TV, service.controlType);
        assertEquals(1, app.getSharedPreferences("settings_preferences", 0).getInt(" gesture_command_type", -1));
        waitFor(() -> MessageApi.sentMessages.size() == 1);
        assertEquals("{\"control_type\":3}", MessageApi.sentMessages.get(0)[1]);

        deliver("{\"data_type\":\"operation\",\"data\":\"get_control_type\"}");
        // get_control_type sends the type again as a second message.
        waitFor(() -> MessageApi.sentMessages.size() == 2);
    }

    @Test
    public void theShippedModelTellsStillFromEachSwingAndRunsItsMapping() throws Exception {
        // 30 samples a swing, after 30 of a still, slightly noisy band: one axis 10 above its rest for 15 samples,
        // then 10 below, for each direction the model recognises (gesture id, axis, sign).
        Random noise = new Random(1);
        int[][] swings = {{4, 0, 1}, {3, 0, -1}, {1, 1, 1}, {2, 1, -1}, {7, 2, 1}, {8, 2, -1}};
        // Indexed by gesture id. Ids 5 and 6 have no swing here.
        String[] labels = {"无手势", "向上挥手", "向下挥手", "向左挥手", "向右挥手", "", "", "向前推手", "向后拉手"};
        for (int[] swing : swings) {
            Thread.sleep(510);  // a gesture follows the last one after 500 ms at the earliest
            int dispatched = gestures().size();
            for (int i = 0; i < 60; i++) {
                double[] sample = {0.5, 0.3, 9.8};
                for (int axis = 0; axis < 3; axis++) {
                    // Seeded noise within ±0.5 per axis, so every run sees the same samples.
                    sample[axis] += noise.nextDouble() - 0.5;
                }
                if (i >= 30) {
                    sample[swing[1]] += swing[2] * (i < 45 ? 10 : -10);
                }
                deliver("{\"data_type\":\"accel\",\"data\":{\"x\":" + sample[0] + ",\"y\":" + sample[1] + ",\"z\":" + sample[2] + "}}");
                if (i == 29) {
                    // The still half alone must dispatch nothing.
                    assertEquals(dispatched, gestures().size());
                }
            }
            // Each swing dispatches exactly one gesture.
            assertEquals(dispatched + 1, gestures().size());
            // Log code 600 carries the recognition text, and lastLogText returns the latest one.
            assertEquals("识别到手势:" + labels[swing[0]], lastLogText(600));
        }
        // 向上挥手's phone mapping swipes up from the middle of the screen.
        RectF swipe = bounds(gestures().get(2).description());
        assertEquals(AppControlService.displayMetrics.heightPixels * 0.3f, swipe.top, 0.5f);
    }

    private String lastLogText(int code) {
        String text = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getIntExtra("LOG_CODE", -1) == code) {
                text = intent.getStringExtra("LOG_TEXT");
            }
        }
        return text;
    }

    @Test
    public void tvKeysReachTheTv() throws Exception {
        // Created before the key command, and closed in tearDown.
        tv = new TvStub();
        deliver("{\"data_type\":\"command\",\"data\":\"key_enter\"}");
        waitFor(() -> tv.keys.contains("enter"));
        // Gesture 1 in TV mode sends the "up" key.
        assertTrue(GestureDispatcher.instance.execute(1, ControlType.TV));
        waitFor(() -> tv.keys.contains("up"));
    }

    @Test
    public void recognisedGestureRunsItsMiHomeSceneThroughTheCloud() throws Exception {
        // Same server setup as GestureMappingActivityTest.startCloud, but with scene s1 only.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        cloud = new MiHomeCloud(443, ssl);
        cloud.addHome("h1", "我的家");
        cloud.addScene("h1", "s1", "开灯");
        GestureConfigManager config = GestureConfigManager.getInstance(app);
        List<com.quadalor.gesture.GestureMapping> mappings = config.loadMappings(ControlType.MI_HOME);
        // List position 0 holds the mapping that gesture id 1 runs below.
        mappings.get(0).sceneId = "s1";
        mappings.get(0).homeId = "h1";
        config.saveMappings(ControlType.MI_HOME, mappings);
        // A saved login re-registers the Mi Home executor with a client that holds it.
        app.getSharedPreferences("settings_preferences", 0).edit().putString("velvavio_auth_data",
                "{\"ua\":\"ua\",\"deviceId\":\"dev1\",\"ssecurity\":\"" + cloud.ssecurity + "\",\"userId\":" + cloud.userId
                + ",\"cUserId\":\"" + cloud.cUserId + "\",\"serviceToken\":\"" + cloud.serviceToken
                + "\",\"passToken\":\"" + cloud.passToken + "\"}").commit();
        // Idling lets the preference change re-register the executor before execute.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GestureDispatcher.instance.execute(1, ControlType.MI_HOME));
        assertEquals("s1", cloud.sceneRuns.get(0)[0]);
    }

    @Test
    public void commandOneOpensTheBandAppPage() {
        // The extra "command" = 1 asks the band to open its app page.
        controller.withIntent(new Intent(app, GestureService.class).putExtra("command", 1)).startCommand(0, 1);
        assertEquals("/pages/index", NodeApi.launchedPages.get(0)[1]);
    }

    @Test
    public void unknownCommandAndMalformedMessagesChangeNothing() {
        // In order: unknown command, non-JSON text, no data_type, touch missing fields,
        // non-numeric mode. None may act or reply.
        deliver("{\"data_type\":\"command\",\"data\":\"fly\"}");
        deliver("not json");
        deliver("{\"data\":\"back\"}");
        deliver("{\"data_type\":\"touch\",\"data\":{\"startX\":1}}");
        deliver("{\"data_type\":\"mode\",\"data\":\"x\"}");
        assertTrue(gestures().isEmpty());
        assertTrue(shadowOf(control).getGlobalActionsPerformed().isEmpty());
        // -1 is the default, so nothing was written.
        assertEquals(-1, app.getSharedPreferences("settings_preferences", 0).getInt(" gesture_command_type", -1));
        assertTrue(MessageApi.sentMessages.isEmpty());
    }

    @Test
    public void touchTestingButtonsRunTheFourTestGestures() {
        TouchTestingActivity activity = Robolectric.buildActivity(TouchTestingActivity.class).setup().get();
        activity.slideUpButton.performClick();
        activity.slideDownButton.performClick();
        activity.singleTapButton.performClick();
        activity.doubleTapButton.performClick();
        assertEquals(4, gestures().size());
        // The fourth click is the double tap, made of two strokes.
        assertEquals(2, gestures().get(3).description().getStrokeCount());
    }
}
