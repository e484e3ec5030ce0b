/*
 * Shows the signed-in user's QR code beside their id, nickname and rounded avatar. A plain 200 by
 * 200 code is drawn at once. Meanwhile, getBitmap downloads the avatar on a worker thread and
 * posts it on the head_barcode LiveDataBus channel. The observer registered here then builds the
 * code again with that bitmap passed to CodeCreator and replaces the image.
 */
package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.model.MUser;
import com.db.service.MUserService;
import com.moe.core.utils.ImageUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.media.zxing.encode.CodeCreator;
import com.moe.network.MConstant;
import com.moe.www.R;

import java.io.InputStream;
import java.net.URL;

/******************************************************************************
 * Title             : 我的二维码
 *******************************************************************************/

public class BarCodeActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, BarCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("我的二维码");
        MUser me = MUserService.getInstance().find();
        ImageView ivCode = findViewById(R.id.iv_qr_code);
        ImageView ivAvatar = findViewById(R.id.iv_avatar_barcode_item);
        TextView tvName = findViewById(R.id.tv_name_barcode_item);
        TextView tvId = findViewById(R.id.tv_id_barcode_item);
        tvId.setText(me.getLoginUserId());
        tvName.setText(me.getNickname());
        ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(me.getAvatar()), ivAvatar, 20);
        getBitmap(MConstant.getUserHeadUrl(me.getAvatar()));
        ImageUtil.loadBitmap(BarCodeActivity.this, CodeCreator.createQRCode(MConstant.getUserQrCode(), 200, 200, null), ivCode);
        // Observed with this activity as lifecycle owner, so updates stop once it is destroyed.
        // bitmaps[0] is null when the downloaded stream could not be decoded.
        LiveDataBus.get().with("head_barcode", Bitmap[].class).observe(this, new Observer<Bitmap[]>() {
            @Override
            public void onChanged(@Nullable Bitmap[] bitmaps) {
                Bitmap code = CodeCreator.createQRCode(MConstant.getUserQrCode(), 200, 200, bitmaps[0]);
                ImageUtil.loadBitmap(BarCodeActivity.this, code, ivCode);
            }
        });

    }

    /**
     * 获取bitmap
     *
     * @param url
     */
    public void getBitmap(String url) {
        // A one-element array lets the anonymous Runnable store its result, since captured locals
        // must be effectively final.
        Bitmap[] myBitmap = {null};
        //开启子线程获取bitmap
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network read runs on a new thread because Android rejects network access
                    // on the main thread. Any failure is printed and nothing is posted, which
                    // leaves the plain code on screen.
                    URL myFileUrl = new URL(url);
                    try (InputStream in = myFileUrl.openStream()) {
                        myBitmap[0] = BitmapFactory.decodeStream(in);
                    }
                    // postValue hands the value over to the main thread, which LiveData requires
                    // when a value is set from a worker thread.
                    LiveDataBus.get().with("head_barcode").postValue(myBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bar_code;
    }

}
