package app.callbacks;

import java.util.function.Consumer;

import app.tasks.DispatchTask;

import com.quadalor.remotecontrol.LoginDialog;
import com.quadalor.xiaomi.MiLoginManager;
import com.quadalor.xiaomi.TwoFactorAuthState;

/**
 * Receives the two-factor state when a password login needs a security check. Mode 2 hands it
 * to a LoginWith2FACallback; mode 3 opens the two-factor dialog over the login dialog (DispatchTask 8).
 */
public final class DialogCallback implements Consumer<TwoFactorAuthState> {
    public final int mode;
    public final Object target;
    public final Object arg;

    public DialogCallback(Object target, int mode) {
        this(target, null, mode);
    }

    public DialogCallback(Object target, Object arg, int mode) {
        this.mode = mode;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void accept(TwoFactorAuthState state) {
        switch (this.mode) {
            case 2:
                MiLoginManager.notifyTwoFactorRequired((MiLoginManager.LoginWith2FACallback) this.target, state);
                return;
            default:
                LoginDialog dialog = (LoginDialog) this.target;
                dialog.activity.runOnUiThread(new DispatchTask(dialog, state, this.arg, 8));
        }
    }
}
