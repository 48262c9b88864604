/*
 * Categories of device apps and watchfaces, with UNKNOWN as a catch-all.
 */
package com.quadalor.BandManager.impl;

public enum GBDeviceAppType {
        UNKNOWN,
        WATCHFACE,
        WATCHFACE_SYSTEM,
        APP_GENERIC,
        APP_ACTIVITYTRACKER,
        APP_SYSTEM,
        QUICK_APP;
        GBDeviceAppType() {

        }
    }
