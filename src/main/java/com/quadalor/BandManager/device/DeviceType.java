/*
 * Ties each supported band or watch to its coordinator class and identifies a device from its
 * name. Coordinators are created by reflection on the first getCoordinator call and cached per
 * constant. detectType tries the constants in declaration order and returns the first whose
 * coordinator's pattern matches the whole name, falling back to UNKNOWN.
 */
package com.quadalor.BandManager.device;

import coordinator.DeviceCoordinator;

public enum DeviceType {
    UNKNOWN                (UnknownDeviceCoordinator.class),
    MIBAND8PRO             (MiBand8ProCoordinator.class),
    MIBAND9                (MiBand9Coordinator.class),
    MIBAND9PRO             (MiBand9ProCoordinator.class),
    REDMIWATCH5            (RedmiWatch5Coordinator.class),
    XIAOMIWATCHS3          (XiaomiWatchS3Coordinator.class),
    XIAOMIWATCHS4          (XiaomiWatchS4Coordinator.class),
    MIBAND10               (MiBand10Coordinator.class),
    MIBAND10PRO            (MiBand10ProCoordinator.class),
    MIBAND11               (MiBand11Coordinator.class),
    REDMIWATCH6            (RedmiWatch6Coordinator.class),
    XIAOMIWATCH5           (XiaomiWatch5Coordinator.class),
    XIAOMIWATCHS5          (XiaomiWatchS5Coordinator.class),

    ;
    /**
     * Cache for getCoordinator, null until first use; because it is public and mutable, a value
     * assigned here replaces the reflective instance.
     */
    public DeviceCoordinator coordinator;

    public final Class coordinatorClass;

    DeviceType(Class coordinatorClass) {
        this.coordinatorClass = coordinatorClass;
    }

    public final DeviceCoordinator getCoordinator() {
        if (coordinator == null) {
            try {
                // newInstance needs an accessible no-argument constructor; any reflective failure
                // is rethrown unchecked.
                coordinator = (DeviceCoordinator) coordinatorClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return coordinator;
    }

    public static DeviceType detectType(String deviceName) {
        for (DeviceType type : DeviceType.values()) {
            // matches() requires the entire name to fit, e.g. "Xiaomi Smart Band 10 Pro 1A2B" fits
            // MIBAND10PRO's pattern but "Xiaomi Smart Band 10 Pro" alone does not.
            if (type.getCoordinator().getDeviceNamePattern().matcher(deviceName).matches()) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
