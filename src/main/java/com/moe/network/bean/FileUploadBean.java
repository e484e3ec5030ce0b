package com.moe.network.bean;

/**
 * 文件上传结果, path 为相对 FILE_HOST 的路径.
 */
public class FileUploadBean {

    String path;

    public String getPath() {
        return path;
    }
}
