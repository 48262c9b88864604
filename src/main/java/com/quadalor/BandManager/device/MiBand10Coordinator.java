package com.quadalor.BandManager.device;

import java.util.regex.Pattern;

import coordinator.AbstractDeviceCoordinator;

public class MiBand10Coordinator extends AbstractDeviceCoordinator {

    /**
     * A new Pattern is built on each call. Lowercase hex such as 1a2b does not match.
     */
    @Override
    public final Pattern getDeviceNamePattern() {
        // Matches e.g. Xiaomi Smart Band 10 1A2B; anchored, so trailing text fails.
        return Pattern.compile("^Xiaomi Smart Band 10 [0-9A-F]{4}$");
    }

    @Override
    public final String getModel() {
        return "miband10";
    }
}
