/*
 * Reads a QR code from a bitmap or an image stream with ZXing and returns its text, or null when
 * the image can't be decoded or holds no QR code. The stream overload first decodes the stream to
 * a Bitmap and passes it to the bitmap overload.
 */
package cn.net.calsatra.chat.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class QRCodeDecoder {

    public static String decodeQRCode(Bitmap bitmap) {
        // ARGB pixels row by row with a stride equal to the width, the layout RGBLuminanceSource
        // expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white using local thresholds, which copes
        // with uneven lighting.
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        Reader reader = new MultiFormatReader();
        Result result = null;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.TRY_HARDER, true);  // 可选，用于尝试更高难度的二维码解析
        List<BarcodeFormat> barcodeFormats = new ArrayList<>();
        barcodeFormats.add(BarcodeFormat.QR_CODE);  // 仅解析二维码
        // With formats limited to QR_CODE, other barcode types give no result.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, barcodeFormats);

        try {
            // A missing or unreadable code throws; it is caught below and becomes null.
            result = reader.decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static String decodeQRCode(InputStream inputStream) {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        // decodeStream returns null for data it cannot decode as an image; the stream is not
        // closed here.
        if (bitmap == null) return null;
        return decodeQRCode(bitmap);
    }
}
