package app.ui;

import android.widget.TextView;

import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.xiaomi.DeviceInfo;

import java.util.List;

import binding.ManageBandAppBinding;

/**
 * Applies a connection result for one device row, meant to run on the main thread.
 */
public final class DeviceConnectionUpdater implements Runnable {
    public final BandAppNewActivity activity;
    public final List devices;
    public final int index;
    public final boolean connected;
    public final ManageBandAppBinding binding;

    public DeviceConnectionUpdater(BandAppNewActivity activity, List list, int i, boolean z, ManageBandAppBinding manageBandAppBinding) {
        this.activity = activity;
        this.devices = list;
        this.index = i;
        this.connected = z;
        this.binding = manageBandAppBinding;
    }

    @Override
    public final void run() {
        int i = BandAppNewActivity.DEFAULT_CODE;
        BandAppNewActivity connectManager = this.activity;
        List deviceList = this.devices;
        int deviceIndex = this.index;
        ((DeviceInfo) deviceList.get(deviceIndex)).setIsConnected(this.connected);
        connectManager.deviceAdapter.connectionState = this.connected ? "已连接" : "未连接";
        // The old index is kept so the previously selected row gets redrawn without its highlight.
        int oldIndex = connectManager.deviceAdapter.selectedIndex;
        connectManager.deviceAdapter.selectedIndex = deviceIndex;
        // Refresh both the previously and the newly selected rows
        if (oldIndex != -1) {
            connectManager.deviceAdapter.notifyItemChanged(oldIndex);
        }
        if (connectManager.deviceAdapter.selectedIndex != -1) {
            connectManager.deviceAdapter.notifyItemChanged(connectManager.deviceAdapter.selectedIndex);
        }
        connectManager.viewModel.selectDevice(deviceIndex);
        if (this.connected) {
            connectManager.viewModel.setStatus("已连接");
            ((TextView) this.binding.noDevicesConnectedText).setVisibility(8);
            // After a 500 ms delay, DelayedActionRunnable action 1 requests the band app list.
            connectManager.mainHandler.postDelayed(new DelayedActionRunnable(connectManager, 1), 500L);
        }
    }
}
