package com.quadalor.BandManager.deviceevents;

/**
 * UNKNOWN comes first and so has ordinal 0.
 */
public enum GBDeviceEventFindPhone$Event {
        UNKNOWN, START, START_VIBRATE, STOP, VIBRATE, RING
    }
