/*
 * A clickable text span that opens the FAQ screen from its host's activity and draws itself as
 * blue underlined link text. The two action branches behave identically in both onClick and
 * updateDrawState.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadalor.remotecontrol.AppStateReceiver;
import com.quadalor.remotecontrol.FaqActivity;

public final class FaqLinkSpan extends ClickableSpan {
    public final int action;
    public final AppStateReceiver host;

    public FaqLinkSpan(AppStateReceiver host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        AppStateReceiver host = this.host;
        switch (this.action) {
            case 0:
                // The host's activity serves as both the launching context and the intent's
                // package context, so host.activity must be set before the span is clicked.
                host.activity.startActivity(new Intent(host.activity, FaqActivity.class));
                return;
            default:
                host.activity.startActivity(new Intent(host.activity, FaqActivity.class));
                return;
        }
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        switch (this.action) {
            case 0:
                // Blue, used as link styling together with the underline.
                paint.setColor(Color.BLUE);
                paint.setUnderlineText(true);
                return;
            default:
                paint.setColor(Color.BLUE);
                paint.setUnderlineText(true);
                return;
        }
    }
}
