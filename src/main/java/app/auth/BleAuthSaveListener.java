/*
 * Dialog button handler that saves the text of input under prefKey in the private BLE_AUTH
 * preferences of the store's context.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

public final class BleAuthSaveListener implements DialogInterface.OnClickListener {
   public final AuthCodeExtractor authPreferences;
   public final EditText input;
   public final String prefKey;

   public BleAuthSaveListener(AuthCodeExtractor authPreferences, EditText input, String prefKey) {
      this.authPreferences = authPreferences;
      this.input = input;
      this.prefKey = prefKey;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      AuthCodeExtractor store = this.authPreferences;
      String value = this.input.getText().toString();
      // apply() writes in the background, so a read straight after still sees the new value from
      // memory.
      SharedPreferences.Editor editor = store.context.getSharedPreferences("BLE_AUTH", Context.MODE_PRIVATE).edit();
      editor.putString(this.prefKey, value);
      editor.apply();
   }
}
