package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;

import com.moe.www.R;

/**
 * Shows the forgotten-password layout and adds no behaviour beyond its layout id; open starts it
 * without expecting a result.
 */
public class ForgetPasswordActivity extends BaseActivity{
    public static void open(Context context) {
        Intent intent=new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }
}
