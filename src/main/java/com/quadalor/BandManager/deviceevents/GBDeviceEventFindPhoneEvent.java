/*
 * Find-phone requests to start, stop, ring or vibrate, plus UNKNOWN.
 */
package com.quadalor.BandManager.deviceevents;

public enum GBDeviceEventFindPhoneEvent {
        UNKNOWN, START, START_VIBRATE, STOP, VIBRATE, RING
    }
