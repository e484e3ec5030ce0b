/*
 * Finds a friend by phone number, starting from the enter key or the "搜索" title button. addFriend
 * checks the local MFriendService store first and opens FriendDetailActivity at once if the number
 * is found. Otherwise ClientService.getUserProfile runs on a ThreadUtils worker, and the reply is
 * handled on the UI thread. A result flag of true is parsed into an MFriend and opened, false
 * shows the server's "msg", and no response shows a timeout toast. The loading dialog opens after
 * the empty-input check and is dismissed on each of these outcomes.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.db.model.MFriend;
import com.db.parser.ModelParser;
import com.db.service.MFriendService;
import com.moe.core.utils.ThreadUtils;
import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.www.R;

public class SearchFriendActivity extends BaseActivity {
    private EditText mEditSearch;

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SearchFriendActivity.class);
        context.startActivity(intent);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_search_friend;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleWithNoMoreBtn();
        //添加好友

        setTitleText("搜索好友");


        mEditSearch = findViewById(R.id.edit_search_add_friend);
        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is matched, so one enter press, which sends both down and up,
                // searches once. Returning false leaves the key event unconsumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    //回车键
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    addFriend(v);
                }
                return false;
            }
        });

        addTitleButton("搜索");


    }

    /***
     * 取消
     * @param v
     */
    public void finish(View v) {
        finish();
    }

    /***
     * 完成
     * @param v
     */
    @Override protected void moreClick(View v) {
        //此处添加搜索好友方案
        addFriend(v);
    }

    public void addFriend(View v) {
        String phoneNumber = mEditSearch.getText().toString().trim();
        // Empty or whitespace-only input returns before the loading dialog is shown.
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        showLoadingDialog(this);
        //搜索本地是否存在
        MFriend mFriend = MFriendService.getInstance().find(phoneNumber);
        if (mFriend != null) {
            dismissDialog();
            //跳转该好友
            FriendDetailActivity.open(this,mFriend);
            return;
        }
        //网络搜索个人 (在后台线程等待回复, 结果回到主线程)
        ThreadUtils.execute(() -> {
            CommandFeature commandFeature = ClientService.getUserProfile(phoneNumber);
            // The response is fetched before hasResponse is checked, but cmd is read only inside
            // the hasResponse branch.
            Command cmd = commandFeature.getResponse();
            // Dialog, toast and navigation calls are UI work, so they are posted back to the main
            // thread.
            runOnUiThread(() -> {
                if (commandFeature.hasResponse()) {
                    boolean result = cmd.getBooleanParam("result");
                    if (result) {
                        //返回数据
                        MFriend friend = ModelParser.parse(cmd);
                        dismissDialog();
                        FriendDetailActivity.open(this,friend);
                    } else {
                        dismissDialog();
                        //错误提示
                        ToastUtil.showErrorToast(cmd.getStringParam("msg"));
                    }
                } else {
                    dismissDialog();
                    ToastUtil.showErrorToast("请求超时");
                }
            });
        });
    }
}
