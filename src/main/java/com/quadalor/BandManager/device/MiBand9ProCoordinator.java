package com.quadalor.BandManager.device;

import java.util.regex.Pattern;

import coordinator.AbstractDeviceCoordinator;

public class MiBand9ProCoordinator extends AbstractDeviceCoordinator {

    /**
     * A new Pattern is built on each call. Lowercase hex such as 9c0d does not match.
     */
    @Override
    public final Pattern getDeviceNamePattern() {
        // Matches e.g. Xiaomi Smart Band 9 Pro 9C0D; anchored, so trailing text fails.
        return Pattern.compile("^Xiaomi Smart Band 9 Pro [0-9A-F]{4}$");
    }

    @Override
    public final String getModel() {
        return "miband9pro";
    }
}
