/*
 * Feedback page that only sets its layout and title and is started without expecting a result.
 * moreClick is overridden with an empty body and no super call, so the base class's handling of
 * that click does not run here.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.moe.www.R;

//意见反馈
public class FeedBackActivity extends BaseActivity {

    public static void open(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("投诉建议");
    }

    @Override
    protected void moreClick(View view) {

    }
}
