/*
 * Lets the user change their nickname. onCreate loads the current user from MUserService and fills
 * the edit box with their nickname. The title's "修改" button or an Enter key release runs
 * titleMoreClick. titleMoreClick trims the text, ignores an empty result, saves the new name
 * locally, sends it through ClientService.updateUserInfo and shows a toast.
 */
package com.moe.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.db.model.MUser;
import com.db.service.MUserService;
import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.www.R;

public class UpdateNickNameActivity extends BaseActivity {
    private EditText mEditName;
    private MUser me;

    public static void open(BaseActivity context) {
        final Intent intent = new Intent(context, UpdateNickNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("更改名字");
        addTitleButton("修改");
        // The user loaded here is the same object titleMoreClick later modifies and saves.
        me = MUserService.getInstance().find();
        final String nickname = me.getNickname();
        mEditName = this.findViewById(R.id.edit_update_uname);
        mEditName.setText(nickname);
        mEditName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one Enter press submit once instead of on both
                // down and up. Returning false leaves the key for the EditText to handle as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    titleMoreClick(v);
                }
                return false;
            }
        });
        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }

            }
        });
    }

    @Override
    public void titleMoreClick(View v) {
        super.titleMoreClick(v);
        // Trimming means input such as "   " becomes empty and is ignored, so a blank name is
        // never saved.
        final String newName = mEditName.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        // The local record is saved before the server update is sent. Only the name and a 0 are
        // supplied to updateUserInfo; the remaining arguments are null.
        me.setNickname(newName);
        MUserService.getInstance().save(me);
        ClientService.updateUserInfo(newName, 0, null, null, null);
        ToastUtil.showSuccessAndFinishPage(this, "修改成功");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_nick_name;
    }

}
