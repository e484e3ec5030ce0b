/*
 * Lets the user set a local alias for one friend, whose id arrives in the "fid" extra. onCreate
 * keeps the update button enabled only while the field holds text. onRemarkNameEdit sends the
 * trimmed alias to the server. Only when the reply's "result" flag is true does it write the alias
 * into the stored friend record and, if one exists, into the stored room with the same id, then
 * return RESULT_OK to the opener.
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

import com.db.model.MFriend;
import com.db.model.MRoom;
import com.db.service.MFriendService;
import com.db.service.MRoomService;
import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.widget.UIKits;
import com.moe.www.R;

public class EditFriendRemarkNameActivity extends BaseActivity {

    private String fid;
    private EditText mEditRemarkName;
    private Button mBtnUpdate;

    public static void open(BaseActivity activity, String fid) {
        Intent intent = new Intent(activity, EditFriendRemarkNameActivity.class);
        intent.putExtra("fid", fid);
        // Request code 1008 is the one FriendDetailActivity checks in onActivityResult to refresh
        // the shown name.
        activity.startActivityForResult(intent, 1008);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改备注");
        this.initTitleWithNoMoreBtn();
        fid=getIntent().getStringExtra("fid");
        mEditRemarkName=this.findViewById(R.id.edit_friend_remark_name);
        mBtnUpdate=this.findViewById(R.id.btn_update);
        UIKits.linkEditAndDel(mEditRemarkName,this.findViewById(R.id.iv_friend_remark_name_del));
        mEditRemarkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Tests the untrimmed text, so a field holding only spaces still enables the
                // button; onRemarkNameEdit trims and rejects that case with a toast.
                if(TextUtils.isEmpty(s)){
                    mBtnUpdate.setEnabled(false);
                }else {
                    mBtnUpdate.setEnabled(true);
                }
            }
        });

    }

    public void onRemarkNameEdit(View view) {
        // Trimming means "  Tom " is sent and stored as "Tom", and input of only spaces counts as
        // empty.
        String remarkName=mEditRemarkName.getText().toString().trim();
        if(!TextUtils.isEmpty(remarkName)){
            this.showLoadingDialog(this);
            CommandFeature feature= ClientService.friendUpdate(fid, null, remarkName);
            // With no response nothing is stored and no result is set; only the loading dialog is
            // dismissed below.
            if(feature.hasResponse()) {
                Command response = feature.getResponse();
                if (response.getBooleanParam("result")) {
                    // The local record changes only after the server accepts, so the stored alias
                    // does not get ahead of the server.
                    MFriend friend = MFriendService.getInstance().find(fid);
                    friend.setAlias(remarkName);
                    MFriendService.getInstance().save(friend, true);
                    //同步群列表中的title 先请求server 成功后再调用save
                    MRoom room = MRoomService.getInstance().find(fid);
                    // A room keyed by the same id takes the alias as its title, so that list shows
                    // the same name as the friend record.
                    if (room != null) {
                        room.setTitle(remarkName);
                        MRoomService.getInstance().save(room, true);
                    }
                    this.setResult(RESULT_OK);
                    this.finish();
                }else{
                    // On a rejection the server's "msg" text is shown and the page stays open for
                    // another try.
                    ToastUtil.showErrorToast(response.getStringParam("msg"));
                }
            }
            dismissDialog();
        }else {
            ToastUtil.showErrorToast("备注名不可为空");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_friend_remarkname;
    }
}
