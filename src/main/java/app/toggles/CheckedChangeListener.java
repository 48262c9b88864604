package app.toggles;

import android.widget.CompoundButton;

import app.ui.PrivacyPolicyDialog;

/**
 * The privacy dialog's consent box (kind 1): the agree button works only while it is ticked.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final PrivacyPolicyDialog dialog;
    public final int kind;

    public CheckedChangeListener(PrivacyPolicyDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.agreeButton.setEnabled(isChecked);
    }
}
