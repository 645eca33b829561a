/*
 * Loads images through Glide, re-encodes them as WebP at a quality chosen from pixel area, and
 * runs another pass when the result is over 716 KiB; it also handles long presses on images in a
 * WebView. compressImage chooses the GIF or static path from the URL extension and turns any
 * failure into null. handleWebLongImg tries to read a QR code from the pressed image on a
 * background thread and copies any decoded text to the clipboard. It then posts a dialog back
 * through the WebView offering to save the image, which runs compressImage on its own thread and
 * writes to MediaStore, or to open a decoded http link. Glide's submit().get() blocks, so the
 * compress methods must not run on the main thread.
 */
package cn.net.calsatra.chat.android.ui.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;

public class ImageCompressorUtil {
    private static final String TAG = "ImageCompressor";

    /**
     * Only a "gif" subtype takes the GIF path; an unknown extension gives null and takes the
     * static path.
     */
    public static byte[] compressImage(Context context, String imgUrl) {
        try {
            if ("gif".equals(getImageFormat(imgUrl))) {
                return compressGifImage(context, imgUrl);
            } else {
                return compressStaticImage(context, imgUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to compress image: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the MIME subtype after "image/": "a.png" gives extension "png", MIME "image/png",
     * result "png"; unknown or non-image extensions give null.
     */
    private static String getImageFormat(String imgUrl) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(imgUrl);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null && mimeType.startsWith("image/")) {
            return mimeType.substring(6);
        }
        return null;
    }

    /**
     * Takes a URL string on the first pass or GIF bytes from an earlier pass; any other type
     * throws.
     */
    private static byte[] compressGifImage(Context context, Object imageUri) throws ExecutionException, InterruptedException {
        // Load the original GIF image to extract original information
        byte[][] bytes = {null};
        RequestBuilder<GifDrawable> builder = Glide.with(context).asGif();

        boolean isUri = imageUri instanceof String;

        GifDrawable gifDrawable;
        if (isUri)
            gifDrawable = builder.load((String) imageUri).submit().get();
        else {
            if (imageUri instanceof byte[]) {
                gifDrawable = builder.load((byte[]) imageUri).submit().get();
            } else {
                throw new RuntimeException("error imageUri " + imageUri);
            }
        }
        // Quality comes from the GIF's intrinsic size; see getQuality.
        int quality = getQuality(gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());


        RequestBuilder<GifDrawable> compressRequestBuilder = Glide.with(context).asGif();

        // The second request loads the same source again, this time with the encode options below.
        if (isUri)
            compressRequestBuilder = builder.load((String) imageUri);
        else {
            if (imageUri instanceof byte[]) {
                compressRequestBuilder = builder.load((byte[]) imageUri);
            }
        }


        RequestOptions options = RequestOptions
                .downsampleOf(DownsampleStrategy.AT_MOST)
                .encodeFormat(Bitmap.CompressFormat.WEBP)
                .encodeQuality(quality);


        // Both caches are skipped so this request decodes the source again instead of returning
        // the first load.
        compressRequestBuilder.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .apply(options).listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The buffer holds the GIF's encoded bytes; if it is null, bytes[0] stays
                        // null, the length check below throws, and compressImage returns null.
                        ByteBuffer buffer = resource.getBuffer();
                        if (buffer != null) {
                            bytes[0] = new byte[buffer.remaining()];
                            buffer.get(bytes[0]);
                        }
                        return false;
                    }
                }).submit().get();
        // Another pass only while one still makes the GIF smaller; Glide hands a GIF back as it was.
        if (bytes[0].length > 716 * 1024 && (isUri || bytes[0].length < ((byte[]) imageUri).length)) {
            return compressGifImage(context, bytes[0]);
        }

