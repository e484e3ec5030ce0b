/*
 * Base screen for the activities here: onCreate inflates the layout id a subclass supplies, binds
 * the optional title-bar views, and routes taps on the right-hand title icon to moreClick through
 * a throttled click stream. It also observes the logout bus event. That event clears the
 * message-id filter, the pending check queue, the stored token and push state, then finishes the
 * home screen and opens the login screen. Subclasses call setTitleText, initTitleWithNoMoreBtn or
 * addTitleButton after super.onCreate, because the title views are found only there. One lazily
 * built loading dialog is shared by showLoadingDialog and dismissDialog, and onDestroy tears it
 * down.
 */
package com.moe.www.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.HLog;
import com.moe.core.utils.LoadingDialog;
import com.moe.handler.message.ResSyncHandler;
import com.moe.handler.message.msg.CheckMsgRunnable;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.AccountManager;
import com.moe.www.R;

import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Holds the simple name of the running subclass rather than BaseActivity, because getClass is
     * resolved at runtime.
     */
    protected String TAG = getClass().getSimpleName();

    /**
     * Each title-bar view stays null when the subclass layout has no view with the matching id,
     * which is why every title helper checks for null first.
     */
    private ImageView mIvBack;
    private TextView mTvTitle;
    protected ImageView mIvMore;
    private TextView mTvBtnMore;
    /**
     * Built on the first showLoadingDialog call and reused afterwards; it is null until then.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Created when the dialog is first built, on the calling thread's looper, and used only to
     * post the dialog's timeout.
     */
    private Handler handler;


    /**
     * Layout resource inflated by onCreate; it may contain the shared title-bar ids iv_btn_back,
     * tv_txt_title, iv_title_more and tv_title_more.
     */
    protected abstract int getLayoutId();


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        mIvBack = findViewById(R.id.iv_btn_back);
        mTvTitle = findViewById(R.id.tv_txt_title);
        mIvMore = findViewById(R.id.iv_title_more);
        mTvBtnMore = findViewById(R.id.tv_title_more);

        if (mIvMore != null) {
            // throttleFirst passes the first tap and drops further taps for 1000 ms, so a quick
            // double tap runs moreClick once.
            RxView.clicks(mIvMore)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(unit -> titleMoreClick(mIvMore));
        }


        // Bound to this activity's lifecycle, so the observer is removed when the activity is
        // destroyed.
        LiveDataBus.get().with(ELiveDataBusKey.LOGOUT.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // The message filter and pending check queue are cleared before the token is
                // dropped, so no state from the old account outlives the logout.
                ResSyncHandler.msgIdFilter.evictAll();
                CheckMsgRunnable.queue.clear();
                AccountManager.clearUserToken();
                // Both push calls and the finish below go through the static home activity
                // reference, which must be set when the event arrives.
                JPushInterface.clearAllNotifications(HomeActivity.homeActivity);
                JPushInterface.deleteAlias(HomeActivity.homeActivity,0);
                HomeActivity.homeActivity.finish();
                // The login screen is opened from whichever activity received the event.
                EasyLoginActivity.open(BaseActivity.this);
            }
        });


    }

    /**
     * Empty override, so permission results are not handled unless a subclass overrides this.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed may only pop a fragment back stack entry; the explicit finish closes
        // the screen in either case.
        finish();
    }

    /**
     * Public and taking a View, so a layout can bind it as the back button's onClick handler.
     */
    public void backClick(View view) {
        onBackPressed();
    }

    protected void setTitleText(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Throws NotFoundException for an unknown resource id, but only when the title view exists.
     */
    protected void setTitleText(int resId) throws Resources.NotFoundException {
        if (mTvTitle != null) {
            mTvTitle.setText(getResources().getText(resId));
        }
    }

    protected void initTitleWithNoMoreBtn() {
        if (mIvMore != null) {
            mIvMore.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both views, and does nothing if either is missing. The icon is made INVISIBLE rather
     * than GONE, so it keeps its space and mIvMore stays non-null for titleMoreClick.
     */
    protected void addTitleButton(String title) {
        if (mIvMore != null && mTvBtnMore != null) {
            mIvMore.setVisibility(View.INVISIBLE);
            mTvBtnMore.setText(title);
            mTvBtnMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 子类重写这个方法获得右上按钮的事件
     *
     * @param view
     */
    protected void moreClick(View view) {

    }

    /**
     * Public and taking a View so it can serve as a click handler. It forwards to moreClick only
     * when the title icon exists.
     */
    public void titleMoreClick(View view) {
        if (mIvMore == null)
            return;
        moreClick(view);
    }

    /**
     * The first call builds a non-cancellable dialog and posts a single dismissal 10000 ms later.
     * Later calls reuse that dialog without posting a new timer, so the 10 second cap applies only
     * to that first timer.
     */
    public void showLoadingDialog(Context context) {
        if (mLoadingDialog == null) {
            if (!(this instanceof Activity))
                return;
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this).setCancelable(false);
            builder.setShowMessage(true);
            mLoadingDialog = builder.create();
            if(handler == null){
                handler = new Handler();
            }
            handler.postDelayed(() -> {
                if (mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
            },10000);
        }
        // The dialog is still built above when the activity is finishing, so dismissDialog and
        // onDestroy can find it later; only the show is skipped.
        if (this instanceof Activity && isFinishing()) {
            return;
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Does nothing when no dialog has been built yet or when it is already hidden.
     */
    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        HLog.e("app-life"," BaseActivity - onStop  == is task root ->" + isTaskRoot());
        // Only the task's root activity hides its dialog on stop; other screens keep theirs until
        // they are dismissed or destroyed.
        if(isTaskRoot()){
            dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
