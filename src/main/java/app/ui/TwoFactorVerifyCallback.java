/*
 * Bridges the two-factor dialog to the login dialog. When verification completes, it shows a
 * progress status and finishes the login on a new thread, passing the cookie header, auth state
 * and account ID. On cancel, it shows a status message.
 */
package app.ui;

import com.quadalor.remotecontrol.LoginDialog;
import com.quadalor.xiaomi.LoginResultRunnable;
import com.quadalor.xiaomi.MiTwoFactorAuthDialog;
import com.quadalor.xiaomi.TwoFactorAuthState;

public final class TwoFactorVerifyCallback implements MiTwoFactorAuthDialog.TwoFactorAuthCallback {
    public final LoginDialog loginHost;
    public final TwoFactorAuthState authState;
    public final String accountId;

    public TwoFactorVerifyCallback(LoginDialog loginHost, TwoFactorAuthState authState, String accountId) {
        this.loginHost = loginHost;
        this.authState = authState;
        this.accountId = accountId;
    }

    @Override
    public final void onVerifyCompleted(String cookieHeader) {
        LoginDialog loginDialog = this.loginHost;
        loginDialog.showStatus("正在完成登录...", false);
        // Completing the login runs on a new background thread via LoginResultRunnable mode 4, so
        // it does not block the dialog's thread.
        new Thread(new LoginResultRunnable(this, authState, cookieHeader, accountId, 4)).start();
    }

    @Override
    public final void onCancel() {
        this.loginHost.showStatus("已取消安全验证", true);
    }
}
