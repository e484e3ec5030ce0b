package com.moe.core.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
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

    public static void startAnimator(ImageView imageView, OnAnimationListener listener) {
        int frames = FRAME_ALPHAS.length * ROUNDS;
        ValueAnimator animator = ValueAnimator.ofInt(0, frames - 1);
        animator.setDuration(FRAME_DURATION * frames);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageView.setImageAlpha(FRAME_ALPHAS[(int) animation.getAnimatedValue() % FRAME_ALPHAS.length]);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                imageView.setImageAlpha(255);
                listener.onStop();
            }
        });
        animator.start();
    }

    public interface OnAnimationListener {
        void onStop();
    }
}
