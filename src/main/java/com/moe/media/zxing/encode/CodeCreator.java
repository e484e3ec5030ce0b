/*
 * Renders text as a QR code bitmap, optionally with a logo drawn over its centre. The logo is
 * scaled to fit within a fifth of each output side and centred. ZXing then builds a bit matrix at
 * the full output size, and an ARGB pixel array is filled row by row: logo pixels where the logo
 * covers the code, black or white modules elsewhere. Returns null for empty content or when
 * encoding throws.
 */
package com.moe.media.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class CodeCreator {
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        try {
            if (TextUtils.isEmpty(content)) {
                return null;
            }

            // Kept only when there is no logo; the logo size then stays 0, so the overlap test
            // below never matches and this position has no effect.
            int logoX = widthPix / 2;
            int logoY = heightPix / 2;

            Bitmap scaleLogoBm = null;
            // 缩放图片
            if (logoBm != null) {
                Matrix m = new Matrix();
                // Each factor maps the logo to a fifth of that output side, and the smaller one
                // keeps the aspect ratio. For a 500x500 code and a 200x100 logo, sx is 0.5 and sy
                // is 1.0, so the logo becomes 100x50.
                float sx = (float) 1 * widthPix / 5 / logoBm.getWidth();
                float sy = (float) 1 * heightPix / 5 / logoBm.getHeight();
                float scale = Math.min(sx, sy);
                m.postScale(scale, scale);//设置缩放比例
                scaleLogoBm = Bitmap.createBitmap(logoBm, 0, 0, logoBm.getWidth(), logoBm.getHeight(), m, true);
            }

            int widthLogo = 0;
            int heightLogo = 0;
            if (scaleLogoBm != null) {
                widthLogo = scaleLogoBm.getWidth();
                heightLogo = scaleLogoBm.getHeight();
                // Centres the scaled logo; with the example above it starts at (200, 225).
                logoX = (widthPix - widthLogo) / 2;
                logoY = (heightPix - heightLogo) / 2;
            }

            //生成二维码
            Hashtable<EncodeHintType, Object> hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //UTF-8
            // Level H gives the most redundancy, which helps the code still scan with its centre
            // hidden by the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置纠错等级
            hints.put(EncodeHintType.MARGIN, 0);
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            //像素数组
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (x >= logoX && x < logoX + widthLogo && y >= logoY && y < logoY + heightLogo) {
                        int color = 0xffffffff;
                        int p = scaleLogoBm.getPixel(x - logoX, y - logoY);
                        // Only an exact 0, fully transparent black, lets the QR module show
                        // through; any other logo pixel, even a partly transparent one, is copied
                        // as is.
                        if (p == 0) {
                            if (matrix.get(x, y)) {
                                color = 0xff000000;
                            }
                        } else {
                            color = p;
                        }

                        pixels[y * widthPix + x] = color;
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * widthPix + x] = 0xff000000;
                        } else {
                            pixels[y * widthPix + x] = 0xffffffff;
                        }
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (WriterException e) {
            System.out.print(e);

        }
        return null;
    }
}
