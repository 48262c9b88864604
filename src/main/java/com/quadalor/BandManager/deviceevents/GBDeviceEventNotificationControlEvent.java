/*
 * Actions on notifications: dismiss one or all, open, mute, reply.
 */
package com.quadalor.BandManager.deviceevents;

public enum GBDeviceEventNotificationControlEvent {
        UNKNOWN, DISMISS, DISMISS_ALL, OPEN, MUTE, REPLY
    }
