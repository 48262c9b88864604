/*
 * Listens for device-changed broadcasts and turns the reported device state into a
 * connection-status string on the activity's bandViewModel. An INITIALIZED device is shown as
 * connected, its model, address and name are saved through PrefsHelper, and a SwitchRunnable is
 * posted to the activity's main handler. A NOT_CONNECTED device is shown as not connected, and
 * every other state as connecting.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.tasks.SwitchRunnable;

import com.quadalor.BandManager.impl.GBDevice;
import com.quadalor.common.PrefsHelper;
import com.quadalor.remotecontrol.BandAppLegacyActivity;

public final class LegacyDeviceChangeReceiver extends BroadcastReceiver {

    public final BandAppLegacyActivity activity;

    public LegacyDeviceChangeReceiver(BandAppLegacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.quadalor.BandManager.gbdevice.action.device_changed".equals(intent.getAction())) {
            GBDevice device = intent.getParcelableExtra("device");
            GBDevice.DeviceUpdateSubject updateSubject = (GBDevice.DeviceUpdateSubject) intent.getSerializableExtra("EXTRA_UPDATE_SUBJECT");
            // Both the parcelable "device" and the serializable "EXTRA_UPDATE_SUBJECT" extras must
            // be present. If either is missing, the broadcast does nothing.
            if (device != null && updateSubject != null) {
                Log.d("BAND APP", "设备更新: " + device);
                Log.d("BAND APP","更新主题: " + updateSubject);

                // If the view model is not set yet, only the log lines above run and no status or
                // preference is updated.
                if (this.activity.bandViewModel != null) {
                    Log.d("BAND APP", "Receive state:" + device.state);
                    if (device.state == GBDevice.State.INITIALIZED) {
                        this.activity.bandViewModel.setConnectionStatus("已连接");
                        // 保存手环型号、蓝牙地址和名称
                        PrefsHelper.setLastConnectedDevice(this.activity.getApplicationContext(),device.deviceType.getCoordinator().getModel(),device.address,device.name);
                        // The task is kept in the activity's scanTimeoutTask field, replacing any
                        // earlier reference there.
                        activity.scanTimeoutTask = new SwitchRunnable(this, 19);
                        // Without a main handler the task is created but never posted.
                        if (activity.mainHandler != null) {
                            activity.mainHandler.postDelayed(activity.scanTimeoutTask, 300);
                        }
                    } else if (device.state == GBDevice.State.NOT_CONNECTED) {
                        this.activity.bandViewModel.setConnectionStatus("未连接");
                    } else {
                        this.activity.bandViewModel.setConnectionStatus("连接中...");
                    }
                }
            }
        }
    }
}
