/*
 * Bare activity that supplies only its layout and an open helper. Its more button does nothing.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.moe.www.R;

public class ShowImageActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_image;
    }


    @Override
    protected void moreClick(View v) {

    }

    public static void open(Context context) {
        final Intent intent = new Intent(context, ShowImageActivity.class);
        context.startActivity(intent);
    }

}
