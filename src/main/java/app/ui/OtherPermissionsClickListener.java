/*
 * Buttons of OtherPermissionsActivity: mode 0 opens the system page where this app can be allowed
 * to modify system settings, and any other mode closes the activity.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.quadalor.remotecontrol.OtherPermissionsActivity;

public final class OtherPermissionsClickListener implements View.OnClickListener {
    public final int mode;
    public final OtherPermissionsActivity activity;

    public OtherPermissionsClickListener(OtherPermissionsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // 跳转到修改系统设置的权限设置页面
                Intent intent = new Intent(
                    Settings.ACTION_MANAGE_WRITE_SETTINGS
                );
                // The package URI opens the page for this app directly instead of the list of all
                // apps.
                intent.setData(
                    Uri.parse("package:" + activity.getPackageName())
                );
                activity.startActivity(intent);
                break;
            default:
                activity.finish();
                break;
        }
    }
}
