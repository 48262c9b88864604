/*
 * Displays the privacy policy page in a WebView with JavaScript and zoom enabled, plus a progress
 * bar and a back arrow. The system back action first steps back through pages visited inside the
 * WebView and leaves the activity only when that history is empty.
 */
package com.quadalor.remotecontrol;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.ui.IdRes;
import app.ui.LayoutResources;
import ui.PolicyWebClient;
import app.ui.ProgressChromeClient;

import androidx.appcompat.app.AppCompatActivity;

import actions.BackClickListener;

public class PrivacyPolicyActivity extends AppCompatActivity {

    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_privacy_policy);

        webView = findViewById(IdRes.webview_privacy);
        progressBar = findViewById(IdRes.progress_bar);
        ImageView ivBack = findViewById(IdRes.iv_backward);

        ivBack.setOnClickListener(new BackClickListener(this, 5));
        // 设置 WebView 支持 JavaScript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // 设置 WebViewClient 处理页面加载
        webView.setWebViewClient(new PolicyWebClient(1));

        // 设置 WebChromeClient 处理进度条
        webView.setWebChromeClient(new ProgressChromeClient(this, 1));

        // 加载隐私政策页面
        String privacyPolicyUrl = "https://vendor.example/privacy-policy/";
        // Both clients are attached before loading starts, so PolicyWebClient with argument 1 and
        // ProgressChromeClient, which receives this activity, handle this first page load as well.
        webView.loadUrl(privacyPolicyUrl);
    }
}
