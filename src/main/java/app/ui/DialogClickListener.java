/*
 * Dialog button handler for the band-app screen. Action 0 requests Bluetooth permissions again
 * with request code 1002, and any other action closes the activity.
 */
package app.ui;

import android.content.DialogInterface;

import com.quadalor.remotecontrol.BandAppNewActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BandAppNewActivity activity;

    public DialogClickListener(BandAppNewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BandAppNewActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // The request code is what the activity's permission result will carry back.
                activity.requestBluetoothPermissions(1002);
                return;
            default:
                activity.finish();
                return;
        }
    }
}
