/*
 * Turns device-changed broadcasts into the connection status shown by BandAppNewActivity. Intents
 * lacking the device or its update subject are ignored, and so is every intent while the view
 * model is null. An initialized device is shown as connected and saved as the last connected
 * device by model, address and name, and it triggers a SwitchRunnable on the main handler after
 * 350 ms. A not-connected device shows as disconnected, and every other state shows as connecting.
 */
package com.quadalor.remotecontrol;

import app.tasks.SwitchRunnable;

import com.quadalor.BandManager.impl.GBDevice;
import com.quadalor.common.PrefsHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class DeviceChangeReceiver extends BroadcastReceiver {
    public final BandAppNewActivity activity;

    public DeviceChangeReceiver(BandAppNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.quadalor.BandManager.gbdevice.action.device_changed".equals(intent.getAction())) {
            GBDevice device = intent.getParcelableExtra("device");
            GBDevice.DeviceUpdateSubject subject = (GBDevice.DeviceUpdateSubject) intent.getSerializableExtra("EXTRA_UPDATE_SUBJECT");

            if (device != null && subject != null) {
                Log.d("Manage_Band_App", "设备更新: " + device);
                Log.d("Manage_Band_App", "更新主题: " + subject);
                if (this.activity.viewModel != null) {
                    // 根据设备状态更新连接状态
                    Log.d("Manage_Band_App", "Receive state:" + device.state);
                    if (device.state == GBDevice.State.INITIALIZED) {
                        this.activity.viewModel.setStatus("已连接");
                        PrefsHelper.setLastConnectedDevice(this.activity.getApplicationContext(), device.deviceType.getCoordinator().getModel(), device.address, device.name);
                        // The task is stored on the activity even when mainHandler is null; in
                        // that case it is never posted from here.
                        this.activity.pendingStatusTask = new SwitchRunnable(this, 20);
                        if (this.activity.mainHandler != null) {
                            this.activity.mainHandler.postDelayed(this.activity.pendingStatusTask, 350);
                        }
                    } else if (device.state == GBDevice.State.NOT_CONNECTED) {
                        this.activity.viewModel.setStatus("未连接");
                    } else {
                        this.activity.viewModel.setStatus("连接中");
                    }
                }
            }
        }
    }
}
