/*
 * Call control actions and call states, including an UNKNOWN value.
 */
package com.quadalor.BandManager.deviceevents;

public enum GBDeviceEventCallControlEvent {
        UNKNOWN, ACCEPT, END, INCOMING, OUTGOING, REJECT, START, IGNORE
    }
