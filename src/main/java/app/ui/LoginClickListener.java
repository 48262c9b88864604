/*
 * Buttons of the login dialog. Action 0 dismisses it; any other action checks the trimmed username
 * and password and starts a login on a new thread.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;

import app.tasks.DispatchTask;
import com.quadalor.remotecontrol.LoginDialog;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final LoginDialog loginDialog;

    public LoginClickListener(LoginDialog loginDialog, int action) {
        this.action = action;
        this.loginDialog = loginDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.loginDialog.dismiss();
                return;
            default:
                LoginDialog loginDialog = this.loginDialog;
                // Any previous status message is hidden before each attempt.
                loginDialog.statusContainer.setVisibility(View.GONE);
                String username = loginDialog.usernameInput.getText().toString().trim();
                String password = loginDialog.passwordInput.getText().toString().trim();
                // Input made only of spaces is empty after trimming, so it shows the
                // enter-account-and-password message and no thread starts.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    loginDialog.showStatus("请输入账号和密码", true);
                    return;
                } else {
                    // The login runs off the UI thread through DispatchTask with code 7, carrying
                    // the dialog and both credentials.
                    new Thread(new DispatchTask(loginDialog, username, password, 7)).start();
                    return;
                }
        }
    }
}
