/*
 * Shows a web page inside the app, taking the title and address from the launching intent. Back
 * first walks the page history and closes the screen only when no page is left.
 */
package com.calmelia.iot.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmelia.iot.R;
import com.calmelia.iot.app.base.BaseActivity;
import com.calmelia.iot.ui.widget.CustomToolbar;

/**
 * 网页：标题取extra "title"，地址取extra "mUrl"
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        ((CustomToolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra("title"));
        mWebView = (WebView) findViewById(R.id.wv_content);
        // 页面内的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("mUrl");
        // With no address the WebView stays blank while the toolbar still shows the title.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first; the activity closes only when no earlier page
        // remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
