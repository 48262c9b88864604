/*
 * Outcomes of an app installation on a device, plus UNKNOWN.
 */
package com.quadalor.BandManager.deviceevents;

public enum GBDeviceEventAppMessageStatus {
        UNKNOWN, APP_INSTALL_SUCCESS, APP_INSTALL_START, APP_INSTALL_FAILURE, APP_INSTALL_NO_STORAGE
    }
