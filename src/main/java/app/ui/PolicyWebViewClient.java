package app.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// === WebViewClient：链接拦截 ===
public class PolicyWebViewClient extends WebViewClient {
    public final PrivacyPolicyDialog dialog;

    public PolicyWebViewClient(PrivacyPolicyDialog dialog) {
	   this.dialog = dialog;
    }

    /**
     * Returning true always means the WebView never handles navigation itself; http and https are
     * reloaded here, while other schemes are dropped.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
	   String url = request.getUrl().toString();
	   // http:// 和 https:// 均在 WebView 内加载
	   if (url.startsWith("http://") || url.startsWith("https://")) {
		  view.loadUrl(url);
	   }
	   // 其他协议的链接一律不加载
	   return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	   // pageLoaded is set as soon as loading starts, not only on finish, so it is already true
	   // during a load that later fails.
	   dialog.pageLoaded = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
	   dialog.pageLoaded = true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
							 WebResourceError error) {
	   // Any resource error, including one for a subresource, replaces the whole page with the
	   // failure message.
	   dialog.webView.loadData("<h3>加载失败，请检查网络</h3>", "text/html", "UTF-8");
    }
}
