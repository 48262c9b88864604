// Stand-in for the Xiaomi XMS wearable SDK (not served): the link to the health app's service.
// setConnected() plays the health app coming up or going away.
package com.xiaomi.xms.wearable.service;

import java.util.ArrayList;
import java.util.List;

public final class ServiceApi {
    public static final List<OnServiceConnectionListener> listeners = new ArrayList<>();
    public static boolean connected = false;

    public static void setConnected(boolean value) {
        List<OnServiceConnectionListener> current;
        synchronized (ServiceApi.class) {
            connected = value;
            current = new ArrayList<>(listeners);
        }
        for (OnServiceConnectionListener listener : current) {
            if (value) {
                listener.onServiceConnected();
            } else {
                listener.onServiceDisconnected();
            }
        }
    }

    /** A listener added while the service is up hears of it at once. */
    public void registerServiceConnectionListener(OnServiceConnectionListener listener) {
        boolean up;
        synchronized (ServiceApi.class) {
            listeners.add(listener);
            up = connected;
        }
        if (up) {
            listener.onServiceConnected();
        }
    }

    public void unregisterServiceConnectionListener(OnServiceConnectionListener listener) {
        synchronized (ServiceApi.class) {
            listeners.remove(listener);
        }
    }
}
