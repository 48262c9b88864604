package compat;

import android.content.ComponentCallbacks;

/**
 * Callbacks for a component being shown and hidden, each with a ComponentCallbacks.
 */
public interface ComponentObserver {
    void onShown(ComponentCallbacks param);
    void onHidden(ComponentCallbacks param);
}
