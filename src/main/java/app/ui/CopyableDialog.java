/*
 * Bare dialog holding a title and a text that DialogClickHandler copies to the clipboard.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

public final class CopyableDialog extends Dialog {
    public String title;
    public String text;
    public CopyableDialog(Context context) {
        super(context);
    }
}
