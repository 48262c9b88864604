package app.ui;

import com.quadalor.remotecontrol.R;

/**
 * String resource ids, taken from R.
 */
public abstract class StringIds {
    public static int package_name = R.string.package_name;
}
