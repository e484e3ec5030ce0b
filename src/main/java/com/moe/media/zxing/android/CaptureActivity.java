/*
 * Lets the user pick a gallery image and reads a QR code from it, returning the decoded text to
 * the caller. open starts this activity for result with request code 1010. The button launches a
 * picker with request code 1, and onActivityResult decodes the chosen image. On success it sets
 * RESULT_OK with the text under the codedContent extra and finishes. A failed decode only shows a
 * toast and keeps the screen open for another try.
 */
package com.moe.media.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.moe.core.utils.ToastUtil;
import com.moe.media.zxing.decode.DecodeImgCallback;
import com.moe.www.activity.BaseActivity;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: 识别结果以 "codedContent" 返回给请求码 1010。
 * 没有相机预览, 这里是一个简单的界面: 从相册选择二维码图片, 用 zxing 识别。
 */
public class CaptureActivity extends Activity {

    public static final int REQUEST_CODE_SCAN = 1010;
    private static final int REQUEST_CODE_PICK = 1;

    /**
     * Callers match REQUEST_CODE_SCAN in their own onActivityResult and read codedContent from the
     * result intent.
     */
    public static void open(BaseActivity activity) {
        activity.startActivityForResult(new Intent(activity, CaptureActivity.class), REQUEST_CODE_SCAN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tips = new TextView(this);
        tips.setText("从相册选择二维码图片");
        root.addView(tips);
        Button pick = new Button(this);
        pick.setText("相册");
        pick.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK);
        });
        root.addView(pick);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, is ignored.
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK) {
            decodeImage(data.getData(), new DecodeImgCallback() {
                @Override
                public void onImageDecodeSuccess(Result result) {
                    Intent intent = new Intent();
                    intent.putExtra("codedContent", result.getText());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onImageDecodeFailed() {
                    ToastUtil.showErrorToast("无法识别");
                }
            });
        }
    }

    /**
     * 读取图片(大图按比例缩小)并识别二维码
     */
    private void decodeImage(Uri uri, DecodeImgCallback callback) {
        Result result;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // The longer side divided by 1024, at least 1. A 4000×3000 image gives 3, which the
            // decoder rounds down to a power of two, 2, decoding at 2000×1500. Anything up to 2047
            // px stays at 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            // The stream is reopened because the first pass consumed it.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, which RGBLuminanceSource turns into luminance for the
            // binarizer.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER makes the reader search more thoroughly at some cost in speed;
            // CHARACTER_SET has byte segments read as UTF-8.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            result = new QRCodeReader().decode(binaryBitmap, hints);
        } catch (Exception e) {
            // Any failure ends here: an unreadable Uri, a null bitmap, or no QR code found.
            callback.onImageDecodeFailed();
            return;
        }
        // Success is reported outside the try, so an exception thrown by the callback is not
        // turned into a failure report.
        callback.onImageDecodeSuccess(result);
    }
}
