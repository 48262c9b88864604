/*
 * Tracks the wearable service connection in GestureService's static state. Connecting sets
 * wearReady, which GestureStartupTask mode 0 polls. Disconnecting clears both wearReady and the
 * listener-registered flag. Each event also sends a status log.
 */
package app.ui;

import com.quadalor.remotecontrol.GestureService;
import com.xiaomi.xms.wearable.service.OnServiceConnectionListener;

public final class ServiceConnectionHandler implements OnServiceConnectionListener {
    public final GestureService service;
    public ServiceConnectionHandler(GestureService gestureService) {

        this.service = gestureService;
    }

    @Override
    public final void onServiceConnected() {
        GestureService.setWearReady(true);
        service.sendLog(100, "小米运动健康");
    }

    @Override
    public final void onServiceDisconnected() {
        GestureService.setWearReady(false);
        GestureService.setListenerRegistered(false);
        service.sendLog(101, "小米运动健康");
    }
}
