package com.quadalor.BandManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quadalor.common.PrefsHelper;
import com.quadalor.remotecontrol.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.band.BandStandIn;

@RunWith(RobolectricTestRunner.class)
public class BandManagerActivityTest {
    final String key = "00112233445566778899aabbccddeeff";
    final BandStandIn band = new BandStandIn("Xiaomi Smart Band 9 Pro 3C4D", "AA:BB:CC:DD:EE:03", key);
    BandManagerActivity activity;

    @Test
    public void installsTheChosenRpkOnThePickedBand() throws Exception {
        scanPickAndConnect();
        File rpk = new File(activity.getCacheDir(), "tool.rpk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"package\":\"com.example.tool\"}".getBytes(StandardCharsets.UTF_8));
        }
        chooseAndInstall(rpk);
        waitFor(() -> band.apps.containsKey("com.example.tool"));
    }

    @Test
    public void installsAChosenWatchface() throws Exception {
        scanPickAndConnect();
        File face = new File(activity.getCacheDir(), "stars.face");
        Files.write(face.toPath(), new byte[9000]);
        chooseAndInstall(face);
        waitFor(() -> band.watchfaces.containsKey("stars"));
        assertEquals(9000, band.watchfaces.get("stars").length);
    }

    @Test
    public void aBandPairedFromTheScreenIsConnectedOnceTheBondCompletes() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getRemoteDevice(band.address)).setName(band.name);
        scanPickAndPressConnect();
        assertEquals(null, activity.bluetoothHelper.deviceService);

        // The user accepts the pairing request: the band is bonded and the screen connects it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, band.pair())
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        shadowOf(Looper.getMainLooper()).idle();
        serveUntilInitialized();
        assertEquals(band.address, activity.bluetoothHelper.currentDevice.address);
    }

    void scanPickAndConnect() throws InterruptedException {
        band.pair();
        scanPickAndPressConnect();
        serveUntilInitialized();
    }

    void serveUntilInitialized() throws InterruptedException {
        band.serve(activity.bluetoothHelper.deviceService.getConnectionSpecificSupport().sppSupport.connection.socket);
        waitFor(() -> activity.bluetoothHelper.currentDevice.isInitialized());
    }

    void scanPickAndPressConnect() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        PrefsHelper.setBandLastAuthKeys(RuntimeEnvironment.getApplication(), key);
        activity = Robolectric.buildActivity(BandManagerActivity.class).setup().get();
        activity.findViewById(R.id.btnScan).performClick();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next()
                .onScanResult(1, new ScanResult(adapter.getRemoteDevice(band.address), null, -40, 0L));
        assertEquals(1, activity.listAdapter.getCount());
        activity.deviceListView.performItemClick(null, 0, 0L);
        activity.findViewById(R.id.btnConnectDevice).performClick();
    }

    void chooseAndInstall(File file) {
        activity.findViewById(R.id.btnSelectFile).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.findViewById(R.id.btnInstallRpk).performClick();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
