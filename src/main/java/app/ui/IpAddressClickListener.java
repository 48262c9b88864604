/*
 * Handles clicks for two buttons of an IpSettingsDialog, chosen by `mode`. Mode 0 validates the
 * typed IP address. If it fails, the input is tinted red and the status bar shows a failure colour
 * and message. If it passes, the address is saved to shared preferences and success is shown. Any
 * other mode dismisses the dialog.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.quadalor.common.PrefsHelper;

import androidx.core.content.ContextCompat;

public final class IpAddressClickListener implements View.OnClickListener {
   public final int mode;
   public final IpSettingsDialog dialog;

   public IpAddressClickListener(IpSettingsDialog dialog, int mode) {
      this.mode = mode;
      this.dialog = dialog;
   }

   public final void onClick(View v) {
      IpSettingsDialog dl = this.dialog;
      switch (this.mode) {
         case 0:
            String ip = dl.ipInput.getText().toString().trim();
            if (TextUtils.isEmpty(ip) || !IpSettingsDialog.IP_PATTERN.matcher(ip).matches()) {
               // Light red tint marks the bad entry until a later valid save resets it.
               dl.ipInput.setBackgroundColor(Color.parseColor("#FFCCCC"));
               dl.statusBar.setVisibility(View.VISIBLE);
               dl.statusBar.setBackgroundColor(ContextCompat.getColor(dl.getContext(), ColorRes.status_bar_failure));
               dl.statusText.setText("IP地址格式错误");
            } else {
               // 0 is a fully transparent colour, which clears any red tint left by an earlier
               // failed attempt.
               dl.ipInput.setBackgroundColor(0);
               Context context = dl.getContext();
               // Whatever reads the address must use the same file name "settings_preferences" and
               // key "tv_ip_address".
               SharedPreferences.Editor editor = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
               editor.putString("tv_ip_address", ip);
               // apply() updates the in-memory preferences at once and writes to disk in the
               // background.
               editor.apply();
               dl.statusBar.setVisibility(View.VISIBLE);
               dl.statusBar.setBackgroundColor(ContextCompat.getColor(dl.getContext(), ColorRes.status_bar_success));
               dl.statusText.setText("IP地址保存成功");
               dl.ipInput.clearFocus();
            }
            // Returning here keeps mode 0 from reaching dismiss, so the dialog stays open after a
            // save or an error.
            return;
         default:
            dl.dismiss();
      }
   }
}
