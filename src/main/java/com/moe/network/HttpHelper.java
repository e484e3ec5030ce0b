/*
 * Sends HTTP calls over one shared OkHttpClient and reports back on the main thread. request posts
 * a Command as the hex of its JSON in a req form field to the configured URL plus the action.
 * postV2 uploads a file as multipart to the upload endpoint, and the three download methods fetch
 * a file into a local path. Command calls go through enqueueCommand, which hex-decodes and parses
 * the reply, and downloads go through download. Both end in success or failer, which post
 * onSuccess or onFailer followed by onCompleate to the main Handler. request reads action, httpUrl
 * and the listener stored by the setters, so call those first.
 */
package com.moe.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.moe.core.utils.FileManager;
import com.moe.network.bean.FileUploadBean;
import com.moe.network.utils.ByteUtils;
import com.moe.network.utils.Command;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * HTTP 请求: 注册等接口(请求和响应都是 hex 编码的 Command JSON), 文件上传和下载。
 * 回调都在主线程执行: onSuccess 或 onFailer, 然后 onCompleate。
 */
public class HttpHelper {

    /**
     * These timeouts (6 s connect, 30 s read, 60 s write) apply to every call made here, uploads
     * and downloads included.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static HttpHelper instance = new HttpHelper();

    private String action;
    private String httpUrl;
    private PostRequestListener postRequestListener;

    public interface PostRequestListener {
        void onSuccess(Command command);

        void onFailer(String msg);

        void onCompleate();
    }

    /**
     * Neither factory uses the context. getInstance returns one shared object, so its action, URL
     * and listener are whatever the last setter call stored. with returns a fresh object for each
     * call chain.
     */
    public static HttpHelper getInstance(Context context) {
        return instance;
    }

    public static HttpHelper with(Context context) {
        return new HttpHelper();
    }

    public HttpHelper setAction(String action) {
        this.action = action;
        return this;
    }

    public HttpHelper setDefaultHttpUrl() {
        this.httpUrl = MConstant.API_HOST;
        return this;
    }

    public HttpHelper setPostRequestListener(PostRequestListener listener) {
        this.postRequestListener = listener;
        return this;
    }

    /**
     * POST {url}/{action}, 表单字段 req = hex(Command JSON)
     */
    public void request(Command command) {
        // The action goes into the command and is also appended to the URL: action x with the
        // default host posts to API_HOST/x.
        command.setAction(action);
        FormBody body = new FormBody.Builder()
                .add("req", ByteUtils.byte2hex(command.toJSON().getBytes()))
                .build();
        Request request = new Request.Builder().url(httpUrl + "/" + action).post(body).build();
        enqueueCommand(request, postRequestListener);
    }

    /**
     * 上传文件, type: u 头像, c 聊天图片/语音, v 视频; 成功时 "upload" 为 FileUploadBean
     */
    public void postV2(String filePath, String type, PostRequestListener listener) {
        File file = new File(filePath);
        // okhttp 写请求体时读不到文件, 已写出的半个请求会留在复用的连接上, 混进下一个请求
        if (!file.canRead()) {
            // This early failure still reaches the listener on the main thread, followed by
            // onCompleate, like a network failure.
            failer(listener, "无法读取文件: " + filePath);
            return;
        }
        // Two form parts: the type text, and the file streamed from disk as octet-stream under its
        // own file name.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(MConstant.API_HOST + "/upload").post(body).build();
        enqueueCommand(request, listener);
    }

    /**
     * 语音下载到 MConstant.getAudioLocalPath(path)
     */
    public void downLoadVoiceFileAsync(String path, PostRequestListener listener) {
        String localPath = MConstant.getAudioLocalPath(path);
        // Only the part of path before the first | is fetched: for a|b, FILE_HOST + a is
        // downloaded, while the full a|b chooses the local file.
        download(MConstant.FILE_HOST + StringUtils.substringBefore(path, "|"), new File(localPath), "downloadFilePath", listener);
    }

    /**
     * 服务器上的图片 (path) 保存到系统相册目录
     */
    public void downLoadImageFileAsync(String path, PostRequestListener listener) {
        // Saved under the text after the last slash, so x/y/z.jpg becomes z.jpg in the gallery
        // directory.
        File file = new File(FileManager.SYSTEM_GALLERY_PATH, StringUtils.substringAfterLast(path, "/"));
        download(MConstant.getImgUrl(path), file, "downloadImageFilePath", listener);
    }

    /**
     * 视频下载到视频缓存目录, 文件名为服务器路径
     */
    public void downLoadVideoFileAsync(String url, PostRequestListener listener) {
        // Stripping FILE_HOST leaves the server path, so its subdirectories reappear under the
        // cache directory; copyInputStreamToFile creates missing parent directories.
        File file = new File(FileManager.MOE_VIDEO_CACHE_DIR, url.replace(MConstant.FILE_HOST, ""));
        download(url, file, "downloadFilePath", listener);
    }

    private void download(String url, File target, String pathKey, PostRequestListener listener) {
        Log.i("http", "download " + url + " -> " + target);
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failer(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status fails with the code and writes nothing to the target.
                    if (!response.isSuccessful()) {
                        failer(listener, "下载失败: " + response.code());
                        return;
                    }
                    // Replaces any existing target file, then returns its absolute path under
                    // pathKey in a new Command.
                    FileUtils.copyInputStreamToFile(response.body().byteStream(), target);
                    success(listener, new Command().setParam(pathKey, target.getAbsolutePath()));
                } catch (IOException e) {
                    failer(listener, e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every branch, including the
                    // early return.
                    response.close();
                }
            }
        });
    }

    /**
     * 响应体为 hex 编码的 Command JSON; result 为 false 时回调 onFailer(msg)
     */
    private void enqueueCommand(Request request, PostRequestListener listener) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts arrive here and pass on the exception message.
                failer(listener, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is hex text, decoded to bytes and read as UTF-8 JSON.
                    String json = new String(ByteUtils.hex2byte(response.body().string()), "UTF-8");
                    Log.i("http", "response: " + json);
                    Command command = Command.parse(json);
                    if (!command.getBooleanParam("result")) {
                        failer(listener, command.getStringParam("msg"));
                        return;
                    }
                    if (command.hasParam("upload")) {
                        Gson gson = new Gson();
                        // The untyped upload value is turned into a JSON tree and read back as
                        // FileUploadBean, replacing it in place so onSuccess can cast the param.
                        command.setParam("upload", gson.fromJson(gson.toJsonTree(command.getParams().get("upload")), FileUploadBean.class));
                    }
                    success(listener, command);
                } catch (Exception e) {
                    // Any decode, parse or conversion error is reported with the HTTP status code
                    // rather than the exception text.
                    failer(listener, "请求失败: " + response.code());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void success(PostRequestListener listener, Command command) {
        // Posting keeps listener calls on the main thread, with onCompleate always right after
        // onSuccess.
        mainHandler.post(() -> {
            listener.onSuccess(command);
            listener.onCompleate();
        });
    }

    private static void failer(PostRequestListener listener, String msg) {
        mainHandler.post(() -> {
            // Every failure path runs through here, so onCompleate follows onFailer just as it
            // follows onSuccess.
            listener.onFailer(msg);
            listener.onCompleate();
        });
    }
}
