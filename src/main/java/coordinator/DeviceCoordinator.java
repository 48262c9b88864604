package coordinator;

import java.util.regex.Pattern;

/**
 * What the app knows of one band model: the Bluetooth name it advertises and its model slug.
 */
public interface DeviceCoordinator {
    Pattern getDeviceNamePattern();

    String getModel();
}
