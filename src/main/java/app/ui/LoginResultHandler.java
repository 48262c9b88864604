/*
 * Receives the login outcome that follows two-factor verification and passes it to the login
 * dialog's activity on the UI thread. On success, the account token is saved first, but only if it
 * is present and usable. The device list and the saved auth state and account ID are then passed
 * along. On failure, only the message is passed on.
 */
package app.ui;

import com.quadalor.common.PrefsHelper;
import com.quadalor.remotecontrol.LoginDialog;
import com.quadalor.xiaomi.LoginResultRunnable;
import com.quadalor.xiaomi.MiAccountToken;
import com.quadalor.xiaomi.MiLoginManager;
import com.quadalor.xiaomi.TwoFactorAuthState;

import java.util.List;

import app.tasks.DeferredUiAction;

public final class LoginResultHandler implements MiLoginManager.LoginResultCallback {
    public final TwoFactorVerifyCallback parent;
    public final String accountId;
    public final TwoFactorAuthState authState;

    public LoginResultHandler(TwoFactorVerifyCallback parent, TwoFactorAuthState authState, String accountId) {
        this.parent = parent;
        this.authState = authState;
        this.accountId = accountId;
    }

    @Override
    public final void onSuccess(List devices, MiAccountToken miAccountToken) {
        LoginDialog loginDialog = this.parent.loginHost;
        // A missing or unusable token is not saved, but the result is still passed on.
        if (miAccountToken != null && miAccountToken.isUsable()) {
            PrefsHelper.saveMiAccountToken(loginDialog.getContext(), miAccountToken);
        }
        // The callback may arrive off the main thread, so the result is posted to the dialog's
        // activity with LoginResultRunnable mode 5.
        loginDialog.activity.runOnUiThread(new LoginResultRunnable(this, authState, accountId, devices, 5));
    }

    @Override
    public final void onFail(String message) {
        this.parent.loginHost.activity.runOnUiThread(new DeferredUiAction(15, this, message));
    }
}
