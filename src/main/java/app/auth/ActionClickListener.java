package app.auth;

import android.view.View;
import android.widget.Toast;

import com.quadalor.BandManager.BandManagerActivity;

/**
 * Tool screen actions: kind 0 connects the chosen band, kind 1 installs the chosen file.
 */
public final class ActionClickListener implements View.OnClickListener {
   public final BandManagerActivity activity;
   public final int kind;

   public ActionClickListener(BandManagerActivity activity, int kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public final void onClick(View view) {
      BluetoothConnectionManager manager = this.activity.bluetoothHelper;
      switch (this.kind) {
         case 0:
            if (manager.device == null) {
               Toast.makeText(this.activity, "请先选择设备", Toast.LENGTH_SHORT).show();
               return;
            }
            manager.connectToAddress(manager.device.getAddress());
            return;
         default:
            manager.installPackage(this.activity.selectedFileUri);
      }
   }
}
