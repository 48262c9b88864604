/*
 * Dialog button listener whose mode selects how the dialog closes: mode 0 cancels it, which also
 * fires any cancel listener, and every other mode dismisses it.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int mode;
    public DialogDismissListener(int mode) {
        this.mode = mode;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
