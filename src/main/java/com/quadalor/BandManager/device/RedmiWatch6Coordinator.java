/*
 * Reports model "redmiwatch6" and recognizes "REDMI Watch 6", an optional single word, then four
 * uppercase hex digits.
 */
package com.quadalor.BandManager.device;

import java.util.regex.Pattern;

import coordinator.AbstractDeviceCoordinator;

public class RedmiWatch6Coordinator extends AbstractDeviceCoordinator {

    @Override
    public final Pattern getDeviceNamePattern() {
        return Pattern.compile("^REDMI Watch 6( [^ ]*)? [0-9A-F]{4}$");
    }

    @Override
    public final String getModel() {
        return "redmiwatch6";
    }
}
