/*
 * Callback pair a decoder calls with the decoded result or on failure.
 */
package com.moe.media.zxing.decode;

import com.google.zxing.Result;

public interface DecodeImgCallback {
    void onImageDecodeSuccess(Result result);
    void onImageDecodeFailed();
}
