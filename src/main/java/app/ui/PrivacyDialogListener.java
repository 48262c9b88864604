/*
 * Buttons of the privacy policy dialog: mode 0 records consent and closes the dialog, and any
 * other mode closes it, finishes every activity in the task and ends the process.
 */
package app.ui;

import android.content.Context;
import android.view.View;

public final class PrivacyDialogListener implements View.OnClickListener {
    public final int mode;
    public final PrivacyPolicyDialog host;

    public PrivacyDialogListener(PrivacyPolicyDialog host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        PrivacyPolicyDialog dialog;
        switch(mode) {
            case 0:
                dialog = host;
                // apply writes the hasAgreed flag asynchronously, so the dialog closes without
                // waiting for the disk.
                dialog.requireContext().getSharedPreferences(
                    "PrivacyPrefs",
                    Context.MODE_PRIVATE
                ).edit().putBoolean("hasAgreed", true).apply();
                dialog.dismiss();
                break;
            default:
                dialog = host;
                dialog.dismiss();
                // getActivity can be null when the dialog is detached; the process is ended in
                // either case.
                if (dialog.getActivity() != null) {
                    // 退出应用程序
                    dialog.getActivity().finishAffinity(); // 关闭当前的活动
                }
                // 终止应用的进程
                System.exit(0);
                break;
       }
    }
}
