/*
 * Shows the about screen: onCreate sets up a title bar without the more button and titles it "关于"
 * plus the app name read from resources, while getLayoutId supplies the content layout that
 * BaseActivity uses.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.moe.www.R;

public class AboutUsActivity extends BaseActivity {


    public static void open(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("关于" + getResources().getString(R.string.app_name));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void moreClick(View moreBtn) {
        super.moreClick(moreBtn);

    }
}
