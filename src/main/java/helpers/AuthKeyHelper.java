package helpers;

import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.xiaomi.DeviceDetail;
import com.quadalor.xiaomi.DeviceInfo;

/**
 * The auth key of the band selected on the new screen: the token the account's cloud device list
 * gives for it.
 */
public abstract class AuthKeyHelper {
    /**
     * Null when no band is selected or the device has no detail.
     */
    public static String getAuthKey(BandAppNewActivity activity) {
        DeviceInfo device = activity.viewModel.selectedDevice.getValue();
        if (device == null) {
            return null;
        }
        DeviceDetail detail = device.getDeviceDetail();
        return detail != null ? detail.getToken() : null;
    }
}
