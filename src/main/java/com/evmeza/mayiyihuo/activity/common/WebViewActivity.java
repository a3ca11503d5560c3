/*
 * Shows the page named by the intent's "url" extra in a WebView under the shared title bar.
 * initView sets the app name as a placeholder title, enables JavaScript and DOM storage, and keeps
 * link navigation inside the WebView. The bar title is then replaced with each page title
 * received. Back walks the web history before closing the page, while the left title button closes
 * it at once.
 */
package com.evmeza.mayiyihuo.activity.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.common.BaseActivity;

/**
 * 网页浏览页：标题栏 + WebView，打开 intent 中 "url" 指定的页面，标题取网页标题。
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Placeholder shown until the page reports its own title through onReceivedTitle.
        setTitle(getResources().getString(R.string.app_name));
        displayRight(false);
        title_left.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接继续在本页打开，不跳到系统浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the load was handled here, after loadUrl has
                // already started it in this same view.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Missing or empty page titles keep the previous title instead of blanking the
                // bar.
                if (title != null && title.length() > 0) {
                    setTitle(title);
                }
            }
        });

        String url = getIntent().getStringExtra("url");
        // A missing or empty extra leaves the WebView blank.
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == title_left) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先在网页历史中后退，没有可后退的页面时才关闭
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources; it must not be used after this call.
        webView.destroy();
        super.onDestroy();
    }
}
