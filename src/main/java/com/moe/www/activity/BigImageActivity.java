/*
 * Full-screen viewer for one image passed as the "image" extra. onCreate loads the image through
 * MConstant.getImgUrl, closes the screen on a tap, and offers a save menu on a long press. Saving
 * strips the query string and downloads the file from a new thread through HttpHelper. It then
 * inserts the decoded file into the system gallery and broadcasts a media scan. The outcome text
 * travels back over the "downloadImageFilePath" bus key, whose observer in onCreate shows it as a
 * toast on the main thread.
 */
package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.HttpHelper;
import com.moe.network.MConstant;
import com.moe.network.utils.Command;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BigImageActivity extends BaseActivity {
    /**
     * Shows the first image of the list.
     */
    public static void open(Context context, ArrayList<String> mediaUrl) {
        // Throws IndexOutOfBoundsException on an empty list; entries after index 0 are ignored.
        open(context, mediaUrl.get(0));
    }

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("image", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_image;
    }

    private ImageView mIvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imageUrl = getIntent().getStringExtra("image");
        mIvImage = findViewById(R.id.intensify_image);
        // The extra is passed through MConstant.getImgUrl before loading, with a corner radius
        // argument of 5.
        ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(imageUrl), mIvImage, 5);
        // Taps and long presses are each throttled to one event per 1000 ms.
        RxView.clicks(mIvImage)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(next -> {
                    BigImageActivity.this.finish();
                });

        RxView.longClicks(mIvImage)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(next -> {
                    BigImageActivity.this.popupImageSaveMenu(imageUrl);

                });

        // Main-thread end of the save flow: the download callback posts either a fixed success
        // text or the server's error message to this key.
        LiveDataBus.get().with("downloadImageFilePath", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                ToastUtil.showToast(BigImageActivity.this, s);
            }
        });
    }


    /**
     * Builds a one-entry bottom menu. The entry text is also the match key in onClickItem, so the
     * two string literals must stay identical.
     */
    private void popupImageSaveMenu(final String url) {

        final ArrayList<String> menus = new ArrayList<>();
        menus.add("保存图片");

        BottomListDialog bottomListDialog = new BottomListDialog(this);
        bottomListDialog.setList(menus);
        bottomListDialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {

            @Override
            public void onClickItem(String s, int position) {
                if (TextUtils.equals(s, "保存图片")) {
                    BigImageActivity.this.downLoadImageFile(url);
                }
            }

            @Override
            public void onClickBottom() {
                // Only the bottom button closes the sheet here; picking the entry starts the
                // download without dismissing it.
                bottomListDialog.disMiss();
            }
        });
        bottomListDialog.show();
    }


    private void downLoadImageFile(String imgUrl) {
        // Drops everything from the first '?' onward, e.g. a/b.jpg?w=100 becomes a/b.jpg; a URL
        // without '?' passes through unchanged.
        final String plainUrl = imgUrl.split("\\?")[0];
        // The request starts from a fresh thread. Its callbacks report through postValue, which
        // may be called from any thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpHelper.getInstance(BigImageActivity.this).downLoadImageFileAsync(plainUrl, new HttpHelper.PostRequestListener() {
                    @Override
                    public void onSuccess(Command cmd) {
                        // Path of the saved file as returned in the response command.
                        String downloadImageFilePath = cmd.getStringParam("downloadImageFilePath");
                        // The success text is posted before the gallery insert, so the toast
                        // appears even if decoding or insertion fails afterwards.
                        LiveDataBus.get().with("downloadImageFilePath").postValue("图片已下载");

                        // decodeFile returns null when the file cannot be decoded.
                        Bitmap bmp = BitmapFactory.decodeFile(downloadImageFilePath);
                        //其次把文件插入到系统图库
                        //第一个参数是需要传入一个ContentResolver
                        MediaStore.Images.Media.insertImage(getContentResolver(), bmp, downloadImageFilePath, null);

                        //然后发送一个通知，告诉媒体更新，否则在相册里面可能找不到刚才保存的图片
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // The scan targets the downloaded file's own path as a file URI.
                        Uri uri = Uri.fromFile(new File(downloadImageFilePath));
                        intent.setData(uri);
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onFailer(String errorMessage) {
                        // Failures reach the same observer, so the toast shows the error text
                        // instead.
                        LiveDataBus.get().with("downloadImageFilePath").postValue(errorMessage);
                    }

                    @Override
                    public void onCompleate() {

                    }
                });
            }
        }).start();

    }


}
