/*
 * Callback for hosts that receive events from fragments, each identified by a FragmentEventType.
 */
package app.ui;

import com.quadalor.remotecontrol.FragmentEventType;

public interface FragmentEventListener {
    void onFragmentEvent(FragmentEventType eventType);
}
