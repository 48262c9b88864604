package app.auth;

import android.bluetooth.BluetoothDevice;

import com.quadalor.BandManager.BandManagerActivity;

/**
 * Lets the tool screen hear of the bands the manager finds: each one joins the manager's
 * pendingDevices and the screen's list.
 */
public final class BluetoothCallback {
   public final BandManagerActivity activity;

   public BluetoothCallback(BandManagerActivity activity) {
      this.activity = activity;
   }

   public final void onDeviceFound(BluetoothDevice device) {
      this.activity.bluetoothHelper.pendingDevices.add(device);
      this.activity.listAdapter.add(device.getName() + "\n" + device.getAddress());
   }
}
