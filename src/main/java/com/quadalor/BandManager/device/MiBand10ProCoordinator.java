/*
 * Reports model "miband10pro" and recognizes names "Xiaomi Smart Band 10 Pro" plus four uppercase
 * hex digits, e.g. "... Pro 1A2B".
 */
package com.quadalor.BandManager.device;

import java.util.regex.Pattern;

import coordinator.AbstractDeviceCoordinator;

public class MiBand10ProCoordinator extends AbstractDeviceCoordinator {

    @Override
    public final Pattern getDeviceNamePattern() {
        return Pattern.compile("^Xiaomi Smart Band 10 Pro [0-9A-F]{4}$");
    }

    @Override
    public final String getModel() {
        return "miband10pro";
    }
}
