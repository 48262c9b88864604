/*
 * Handles the buttons of the install-permission dialogs for AppUpdateActivity. The mode fixed at
 * construction chooses the action: a confirmed exit, opening the unknown-sources settings page, a
 * refusal toast, or closing the activity.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.quadalor.remotecontrol.AppUpdateActivity;

public final class AppInstallDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final AppUpdateActivity activity;

    public AppInstallDialogListener(AppUpdateActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AppUpdateActivity.exitAfterConfirm(activity);
                break;
            case 1:
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
                // Request code 102 lets the activity recognise this result in its onActivityResult
                // when the user comes back from settings.
                activity.startActivityForResult(intent, 102);
                break;
            case 2:
                Toast.makeText(activity, "未获得权限，无法安装应用", Toast.LENGTH_SHORT).show();
                break;
            // Any mode other than 0 to 2 just finishes the activity.
            default:
                activity.finish();
                break;
        }
    }
}
