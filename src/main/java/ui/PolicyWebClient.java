package ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the FAQ (mode 0) and privacy policy (mode 1) pages inside their WebView.
 */
public final class PolicyWebClient extends WebViewClient {
    public final int mode;

    public PolicyWebClient(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
