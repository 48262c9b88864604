package compat;

import fragment.ComponentCallback;

import util.ValueCallback;

/**
 * Callbacks for entering and exiting; exit receives a ValueCallback instead.
 */
public interface ComponentListener {
    void onEntered(ComponentCallback param);
    void onExited(ValueCallback param);
}
