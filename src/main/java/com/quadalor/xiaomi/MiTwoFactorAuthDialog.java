package com.quadalor.xiaomi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.tasks.SwitchRunnable;

import com.quadalor.remotecontrol.R;

/**
 * Shows the account's security check page (the login's notificationUrl). Once the page has
 * signed the account in (a passToken cookie is set for account.xiaomi.com), the cookies are
 * handed to the callback so the login can be finished.
 */
public class MiTwoFactorAuthDialog extends Dialog {
  public final TwoFactorAuthState state;
  public final TwoFactorAuthCallback callback;
  public boolean finished;

  public MiTwoFactorAuthDialog(Context context, TwoFactorAuthState state, TwoFactorAuthCallback callback) {
    super(context);
    this.state = state;
    this.callback = callback;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_two_factor);
    setCancelable(false);
    WebView webView = findViewById(R.id.wv_two_factor);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        String cookie = CookieManager.getInstance().getCookie(MiLoginManager.ACCOUNT_XIAOMI_COM_URL);
        if (cookie != null && cookie.contains("passToken=")) {
          view.post(new SwitchRunnable(MiTwoFactorAuthDialog.this, 6));
        }
      }
    });
    findViewById(R.id.btn_two_factor_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!finished) {
          finished = true;
          dismiss();
          callback.onCancel();
        }
      }
    });
    webView.loadUrl(this.state.notificationUrl);
  }

  /**
   * Hands the account cookies set by the check page to the callback, once.
   */
  public static void handleResult(MiTwoFactorAuthDialog dialog) {
    if (dialog.finished) {
      return;
    }
    dialog.finished = true;
    String cookie = CookieManager.getInstance().getCookie(MiLoginManager.ACCOUNT_XIAOMI_COM_URL);
    dialog.dismiss();
    dialog.callback.onVerifyCompleted(cookie);
  }

  public interface TwoFactorAuthCallback {
    void onVerifyCompleted(String cookieHeader);

    void onCancel();
  }
}
