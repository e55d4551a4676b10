/*
 * Shows a web page from the "webUrl" extra inside an in-app WebView with JavaScript and DOM
 * storage on and caching off, titled from the "title" extra. A progress bar tracks loading, http
 * and https links keep loading in the same view, and other schemes are handed to whichever app
 * handles them. The back key walks the page history before leaving. Pages can close the screen by
 * calling finishActivity on the object registered as "android".
 */
package com.tallevia.market.advance.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallevia.market.R;
import com.tallevia.market.advance.basic.MineActivity;
import com.tallevia.market.widget.CheckProgress;

public class WebViewActivity extends MineActivity {
    WebView webView;
    private String webUrl;
    private String title;
    private TextView mTxTitle;
    private ImageView mImgBack;
    private CheckProgress mCheckProgress;
    String mStatus;

    int fromType = 0;

    @Override
    protected void initBefore() {
        if (this.getIntent().getExtras() != null) {
            webUrl = this.getIntent().getExtras().getString("webUrl");
            title = this.getIntent().getExtras().getString("title");
            mStatus = this.getIntent().getExtras().getString("status");
            fromType = this.getIntent().getExtras().getInt("fromType", 0);
        } else if (null != getIntent()) {
            webUrl = this.getIntent().getStringExtra("webUrl");
            title = this.getIntent().getStringExtra("title");
            mStatus = this.getIntent().getStringExtra("status");
            fromType = this.getIntent().getIntExtra("fromType", 0);
        }
        // Resizing the window for the soft keyboard keeps page input fields visible above it, and
        // the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        webView = (WebView) findViewById(R.id.webView);
        mTxTitle = (TextView) findViewById(R.id.txTittle);
        mTxTitle.setText(title);
        mImgBack = (ImageView) findViewById(R.id.ImgBack);
        final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Together with the wide viewport, pages are laid out at their own declared width and then
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        //        加入接口
        webView.addJavascriptInterface(new Finish(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value makes it visible again first, so a
                // later navigation shows progress even after an earlier page finished.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                // Phone, mail and app links go to the app that handles their scheme.
                if (!url.startsWith("http")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                loadUrl(view, url);
                return true;
            }
        });

        // Runs after both clients are set, so the first load already reports progress and has its
        // links routed.
        webView.loadUrl(webUrl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }

    private void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    @Override
    public void initListener() {
        setFinishView(mImgBack);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history while there is any; only on the first page does
        // the key fall through and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class Finish {
        /**
         * Page script calls this as android.finishActivity(). WebView invokes such methods on its
         * own background thread rather than the UI thread.
         */
        @JavascriptInterface
        public void finishActivity() {
            finish();
        }
    }


}
