/*
 * Buttons of MainEntryActivity's dialogs: mode 0 closes the activity, and any other mode opens the
 * accessibility settings, falling back to the general settings screen if that launch throws.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.quadalor.remotecontrol.MainEntryActivity;

public final class MainEntryDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainEntryActivity activity;

    public MainEntryDialogListener(MainEntryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            default:
                try {
                    // 直接跳转到无障碍服务设置
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    // A device without an accessibility settings screen makes startActivity throw,
                    // which the catch below handles.
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // The fallback opens the main settings screen instead.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                }
                break;
        }
    }
}
