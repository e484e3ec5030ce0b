/*
 * Profile tab. loadUserProfile reads the stored user from MUserService and fills the avatar,
 * nickname, account id and username views. It runs when the view is created, on every resume, and
 * whenever the "userInfo", M_ME_UPDATE or "auth" keys are posted on the LiveDataBus. Each row is
 * an RxView click stream throttled to its first click per second, which opens the personal page,
 * settings, notification management or the QR scanner, or clears the Glide caches.
 */
package com.moe.www.fragment.home;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.db.model.MUser;
import com.db.service.MUserService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ThreadUtils;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.media.zxing.android.CaptureActivity;
import com.moe.network.MConstant;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.activity.NotificationManageActivity;
import com.moe.www.activity.PersonalActivity;
import com.moe.www.activity.SettingActivity;
import com.moe.www.fragment.BaseFragment;

import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class MeFragment extends BaseFragment {

    private ImageView mAvatar;
    private TextView mTvNickName;
    private TextView mTvUserName;
    private TextView mTvId;
    /**
     * Holds the user from the last load; it is null when MUserService.find() returned none.
     */
    private MUser me;
    private ImageView mIvBackground;

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAvatar = view.findViewById(R.id.iv_avatar_mine_head_item);
        mTvNickName = view.findViewById(R.id.tv_name_mine_head_item);
        mTvUserName = view.findViewById(R.id.tv_username_mine_head_item);
        mTvId = view.findViewById(R.id.tv_id_mine_head_item);
        mIvBackground = view.findViewById(R.id.iv_user_bg);
        // The key argument does not change what loadUserProfile does; every caller reloads the
        // same way.
        loadUserProfile(1);

        // throttleFirst passes the first click and drops the rest within the next 1000 ms. For
        // example, taps at 0 ms, 400 ms and 1100 ms open the page twice, at 0 and at 1100.
        RxView.clicks(view.findViewById(R.id.ll_user_profile_root))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> PersonalActivity.open((BaseActivity) getActivity()));

        // Three bus keys are observed, and each one only triggers a reload from MUserService;
        // their payloads are ignored.
        LiveDataBus.get().with("userInfo", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                loadUserProfile(5);
            }
        });
        RxView.clicks(view.findViewById(R.id.rl_wallet_item))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                });
        RxView.clicks(view.findViewById(R.id.rl_setting_item))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> SettingActivity.open(getContext()));
        RxView.clicks(view.findViewById(R.id.rl_notify_item))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> NotificationManageActivity.open(getContext()));
        // This row opens the QR scanner. If the permissions are missing, it first requests them
        // through the host activity with code 101 and does not open the scanner on that tap.
        RxView.clicks(view.findViewById(R.id.rl_moment_item))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                            if (!EasyPermissions.hasPermissions(getContext(), MConstant.permissions)) {
                                EasyPermissions.requestPermissions(getActivity(), "请允许应用获取权限", 101, MConstant.permissions);
                            } else {
                                CaptureActivity.open((BaseActivity) getActivity());
                            }
                        }
                );
        RxView.clicks(view.findViewById(R.id.rl_clear_cache_item))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    // Glide's memory cache is cleared on the calling main thread, and its disk
                    // cache on a ThreadUtils worker, because Glide requires clearMemory on the
                    // main thread and clearDiskCache off it.
                    final Glide glide = ImageUtil.get();
                    glide.clearMemory();
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            glide.clearDiskCache();
                        }
                    });
                    // The toast appears right away, before the disk clear on the worker thread has
                    // finished.
                    ToastUtil.showSuccessToast("清理完毕");
                });
        RxView.clicks(view.findViewById(R.id.rl_feed_back_item))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                });
        LiveDataBus.get().with(ELiveDataBusKey.M_ME_UPDATE.name(),String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                loadUserProfile(2);
            }
        });
        LiveDataBus.get().with("auth",String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                loadUserProfile(3);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserProfile(9);
    }

    /**
     * If no user is stored, the method returns without touching any view, so whatever was shown
     * before stays.
     */
    private void loadUserProfile(int key) {
        me = MUserService.getInstance().find();
        if (me != null) {
            // The avatar URL is built from the user's avatar field by MConstant.getUserHeadUrl and
            // drawn with a corner radius of 15.
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(me.getAvatar()), mAvatar, 15);
            mTvNickName.setText(me.getNickname());
            mTvId.setText("账号: " + me.getLoginUserId());
            if (!TextUtils.isEmpty(me.getUsername())) {
                // The username is formatted through the user_name string resource; when the
                // username is empty, the view is hidden instead.
                mTvUserName.setText(getString(R.string.user_name, me.getUsername()));
            } else {
                mTvUserName.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void titleMoreClick(View view) {

    }
}
