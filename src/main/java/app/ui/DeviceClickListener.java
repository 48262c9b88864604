/*
 * Handles a tap on a row in one of two device lists, chosen by kind: 0 for the band list, and any
 * other value for the Bluetooth list. Both paths record the tapped position in the adapter and
 * redraw the old and new rows. The band path stores the choice in the DeviceConnector host and
 * connects only if permissions are granted and the view model is idle. The Bluetooth path marks
 * the device as connected and sends a "CONNECT" request through the adapter's view model.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import appmanagement.BtDevice;
import appmanagement.BtDeviceAdapter;

import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.remotecontrol.DeviceConnector;
import com.quadalor.remotecontrol.DeviceListAdapter;
import com.quadalor.xiaomi.DeviceInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * 设备列表项点击监听器。
 * <p>
 * <b>kind=0</b>：手环设备列表（DeviceListAdapter）。
 *     更新选中行、通知回调，条件满足时发起连接。
 * <p>
 * <b>kind=1</b>：蓝牙设备列表（BtDeviceAdapter）。
 *     更新选中行，并发送 "CONNECT" 命令触发连接。
 */
public final class DeviceClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Expected to be a DeviceListAdapter when kind is 0 and a BtDeviceAdapter otherwise; the casts
     * below fail if it is not.
     */
    public final RecyclerView.Adapter owner;
    public final int index;
    public final Object payload;

    public DeviceClickListener(RecyclerView.Adapter owner, int index, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        Object payload = this.payload;
        int idx = this.index;
        RecyclerView.Adapter owner = this.owner;
        switch (this.kind) {
            case 0: {
                DeviceListAdapter adapter = (DeviceListAdapter) owner;
                int oldIdx = adapter.selectedIndex;
                adapter.selectedIndex = idx;
                // Both the old and the new row are redrawn so the highlight moves; tapping the
                // selected row again redraws that row twice.
                if (oldIdx != -1) adapter.notifyItemChanged(oldIdx);
                int selIdx = adapter.selectedIndex;
                if (selIdx != -1) adapter.notifyItemChanged(selIdx);
                // An unconnected device means the connector must wait for bonding.
                boolean waitingForBond = !((DeviceInfo) payload).getIsConnected();
                ActionTarget listener = adapter.listener;
                if (listener != null) {
                    // The adapter's listener is assumed to be a DeviceConnector.
                    DeviceConnector connector = (DeviceConnector) listener;
                    connector.selectedIndex = idx;
                    connector.waitingForBond = waitingForBond;
                    BandAppNewActivity activity = connector.activity;
                    if (activity.hasBluetoothPermissions()) {
                        // Connects only when busy, connecting and syncing all hold a non-null
                        // false; a null or true value counts as busy and shows the retry message.
                        if (activity.viewModel.busy.getValue() != null && !((Boolean) activity.viewModel.busy.getValue()).booleanValue() &&
                                activity.viewModel.connecting.getValue() != null && !((Boolean) activity.viewModel.connecting.getValue()).booleanValue() &&
                                activity.viewModel.syncing.getValue() != null && !((Boolean) activity.viewModel.syncing.getValue()).booleanValue()) {
                            connector.connectSelectedDevice();
                        } else {
                            activity.postStatus("设备连接中，请稍后再试");
                        }
                    } else {
                        // Without Bluetooth permissions, the activity asks for them with request
                        // code 1001.
                        activity.requestBluetoothPermissions(1001);
                    }
                }
                return;
            }
            default: {
                BtDeviceAdapter adapter = (BtDeviceAdapter) owner;
                int oldIdx = adapter.selectedPosition;
                adapter.selectedPosition = idx;
                ArrayList devices = adapter.devices;
                ((BtDevice) devices.get(idx)).connected = true;
                if (oldIdx != -1 && oldIdx != idx) {
                    ((BtDevice) devices.get(oldIdx)).connected = false;
                    adapter.notifyItemChanged(oldIdx);
                }
                adapter.notifyItemChanged(idx);
                BtDevice device = (BtDevice) payload;
                adapter.viewModel.requestDeviceOperation("CONNECT", device);
                Log.d("BtDevicesAdapter", "Device clicked: " + device.name);
            }
        }
    }
}
