/*
 * Delayed work for the band-app screen, posted to the activity's main handler and chosen by action
 * code. 0 concludes an uninstall, 1 asks the band for its app list, 2 starts the gesture service,
 * and any other code finishes a download by rebuilding the local version list for the selected
 * device.
 */
package app.ui;

import android.content.Intent;

import com.quadalor.BandManager.DeviceModelHelper;
import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.remotecontrol.GestureService;
import com.quadalor.xiaomi.DeviceInfo;

import java.util.List;

import app.rpk.AuthKeyHelper;

public final class DelayedActionRunnable implements Runnable {
    public final int action;
    public final BandAppNewActivity activity;

    public DelayedActionRunnable(BandAppNewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        BandAppNewActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // The uninstall counts as successful only when linked is explicitly false once the
                // delay has passed. Both null and true are reported as failure.
                Boolean linked = (Boolean) activity.viewModel.linked.getValue();
                // Clearing the verifying flag ends the in-progress state set by the uninstall
                // click, whatever the outcome.
                activity.viewModel.verifyingData.setValue(Boolean.valueOf(false));
                if (linked == null || linked.booleanValue()) {
                    activity.postStatus("应用卸载失败");
                    return;
                } else {
                    activity.postStatus("应用卸载成功");
                    return;
                }
            case 1:
                // The band-app list is requested only when bandManager exists; otherwise the task
                // does nothing.
                if (activity.bandManager != null) {
                    activity.bandManager.requestBandAppList();
                    return;
                }
                return;
            case 2:
                activity.startService(new Intent(activity, GestureService.class));
                return;
            default:
                BandAppNewActivity.BandAppViewModel bandAppViewModel = activity.viewModel;
                // The connecting spinner is stopped and the download link is re-enabled before
                // anything else, even when no device is selected.
                bandAppViewModel.connectingData.setValue(Boolean.FALSE);
                activity.viewBinding.downloadLatestText.setEnabled(true);
                // Without a selected device, the version list is not refreshed and no message is
                // posted.
                if (activity.viewModel.selectedDevice.getValue() != null) {
                    String verifiedModel = ((DeviceInfo) activity.viewModel.selectedDevice.getValue()).getModel();
                    // A null or empty model skips the list refresh but still posts the
                    // downloaded-latest message.
                    if (verifiedModel != null && !verifiedModel.isEmpty()) {
                        String modelName = DeviceModelHelper.getModelName(verifiedModel);
                        BandAppNewActivity.BandAppViewModel bandAppViewModel2 = activity.viewModel;
                        // The application context is used to read the package files, whereas the
                        // selected-device observer passes the activity itself.
                        List installedApps = AuthKeyHelper.getVersionsByModel(AuthKeyHelper.parseRpkFiles(activity.getApplicationContext()), modelName);
                        bandAppViewModel2.appListData.setValue(installedApps);
                        if (!installedApps.isEmpty()) {
                            bandAppViewModel2.selectedAppData.setValue((String) installedApps.get(0));
                        }
                    }
                    activity.postStatus("已下载最新版本");
                    return;
                }
                return;
        }
    }
}
