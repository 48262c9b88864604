package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * The TV settings dialog: the IP input and a status bar that tells whether the address was saved.
 */
public final class IpSettingsDialog extends Dialog {
    /** A dotted IPv4 address, each part 0 to 255. */
    public static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public EditText ipInput;
    public TextView statusText;
    public LinearLayout statusBar;

    public IpSettingsDialog(Context context) {
        super(context);
    }
}
