package compat;

import fragment.ComponentCallback;

/**
 * Callbacks for a component being shown and hidden, each with a ComponentCallback.
 */
public interface ComponentObserver {
    void onShown(ComponentCallback param);
    void onHidden(ComponentCallback param);
}
