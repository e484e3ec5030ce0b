/*
 * Hosts one web-view fragment in a plain activity. open() starts it from any context, and onCreate
 * sets up a title bar without the extra button, then adds a newly built fragment to the root
 * container view.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.moe.www.R;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.WebViewFragment;

public class WebViewActivity extends BaseActivity {
    public static void open(Context context) {
        context.startActivity(new Intent(context, WebViewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        WebViewFragment mFragment = (WebViewFragment) BaseFragment.newInstance(WebViewFragment.class);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rl_web_view_root, mFragment);
        // commitNow runs the add synchronously, so the fragment is attached before onCreate
        // returns rather than on a later frame.
        transaction.commitNow();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }
}
