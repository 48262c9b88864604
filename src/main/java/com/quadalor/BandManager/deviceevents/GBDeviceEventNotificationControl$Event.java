package com.quadalor.BandManager.deviceevents;

/**
 * UNKNOWN has ordinal 0 because it is declared first.
 */
public enum GBDeviceEventNotificationControl$Event {
        UNKNOWN, DISMISS, DISMISS_ALL, OPEN, MUTE, REPLY
    }
