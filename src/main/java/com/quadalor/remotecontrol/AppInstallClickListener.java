/*
 * Handles a tap on BandAppNewActivity's download button. Taps are ignored while a connection is in
 * progress, and the user is asked to connect first when no device is selected. Otherwise it marks
 * the view model as busy, disables the button, points the activity's AppRepository at the activity
 * and a fresh auth key, and starts the version lookup for the device's model name.
 */
package com.quadalor.remotecontrol;

import android.view.View;

import data.AppRepository;

import app.auth.ApiClient;
import auth.BandVersionCallback;
import app.auth.DownloadListener;

import com.quadalor.BandManager.DeviceModelHelper;
import com.quadalor.xiaomi.DeviceInfo;

import helpers.AuthKeyHelper;

public final class AppInstallClickListener implements View.OnClickListener {
    public final BandAppNewActivity activity;

    public AppInstallClickListener(BandAppNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (Boolean.TRUE.equals(this.activity.viewModel.connecting.getValue())) {
            return;
        }
        DeviceInfo selectedDevice = this.activity.viewModel.selectedDevice.getValue();
        if (selectedDevice == null) {
            this.activity.postStatus("请先连接设备，再下载应用");
            return;
        }
        // Without a repository the tap does nothing, and the button stays enabled.
        if (this.activity.appRepository != null) {
            String model = DeviceModelHelper.getModelName(selectedDevice.getModel());
            this.activity.viewModel.connectingData.setValue(true);
            this.activity.viewBinding.downloadLatestText.setEnabled(false);
            AppRepository repository = this.activity.appRepository;
            // The callback is set before the model check so that the empty-model branch below
            // reports its error to this activity. That branch leaves connectingData true and the
            // button disabled.
            repository.callback = this.activity;
            repository.authKey = AuthKeyHelper.getAuthKey((BandAppNewActivity) repository.context);
            if (model != null && !model.isEmpty()) {
                ApiClient.fetchBandVersions(new BandVersionCallback(repository, model));
            } else {
                DownloadListener target = repository.callback;
                if (target != null) {
                    target.onDownloadError(new Throwable("请提供设备型号"));
                }
            }
        }
    }
}
