/*
 * Renames a group whose id arrives in the "gid" extra. onCreate loads the group, shows its current
 * name as the hint, and enables the update button only while the field is non-empty. Button clicks
 * pass a one-second throttle; an unchanged trimmed name just closes the page, otherwise the name
 * goes to the server. On a true "result" it is saved locally and the group id is posted on the
 * GROUP_DETAIL_RESPONSE bus key before the page closes.
 */
package com.moe.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.db.model.MGroup;
import com.db.service.MGroupService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.utils.Command;
import com.moe.widget.UIKits;
import com.moe.www.R;

import java.util.concurrent.TimeUnit;

public class EditGroupNameActivity extends BaseActivity {

    private String gid;
    private EditText mEditName;
    private Button mBtnUpdateName;
    private MGroup group;

    public static void open(BaseActivity activity, String gid) {
        Intent intent = new Intent(activity, EditGroupNameActivity.class);
        intent.putExtra("gid", gid);
        // Request code 1004 identifies this page's result to the opener.
        activity.startActivityForResult(intent, 1004);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("群名");
        this.initTitleWithNoMoreBtn();
        gid = getIntent().getStringExtra("gid");
        group = MGroupService.getInstance().find(gid);
        mEditName = this.findViewById(R.id.edit_group_name);
        mBtnUpdateName = this.findViewById(R.id.btn_update);
        // The current name is a hint, not text, so the field starts empty and the button stays
        // disabled until the user types.
        mEditName.setHint(group.getName());
        UIKits.linkEditAndDel(mEditName, this.findViewById(R.id.iv_group_name_del));
        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts untrimmed text, so spaces alone enable the button.
                if (s.toString().length() > 0) {
                    mBtnUpdateName.setEnabled(true);
                } else {
                    mBtnUpdateName.setEnabled(false);
                }
            }
        });
        RxView.clicks(mBtnUpdateName)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    String newName=mEditName.getText().toString().trim();
                    // Compares the trimmed input, so typing "Team " for a group named "Team"
                    // closes the page without a request.
                    if (TextUtils.equals(group.getName(),newName)) {
                        this.finish();
                        return;
                    }else {
                        this.showLoadingDialog(this);
                        // Only the name argument is set; the other three go as null. A missing
                        // response falls to the timeout branch.
                        Command response = ClientService.groupUpdateProfile(gid, newName, null, null, null).getResponse();
                        if (response != null && response.getBooleanParam("result")) {
                            group.setName(newName);
                            MGroupService.getInstance().save(group, true);
                            // The posted Command carries only the group id under "roomId".
                            LiveDataBus.get().with(ELiveDataBusKey.GROUP_DETAIL_RESPONSE.name()).postValue(new Command().setParam("roomId", gid));
                            ToastUtil.showSuccessAndFinishPage(this, "请求成功");
                        } else {
                            ToastUtil.showErrorToast("请求超时，请检查网络");
                        }
                    }
                    // Runs after both the success and the failure branch to close the loading
                    // dialog; the unchanged-name branch returns earlier and never shows one.
                    this.dismissDialog();
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_group_name;
    }
}
