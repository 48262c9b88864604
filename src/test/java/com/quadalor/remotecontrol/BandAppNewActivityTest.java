package com.quadalor.remotecontrol;

import static com.quadalor.remotecontrol.LoginDialogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.quadalor.BandManager.DeviceModelHelper;
import com.quadalor.xiaomi.DeviceInfo;
import com.quadalor.xiaomi.DeviceListStorage;

import firmware.FirmwareFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.appserver.AppServer;
import stubs.band.BandStandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BandAppNewActivityTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final BandStandIn band = new BandStandIn("Xiaomi Smart Band 9 1A2B", MAC, "band-auth-token");
    private AppServer server;
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        band.pair();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        saveAccountBand("band-auth-token");
    }

    private void saveAccountBand(String token) {
        DeviceInfo info = new Gson().fromJson("{\"name\":\"Xiaomi Smart Band 9\",\"model\":\"xiaomi.watch.n66\",\"detail\":{\"mac\":\"" + MAC
                + "\",\"token\":\"" + token + "\"}}", DeviceInfo.class);
        DeviceListStorage.saveDeviceList(app, Collections.singletonList(info));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void restoresTheLastConnectedBand() {
        app.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putString("last_connected_device", "miband9|aa:bb:cc:dd:ee:01|Xiaomi Smart Band 9").commit();
        BandAppNewActivity activity = Robolectric.buildActivity(BandAppNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.deviceAdapter.selectedIndex);
        assertEquals(MAC, activity.viewModel.selectedDevice.getValue().getDeviceDetail().getMac());
        assertEquals("未连接", activity.viewModel.status.getValue());
    }

    @Test
    public void tappingTheBandConnectsIt() throws Exception {
        BandAppNewActivity activity = connect();
        assertTrue(band.authenticated);
        assertEquals("已连接", activity.deviceAdapter.connectionState);
    }

    @Test
    public void downloadLatestStoresTheRpkAndListsIt() throws Exception {
        BandAppNewActivity activity = openWithServerVersions();
        activity.findViewById(R.id.tv_download_latest_app).performClick();
        File stored = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcontrol_miband9_1.2.0.rpk");
        Spinner versions = activity.findViewById(R.id.spinner_app_version);
        waitFor(() -> versions.getCount() == 1);
        assertTrue(stored.isFile());
        assertEquals("1.2.0", versions.getItemAtPosition(0));
    }

    @Test
    public void downloadLatestKeepsAnRpkThatIsAlreadyTheNewest() throws Exception {
        File stored = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcontrol_miband9_1.2.0.rpk");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), rpk("already.here"));
        BandAppNewActivity activity = openWithServerVersions();
        activity.findViewById(R.id.tv_download_latest_app).performClick();
        waitFor(() -> Boolean.FALSE.equals(activity.viewModel.connecting.getValue()));
        assertEquals("already.here", FirmwareFile.readRpkPackage(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void aModelIsNamedByTheLongestCodeItHolds() {
        assertEquals("miwatchs4", DeviceModelHelper.getModelName("xiaomi.watch.n62s"));
        assertEquals("miwatchs3", DeviceModelHelper.getModelName("xiaomi.watch.n62"));
    }

    /** The app server offers 1.0.0 and, released later, 1.2.0 for miband9; the restored band is selected. */
    private BandAppNewActivity openWithServerVersions() throws Exception {
        File bands = folder.newFolder("bands");
        File model = new File(bands, "miband9");
        model.mkdirs();
        Files.write(new File(model, "1.0.0.rpk").toPath(), rpk("com.quadalor.smartcontrol"));
        Files.write(new File(model, "1.2.0.rpk").toPath(), rpk("com.quadalor.smartcontrol"));
        new File(model, "1.0.0.rpk").setLastModified(System.currentTimeMillis() - 86400000L);
        server = new AppServer(443, LoginDialogTest.serverSsl(), folder.newFolder("apps"), bands);
        app.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putString("last_connected_device", "miband9|" + MAC + "|Xiaomi Smart Band 9").commit();
        BandAppNewActivity activity = Robolectric.buildActivity(BandAppNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void installThenUninstallReachTheBand() throws Exception {
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "smartcontrol_miband9_1.2.0.rpk").toPath(), rpk("com.quadalor.smartcontrol"));
        BandAppNewActivity activity = connect();
        waitFor(() -> "1.2.0".equals(activity.viewModel.selectedApp.getValue()));
        activity.findViewById(R.id.btn_app_install).performClick();
        waitFor(() -> band.apps.containsKey("com.quadalor.smartcontrol") && Boolean.TRUE.equals(activity.viewModel.linked.getValue()));
        activity.findViewById(R.id.btn_app_uninstall).performClick();
        waitFor(() -> !band.apps.containsKey("com.quadalor.smartcontrol"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(activity.viewModel.linked.getValue());
    }

    @Test
    public void aRefusedAuthKeyAsksToLogInAgain() throws Exception {
        saveAccountBand("stale-token");
        BandAppNewActivity activity = open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(band.refused);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("授权码错误"));
        assertNotEquals("已连接", activity.viewModel.status.getValue());
    }

    private BandAppNewActivity connect() throws Exception {
        BandAppNewActivity activity = open();
        waitFor(() -> "已连接".equals(activity.viewModel.status.getValue()));
        return activity;
    }

    /** Opens the screen and taps the band's row; the band stand-in serves the socket the app opens. */
    private BandAppNewActivity open() throws Exception {
        BandAppNewActivity activity = Robolectric.buildActivity(BandAppNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.devicesView.getChildAt(0).performClick();
        BluetoothSocket socket = activity.bandManager.deviceService.getConnectionSpecificSupport().sppSupport.connection.socket;
        band.serve(socket);
        return activity;
    }

    private static byte[] rpk(String packageName) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"package\":\"" + packageName + "\",\"name\":\"智能控制\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
