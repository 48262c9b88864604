/*
 * Keeps a page-loading progress bar in step with a WebView's load progress. The kind value picks
 * which host activity's bar is used: 0 for the FAQ page, and any other value for the
 * privacy-policy page. The bar hides once loading reaches 100.
 */
package app.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quadalor.remotecontrol.FaqActivity;
import com.quadalor.remotecontrol.PrivacyPolicyActivity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * WebView 的 {@link WebChromeClient}，用于在页面加载进度变化时更新加载进度条。
 * 父 Activity 通过 {@code kind} 值进行区分（0 为 FAQ，其他为隐私政策）。
 */
public final class ProgressChromeClient extends WebChromeClient {
    public final int kind;
    /**
     * Must be a FaqActivity when kind is 0 and a PrivacyPolicyActivity otherwise, or the cast in
     * onProgressChanged fails.
     */
    public final AppCompatActivity host;

    public ProgressChromeClient(AppCompatActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {
        switch (this.kind) {
            case 0: {
                FaqActivity activity = (FaqActivity) this.host;
                activity.progressBar.setProgress(progress);
                // The bar is hidden at 100% and is never shown again here, even if another page
                // loads later.
                if (progress == 100) {
                    activity.progressBar.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                PrivacyPolicyActivity activity = (PrivacyPolicyActivity) this.host;
                activity.progressBar.setProgress(progress);
                if (progress == 100) {
                    activity.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }
}
