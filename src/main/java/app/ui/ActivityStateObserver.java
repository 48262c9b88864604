/*
 * One Observer type keeps the band-app screen's views in step with view-model LiveData, and the
 * action code picks which value it watches and how it reacts. The codes cover whether the device
 * list is empty, the list's contents, the selected device, the connecting and downloading
 * spinners, the connection status text, the app version list, and the install and uninstall
 * progress dialogs. Any other code handles the linked flag. The uninstall button needs both a
 * connected status and a true linked flag. So the status branch and the linked branch each read
 * the other value from the view model and apply the same rule, and either change re-evaluates it.
 */
package app.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

import com.quadalor.BandManager.DeviceModelHelper;
import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.remotecontrol.DeviceListAdapter;
import com.quadalor.xiaomi.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import app.rpk.AuthKeyHelper;

public final class ActivityStateObserver implements Observer {
    public final int action;
    public final BandAppNewActivity activity;

    public ActivityStateObserver(BandAppNewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        // Starts true and is cleared only by the status and linked branches when their enable rule
        // fails.
        boolean enabled = true;
        // Cases 3 and 4 flip this default to visible when the value is true.
        int visibility = View.GONE;
        BandAppNewActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Only toggles between the device list and the no-devices text, based on whether
                // the emitted list is empty.
                List list = (List) obj;
                if (list.isEmpty()) {
                    activity.devicesView.setVisibility(View.GONE);
                    activity.viewBinding.noDevicesText.setVisibility(View.VISIBLE);
                    return;
                }
                activity.devicesView.setVisibility(View.VISIBLE);
                activity.viewBinding.noDevicesText.setVisibility(View.GONE);
                return;
            case 1:
                List newDevices = (List) obj;
                DeviceListAdapter deviceListAdapter = activity.deviceAdapter;
                // A null emission is replaced with an empty list, so the adapter never holds null
                // devices.
                if (newDevices == null) {
                    newDevices = new ArrayList();
                }
                deviceListAdapter.devices = newDevices;
                // The selection is reset because an old index would no longer point at the same
                // device in the new list.
                deviceListAdapter.selectedIndex = -1;
                deviceListAdapter.notifyDataSetChanged();
                return;
            case 2:
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                // With no device selected, the whole apps section is hidden and the button states
                // are left untouched.
                if (deviceInfo == null) {
                    activity.appsLayout.setVisibility(View.GONE);
                    return;
                }
                activity.appsLayout.setVisibility(View.VISIBLE);
                // For a new device, install starts enabled and uninstall disabled. The status and
                // linked branches later adjust both.
                activity.installButton.setEnabled(true);
                activity.uninstallButton.setEnabled(false);
                // Local package files are parsed and filtered by the device's model name into a
                // list of version strings. The first entry becomes the selection.
                List apps = AuthKeyHelper.getVersionsByModel(AuthKeyHelper.parseRpkFiles(activity), DeviceModelHelper.getModelName(deviceInfo.getModel()));
                BandAppNewActivity.BandAppViewModel bandAppViewModel = activity.viewModel;
                bandAppViewModel.appListData.setValue(apps);
                if (!apps.isEmpty()) {
                    // With an empty list, the previous selectedAppData value is left in place.
                    bandAppViewModel.selectedAppData.setValue((String) apps.get(0));
                    return;
                }
                return;
            case 3:
                Boolean connecting = (Boolean) obj;
                ProgressBar progressBar = activity.viewBinding.connectingProgress;
                if (connecting.booleanValue()) {
                    visibility = View.VISIBLE;
                }
                progressBar.setVisibility(visibility);
                return;
            case 4:
                Boolean downloading = (Boolean) obj;
                ProgressBar progressBar2 = activity.viewBinding.downloadingProgress;
                if (downloading.booleanValue()) {
                    visibility = View.VISIBLE;
                }
                progressBar2.setVisibility(visibility);
                return;
            case 5:
                String status = (String) obj;
                DeviceListAdapter deviceListAdapter2 = activity.deviceAdapter;
                int selected = deviceListAdapter2.selectedIndex;
                // The status text goes to the selected row only when the index is in range. After
                // a list reset, selectedIndex is -1, so this step is skipped.
                if (selected >= 0 && selected < deviceListAdapter2.devices.size()) {
                    deviceListAdapter2.connectionState = status;
                    deviceListAdapter2.notifyItemChanged(selected);
                }
                if (status.equals("已连接")) {
                    // The connected and disconnected texts clear the busy flag. Any other status
                    // text sets it.
                    activity.viewModel.busyData.setValue(Boolean.valueOf(false));
                    activity.viewBinding.noDevicesConnectedText.setVisibility(View.GONE);
                    if (activity.viewModel.selectedDevice.getValue() != null) {
                        List currentDevices = (List) activity.viewModel.devices.getValue();
                        if (!(currentDevices == null || currentDevices.isEmpty())) {
                            // Mark only the selected device as connected
                            for (DeviceInfo deviceInfo2 : (List<DeviceInfo>) activity.viewModel.devices.getValue()) {
                                // This compares by identity, so only the very DeviceInfo object
                                // held as the selection is marked connected. An equal-looking copy
                                // in the list would be cleared.
                                deviceInfo2.setIsConnected(deviceInfo2 == activity.viewModel.selectedDevice.getValue());
                            }
                        }
                        ((DeviceInfo) activity.viewModel.selectedDevice.getValue()).setIsConnected(true);
                    }
                } else if (status.equals("未连接")) {
                    activity.viewModel.busyData.setValue(Boolean.valueOf(false));
                    activity.viewBinding.noDevicesConnectedText.setVisibility(View.VISIBLE);
                    if (activity.viewModel.selectedDevice.getValue() != null) {
                        ((DeviceInfo) activity.viewModel.selectedDevice.getValue()).setIsConnected(false);
                    }
                } else {
                    activity.viewModel.busyData.setValue(Boolean.valueOf(true));
                }
                // Install depends on the status alone. Uninstall also needs the linked flag.
                activity.viewBinding.installButton.setEnabled(status.equals("已连接"));
                Button button = activity.viewBinding.uninstallButton;
                // Uninstall is disabled unless the status is connected and linked is non-null and
                // true. For example, status connected with linked still null leaves it disabled.
                if (!status.equals("已连接") || activity.viewModel.linked.getValue() == null || !((Boolean) activity.viewModel.linked.getValue()).booleanValue()) {
                    enabled = false;
                }
                button.setEnabled(enabled);
                return;
            case 6:
                List versions = (List) obj;
                // A new adapter is built on each change, so the spinner shows exactly the emitted
                // versions, in list order.
                ArrayAdapter arrayAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, versions);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                activity.viewBinding.appVersionSpinner.setAdapter(arrayAdapter);
                if (!versions.isEmpty()) {
                    // Preselecting the first version makes install target it unless the user picks
                    // another.
                    activity.viewModel.selectedAppData.setValue((String) versions.get(0));
                    return;
                }
                return;
            case 7:
                Boolean installing = (Boolean) obj;
                if (installing.booleanValue()) {
                    // Install and uninstall share the single progressDialog field. Nulling it
                    // after dismiss means a later false value does nothing instead of dismissing
                    // again.
                    activity.showProgressDialog("正在安装手环应用，请勿退出");
                    return;
                } else if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                    return;
                } else {
                    return;
                }
            case 8:
                Boolean uninstalling = (Boolean) obj;
                if (uninstalling.booleanValue()) {
                    activity.showProgressDialog("正在卸载手环应用，请勿退出");
                    return;
                } else if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                    return;
                } else {
                    return;
                }
            default:
                Boolean linked = (Boolean) obj;
                Button button2 = activity.viewBinding.uninstallButton;
                // Same rule as the status branch, evaluated when the linked flag changes: it needs
                // linked true and a non-null status equal to the connected text.
                if (!linked.booleanValue() || activity.viewModel.status.getValue() == null || !((String) activity.viewModel.status.getValue()).equals("已连接")) {
                    enabled = false;
                }
                button2.setEnabled(enabled);
                return;
        }
    }
}
