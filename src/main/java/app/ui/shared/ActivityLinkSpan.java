/*
 * Clickable text span whose behaviour depends on kind. Kind 0, hosted by a dashboard fragment,
 * opens the FAQ screen and is drawn blue and underlined. Any other kind, hosted by a login dialog,
 * switches to the legacy band activity, closes the current one and keeps the default link style.
 */
package app.ui.shared;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadalor.remotecontrol.BandAppLegacyActivity;
import com.quadalor.remotecontrol.FaqActivity;
import com.quadalor.remotecontrol.LoginDialog;
import com.quadalor.ui.dashboard.DashboardFragment;

import androidx.core.content.ContextCompat;

import app.ui.ColorRes;

public final class ActivityLinkSpan extends ClickableSpan {
    public final int kind;
    /**
     * Typed only as a context-menu listener; each branch casts it to the concrete host its kind
     * requires.
     */
    public final View.OnCreateContextMenuListener host;

    public ActivityLinkSpan(View.OnCreateContextMenuListener host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                DashboardFragment dashboardFragment = (DashboardFragment) this.host;
                Intent intent = new Intent(dashboardFragment.requireContext(), FaqActivity.class);
                android.app.Activity activityHolder = dashboardFragment.getActivity();
                if (activityHolder != null) {
                    ContextCompat.startActivity(activityHolder, intent, null);
                    return;
                }
                // Reached only when the fragment has no activity, so a click after detaching fails
                // loudly instead of being dropped.
                throw new IllegalStateException("Fragment " + dashboardFragment + " not attached to Activity");
            default:
                LoginDialog loginDialog = (LoginDialog) this.host;
                loginDialog.activity.startActivity(new Intent(loginDialog.activity, BandAppLegacyActivity.class));
                // Finishing after starting the new activity takes the login screen off the back
                // stack.
                loginDialog.activity.finish();
                return;
        }
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        switch (this.kind) {
            case 0:
                super.updateDrawState(textPaint);
                textPaint.setColor(ContextCompat.getColor(((DashboardFragment) this.host).requireContext(), ColorRes.blue));
                textPaint.setUnderlineText(true);
                return;
            default:
                super.updateDrawState(textPaint);
                return;
        }
    }
}
