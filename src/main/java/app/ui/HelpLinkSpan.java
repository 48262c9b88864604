/*
 * A clickable text span whose tap opens FaqActivity from the owning receiver's activity, and whose
 * text is drawn blue and underlined. `kind` selects a switch branch in both methods, and the two
 * branches of each switch do the same thing.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadalor.remotecontrol.FaqActivity;

public final class HelpLinkSpan extends ClickableSpan {
   public final int kind;
   public final BandAppStatusReceiver owner;

   public HelpLinkSpan(BandAppStatusReceiver owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   /**
    * The Intent is built with the owner's activity as the Context, so FaqActivity starts on that
    * activity's task.
    */
   public final void onClick(View widget) {
      switch (this.kind) {
         case 0:
            BandAppStatusReceiver receiver = this.owner;
            receiver.activity.startActivity(new Intent(receiver.activity, FaqActivity.class));
            break;
         default:
            BandAppStatusReceiver statusReceiver = this.owner;
            statusReceiver.activity.startActivity(new Intent(statusReceiver.activity, FaqActivity.class));
      }
   }

   /**
    * Runs before the span's text is drawn. It overrides ClickableSpan's default, so the colour is
    * a fixed blue and the theme's link colour is not used.
    */
   public final void updateDrawState(TextPaint ds) {
      switch (this.kind) {
         case 0:
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
            break;
         default:
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);
      }
   }
}
