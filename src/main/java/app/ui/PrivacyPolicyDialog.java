package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import app.toggles.CheckedChangeListener;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog that shows the privacy policy in a WebView with agree and exit buttons, a consent
 * checkbox, and links to both legal texts.
 */
public class PrivacyPolicyDialog extends DialogFragment {
 public WebView webView;
 public TextView eulaText;
 public CheckBox agreeCheckBox;
 public Button agreeButton;
 public Button exitButton;
 public boolean pageLoaded = false;

 @Override
 public Dialog onCreateDialog(Bundle savedInstanceState) {
     Activity activity = requireActivity(); // FragmentActivity 继承自 Activity
     LayoutInflater inflater = activity.getLayoutInflater();
     // A null parent is used because the view is handed to the dialog builder below, not attached
     // here.
     View view = inflater.inflate(LayoutResources.dialog_privacy_policy, null);

     webView = view.findViewById(IdRes.webView);
     eulaText = view.findViewById(IdRes.tv_privacy_eula);
     agreeCheckBox = view.findViewById(IdRes.cb_agree);
     agreeButton = view.findViewById(IdRes.btn_agree);
     exitButton = view.findViewById(IdRes.btn_exit);

     // The client must be set before the first loadUrl, so links on the first page stay inside the
     // WebView.
     webView.setWebViewClient(new PolicyWebViewClient(this));
     webView.getSettings().setAllowFileAccess(true);
     webView.loadUrl("https://legal.example/privacy-policy/");

     agreeButton.setOnClickListener(new PrivacyDialogListener(this,0));
     exitButton.setOnClickListener(new PrivacyDialogListener(this,1));

     // Create spannable string with both links
     String fullText = "我们严格遵守《个人信息保护法》，请阅读：《用户协议》和《隐私政策》";
     SpannableString spannableString = new SpannableString(fullText);

     // 28-32 为"隐私政策"，21-25 为"用户协议"
     applyLinkStyle(spannableString, 28, 32, new LegalLinkSpan(this,0));
     applyLinkStyle(spannableString, 21, 25, new LegalLinkSpan(this,1));
     // Configure TextView
     eulaText.setHighlightColor(Color.TRANSPARENT); // Remove highlight on click
     eulaText.setText(spannableString);
     // LinkMovementMethod is what makes the ClickableSpans respond to taps.
     eulaText.setMovementMethod(LinkMovementMethod.getInstance());

     agreeCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(
             this, 1
         ));

	   AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
	   builder.setView(view);
	   builder.setCancelable(false);
	   return builder.create();
    }

    /**
     * Adds the click span plus an explicit blue color and underline over [start, end); end is
     * exclusive, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
     */
    public void applyLinkStyle(SpannableString spannableString, int start, int end, ClickableSpan listener) {
        int color = ContextCompat.getColor(requireContext(), ColorRes.blue);
        spannableString.setSpan(
                listener,
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(
                new ForegroundColorSpan(color),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spannableString.setSpan(
                new UnderlineSpan(),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }


}
