package com.quadalor.remotecontrol;

import android.app.Application;

import app.auth.BluetoothConnectionManager;

/**
 * The application; it holds the one band connection manager that the screens share.
 */
public class RemoteControlApplication extends Application {
    public BluetoothConnectionManager bluetoothConnectionManager;
}
