package compat;

import android.content.ComponentCallbacks;
import android.webkit.ValueCallback;

/**
 * Callbacks for entering and exiting; exit receives a ValueCallback instead.
 */
public interface ComponentListener {
    void onEntered(ComponentCallbacks param);
    void onExited(ValueCallback param);
}
