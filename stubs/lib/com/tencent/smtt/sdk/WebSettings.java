package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's WebSettings: every setter hands on to the settings of the Android
 * WebView inside the stand-in {@link WebView}.
 */
public class WebSettings {

    /**
     * Only NORMAL here, where X5, like Android, also has SINGLE_COLUMN and NARROW_COLUMNS; the
     * constant is mapped onto Android's by its name.
     */
    public enum LayoutAlgorithm {
        NORMAL
    }

    /**
     * Only HIGH here, where X5 also has NORMAL and LOW.
     */
    public enum RenderPriority {
        HIGH
    }

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
        mSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
    }

    public void setRenderPriority(RenderPriority priority) {
        mSettings.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }

    public void setAllowContentAccess(boolean value) {
        mSettings.setAllowContentAccess(value);
    }

    public void setAllowFileAccess(boolean value) {
        mSettings.setAllowFileAccess(value);
    }

    public void setAllowFileAccessFromFileURLs(boolean value) {
        mSettings.setAllowFileAccessFromFileURLs(value);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean value) {
        mSettings.setAllowUniversalAccessFromFileURLs(value);
    }

    public void setAppCacheEnabled(boolean value) {
        mSettings.setAppCacheEnabled(value);
    }

    public void setAppCachePath(String value) {
        mSettings.setAppCachePath(value);
    }

    public void setBlockNetworkImage(boolean value) {
        mSettings.setBlockNetworkImage(value);
    }

    public void setBlockNetworkLoads(boolean value) {
        mSettings.setBlockNetworkLoads(value);
    }

    public void setBuiltInZoomControls(boolean value) {
        mSettings.setBuiltInZoomControls(value);
    }

    public void setCursiveFontFamily(String value) {
        mSettings.setCursiveFontFamily(value);
    }

    public void setDatabaseEnabled(boolean value) {
        mSettings.setDatabaseEnabled(value);
    }

    public void setDatabasePath(String value) {
        mSettings.setDatabasePath(value);
    }

    public void setDefaultFixedFontSize(int value) {
        mSettings.setDefaultFixedFontSize(value);
    }

    public void setDefaultFontSize(int value) {
        mSettings.setDefaultFontSize(value);
    }

    public void setDefaultTextEncodingName(String value) {
        mSettings.setDefaultTextEncodingName(value);
    }

    public void setDisplayZoomControls(boolean value) {
        mSettings.setDisplayZoomControls(value);
    }

    public void setDomStorageEnabled(boolean value) {
        mSettings.setDomStorageEnabled(value);
    }

    public void setFantasyFontFamily(String value) {
        mSettings.setFantasyFontFamily(value);
    }

    public void setFixedFontFamily(String value) {
        mSettings.setFixedFontFamily(value);
    }

    public void setGeolocationDatabasePath(String value) {
        mSettings.setGeolocationDatabasePath(value);
    }

    public void setGeolocationEnabled(boolean value) {
        mSettings.setGeolocationEnabled(value);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean value) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(value);
    }

    public void setJavaScriptEnabled(boolean value) {
        mSettings.setJavaScriptEnabled(value);
    }

    public void setLoadWithOverviewMode(boolean value) {
        mSettings.setLoadWithOverviewMode(value);
    }

    public void setLoadsImagesAutomatically(boolean value) {
        mSettings.setLoadsImagesAutomatically(value);
    }

    public void setMediaPlaybackRequiresUserGesture(boolean value) {
        mSettings.setMediaPlaybackRequiresUserGesture(value);
    }

    public void setMinimumFontSize(int value) {
        mSettings.setMinimumFontSize(value);
    }

    public void setMinimumLogicalFontSize(int value) {
        mSettings.setMinimumLogicalFontSize(value);
    }

    public void setMixedContentMode(int value) {
        mSettings.setMixedContentMode(value);
    }

    public void setNeedInitialFocus(boolean value) {
        mSettings.setNeedInitialFocus(value);
    }

    public void setSansSerifFontFamily(String value) {
        mSettings.setSansSerifFontFamily(value);
    }

    public void setSaveFormData(boolean value) {
        mSettings.setSaveFormData(value);
    }

    public void setSerifFontFamily(String value) {
        mSettings.setSerifFontFamily(value);
    }

    public void setStandardFontFamily(String value) {
        mSettings.setStandardFontFamily(value);
    }

    public void setSupportMultipleWindows(boolean value) {
        mSettings.setSupportMultipleWindows(value);
    }

    public void setSupportZoom(boolean value) {
        mSettings.setSupportZoom(value);
    }

    public void setTextZoom(int value) {
        mSettings.setTextZoom(value);
    }

    public void setUseWideViewPort(boolean value) {
        mSettings.setUseWideViewPort(value);
    }
}
