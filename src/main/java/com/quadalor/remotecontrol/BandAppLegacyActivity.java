package com.quadalor.remotecontrol;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.auth.ApiClient;
import app.auth.BluetoothConnectionManager;
import app.auth.FileDownloadCallback;
import app.auth.UiHost;
import app.listeners.CallbackAdapter;
import app.rpk.AuthKeyHelper;
import app.rpk.RpkVersion;
import app.ui.LegacyDeviceChangeReceiver;
import app.ui.BandAppStatusReceiver;
import app.ui.BandAppTask;
import app.ui.FragmentEventListener;
import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.LegacyLatestVersionListener;
import app.ui.SingleModelVersionListener;
import app.ui.StringIds;
import appmanagement.AppManagementFragment;
import appmanagement.AppManagementViewModel;
import appmanagement.BtDevice;

import com.quadalor.BandManager.device.DeviceType;
import com.quadalor.BandManager.service.devices.BandDeviceSupport;
import com.quadalor.common.PrefsHelper;

import legacy.auth.LegacyAuthCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The legacy band app screen: hosts AppManagementFragment and carries out its events with a
 * BluetoothConnectionManager (scan, connect, install, uninstall), the auth key fetch and the band
 * app download.
 */
public class BandAppLegacyActivity extends AppCompatActivity implements UiHost, FragmentEventListener {

    public AppManagementViewModel bandViewModel;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Runnable scanTimeoutTask;
    public ArrayList<RpkVersion> installedApps;
    public Collection<BluetoothDevice> bondedCandidates = new ArrayList<>();
    public BluetoothConnectionManager bluetoothManager;
    // The order verification status; the gesture service is restarted after a connect only when
    // it is not 0.
    public int cachedCount;
    public boolean busy;
    public LegacyDeviceChangeReceiver deviceReceiver;
    public BandAppStatusReceiver appReceiver;
    public ActivityResultLauncher<Intent> storageAccessLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_band_app_legacy);
        bandViewModel = new ViewModelProvider(this).get(AppManagementViewModel.class);
        bluetoothManager = new BluetoothConnectionManager(this);
        cachedCount = PrefsHelper.getVerifyStatus(this);
        installedApps = AuthKeyHelper.parseRpkFiles(this);
        deviceReceiver = new LegacyDeviceChangeReceiver(this);
        appReceiver = new BandAppStatusReceiver(this);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.registerReceiver(deviceReceiver, new IntentFilter("com.quadalor.BandManager.gbdevice.action.device_changed"));
        broadcasts.registerReceiver(appReceiver, new IntentFilter(BandDeviceSupport.ACTION_APP_CHANGED));
        storageAccessLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LegacyAuthCallback(this)::onActivityResult);
        bandViewModel.deviceOperationRequest.observe(this, this::onDeviceOperation);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(IdRes.fragment_container, new AppManagementFragment()).commit();
        }
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 100);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appReceiver);
        bluetoothManager.stopBleScan();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onFragmentEvent(FragmentEventType eventType) {
        switch (eventType) {
            case APP_MANAGEMENT_BACK:
                finish();
                break;
            case APP_MANAGEMENT_GET_AUTH_KEY:
                // All-files access is needed to read the Mi Fitness logs; LegacyAuthCallback
                // starts the fetch once it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                    storageAccessLauncher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getPackageName())));
                } else if (!busy) {
                    startBackgroundTask();
                }
                break;
            case APP_MANAGEMENT_SEARCH_DEVICES:
                bluetoothManager.startBleScan();
                break;
            case APP_MANAGEMENT_QUICK_APP_INSTALL:
                installSelectedVersion();
                break;
            case APP_MANAGEMENT_QUICK_APP_UNINSTALL:
                // isBtScanning marks the uninstall as running; BandAppTask 1 reads the refreshed
                // app list and reports the result.
                bandViewModel.isBtScanning.setValue(true);
                bluetoothManager.uninstallApp(getString(StringIds.package_name));
                mainHandler.postDelayed(new BandAppTask(this, 1), 3000L);
                break;
            case APP_MANAGEMENT_DOWNLOAD_LATEST_APP:
                downloadLatestApp();
                break;
            default:
                break;
        }
    }

    public void onDeviceOperation(Pair<String, BtDevice> request) {
        BtDevice device = request.second;
        if ("CONNECT".equals(request.first)) {
            bluetoothManager.stopBleScan();
            bandViewModel.selectedDevice.setValue(device);
            bandViewModel.btDeviceFound.setValue(true);
            bandViewModel.setConnectionStatus("连接中...");
            bluetoothManager.connectToAddress(device.address);
        } else {
            bluetoothManager.disconnect();
            bandViewModel.setConnectionStatus("未连接");
        }
    }

    // The rpk of the version chosen in the spinner, for the selected band's model.
    public void installSelectedVersion() {
        BtDevice device = bandViewModel.selectedDevice.getValue();
        String version = bandViewModel.selectedAuthKey.getValue();
        Uri uri = null;
        if (device != null && version != null) {
            String model = DeviceType.detectType(device.name).getCoordinator().getModel();
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcontrol_" + model + "_" + version + ".rpk");
            if (file.exists()) {
                uri = Uri.fromFile(file);
            }
        }
        bluetoothManager.installPackage(uri);
    }

    /**
     * Checks the server for a newer band app than the downloaded ones: for the selected band, or
     * else for every bonded known band.
     */
    public void downloadLatestApp() {
        bandViewModel.setNeedsLatestApp(true);
        installedApps = AuthKeyHelper.parseRpkFiles(this);
        BtDevice device = bandViewModel.selectedDevice.getValue();
        if (device != null) {
            ApiClient.fetchBandVersions(new SingleModelVersionListener(this, DeviceType.detectType(device.name).getCoordinator().getModel()));
            return;
        }
        bondedCandidates = new ArrayList<>();
        BluetoothAdapter adapter = bluetoothManager.bluetoothAdapter;
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice bonded : adapter.getBondedDevices()) {
                if (bonded.getName() != null && DeviceType.detectType(bonded.getName()) != DeviceType.UNKNOWN) {
                    bondedCandidates.add(bonded);
                }
            }
        }
        ApiClient.fetchBandVersions(new LegacyLatestVersionListener(this));
    }

    public static void downloadRpk(BandAppLegacyActivity activity, String model, String version) {
        ApiClient.createService(15, 30).downloadBandApp(model, version)
                .enqueue(new FileDownloadCallback(new CallbackAdapter(activity, 23), activity, "smartcontrol_" + model + "_" + version + ".rpk"));
    }

    // The auth key fetch runs off the main thread; BandAppTask posts its result back.
    public void startBackgroundTask() {
        busy = true;
        new Thread(new BandAppTask(this, 3), "auth-key-fetch").start();
    }

    public void showMessage(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }
}
