package app.ui;

import android.text.TextPaint;
import androidx.core.content.ContextCompat;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Link span in the privacy dialog's agreement text; kind 0 opens the privacy policy, any other
 * kind opens the user agreement, both inside the dialog's WebView.
 */
public class LegalLinkSpan extends ClickableSpan {
    public final int kind;
    public final PrivacyPolicyDialog dialog;

    public LegalLinkSpan(PrivacyPolicyDialog dialog,int kind) {
	   this.kind = kind;
	   this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
	   switch(kind){
		  case 0:
			 dialog.webView.loadUrl("https://legal.example/privacy-policy/");
			 break;
		  default:
			 dialog.webView.loadUrl("https://legal.example/eula/");
			 break;
	   }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
	   // Both branches draw the same blue underlined style, so kind only changes the target URL,
	   // not the look.
	   switch (kind) {
		  case 0:
			 super.updateDrawState(ds);
			 ds.setColor(ContextCompat.getColor(dialog.requireContext(), ColorRes.blue));
			 ds.setUnderlineText(true);
			 break;
		  default:
			 super.updateDrawState(ds);
			 ds.setColor(ContextCompat.getColor(dialog.requireContext(), ColorRes.blue));
			 ds.setUnderlineText(true);
			 break;
	   }

    }
}
