package app.auth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * The BLE scan callback of a BluetoothConnectionManager; kind 0 hands each result's device to
 * onDeviceDiscovered.
 */
public final class BleScanCallback extends ScanCallback {
   public final BluetoothConnectionManager manager;
   public final int kind;

   public BleScanCallback(BluetoothConnectionManager manager, int kind) {
      this.manager = manager;
      this.kind = kind;
   }

   @Override
   public final void onScanResult(int callbackType, ScanResult result) {
      switch (this.kind) {
         default:
            this.manager.onDeviceDiscovered(result.getDevice());
      }
   }
}
