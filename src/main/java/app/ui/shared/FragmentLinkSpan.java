/*
 * Clickable span that forwards a fixed event type to a dashboard fragment's event listener when
 * tapped, and draws itself blue and underlined.
 */
package app.ui.shared;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadalor.remotecontrol.FragmentEventType;
import com.quadalor.ui.dashboard.DashboardFragment;

import androidx.core.content.ContextCompat;

import app.ui.FragmentEventListener;
import app.ui.ColorRes;

public final class FragmentLinkSpan extends ClickableSpan {
    public final FragmentEventType eventType;
    public final DashboardFragment fragment;

    public FragmentLinkSpan(DashboardFragment fragment, FragmentEventType eventType) {
        this.fragment = fragment;
        this.eventType = eventType;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        // The listener is read at click time, so one set after the span was created is still used,
        // and a null listener makes the click a no-op.
        FragmentEventListener fragmentEventListener = this.fragment.eventListener;
        if (fragmentEventListener != null) {
            fragmentEventListener.onFragmentEvent(this.eventType);
        }
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // requireContext throws if the fragment is detached when the text is redrawn.
        textPaint.setColor(ContextCompat.getColor(this.fragment.requireContext(), ColorRes.blue));
        textPaint.setUnderlineText(true);
    }
}
