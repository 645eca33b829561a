/*
 * Shows one fixed web page in a WebView inside a pull-to-refresh layout, and closes itself when
 * the page navigates to a menu route. initView supplies the layout. initData uses the two fields
 * marked AutoView, so they must be bound from that layout before it runs. The page is loaded once
 * and reloaded on refresh, and every path out through finish destroys the WebView first.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.hutool.core.thread.ThreadUtil;
import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.ui.base.BaseActivity;
import cn.net.calsatra.chat.android.ui.util.ImageCompressorUtil;

public class YinsiWebActivity extends BaseActivity {
    @AutoView(R.id.web_view)
    private WebView webView;
    @AutoView(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void initData(Bundle savedInstanceState) {

        // JavaScript, DOM storage and databases are turned on so the page's scripts can run and
        // keep data. File URLs may not reach other files or other origins, and mixed content is
        // refused further down.
        WebView.setWebContentsDebuggingEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // CookieManager is shared by the whole process, so accepting cookies here also applies to
        // other WebViews in the app. The third-party cookie setting is for this WebView only.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        // Pulling down reloads whatever page is shown at that moment, which is not necessarily the
        // first one loaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebViewClient(new WebViewClient() {
            // Any URL containing "?menu#/" closes the activity. finish is handed to a background
            // thread and posted back to the UI thread, so it runs after this callback has
            // returned. Returning false lets the WebView carry on with the load meanwhile.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("WebView", "shouldOverrideUrlLoading: " + url);
                if (url.contains("?menu#/")) {
                    ThreadUtil.execAsync(new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    });
                }
                return false;
            }

            // Only logs each request; returning null lets the WebView fetch it as usual.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.d("WebView", "shouldInterceptRequest: " + request.getUrl().toString());

                return null;
            }
        });
        // Loads the page only while the WebView has no URL, so running initData again on the same
        // view keeps the current page.
        if(webView.getUrl()==null){
            webView.loadUrl("https://www.chat-app.example/yinsizhengce.html");
        }

        // The long press goes to ImageCompressorUtil.handleWebLongImg, whose result tells Android
        // whether it was consumed.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return ImageCompressorUtil.handleWebLongImg(webView);
            }
        });


    }

    @Override
    protected int initView(Bundle savedInstanceState) {
        return R.layout.activity_yinsi_web;
    }
    /**
     * Takes a View so it can serve as a click handler; it closes the screen through the overridden
     * finish below.
     */
    public void back(View view) {
        finish();

    }
    /**
     * The WebView is destroyed before the activity finishes, so it must not be used after this
     * call; both back and the menu-URL path end here.
     */
    @Override
    public void finish() {
        webView.destroy();
        super.finish();
    }
}
