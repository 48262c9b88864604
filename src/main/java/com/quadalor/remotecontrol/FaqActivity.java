/*
 * Displays a FAQ web page in a WebView with JavaScript and zoom enabled, and shows loading
 * progress through a chrome client given this activity. The back key steps through the WebView's
 * history first and closes the activity only when there is no page left to return to.
 */
package com.quadalor.remotecontrol;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import actions.BackClickListener;

import ui.PolicyWebClient;
import app.ui.ProgressChromeClient;
import app.ui.IdRes;
import app.ui.LayoutResources;

public class FaqActivity extends AppCompatActivity {
	public WebView webView;
	public ProgressBar progressBar;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_faq);
		webView = findViewById(IdRes.webview_faq);
		progressBar = findViewById(IdRes.progress_bar);
		ImageView backButton = findViewById(IdRes.iv_backward);
		// Code 4 selects this screen's handling inside BackClickListener.
		backButton.setOnClickListener(new BackClickListener(this, 4));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 启用 JavaScript
		webSettings.setBuiltInZoomControls(true); // 缩放控制
		webView.setWebViewClient(new PolicyWebClient(0));
		// The client receives this activity, which gives it access to the progressBar field set
		// just above.
		webView.setWebChromeClient(new ProgressChromeClient(this, 0));
		webView.loadUrl("https://remote-help.example/faq/");
	}

	@Override
	public final void onBackPressed() {
		// canGoBack is false on the first loaded page, so back then leaves the activity.
		if (webView.canGoBack()) {
			webView.goBack(); // 如果网页能返回，则返回上一页
		} else {
			super.onBackPressed(); // 否则执行默认返回操作
		}
	}
}
