/*
 * Shows toasts of three kinds: custom short ones with an error or success icon, plain system ones,
 * and ones that also close an Activity. The custom toasts reuse one Toast and one inflated layout
 * held in static fields. These are built from MOEApplication.application when the class first
 * loads, so it must be set by then. Each custom call resets the icon, text, gravity and duration
 * on that shared view before show, so every call overwrites what the previous one set.
 */
package com.moe.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.moe.www.MOEApplication;
import com.moe.www.R;

/**
 * 展示Toast的工具类。
 */
public class ToastUtil {
    private static Toast mToast = new Toast(MOEApplication.application);
    private static RelativeLayout layout = (RelativeLayout) ((LayoutInflater) MOEApplication.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
            R.layout.toast_layout, null);
    private static ImageView mIvIcon = layout.findViewById(R.id.iv_icon_toast);
    private static TextView mTvText = layout.findViewById(R.id.tv_text_toast);

    static {
        // A custom Toast needs its view set before show, so the view is attached once here.
        mToast.setView(layout);
    }

    // 通用显示错误Toast
    public static void showErrorToast(String text) {
        mToast.setDuration(Toast.LENGTH_SHORT);
        mIvIcon.setImageResource(R.drawable.icon_error_toast);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mTvText.setText(text);
        mToast.show();
    }

    // 通用显示成功Toast
    public static void showSuccessToast(String text) {
        mToast.setDuration(Toast.LENGTH_SHORT);
        mIvIcon.setImageResource(R.drawable.icon_success_toast);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mTvText.setText(text);
        mToast.show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showSuccessAndFinishPage(Activity activity, String toast) {
        showSuccessToast(toast);
        activity.finish();
    }

    public static void showErrorAndFinishPage(Activity activity, String toast) {
        showErrorToast(toast);
        activity.finish();
    }

    public static void showAndFinishPage(Activity activity, String toast) {
        showAndFinishPage(activity, toast, 1000l);
    }

    /**
     * Finishes the Activity time milliseconds later through a Handler on the calling thread's
     * Looper, so call it from a thread that has one.
     */
    public static void showAndFinishPage(final Activity activity, String toast, long time) {
        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, time);
    }

}
