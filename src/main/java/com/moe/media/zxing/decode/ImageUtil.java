/*
 * Delegates to Uri2PathUtil.getRealPathFromUri and returns its path, or its null, unchanged.
 */
package com.moe.media.zxing.decode;

import android.content.Context;
import android.net.Uri;

import com.moe.core.utils.Uri2PathUtil;

public class ImageUtil {

    /**
     * 相册返回的 Uri 转图片的本地路径
     */
    public static String getImageAbsolutePath(Context context, Uri imageUri) {
        return Uri2PathUtil.getRealPathFromUri(context, imageUri);
    }
}
