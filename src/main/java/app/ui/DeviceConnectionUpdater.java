/*
 * Applies one device's connection result to the screen. It marks the device connected or not,
 * makes it the adapter's selected row with the matching status text, and tells the view model
 * which device is selected. On a successful connection it also sets the connected status, hides
 * the no-connection text and, 500 ms later, asks the band for its installed apps through
 * DelayedActionRunnable action 1.
 */
package app.ui;

import android.view.View;

import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.xiaomi.DeviceInfo;

import java.util.List;

import binding.ManageBandAppBinding;

public final class DeviceConnectionUpdater implements Runnable {
    public final BandAppNewActivity activity;
    public final List devices;
    public final int index;
    public final boolean connected;
    public final ManageBandAppBinding binding;

    public DeviceConnectionUpdater(BandAppNewActivity activity, List devices, int index, boolean connected, ManageBandAppBinding binding) {
        this.activity = activity;
        this.devices = devices;
        this.index = index;
        this.connected = connected;
        this.binding = binding;
    }

    @Override
    public final void run() {
        BandAppNewActivity activity = this.activity;
        List deviceList = this.devices;
        int deviceIndex = this.index;
        ((DeviceInfo) deviceList.get(deviceIndex)).setIsConnected(this.connected);
        // The adapter holds a single status string, which is shown only on the selected row.
        // Setting it before moving the selection lets the redraw pick it up.
        activity.deviceAdapter.connectionState = this.connected ? "已连接" : "未连接";
        int oldIndex = activity.deviceAdapter.selectedIndex;
        activity.deviceAdapter.selectedIndex = deviceIndex;
        // Refresh both the previously and the newly selected rows
        if (oldIndex != -1) {
            activity.deviceAdapter.notifyItemChanged(oldIndex);
        }
        if (activity.deviceAdapter.selectedIndex != -1) {
            activity.deviceAdapter.notifyItemChanged(activity.deviceAdapter.selectedIndex);
        }
        // The view model's selection is updated after the adapter's, so observers of
        // selectedDevice see the same index the list shows.
        activity.viewModel.selectDevice(deviceIndex);
        // On a failed connection the status text and the no-connection hint are left unchanged
        // here.
        if (this.connected) {
            activity.viewModel.setStatus("已连接");
            this.binding.noDevicesConnectedText.setVisibility(View.GONE);
            activity.mainHandler.postDelayed(new DelayedActionRunnable(activity, 1), 500L);
        }
    }
}
