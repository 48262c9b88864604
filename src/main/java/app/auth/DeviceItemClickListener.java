package app.auth;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import com.quadalor.BandManager.BandManagerActivity;

/**
 * A tap on a listed band makes it the manager's device, the one Connect uses.
 */
public final class DeviceItemClickListener implements AdapterView.OnItemClickListener {
   public final BandManagerActivity activity;

   public DeviceItemClickListener(BandManagerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      BluetoothConnectionManager manager = this.activity.bluetoothHelper;
      manager.device = (BluetoothDevice) manager.pendingDevices.get(position);
   }
}
