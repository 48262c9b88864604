/*
 * One click handler serves several buttons of the band-app screen, and the action code given at
 * construction picks the behaviour: 0 closes the activity, 1 opens the login dialog, 2 installs
 * the selected app package, and any other code uninstalls the app. Install and uninstall run only
 * when the view model reports neither syncing nor verifying. Both report failures through the
 * activity's status line.
 */
package app.ui;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.remotecontrol.LoginDialog;

import files.RpkLocator;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final BandAppNewActivity activity;

    public ActionClickListener(BandAppNewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BandAppNewActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.finish();
                return;
            case 1:
                LoginDialog loginDialog = new LoginDialog(activity, activity);
                loginDialog.show();
                return;
            case 2:
                // Both flags must already hold a value and be false. A null value counts as busy,
                // so the click is ignored until the view model has published both.
                if (activity.viewModel.syncing.getValue() != null && !((Boolean) activity.viewModel.syncing.getValue()).booleanValue() && activity.viewModel.verifying.getValue() != null && !((Boolean) activity.viewModel.verifying.getValue()).booleanValue()) {
                    try {
                        // The package is looked up by the connected device's model and the app
                        // name selected in the version spinner. A null result means no matching
                        // local package file was found.
                        Uri appUri = RpkLocator.findRpkUri(activity, activity.bandManager.currentDevice.deviceType.getCoordinator().getModel(), (String) activity.viewModel.selectedApp.getValue());
                        if (appUri != null) {
                            activity.bandManager.installPackage(appUri);
                            return;
                        } else {
                            activity.postStatus("未找到安装包，请下载最新手环应用");
                            return;
                        }
                    } catch (Exception quickAppInstallException) {
                        // Any exception from the lookup or the install ends up here with a generic
                        // retry message. This includes a NullPointerException from a null device
                        // or device type along the chain.
                        activity.postStatus("应用安装失败,请重试");
                        return;
                    }
                } else {
                    return;
                }
            default:
                if (activity.viewModel.syncing.getValue() != null && !((Boolean) activity.viewModel.syncing.getValue()).booleanValue() && activity.viewModel.verifying.getValue() != null && !((Boolean) activity.viewModel.verifying.getValue()).booleanValue()) {
                    try {
                        BandAppNewActivity.BandAppViewModel bandAppViewModel = activity.viewModel;
                        // Raising verifyingData marks the uninstall as in progress.
                        // DelayedActionRunnable action 0 later clears it and reports the outcome.
                        bandAppViewModel.verifyingData.setValue(Boolean.TRUE);
                        activity.bandManager.uninstallApp(activity.getString(StringIds.package_name));
                        activity.pendingTask = new DelayedActionRunnable(activity, 0);
                        // The uninstall call's result is not awaited. After 3600 ms the posted
                        // task reads the linked flag to decide whether the uninstall succeeded.
                        activity.mainHandler.postDelayed(activity.pendingTask, 3600L);
                        return;
                    } catch (Exception quickAppUninstallException) {
                        // The flag is cleared on failure so that later install and uninstall
                        // clicks are not blocked by a verifying state that never ends.
                        activity.viewModel.verifyingData.setValue(Boolean.FALSE);
                        activity.postStatus("应用卸载失败");
                        Log.e("onAppManageQuickAppUninstall", "Uninstall RPK Error: " + quickAppUninstallException.getMessage());
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
