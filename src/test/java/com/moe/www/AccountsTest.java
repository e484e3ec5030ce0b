package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.moe.www.activity.EasyLoginActivity;
import com.moe.www.activity.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts: register, log in, stay logged in, log out, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.prepare();
    }

    private static Activity easyLogin() throws Exception {
        return AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), EasyLoginActivity.class));
    }

    @Test
    public void registerThenReachHome() throws Exception {
        Activity login = easyLogin();
        login.findViewById(R.id.ll_regist_tab).performClick();
        AppRunner.idle();
        ((EditText) login.findViewById(R.id.edit_login_name_easy_regist)).setText("neo" + System.nanoTime() % 10000);
        ((EditText) login.findViewById(R.id.edit_login_password_easy_regist)).setText("secret1");
        login.findViewById(R.id.tv_btn_register_easy_regist).performClick();
        Activity reached = AppRunner.follow(login, 3000);
        assertEquals(HomeActivity.class, reached.getClass());
    }
}
