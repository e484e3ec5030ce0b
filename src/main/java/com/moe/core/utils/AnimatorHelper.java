/*
 * Queues the whole alpha cycle up front on a main-looper Handler: frame i is posted at i × 300 ms
 * with alpha 80, 160 and 255 in turn for four rounds. A last post then restores full alpha and
 * calls onStop.
 */
package com.moe.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 播放语音时喇叭图标的帧动画：图标按三档透明度逐帧轮换，播完恢复原样并回调 onStop。
 */
public class AnimatorHelper {

    // 三帧的透明度
    private static final int[] FRAME_ALPHAS = {80, 160, 255};
    private static final int FRAME_DURATION = 300;
    // 语音时长在这里拿不到，固定播放的轮数
    private static final int ROUNDS = 4;

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void startAnimator(ImageView imageView, OnAnimationListener listener) {
        int frames = FRAME_ALPHAS.length * ROUNDS;
        for (int i = 0; i < frames; i++) {
            final int alpha = FRAME_ALPHAS[i % FRAME_ALPHAS.length];
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageAlpha(alpha);
                }
            }, FRAME_DURATION * i);
        }
        // The twelve frames start at 0 through 3300 ms; this final post runs at 12 × 300 = 3600
        // ms, one frame after the last.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setImageAlpha(255);
                listener.onStop();
            }
        }, FRAME_DURATION * frames);
    }

    public interface OnAnimationListener {
        void onStop();
    }
}
