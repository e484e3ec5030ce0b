/*
 * Single-letter codes naming the kind of file being uploaded.
 */
package com.moe.network;

public interface FileUpLoadType {
    String TypeUserHead = "u";
    String TypeFile = "f";
    String TypeChatImg = "c";
    String TypeVideo = "v";
    String TypeGif = "g";
    String TypeChatVoice = "c";
}
