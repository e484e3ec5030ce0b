package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.moe.core.utils.ACache;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.network.bean.UserInfoBean;
import com.moe.network.client.ClientManager;
import com.moe.network.client.NettyClient;
import com.moe.www.MOEApplication;
import com.moe.www.PushService;
import com.moe.www.R;

import java.lang.ref.WeakReference;

/**
 * 欢迎页
 */

public class LaunchActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		if (!this.isTaskRoot()) {
			Intent intent = this.getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					finish();
					return R.layout.activity_lauch;
				}
			}
		}

		boolean needLogin = TextUtils.isEmpty(ACache.get(MOEApplication.application).getAsString("login"));
		if (needLogin) {
			//需要登录
			launchHandler.postDelayed(enterHomeRunnable, 1000L);
		} else {
			UserInfoBean userInfoBean = MOEApplication.userInfo;

			String password = AccountManager.getPW();
			String userId = userInfoBean.getId();
			if (userInfoBean != null && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
				HomeActivity.open(LaunchActivity.this);
				ClientManager.initClient();
				PushService.login(userId, password);
			} else {
				launchHandler.postDelayed(enterHomeRunnable, 1000L);
			}
		}
		return R.layout.activity_lauch;
	}



	private LaunchHandler launchHandler = new LaunchHandler(this);

	@Override
	protected void moreClick(View view) {

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("mclient", "launch onCreate");

		LiveDataBus.get()
				.with("auth", String.class)
				.observe(this, new Observer<String>() {

					@Override
					public void onChanged(@Nullable String s) {
						HomeActivity.open(LaunchActivity.this);
					}

				});

		LiveDataBus.get()
				.with("login-402", String.class)
				.observe(this, new Observer<String>() {

					@Override
					public void onChanged(@Nullable String s) {
						ToastUtil.showErrorToast(s);
						launchHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// 登录失败
								finish();

							}

						}, 1500);
					}

				});
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	Runnable enterHomeRunnable = new Runnable() {

		@Override
		public void run() {
			LaunchActivity.this.startHomePage();

		}

	};

	private void startHomePage() {
		boolean notDisconn = ClientManager.getClient()
				.getState() != NettyClient.ClientState.DISCONNECT;
		System.out.println("MOEApplication notDisconn: " + notDisconn);
		if (notDisconn) {

			HomeActivity.open(LaunchActivity.this);

		} else {
			UserInfoBean userInfoBean = MOEApplication.userInfo;

			String password = AccountManager.getPW();
			String userId = userInfoBean.getId();
			String wxLoginOpenId = AccountManager.getWxLoginOpenId();
			if (!TextUtils.isEmpty(wxLoginOpenId)) {
				// 有微信登录信息
				PushService.loginWxUsr(wxLoginOpenId);
			} else if (userInfoBean != null && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
				ClientManager.initClient();
				PushService.login(userId, password);
			} else {
				EasyLoginActivity.open(this);
				finish();
			}
		}

	}

	private static class LaunchHandler extends Handler {

		private final WeakReference<BaseActivity> mActivityReference;

		LaunchHandler(BaseActivity activity) {
			mActivityReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
}
