/*
 * Checks the two web screens. The shop screen must load its bundled start page and turn off
 * file-to-file access, universal file access and mixed content. It must answer file requests from
 * the app's assets through its WebViewClient and pass a payment URL scheme to another app. The
 * back key must go through web history and then ask for a second press before exiting. A long
 * press on a QR image must copy the decoded text and offer a two-item dialog. The policy screen
 * loads its page and destroys its WebView when closed.
 */
package cn.net.calsatra.chat.android;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.hutool.core.io.IoUtil;
import cn.net.calsatra.chat.android.ui.activity.WebActivity;
import cn.net.calsatra.chat.android.ui.activity.YinsiWebActivity;
import cn.net.calsatra.chat.android.ui.util.ImageCompressorUtil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends Device {
    /**
     * Builds a main-frame GET request with a user gesture, no redirect and no headers, so client
     * callbacks can be called directly with only a URL.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void shopServesItsPagesAndHandsPaymentsToOtherApps() throws Exception {
        WebActivity shop = open(WebActivity.class);
        WebView web = shop.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/addons/yun_shop/index.html#/home?i=1", shadowOf(web).getLastLoadedUrl());
        // its file pages reach no other file or origin, and a secure page takes no plain-HTTP content
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A file URL without the android_asset prefix is answered from the assets at the same
        // relative path, and the text returned must equal the asset's text.
        String page = IoUtil.read(client.shouldInterceptRequest(web, request("file:///addons/yun_shop/index.html")).getData(), StandardCharsets.UTF_8);
        assertEquals(IoUtil.read(app.getAssets().open("addons/yun_shop/index.html"), StandardCharsets.UTF_8), page);

        // Returning true means the web view does not load the payment link itself; instead an
        // ACTION_VIEW intent for it is started.
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://wap/pay?prepay=1")));
        Intent pay = nextStarted();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepay=1", pay.getDataString());

        // While history exists, back goes back one page; with no history, the first press only
        // shows the exit warning toast.
        shadowOf(web).setCanGoBack(true);
        shop.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        shop.onBackPressed();
        assertEquals("再按一次退出程序", toast());
    }

    @Test
    public void longPressOnAQrImageCopiesItsLinkAndOffersToOpenIt() throws Exception {
        // Encodes a text into a 200 by 200 QR matrix and paints set modules black and the rest
        // white, so the saved PNG decodes back to that text.
        BitMatrix matrix = new QRCodeWriter().encode("https://shop.example/pay", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
        }
        File image = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WebActivity shop = open(WebActivity.class);
        WebView web = shop.findViewById(R.id.web_view);
        // The hit test result is an image type carrying the PNG's file URI, which is what the
        // long-press handler reads.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image.toURI().toString()));

        // what the web view's long-click listener runs (the host's WebView does not pass long clicks on)
        assertTrue(ImageCompressorUtil.handleWebLongImg(web));
        // The dialog appears asynchronously, so the test waits for it before checking the
        // clipboard and the toast.
        await(() -> ShadowDialog.getLatestDialog() != null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://shop.example/pay", clipboard.getText().toString());
        assertEquals("二维码内容已复制到剪切板", toast());
        // The dialog list must offer exactly two entries.
        assertEquals(2, ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
    }

    @Test
    public void policyPageLoadsAndBackCloses() {
        YinsiWebActivity policy = open(YinsiWebActivity.class);
        WebView web = policy.findViewById(R.id.web_view);
        assertEquals("https://www.chat-app.example/yinsizhengce.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // Going back must finish the activity and also destroy its WebView.
        policy.back(null);
        assertTrue(policy.isFinishing());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
