package app.ui;

import com.quadalor.remotecontrol.GestureService;
import com.quadalor.remotecontrol.LogCode;
import com.xiaomi.xms.wearable.service.OnServiceConnectionListener;

/**
 * Tracks the wear service connection; a disconnect also marks the listener unregistered because it
 * must be added again after reconnecting.
 */
public final class ServiceConnectionHandler implements OnServiceConnectionListener {
    public final GestureService service;
    public ServiceConnectionHandler(GestureService gestureService) {

        this.service = gestureService;
    }

    @Override
    public final void onServiceConnected() {
        GestureService.setWearReady(true);
        LogCode code = LogCode.HEALTH_APP_STARTED;
        service.sendLog(100, "小米运动健康");
    }

    @Override
    public final void onServiceDisconnected() {
        GestureService.setWearReady(false);
        GestureService.setListenerRegistered(false);
        LogCode code = LogCode.HEALTH_APP_STARTED;
        service.sendLog(101, "小米运动健康");
    }
}
