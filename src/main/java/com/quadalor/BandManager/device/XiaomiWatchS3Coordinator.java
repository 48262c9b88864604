/*
 * Reports model "miwatchs3" and recognizes "Xiaomi Watch S3", an optional single word, then four
 * uppercase hex digits.
 */
package com.quadalor.BandManager.device;

import java.util.regex.Pattern;

import coordinator.AbstractDeviceCoordinator;

public class XiaomiWatchS3Coordinator extends AbstractDeviceCoordinator {
    @Override
    public final Pattern getDeviceNamePattern() {
        return Pattern.compile("^Xiaomi Watch S3( [^ ]*)? [0-9A-F]{4}$");
    }

    @Override
    public final String getModel() {
        return "miwatchs3";
    }
}
