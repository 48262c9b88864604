package dialogs;

import android.content.DialogInterface;
import android.view.View;

import appmanagement.AppManagementFragment;
import appmanagement.DialogClickListener;

/**
 * Dialog buttons of the band app fragment; mode 1 ("获取") starts the auth key fetch, as the Get
 * button does.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final AppManagementFragment owner;
    public final int mode;

    public DialogButtonListener(AppManagementFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every mode, not only 1, runs the Get button's listener with a null view.
        switch (mode) {
            case 1:
            default:
                new DialogClickListener(owner, 1).onClick((View) null);
        }
    }
}
