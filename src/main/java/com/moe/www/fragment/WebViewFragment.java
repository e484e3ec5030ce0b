/*
 * Shows a web page in a WebView whose start address is fetched from a server when the view is
 * created. getUrl's asynchronous response stores the address in mUrl and posts it on the "url" bus
 * channel. The observer registered in onViewCreated then loads it on the main thread. The back,
 * home and refresh buttons act on the same WebView, and home reloads mUrl.
 */
package com.moe.www.fragment;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class WebViewFragment extends BaseFragment {

    private ImageView mIvBack;

    private ImageView mIvHome;

    private ImageView mIvRefresh;

    /**
     * Stays null until getUrl's response arrives. It is written from the OkHttp callback thread
     * and read by the home button.
     */
    private String mUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    protected void titleMoreClick(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvBack = view.findViewById(R.id.iv_go_back);
        mIvHome = view.findViewById(R.id.iv_home);
        mIvRefresh = view.findViewById(R.id.iv_refresh);
        WebView webView = view.findViewById(R.id.web_view);

        TextView textView = view.findViewById(R.id.tv_main_title);
        textView.setText(getContext().getText(R.string.app_name));

        // Settings are applied before any URL can be loaded, because the fetch started next only
        // delivers its result later, through the bus.
        initSetting(webView);

        getUrl();

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });

        RxView.clicks(mIvBack)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    // goBack runs only when there is history, so tapping back on the first page
                    // does nothing.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                });
        RxView.clicks(mIvHome)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    // Returns to the start address that getUrl fetched.
                    webView.loadUrl(mUrl);
                });
        RxView.clicks(mIvRefresh)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    webView.reload();
                });
        // The OkHttp callback runs off the main thread, so the URL is handed over with postValue
        // and loaded here, where WebView calls are allowed. Any other poster on "url" is loaded
        // the same way, and observing with the fragment as owner stops delivery once the fragment
        // is destroyed.
        LiveDataBus.get()
                .with("url", String.class)
                .observe(WebViewFragment.this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        webView.loadUrl(s);
                    }
                });
    }

    /**
     * Only the write timeout is set, to 10 seconds; connect and read use the OkHttp defaults. The
     * whole response body is taken as the URL. Failures are ignored, which leaves the page blank
     * and mUrl null.
     */
    private void getUrl() {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("http://main-page.example:5010/api/getMainPage")
                .get()
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                String string = response.body().string();
                mUrl = string;
                Log.i("web", " url ok   " + string);
                LiveDataBus.get().with("url").postValue(string);
            }
        });
    }

    /**
     * Enables JavaScript, DOM storage, databases and an app cache kept in the app's cache
     * directory. Wide viewport plus overview mode fit pages to the screen width. Pages loaded from
     * file URLs cannot read other files or other origins.
     */
    private void initSetting(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(16);
        webSettings.setMinimumFontSize(8);
        webSettings.setMinimumLogicalFontSize(8);
        // A text zoom of 100 keeps page text at its own size regardless of the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setStandardFontFamily("sans-serif");
        webSettings.setSerifFontFamily("serif");
        webSettings.setSansSerifFontFamily("sans-serif");
        webSettings.setFixedFontFamily("monospace");
        webSettings.setCursiveFontFamily("cursive");
        webSettings.setFantasyFontFamily("fantasy");
        // Each guarded call exists only from the API level it checks, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, http resources are allowed inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webSettings.setOffscreenPreRaster(false);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());
    }
}
