/*
 * Sets the signed-in user's display name inside the group that MoeRoomDao reports as current; no
 * group id is passed in the intent. The update button is enabled only while the field holds text.
 * onGroupRemarkNameEdit sends the trimmed name to the server and returns RESULT_OK and closes only
 * when the reply's "result" flag is true.
 */
package com.moe.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;

public class EditGroupRemarkNameActivity extends BaseActivity {

    private EditText mEditRemarkName;
    private Button mBtnUpdate;

    public static void open(BaseActivity activity) {
        Intent intent = new Intent(activity, EditGroupRemarkNameActivity.class);
        // Request code 1009 identifies this page's result to the opener.
        activity.startActivityForResult(intent, 1009);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改本群昵称");
        this.initTitleWithNoMoreBtn();

        mBtnUpdate=this.findViewById(R.id.btn_update);
        mEditRemarkName = this.findViewById(R.id.edit_group_remark_name);
        mEditRemarkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks untrimmed text; a name of only spaces enables the button but is caught by
                // the trimmed check on submit.
                if(TextUtils.isEmpty(s)){
                    mBtnUpdate.setEnabled(false);
                }else {
                    mBtnUpdate.setEnabled(true);
                }
            }
        });

    }

    public void onGroupRemarkNameEdit(View view) {
        String remarkName=mEditRemarkName.getText().toString().trim();
        if(TextUtils.isEmpty(remarkName)){
            ToastUtil.showErrorToast("群昵称不可为空");
            return;
        }
        // The group id is read at submit time, so it follows whichever room MoeRoomDao treats as
        // current at that moment.
        String gid=MoeRoomDao.getCurrentRoomID();
        CommandFeature feature= ClientService.groupMemberRemarkname(gid, remarkName);
        // With no response or a false result the page stays open, shows no message and sets no
        // result.
        if (feature.hasResponse()) {
            Command command = feature.getResponse();
            if (command.getBooleanParam("result")) {
                this.setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_group_remark_name;
    }
}
