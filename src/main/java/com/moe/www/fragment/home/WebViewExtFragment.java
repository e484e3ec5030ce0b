/*
 * Shows a web page inside the fragment, using an address fetched from a server at startup.
 * onViewCreated configures the web view through initSetting, then getUrl requests the address
 * asynchronously and posts the response body on the LiveDataBus "url" channel. The observer
 * registered in onViewCreated loads whatever string arrives on that channel, so any other poster
 * on "url" also drives this page. The back, home and refresh icons act on the same web view, and
 * home repeats the fetch instead of reusing a stored address.
 */
package com.moe.www.fragment.home;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.R;
import com.moe.www.fragment.BaseFragment;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class WebViewExtFragment extends BaseFragment {

    private ImageView mIvBack;
    private ImageView mIvHome;
    private ImageView mIvRefresh;
    private WebView webView;
    private String mUrl;


    @Override
    protected void titleMoreClick(View v) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvBack = view.findViewById(R.id.iv_go_back);
        mIvHome = view.findViewById(R.id.iv_home);
        mIvRefresh = view.findViewById(R.id.iv_refresh);
        webView = view.findViewById(R.id.web_view);
        TextView mTvTitle = view.findViewById(R.id.tv_main_title);
        // The title always shows the app name, never the page title.
        mTvTitle.setText(getContext().getText(R.string.app_name));
        initSetting(webView);
        // Only starts the request; the page loads later, when the response reaches the observer
        // registered below.
        getUrl();


        // throttleFirst passes the first click and drops any others within the next 1000 ms, so a
        // double tap goes back one page only; with no history the click does nothing.
        RxView.clicks(mIvBack).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
            if (webView.canGoBack()) webView.goBack();
        });

        RxView.clicks(mIvHome).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> getUrl());
        RxView.clicks(mIvRefresh).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> webView.reload());

        // Bound to this fragment as lifecycle owner, so delivery follows the fragment's lifecycle
        // and the observer does not outlive it.
        LiveDataBus.get().with("url", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String value) {
                Log.d("webview","监控界面加载的url为: "+value);
                webView.loadUrl(value);
            }
        });

    }

    private void getUrl() {

        // Only the write timeout is raised to 10 seconds; connect and read timeouts keep OkHttp's
        // defaults.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().writeTimeout(10, TimeUnit.SECONDS).build();
        Request.Builder builder = new Request.Builder();
        Request rq = builder.url("http://main-page.example:5010/api/getMainPage").get().build();
        Call c = okHttpClient.newCall(rq);
        // enqueue returns at once and runs the callback on an OkHttp worker thread, not the main
        // thread.
        c.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            }
            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                // The whole response body, unchanged, is taken as the address to load.
                String str = response.body().string();
                mUrl = str;
                Log.i("web", " url ok   "+ str);
                // postValue rather than setValue, because this callback is not on the main thread.
                LiveDataBus.get().with("url").postValue(str);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        // Layout in which onViewCreated looks up the back, home and refresh icons, the title and
        // the web view.
        return R.layout.fragment_x5_web_view;
    }

    /**
     * Applies page settings to the given web view before anything is loaded. Where an option is
     * set more than once, the last call decides its value; for example, built-in zoom controls end
     * up off while zoom support stays on.
     */
    private void initSetting(WebView mWebView) {

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setSupportZoom(true);                           //支持缩放
        webSettings.setBuiltInZoomControls(true);                   //启用内置缩放装置
        webSettings.setDisplayZoomControls(true);                   //显示系统内置的缩放控件
        webSettings.setBlockNetworkImage(false);                    //不禁止从网络下载图片
        webSettings.setLoadsImagesAutomatically(true);              //自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");            //设置编码格式

        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        //开启database storage API功能
        webSettings.setDatabaseEnabled(true);
        //开启Application Caches功能
        webSettings.setAppCacheEnabled(true);
        // Application cache files go into the app's cache directory, which the system may clear
        // when storage runs low.
        String cacheDirPath = this.getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        /* 启动定位 */
        webSettings.setGeolocationEnabled(true);
        //保存表单数据
        webSettings.setSaveFormData(true);
        webSettings.setNeedInitialFocus(true);
        // Together with overview mode, a page that declares a wide viewport is scaled down to fit
        // the screen width when it first loads.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setJavaScriptEnabled(true);//设置是否允许webview使用JavaScript
        webSettings.setSupportMultipleWindows(false);
        //设置是否允许JavaScript打开windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setAllowFileAccess(true);
        // File access stays on, but scripts loaded from file URLs may not read other files or
        // other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        //是否要阻止网络图片
        webSettings.setBlockNetworkImage(false);
        //是否阻止网络请求
        webSettings.setBlockNetworkLoads(false);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webSettings.setDefaultFontSize(16);//设置默认字体大小
        webSettings.setDefaultFixedFontSize(16);//设置默认等宽字体大小
        webSettings.setMinimumFontSize(8);//设置最小字体
        webSettings.setMinimumLogicalFontSize(8);//设置最小逻辑字体
        // 100 percent shows page text at its own size, with no extra scaling.
        webSettings.setTextZoom(100);//设置网页上文字的缩放百分比
        //字体
        webSettings.setStandardFontFamily("sans-serif");
        webSettings.setSerifFontFamily("serif");
        webSettings.setSansSerifFontFamily("sans-serif");
        webSettings.setFixedFontFamily("monospace");
        webSettings.setCursiveFontFamily("cursive");
        webSettings.setFantasyFontFamily("fantasy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(1);
        }

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // getDir creates the private "database" directory if it is missing, so the path exists
        // before the web view uses it.
        String databasePath = getContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        // Returning true after loadUrl keeps every link inside this web view instead of handing it
        // elsewhere, so the back icon can walk the history this builds.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); //强制在当前webview加载所有url链接
                return true;
            }
        });
    }

}
