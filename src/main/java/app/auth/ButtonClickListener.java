package app.auth;

import android.content.Intent;
import android.view.View;

import com.quadalor.BandManager.BandManagerActivity;

/**
 * Tool screen buttons: kind 0 scans for bands, kind 1 picks the file to install (request 1024).
 */
public final class ButtonClickListener implements View.OnClickListener {
   public final BandManagerActivity activity;
   public final int kind;

   public ButtonClickListener(BandManagerActivity activity, int kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0:
            this.activity.bluetoothHelper.pendingDevices.clear();
            this.activity.listAdapter.clear();
            this.activity.bluetoothHelper.startBleScan();
            return;
         default:
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            this.activity.startActivityForResult(intent, 1024);
      }
   }
}
