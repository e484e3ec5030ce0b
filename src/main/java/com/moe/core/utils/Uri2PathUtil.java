/*
 * Turns an image Uri into a file path. File-scheme Uris return their own path. Media document Uris
 * are looked up in the external images table by the numeric part of their document id. Any other
 * Uri is queried directly for its data column. Null comes back when the cursor is null or has no
 * rows.
 */
package com.moe.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class Uri2PathUtil {

    /**
     * 相册返回的图片 Uri 转本地文件路径, 取不到时返回 null.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // documentId 形如 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // For document id image:123, split[1] is 123 and becomes the _ID selection argument.
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
