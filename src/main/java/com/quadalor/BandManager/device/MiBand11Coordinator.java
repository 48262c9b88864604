/*
 * Reports model "miband11" and recognizes names "Xiaomi Smart Band 11" followed by a space and
 * four uppercase hex digits.
 */
package com.quadalor.BandManager.device;

import java.util.regex.Pattern;

import coordinator.AbstractDeviceCoordinator;

public class MiBand11Coordinator extends AbstractDeviceCoordinator {

    @Override
    public final Pattern getDeviceNamePattern() {
        return Pattern.compile("^Xiaomi Smart Band 11 [0-9A-F]{4}$");
    }

    @Override
    public final String getModel() {
        return "miband11";
    }
}
