/*
 * Runs on behalf of AppUpdateActivity, either to show the install-permission guide dialog or to
 * re-enable the check-update button. The dialog wires AppInstallDialogListener modes 1 and 2 to
 * its buttons, so going to settings or cancelling is handled there.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.quadalor.remotecontrol.AppUpdateActivity;

public final class AppInstallGuideTask implements Runnable {
    public final int mode;
    public final AppUpdateActivity activity;

    public AppInstallGuideTask(AppUpdateActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        View button;
        switch (mode) {
            case 0:
                View guideView = LayoutInflater.from(activity).inflate(LayoutResources.dialog_install_perm_guide, null);
                // The dialog is not cancelable, so back or an outside touch cannot close it and
                // the user must pick one of the two buttons.
                new AlertDialog.Builder(activity)
                    .setTitle("安装权限申请")
                    .setView(guideView)
                    .setPositiveButton("去设置", new AppInstallDialogListener(activity, 1))
                    .setNegativeButton("取消", new AppInstallDialogListener(activity, 2))
                    .setCancelable(false)
                    .show();
                break;
            default:
                button = activity.checkUpdateButton;
                // The button may not exist yet, hence the null check.
                if (button != null) {
                    button.setEnabled(true);
                }
            break;
        }
    }
}