        return bytes[0];
    }


    /**
     * Takes a URL string on the first pass or WebP bytes from an earlier pass; any other type
     * throws.
     */
    private static byte[] compressStaticImage(Context context, Object imageUri) throws ExecutionException, InterruptedException {
        RequestBuilder<Bitmap> bitmapBuilder = Glide.with(context).asBitmap();
        Bitmap bitmap;
        if (imageUri instanceof String) {
            bitmap = bitmapBuilder.load((String) imageUri).submit().get();
        } else {
            if (imageUri instanceof byte[]) {
                bitmap = bitmapBuilder.load((byte[]) imageUri).submit().get();
            } else {
                throw new RuntimeException("error imageUri " + imageUri);
            }
        }

        // Load the original static image to extract original information
        int quality = getQuality(bitmap.getWidth(), bitmap.getHeight());


        // Loads the source a second time with caches off, giving the bitmap that is compressed
        // below.
        RequestBuilder<Bitmap> compressRequest = Glide.with(context).asBitmap().load(imageUri).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).apply(new RequestOptions().encodeFormat(Bitmap.CompressFormat.WEBP).encodeQuality(quality));
        bitmap = compressRequest.submit().get();


        byte[] bytes = null;
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // For example, a 1000×800 bitmap has area 800,000, so it is encoded at quality 50.
            bitmap.compress(Bitmap.CompressFormat.WEBP, quality, byteArrayOutputStream);
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The limit is 716 × 1024 = 733,184 bytes.
        if (bytes.length > 716 * 1024) {
            // The next pass starts from half the width and height, so each pass comes out smaller.
            ByteArrayOutputStream half = new ByteArrayOutputStream();
            // For example, 4000×3000 becomes 2000×1500 at the same quality; integer division drops
            // odd pixels, so a width of 1001 becomes 500.
            Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true).compress(Bitmap.CompressFormat.WEBP, quality, half);
            return compressStaticImage(context, half.toByteArray());
        }

        return bytes;
    }

    // 方法用于处理WebView中的图片长按事件
    public static boolean handleWebLongImg(WebView webView) {
        // Only plain images and images inside links are handled; false means the press was not
        // consumed here.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String imageUrl = result.getExtra();
            // The network read and the QR decode run off the UI thread; the dialog is posted back
            // through webView.post.
            new Thread(() -> {
                String webUrl = null;
                try {
                    // The image URL is opened directly; a failed decode or any exception leaves
                    // webUrl null, so the dialog then offers only saving.
                    String decodedQRCode = QRCodeDecoder.decodeQRCode(new URL(imageUrl).openStream());
                    webUrl = decodedQRCode;
                    if (decodedQRCode != null) {
                        Log.d("WebView", "Detected QR Code: " + decodedQRCode);
                        // 复制内容到粘贴板
                        ClipboardManager clipboardManager = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboardManager.setText(decodedQRCode);
                        ToastUtil.show("二维码内容已复制到剪切板");
                        // 仅当二维码内容为链接时提供打开网页选项
                        if (!decodedQRCode.startsWith("http")) {
                            webUrl = null;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Copied into a variable that is never reassigned, so the lambda below can capture
                // it.
                String url = webUrl;
                webView.post(() -> {
                    showOptionsDialog(webView.getContext(), imageUrl, url);
                });
            }).start();
            return true;
        }
        return false;

    }

    // 弹出选项对话框
    public static void showOptionsDialog(Context context, String imageUrl, String decodedQRCode) {
        // 创建选项对话框
        String[] options;
        // Item 1 exists only when a link was found, so case 1 below is reached only with a
        // non-null URL.
        if (decodedQRCode != null) {
            options = new String[]{"保存图片", "打开网页"};
        } else {
            options = new String[]{"保存图片"};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择操作")
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                saveImageToGallery(context, imageUrl);
                                break;
                            case 1:
                                openWebPage(context, decodedQRCode);
                                break;
                        }
                    }
                }).show();
    }

    // 保存图片到相册
    public static void saveImageToGallery(Context context, String imageUrl) {
        // compressImage blocks on Glide, so saving gets its own thread; the WebP bytes are decoded
        // back into a Bitmap because insertImage takes a Bitmap.
        new Thread(() -> {
            try {
                byte[] imgBytes = compressImage(context, imageUrl);
                if (imgBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    String savedImageURL = MediaStore.Images.Media.insertImage(
                            context.getContentResolver(),
                            bitmap,
                            "image",
                            "image");
                    if (savedImageURL != null) {
                        ToastUtil.show("图片已保存到相册");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    // 打开网页
    public static void openWebPage(Context context, String decodedQRCode) {
        // startActivity throws if no installed app can open the URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodedQRCode));
        context.startActivity(intent);
    }

    /**
     * Quality steps down with pixel area: under 100², 100; under 200², 90; under 300², 80; under
     * 400², 70; under 500², 60; otherwise 50. For example, 350×250 = 87,500 gives 80.
     */
    private static int getQuality(int width, int height) {

        int area = width * height;

        if (area < 10000) {
            return 100;
        } else if (area < 40000) {
            return 90;
        } else if (area < 90000) {
            return 80;
        } else if (area < 160000) {
            return 70;
        } else if (area < 250000) {
            return 60;
        }
        return 50;
    }

}
