package com.quadalor.BandManager.deviceevents;

/**
 * UNKNOWN is first, giving ordinal 0; reordering shifts every ordinal.
 */
public enum GBDeviceEventCallControl$Event {
        UNKNOWN, ACCEPT, END, INCOMING, OUTGOING, REJECT, START, IGNORE
    }
