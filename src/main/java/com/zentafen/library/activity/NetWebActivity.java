/*
 * Shows a web page in a WebView under a header title, with a progress bar that tracks loading. The
 * page is described by JSON carried in the "webInfoJson" query parameter of the launching intent's
 * data URI. initViews parses that JSON into mWebInfo, binds the views and sets the title, then
 * calls initWebView. initWebView configures the settings and clients and loads the URL last, so it
 * needs mWebView, progressBar and mWebInfo already set.
 */
package com.zentafen.library.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentafen.library.R;
import com.zentafen.library.entity.WebInfo;
import com.zentafen.library.utils.WebChromeClientImpl;

/**
 * ================================================
 * 网页显示
 * ================================================
 */
public class NetWebActivity extends BaseActivity {

    /**
     * Bound in initViews and used by initWebView, so it is set only after initViews runs.
     */
    private WebView mWebView;
    /**
     * Parsed from the intent; supplies both the header text and the URL to load.
     */
    private WebInfo mWebInfo;
    /**
     * Passed to WebChromeClientImpl so the page's load progress can drive it.
     */
    private ProgressBar progressBar;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_web);
        return true;
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        //如果访问的页面中有JavaScript，则webview必须设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置WebView缓存模式：不使用缓存
        webSettings.setAppCacheEnabled(false);
        // LOAD_NO_CACHE makes each load go to the network instead of reusing cached responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用WebView访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);  // DOM Storage开关
        webSettings.setDatabaseEnabled(true);    // 数据库开关

        webSettings.setSaveFormData(true);       // 保存表单数据
        //设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, this starts the page zoomed out so its layout width
        // fits the screen.
        webSettings.setLoadWithOverviewMode(true);

        // 设置WebView在屏幕上缩放页面的方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // 自定义的WebChromeClient，用进度条显示加载进度
        mWebView.setWebChromeClient(new WebChromeClientImpl(progressBar));

        // 这里使用了WebViewClient，主要是帮助webview处理各种通知、请求事件的
        mWebView.setWebViewClient(new WebViewClient());

        // javaScript与Android的接口
        mWebView.addJavascriptInterface(this, "javaCode");

        //  加载url
        mWebView.loadUrl(mWebInfo.getWebUrl());
    }

    @Override
    public void initViews() {
        // getQueryParameter returns the decoded value of the webInfoJson entry in the data URI.
        String webInfoJson = super.getIntent().getData().getQueryParameter("webInfoJson");
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        progressBar = super.findViewById(R.id.activity_web_view_pb);
        mWebInfo = new Gson().fromJson(webInfoJson, WebInfo.class);
        mWebView = super.findViewById(R.id.activity_web_view);
        titleTv.setText(mWebInfo.getName());
        // Called last because it reads all three fields bound above and starts the page load.
        initWebView();
    }

    @Override
    public void initListener() {

    }

    @Override
    protected void onDelayClick(View view) {

    }
}
