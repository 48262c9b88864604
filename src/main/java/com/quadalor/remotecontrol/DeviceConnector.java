package com.quadalor.remotecontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.quadalor.common.PrefsHelper;
import com.quadalor.xiaomi.DeviceDetail;
import com.quadalor.xiaomi.DeviceInfo;

import java.util.List;

import app.ui.ActionTarget;

/**
 * Connects the band chosen in the device list. An unbonded band is bonded first; the bond
 * broadcast (EventReceiver type 3) then connects it.
 */
public final class DeviceConnector implements ActionTarget {
    public final BandAppNewActivity activity;
    public int selectedIndex = -1;
    public boolean waitingForBond;

    public DeviceConnector(BandAppNewActivity activity) {
        this.activity = activity;
    }

    public void connectSelectedDevice() {
        List<DeviceInfo> devices = this.activity.viewModel.devices.getValue();
        if (devices == null || this.selectedIndex < 0 || this.selectedIndex >= devices.size()) {
            return;
        }
        DeviceInfo info = devices.get(this.selectedIndex);
        DeviceDetail detail = info.getDeviceDetail();
        String mac = BandAppNewActivity.normalizeMac(detail != null ? detail.getMac() : null);
        if (mac == null || mac.length() != 12) {
            this.activity.postStatus("设备信息缺少蓝牙地址");
            return;
        }
        // Bluetooth addresses take the "AA:BB:CC:DD:EE:FF" form.
        String address = mac.replaceAll("(..)(?!$)", "$1:");
        this.activity.viewModel.selectDevice(this.selectedIndex);
        // The band's auth key from the account becomes the chosen key for the connection.
        this.activity.appRepository.authKey = detail.getToken();
        PrefsHelper.setBandLastAuthKeys(this.activity.getApplicationContext(), detail.getToken());
        BluetoothAdapter adapter = this.activity.bandManager.bluetoothAdapter;
        if (adapter == null || !adapter.isEnabled()) {
            this.activity.postStatus("请先打开蓝牙");
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        this.activity.bluetoothDevice = device;
        this.waitingForBond = device.getBondState() != BluetoothDevice.BOND_BONDED;
        this.activity.isConnecting = this.waitingForBond;
        this.activity.viewModel.setStatus("连接中...");
        Log.d("Manage_Band_App", "connectSelectedDevice: " + address + " waitingForBond=" + this.waitingForBond);
        this.activity.bandManager.connectToAddress(address);
    }

    public void onPermissionGranted() {
        connectSelectedDevice();
    }
}
