/*
 * Fallback coordinator for UNKNOWN: reports model "unknown", and its name pattern matches only the
 * exact string "unknown".
 */
package com.quadalor.BandManager.device;

import java.util.regex.Pattern;

import coordinator.AbstractDeviceCoordinator;

public class UnknownDeviceCoordinator extends AbstractDeviceCoordinator {

    @Override
    public final Pattern getDeviceNamePattern() {
        return Pattern.compile("^unknown$");
    }

    @Override
    public final String getModel() {
        return "unknown";
    }
}
