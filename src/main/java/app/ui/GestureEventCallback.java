/*
 * Forwards the outcome of a dispatched accessibility gesture to AppControlService, passing the
 * down flag of the GestureEvent that produced it. The flag is read from the event when the
 * callback fires, not copied at construction.
 */
package app.ui;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.GestureDescription;

import com.quadalor.remotecontrol.AppControlService;

public final class GestureEventCallback extends AccessibilityService.GestureResultCallback {
    public final AppControlService service;
    public final GestureEvent event;

    public GestureEventCallback(AppControlService service, GestureEvent event) {
        this.service = service;
        this.event = event;
    }

    @Override
    public final void onCancelled(GestureDescription gestureDescription) {
        AppControlService.onGestureCancelled(service, event.down);
    }

    @Override
    public final void onCompleted(GestureDescription gestureDescription) {
        AppControlService.onGestureCompleted(service, event.down);
    }
}
