/*
 * Media commands such as play, pause, skip, seek and volume, plus UNKNOWN.
 */
package com.quadalor.BandManager.deviceevents;

public enum GBDeviceEventMusicControlEvent {
        UNKNOWN, PLAY, PAUSE, PLAYPAUSE, NEXT, PREVIOUS, VOLUMEUP, VOLUMEDOWN, FORWARD, REWIND
    }
