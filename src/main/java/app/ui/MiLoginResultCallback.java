/*
 * Receives the login outcome for the credentials typed into the dialog. On success, a usable token
 * is saved to preferences, then the result list and credentials are passed to the UI thread. On
 * failure, the message reaches the UI thread through DeferredUiAction code 14.
 */
package app.ui;

import com.quadalor.common.PrefsHelper;
import com.quadalor.remotecontrol.LoginDialog;
import com.quadalor.xiaomi.LoginResultRunnable;
import com.quadalor.xiaomi.MiAccountToken;
import com.quadalor.xiaomi.MiLoginManager;

import java.util.List;

import app.tasks.DeferredUiAction;

public final class MiLoginResultCallback implements MiLoginManager.LoginResultCallback {
    public final LoginDialog loginDialog;
    public final String username;
    public final String password;

    public MiLoginResultCallback(LoginDialog loginDialog, String username, String password) {
        this.loginDialog = loginDialog;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onSuccess(List list, MiAccountToken token) {
        LoginDialog loginDialog = this.loginDialog;
        // Only a non-null token reporting itself usable is persisted. The UI step runs either way.
        if (token != null && token.isUsable()) {
            PrefsHelper.saveMiAccountToken(loginDialog.getContext(), token);
        }
        // View work is posted with runOnUiThread instead of being done inside this callback.
        loginDialog.activity.runOnUiThread(new LoginResultRunnable(this, this.username, this.password, list));
    }

    @Override
    public final void onFail(String failMessage) {
        this.loginDialog.activity.runOnUiThread(new DeferredUiAction(14, this, failMessage));
    }
}
