package com.quadalor.xiaomi;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.List;

import app.auth.DownloadListener;
import app.auth.FileDownloadCallback;
import app.ui.LoginResultHandler;
import app.ui.MiLoginResultCallback;
import app.ui.TwoFactorVerifyCallback;

import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.remotecontrol.LoginDialog;

import okhttp3.ResponseBody;

/**
 * Runnable whose work is chosen by mode: 0 finishes a two-factor login, 1 syncs the device list
 * with a saved token, 2 saves a downloaded file, 3 shows a password login's success, 4 completes
 * a two-factor login on a worker thread, 5 shows its success.
 */
public final class LoginResultRunnable implements Runnable {
  public final int mode;
  public final Object first;
  public final Object second;
  public final Object third;
  public final Object fourth;

  public LoginResultRunnable(Object first, Object second, Object third, Object fourth, int mode) {
    this.mode = mode;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  public LoginResultRunnable(MiLoginResultCallback callback, String username, String password, List devices) {
    this(callback, username, password, devices, 3);
  }

  @Override
  public void run() {
    switch (this.mode) {
      case 0:
        MiLoginManager.runFinalizeTwoFactorAuth((MiLoginManager) first, (TwoFactorAuthState) second, (MiLoginManager.LoginResultCallback) third, (String) fourth);
        return;
      case 1:
        MiLoginManager.runSyncDevicesWithToken((MiLoginManager) first, (MiAccountToken) second, (MiLoginManager.SyncCallback) third, (String) fourth);
        return;
      case 2:
        FileDownloadCallback.downloadToFile((Context) first, (ResponseBody) second, (String) third, (DownloadListener) fourth);
        return;
      case 3:
        showLoginSuccess(((MiLoginResultCallback) first).loginDialog, (String) second, (String) third, (List<DeviceInfo>) fourth);
        return;
      case 4: {
        TwoFactorVerifyCallback callback = (TwoFactorVerifyCallback) first;
        TwoFactorAuthState state = (TwoFactorAuthState) second;
        new MiLoginManager().completeTwoFactorAuthResult(state, (String) third, new LoginResultHandler(callback, state, (String) fourth));
        return;
      }
      default: {
        TwoFactorAuthState state = (TwoFactorAuthState) second;
        showLoginSuccess(((LoginResultHandler) first).parent.loginHost, state.username, state.password, (List<DeviceInfo>) fourth);
      }
    }
  }

  /**
   * Remembers or forgets the credentials as the check box says, saves the account's devices and
   * shows them on the band-app screen, then closes the dialog.
   */
  private static void showLoginSuccess(LoginDialog dialog, String username, String password, List<DeviceInfo> devices) {
    SharedPreferences prefs = dialog.prefs;
    if (prefs != null) {
      if (dialog.rememberCheckBox.isChecked()) {
        prefs.edit().putString("username", username).putString("password", password).apply();
      } else {
        prefs.edit().remove("username").remove("password").apply();
      }
    }
    if (devices != null) {
      DeviceListStorage.saveDeviceList(dialog.activity, devices);
      if (dialog.activity instanceof BandAppNewActivity) {
        ((BandAppNewActivity) dialog.activity).viewModel.setDevices(devices);
      }
    }
    Toast.makeText(dialog.activity, "登录成功", Toast.LENGTH_SHORT).show();
    dialog.dismiss();
  }
}
