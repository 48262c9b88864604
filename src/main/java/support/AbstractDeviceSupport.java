package support;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.quadalor.BandManager.impl.GBDevice;

/**
 * The device, adapter and context one band connection works with.
 */
public abstract class AbstractDeviceSupport {
    public GBDevice device;
    public BluetoothAdapter adapter;
    public Context context;
}
