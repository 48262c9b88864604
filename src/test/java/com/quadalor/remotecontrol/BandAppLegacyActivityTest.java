package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import appmanagement.AuthKey;
import appmanagement.BtDevice;

import com.quadalor.BandManager.impl.GBDevice;
import com.quadalor.common.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.appserver.AppServer;
import stubs.band.BandStandIn;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BandAppLegacyActivityTest {
    static final String KEY = "0123456789abcdef0123456789abcdef";
    static final String KEY2 = "fedcba9876543210fedcba9876543210";
    static final String PACKAGE = "com.quadalor.smartcontrol";

    final BandStandIn band = new BandStandIn("Xiaomi Smart Band 9 1A2B", "AA:BB:CC:DD:EE:01", KEY);
    BandAppLegacyActivity activity;
    BluetoothSocket socket;
    AppServer server;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (activity != null) {
            activity.bluetoothManager.disconnect();  // ends the band link's threads with its test
        }
    }

    @Test
    public void scanListsOnlyKnownBands() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(BandAppLegacyActivity.class).setup().get();
        activity.findViewById(R.id.btn_search_devices).performClick();
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        for (String[] found : new String[][]{{band.name, band.address}, {"Some Speaker", "AA:BB:CC:DD:EE:02"}}) {
            BluetoothDevice device = adapter.getRemoteDevice(found[1]);
            shadowOf(device).setName(found[0]);
            callback.onScanResult(1, new ScanResult(device, null, -50, 0L));
        }
        List<BtDevice> listed = activity.bandViewModel.btDevices.getValue();
        assertEquals(1, listed.size());
        assertEquals(band.address, listed.get(0).address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(Boolean.FALSE, activity.bandViewModel.isSearchingDevices.getValue());
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectWithTheRightKeyReachesInitialized() throws Exception {
        connect(KEY);
        waitFor(() -> "已连接".equals(activity.bandViewModel.connectionStatus.getValue()));
        GBDevice device = activity.bluetoothManager.currentDevice;
        assertEquals(GBDevice.State.INITIALIZED, device.state);
        assertTrue(band.authenticated);
        activity.findViewById(R.id.btn_current_device_disconnect).performClick();
        assertEquals("未连接", activity.bandViewModel.connectionStatus.getValue());
        assertEquals(GBDevice.State.NOT_CONNECTED, device.state);
        assertFalse(socket.isConnected());
    }

    @Test
    public void aBandStillToBePairedCanBeLeftBeforeItPairs() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(band.address)).setName(band.name);
        activity = Robolectric.buildActivity(BandAppLegacyActivity.class).setup().get();
        activity.bandViewModel.selectedDevice.setValue(new BtDevice(band.name, band.address));
        activity.findViewById(R.id.btn_current_device_connect).performClick();
        assertEquals(band.address, activity.bluetoothManager.currentDevice.address);
        activity.findViewById(R.id.btn_current_device_disconnect).performClick();
        assertEquals("未连接", activity.bandViewModel.connectionStatus.getValue());
        assertEquals(null, activity.bluetoothManager.currentDevice);
    }

    @Test
    public void aWrongKeyIsRefused() throws Exception {
        connect("ffffffffffffffffffffffffffffffff");
        waitFor(() -> band.refused && "未连接".equals(activity.bandViewModel.connectionStatus.getValue()));
        assertEquals(GBDevice.State.NOT_CONNECTED, activity.bluetoothManager.currentDevice.state);
    }

    @Test
    public void installWithoutAConnectionIsRefused() {
        activity = Robolectric.buildActivity(BandAppLegacyActivity.class).setup().get();
        activity.findViewById(R.id.btn_quick_app_install).performClick();
        assertEquals("安装失败，无法获取安装文件", ShadowToast.getTextOfLatestToast());
        activity.bluetoothManager.installPackage(android.net.Uri.parse("file:///x.rpk"));
        assertEquals("设备未连接，无法安装应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installAddsTheAppAndUninstallRemovesIt() throws Exception {
        connect(KEY);
        waitFor(() -> "已连接".equals(activity.bandViewModel.connectionStatus.getValue()));
        File rpk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcontrol_miband9_1.0.0.rpk");
        writeRpk(rpk);
        activity.bandViewModel.selectedAuthKey.setValue("1.0.0");
        activity.findViewById(R.id.btn_quick_app_install).performClick();
        waitFor(() -> Boolean.TRUE.equals(activity.bandViewModel.isAuthKeyReady.getValue()));
        assertTrue(band.apps.containsKey(PACKAGE));
        activity.findViewById(R.id.btn_quick_app_uninstall).performClick();
        waitFor(() -> Boolean.FALSE.equals(activity.bandViewModel.isBtScanning.getValue()));
        assertFalse(band.apps.containsKey(PACKAGE));
        assertEquals(Boolean.FALSE, activity.bandViewModel.isAuthKeyReady.getValue());
        assertEquals("应用卸载成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadLatestStoresTheNewestRpkAndOffersIt() throws Exception {
        File model = new File(folder.newFolder("bands"), "miband9");
        model.mkdirs();
        writeRpk(new File(model, "1.0.0.rpk"));
        writeRpk(new File(model, "1.2.0.rpk"));
        new File(model, "1.0.0.rpk").setLastModified(System.currentTimeMillis() - 86400000L);
        server = new AppServer(443, LoginDialogTest.serverSsl(), folder.newFolder("apps"), model.getParentFile());
        activity = Robolectric.buildActivity(BandAppLegacyActivity.class).setup().get();
        activity.bandViewModel.selectedDevice.setValue(new BtDevice(band.name, band.address));
        activity.findViewById(R.id.tv_download_latest_app).performClick();
        waitFor(() -> "1.2.0".equals(activity.bandViewModel.selectedAuthKey.getValue()));
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcontrol_miband9_1.2.0.rpk").isFile());
        assertEquals(List.of("1.2.0"), activity.bandViewModel.authKeyOptions.getValue());
        assertEquals(Boolean.FALSE, activity.bandViewModel.needsLatestApp.getValue());
    }

    @Test
    public void authKeysInALogArchiveAreFoundAfterTheStorageRequest() throws Exception {
        File logs = new File(Environment.getExternalStorageDirectory(), "Android/data/com.mi.health/files/log");
        logs.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(logs, "logs.zip")))) {
            zip.putNextEntry(new ZipEntry("app.log"));
            zip.write(("connect authKey=" + KEY + "\nother 0123\n").getBytes(StandardCharsets.UTF_8));
        }
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "fitness.log").toPath(), ("auth_key: " + KEY + " auth_key: " + KEY2 + "\n").getBytes(StandardCharsets.UTF_8));
        ShadowEnvironment.addExternalDir("emulated");
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        activity = Robolectric.buildActivity(BandAppLegacyActivity.class).setup().get();
        activity.findViewById(R.id.btn_get_auth_key).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request, -1, null);
        waitFor(() -> !activity.busy);
        List<AuthKey> keys = activity.bandViewModel.authKeys.getValue();
        assertEquals(2, keys.size());
        assertEquals(KEY, keys.get(0).key);
        assertEquals(KEY2, keys.get(1).key);
        assertEquals(KEY, PrefsHelper.getBandLastAuthKeys(activity));
    }

    @Test
    public void aReopenedScreenOffersTheDownloadedVersionOfTheRestoredBandAndInstallsIt() throws Exception {
        // What an earlier visit left: the band it connected and the band app it downloaded.
        band.pair();
        PrefsHelper.setBandLastAuthKeys(RuntimeEnvironment.getApplication(), KEY);
        PrefsHelper.setLastConnectedDevice(RuntimeEnvironment.getApplication(), "miband9", band.address, band.name);
        writeRpk(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcontrol_miband9_1.0.0.rpk"));

        activity = Robolectric.buildActivity(BandAppLegacyActivity.class).setup().get();
        assertEquals(band.name, ((TextView) activity.findViewById(R.id.tv_current_device)).getText().toString());
        assertEquals("1.0.0", ((Spinner) activity.findViewById(R.id.spinner_app_version)).getSelectedItem());
        activity.findViewById(R.id.btn_current_device_connect).performClick();
        band.serve(activity.bluetoothManager.deviceService.getConnectionSpecificSupport().sppSupport.connection.socket);
        waitFor(() -> "已连接".equals(activity.bandViewModel.connectionStatus.getValue()));
        activity.findViewById(R.id.btn_quick_app_install).performClick();
        waitFor(() -> band.apps.containsKey(PACKAGE));
    }

    @Test
    public void statusLinesFollowTheKeysAndTheBandAndOneKeyStaysChecked() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("auth_prefs", 0).edit()
                .putString("band_auth_keys", PrefsHelper.gson.toJson(List.of(KEY, KEY2))).commit();
        connect(KEY);
        waitFor(() -> "已连接".equals(activity.bandViewModel.connectionStatus.getValue()));
        int green = activity.getColor(R.color.main_indicator_green);
        for (int[] line : new int[][]{{R.id.tv_auth_key_status, R.id.indicator_auth_key}, {R.id.tv_devices_status, R.id.indicator_devices},
                {R.id.tv_current_connection_status, R.id.indicator_device_connection}}) {
            assertEquals(green, ((GradientDrawable) activity.findViewById(line[1]).getBackground()).getColor().getDefaultColor());
        }
        assertEquals("已获取", ((TextView) activity.findViewById(R.id.tv_auth_key_status)).getText().toString());
        assertFalse(activity.findViewById(R.id.tv_no_auth_key).isShown());
        assertEquals("已选择", ((TextView) activity.findViewById(R.id.tv_devices_status)).getText().toString());
        assertEquals("已连接", ((TextView) activity.findViewById(R.id.tv_current_connection_status)).getText().toString());

        RecyclerView keys = activity.findViewById(R.id.rv_auth_keys);
        keys.getChildAt(1).findViewById(R.id.rb_auth_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        keys.measure(0, 0);
        keys.layout(0, 0, 1000, 1000);
        assertFalse(((RadioButton) keys.getChildAt(0).findViewById(R.id.rb_auth_key)).isChecked());
        assertTrue(((RadioButton) keys.getChildAt(1).findViewById(R.id.rb_auth_key)).isChecked());
        assertEquals(KEY2, PrefsHelper.getBandLastAuthKeys(activity));
    }

    // Connects the stand-in band from the screen's Connect button with the given key chosen.
    void connect(String key) {
        band.pair();
        PrefsHelper.setBandLastAuthKeys(RuntimeEnvironment.getApplication(), key);
        activity = Robolectric.buildActivity(BandAppLegacyActivity.class).setup().get();
        activity.bandViewModel.selectedDevice.setValue(new BtDevice(band.name, band.address));
        activity.findViewById(R.id.btn_current_device_connect).performClick();
        socket = activity.bluetoothManager.deviceService.getConnectionSpecificSupport().sppSupport.connection.socket;
        band.serve(socket);
    }

    static void writeRpk(File file) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"package\":\"" + PACKAGE + "\",\"name\":\"SmartControl\"}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("app.js"));
            zip.write(new byte[10000]);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
