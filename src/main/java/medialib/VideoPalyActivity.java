/*
 * Plays one video full screen, streaming it through a local caching proxy, with a play/pause
 * button, a seek bar and a close button. Once the player is prepared, a Handler-posted runnable
 * keeps the seek bar in step with playback, and onDestroy removes it. A long press on the layout
 * either offers to download the video or reports that it is already downloaded. Download outcomes
 * come back over the "video_download" LiveDataBus channel and are shown as toasts.
 */
package medialib;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.FileManager;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.HttpHelper;
import com.moe.network.utils.Command;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import medialib.cacheproxy.ProxyFactory;

public class VideoPalyActivity extends BaseActivity {

    private String video_url;
    private VideoView videoView;
    private ImageView mIvPalyBtn;
    private SeekBar mSeekBar;

    /**
     * Created while the activity is constructed on the main thread, so the runnable's view updates
     * run on the main thread too.
     */
    private Handler handler = new Handler();

    // Updates the seek bar with the playback position every 500 ms
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Seek bar units are milliseconds because setMax receives the duration; a 90,000 ms
            // video at 45,000 ms shows the bar half full.
            if (videoView.isPlaying()) {
                int current = videoView.getCurrentPosition();
                mSeekBar.setProgress(current);
            }
            // Reposts itself even while paused, so updates resume on their own after play; only
            // onDestroy stops the loop.
            handler.postDelayed(runnable, 500);
        }
    };


    public static void open(Context context, String video_url) {
        Intent intent = new Intent(context, VideoPalyActivity.class);
        intent.putExtra("video_url", video_url);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video_url = getIntent().getStringExtra("video_url");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        HttpProxyCacheServer proxy = ProxyFactory.getProxy(this);

        View layout_root = findViewById(R.id.rl_video_root);

        videoView = findViewById(R.id.video_view_player_view);
        // The player reads from the proxy's URL for video_url rather than from video_url itself,
        // so the proxy serves the bytes and can cache them.
        videoView.setVideoPath(proxy.getProxyUrl(video_url));
        videoView.requestFocus();
        // The loading dialog stays up until onPrepared dismisses it.
        showLoadingDialog(this);


        findViewById(R.id.iv_close_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts automatically. mIvPalyBtn and mSeekBar are assigned later in
                // onCreate, so this callback relies on running after onCreate has finished.
                mp.start();
                mIvPalyBtn.setImageResource(R.drawable.icon_pause);
                mSeekBar.setMax(videoView.getDuration());
                handler.post(runnable);
                dismissDialog();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After playback ends, the icon goes back to play and the bar goes back to zero.
                mIvPalyBtn.setImageResource(R.drawable.icon_play);
                mSeekBar.setProgress(0);
            }
        });


        mSeekBar = findViewById(R.id.sb_video);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // A seek is applied only while playing; releasing the bar while paused leaves the
                // playback position unchanged.
                if (videoView.isPlaying()) {
                    videoView.seekTo(progress);
                }
            }
        });


        mIvPalyBtn = findViewById(R.id.iv_video_paly);
        // throttleFirst acts on the first tap in each 500 ms window and drops the rest, so a fast
        // double tap toggles only once.
        RxView.clicks(mIvPalyBtn)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        mIvPalyBtn.setImageResource(R.drawable.icon_play);
                    } else {
                        videoView.start();
                        mIvPalyBtn.setImageResource(R.drawable.icon_pause);
                    }
                });

        RxView.longClicks(layout_root)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {

                    // Strips FILE_HOST to get a relative path; for FILE_HOST + "v/a.mp4" it looks
                    // for v/a.mp4 under MOE_VIDEO_CACHE_DIR.
                    String localUrl = video_url.replace(com.moe.network.MConstant.FILE_HOST, "");
                    System.out.println("local --- >  " + localUrl);
                    File video = new File(FileManager.MOE_VIDEO_CACHE_DIR, localUrl);

                    if (!video.exists()) {
                        popupVideoSaveMenu();
                    } else {
                        ToastUtil.showSuccessToast("视频已下载");
                    }
                });

        // This activity is the lifecycle owner, so toasts are shown only while it is active, and
        // the observer is removed when it is destroyed.
        LiveDataBus.get()
                .with("video_download", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        ToastUtil.showSuccessToast(s);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting runnable, which would otherwise keep touching the views after
        // destroy.
        handler.removeCallbacks(runnable);
    }

    /**
     * A one-item menu; picking its only entry starts saveVideo with the current video_url.
     */
    private void popupVideoSaveMenu() {
        ArrayList<String> list = new ArrayList<>();
        list.add("保存视频");
        BottomListDialog bottomListDialog = new BottomListDialog(this);
        bottomListDialog.setList(list);
        bottomListDialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {
            @Override
            public void onClickItem(String s, int position) {
                if (TextUtils.equals(s, "保存视频")) {
                    saveVideo(video_url);
                }
            }

            @Override
            public void onClickBottom() {
                bottomListDialog.disMiss();
            }
        });
        bottomListDialog.show();
    }

    private void saveVideo(String videoUrl) {
        // The download runs asynchronously. Both callbacks report through postValue, which may be
        // called from any thread, and the messages reach the observer set up in onCreate.
        HttpHelper.getInstance(MOEApplication.application).downLoadVideoFileAsync(videoUrl, new HttpHelper.PostRequestListener() {
            @Override
            public void onSuccess(Command command) {
                // The download helper returns the saved file's path in the downloadFilePath
                // parameter.
                String downloadFilePath = command.getStringParam("downloadFilePath");

                LiveDataBus.get().with("video_download").postValue("视频已经下载");

                // The downloaded file is decoded and added to the image store, then announced to
                // the media scanner.
                Bitmap bitmap = BitmapFactory.decodeFile(downloadFilePath);
                MediaStore.Images.Media.insertImage(VideoPalyActivity.this.getContentResolver(), bitmap, downloadFilePath, null);
                // 最后通知图库更新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(downloadFilePath));
                intent.setData(uri);
                sendBroadcast(intent);
            }

            @Override
            public void onFailer(String errorMsg) {
                LiveDataBus.get().with("video_download").postValue(errorMsg);
            }

            @Override
            public void onCompleate() {

            }
        });
    }

}
