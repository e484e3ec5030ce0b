package com.jungle.mediaplayer.base;

/**
 * Stand-in for jungle mediaplayer's VideoInfo: the path or URL of the stream to play.
 */
public class VideoInfo {

    private final String mStreamUrl;

    public VideoInfo(String url) {
        mStreamUrl = url;
    }

    public String getStreamUrl() {
        return mStreamUrl;
    }
}
