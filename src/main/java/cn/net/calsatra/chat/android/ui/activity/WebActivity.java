/*
 * Shows a shop web app bundled in assets inside a WebView with pull-to-refresh. Its client serves
 * file-scheme URLs under addons/yun_shop from assets, redirects the remote login page to the local
 * copy, fetches one payment host's pages through OkHttp with a forced referer header, and passes
 * payment and customer-service custom schemes to external apps. On the login page and after a
 * platform-agreement request it injects script several times to point a privacy link at the shop's
 * policy page or add a privacy entry. Back walks WebView history first, then needs a second press
 * within two seconds to send the task to the background.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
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

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebActivity extends BaseActivity {
    @AutoView(R.id.web_view)
    private WebView webView;
    @AutoView(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void initData(Bundle savedInstanceState) {

        // This is a static switch, so remote debugging is enabled for every WebView in the
        // process, not only this one.
        WebView.setWebContentsDebuggingEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // File URLs may load, but pages from file URLs are kept from reaching other file or
        // universal origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

// 获取CookieManager实例
        CookieManager cookieManager = CookieManager.getInstance();

// 接受所有cookie
        cookieManager.setAcceptCookie(true);

// 如果需要接受第三方cookie，可以调用这个方法
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 当页面加载完成时，关闭加载动画
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                Log.d("WebView", "onPageFinished: "+url);
                // Reaching the local index page clears history, so back cannot return to pages
                // visited before it.
                if (url.contains("addons/yun_shop/index.html")) {

                    webView.clearHistory();
                } else if (url.startsWith("https://www.shop.example/addons/yun_shop/?menu#/login")) {
                    // Keeps everything after "#/login" and puts it on the local login route, so a
                    // remote "...#/login?x=1" reloads as the local login with "?x=1".
                    webView.loadUrl("file:///addons/yun_shop/?menu#/login" + url.substring(url.indexOf("#/login") + "#/login".length()));
                }else if (url.contains("addons/yun_shop/?menu#/login")) {
                    // The override script runs four times, once every 100 ms on the UI thread, so
                    // it is applied again during the first 400 ms after the login page finishes
                    // loading.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 4; i++) {
                                ThreadUtil.sleep(100);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.evaluateJavascript("document.querySelector('#newLogin > div.agreement.set-pc-style > div > div.text > span:nth-child(2)').onclick = function(){window.location.href = 'https://www.shop.example/yinsizhengce.html';}", null);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the UI thread, which is why the blocking OkHttp call
                // below is made inline and page changes go through runOnUiThread.
                Uri url = request.getUrl();
                Log.d("WebView", "Loading resource: " + url.toString());
                // Any local URL with a query straight after the folder gets index.html, since the
                // web app's route is carried after the "?" and "#".
                if (url.toString().startsWith("file:///addons/yun_shop/?")) {
                    try {
                        InputStream open = getAssets().open("addons/yun_shop/index.html");
                        return new WebResourceResponse("text/html", "UTF-8", open);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (url.toString().startsWith("file:///addons/yun_shop/")) {

                    try {
                        // The URL path minus its leading slash is the asset path, e.g.
                        // "/addons/yun_shop/app.js" opens "addons/yun_shop/app.js"; an unknown
                        // extension leaves mimeType null.
                        InputStream open = getAssets().open(url.getPath().substring(1));
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url.toString());
                        // 你可以根据请求的URL决定mimeType
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);


                        // If the asset cannot be opened, the exception is logged and the request
                        // falls through to default loading.
                        return new WebResourceResponse(mimeType, "UTF-8", open);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else if (url.toString().startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin")) {
                    // A new client per request copies the page's own headers, overrides the
                    // referer, and returns the body labelled as HTML whatever its real type.
                    OkHttpClient client = new OkHttpClient();

                    Request httpRequest = new Request.Builder()
                            .url(url.toString())
                            .headers(Headers.of(request.getRequestHeaders()))
                            .header("referer", "https://www.shop.example")
                            .build();

                    try {
                        Response response = client.newCall(httpRequest).execute();
                        return new WebResourceResponse("text/html", "utf-8", response.body().byteStream());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (url.toString().contains("member.member-info.platform-agreement")){
                    // Polls 40 times at 10 ms intervals; the entry is appended only while the
                    // content lacks the privacy-policy text, so a finished insert stops later
                    // rounds from adding it again.
                    ThreadUtil.execute(()->{
                        for (int i = 0; i < 40; i++) {
                            ThreadUtil.sleep(10);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("document.querySelector('#new_info_v2 > div.content').innerHTML", result -> {
                                        if (result == null) return;
                                        if (result.contains("隐私政策")) return;
                                        webView.evaluateJavascript("document.querySelector('#new_info_v2 > div.content').insertAdjacentHTML('beforeend', '<div id=\"privacy-policy\" data-v-cb328f28=\"\" role=\"button\" tabindex=\"0\" class=\"van-cell van-cell--clickable\" style=\"margin-top: 0.625rem;\"><div data-v-cb328f28=\"\" class=\"van-cell__title\"><span data-v-cb328f28=\"\">隐私政策</span></div><div data-v-cb328f28=\"\" class=\"van-cell__value\"><span data-v-cb328f28=\"\"></span></div><i class=\"van-icon van-icon-arrow van-cell__right-icon\" data-v-cb326f28=\"\"><!----></i></div>'); document.getElementById('privacy-policy').addEventListener('click', function() { window.location.href = 'https://www.shop.example/yinsizhengce.html'; });",null);

                                    });

                                }
                            });
                        }
                    });
                }
                // Every branch that has not returned a response ends here and uses default
                // loading.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                Log.d("WebView", "shouldOverrideUrlLoading: " + url.toString());
                // A custom payment URL is handed to whatever app handles it; if none is installed
                // startActivity throws and a toast asks for the app. Returning true keeps the
                // WebView from loading the scheme itself.
                if (url.toString().startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(url);
                        startActivity(intent);
                    } catch (Exception e) {
                        showMessage("请安装微信客户端");
                    }
                    return true;
                } else if (url.toString().startsWith("alipays:") || url.toString().startsWith("alipay")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(intent);
                    } catch (Exception e) {
                        showMessage("请安装支付宝客户端");
                    }
                    return true;
                } else if (url.toString().contains("addons/yun_shop/index.html")) {
                    webView.clearHistory();
                } else if (url.toString().startsWith("weixin://biz/ww/kefu")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(url);
                        startActivity(intent);
                    } catch (Exception e) {
                        showMessage("请安装微信客户端");
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }


        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                webView.reload();


            }
        });
        // An https page will not load any http resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The start page loads only when the WebView has no URL yet, so setup run again does not
        // reset the current page.
        if (webView.getUrl() == null)
            webView.loadUrl("file:///android_asset/addons/yun_shop/index.html#/home?i=1");

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-press handling is delegated; its result tells the view whether the press
                // was consumed.
                return ImageCompressorUtil.handleWebLongImg(webView);
            }
        });
    }

    private long exitTime = 0;
    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showMessage("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Unlike MainActivity, the second press keeps this activity alive and only sends
                // the task to the background.
                moveTaskToBack(true);
            }
        }
    }

    @Override
    protected int initView(Bundle savedInstanceState) {
        return R.layout.activity_web;
    }
}
