/*
 * Detail screen that inflates its layout and, after the base setup, hides the title bar's
 * right-hand icon.
 */
package com.moe.www.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.moe.www.R;

public class BlogDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_blog_detail;
    }
}
