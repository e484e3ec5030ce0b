/*
 * Callbacks for added or removed file paths, plus the two media_type values.
 */
package medialib;

public interface OnFileSelectListener {
    // 记录文件添加操作
    void onFileAdd(String filePath);

    // 记录文件删除操作
    void onFileRemove(String filePath);

    String MEDIA_TYPE_IMAGE = "MEDIA_TYPE_IMAGE";
    String MEDIA_TYPE_VIDEO = "MEDIA_TYPE_VIDEO";
}
