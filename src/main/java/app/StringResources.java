package app;

import com.quadalor.remotecontrol.R;

/**
 * String resource ids, taken from R.
 */
public abstract class StringResources {
    public static int dashboard_health_app_started = R.string.dashboard_health_app_started;
    public static int dashboard_health_app_not_started = R.string.dashboard_health_app_not_started;
    public static int dashboard_device_connected = R.string.dashboard_device_connected;
    public static int dashboard_device_disconnected = R.string.dashboard_device_disconnected;
}
