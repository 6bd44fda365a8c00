/*
 * Encodes the text with ZXing into a module matrix, copies it pixel by pixel into an ARGB bitmap,
 * and lays a logo over it when one is given.
 */
package common.graphics.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

import app.base.common.util.AppUtils;

/**
 * Draws a square QR code of the given size and colour on white, optionally with a logo in the middle.
 */
public class QrCodeUtil {

    public static Bitmap createQrCode(String content, int size, int color) {
        // Same code with no logo.
        return createQrCode(content, size, color, null);
    }

    /** The code, or null when the content cannot be encoded. */
    public static Bitmap createQrCode(String content, int size, int color, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H is ZXing's highest error correction, so the code can still be read when the
        // middle is covered by a logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }
        // Row-major pixels, index y * size + x; size 300 needs 90000 entries.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // The logo is placed by AppUtils.overlayBitmap with the factor 0.20F, and its result
            // replaces the plain code.
            bitmap = AppUtils.overlayBitmap(bitmap, logo, 0.20F);
        }
        return bitmap;
    }
}
