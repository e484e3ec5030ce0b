/*
 * Creates a group from a typed name. A press on the title button reaches moreClick, which
 * validates the name, rate-limits presses and sends the create request. When a group id comes
 * back, it stores the group and the current user as its owner locally, then opens the group chat.
 * Typing toggles the enabled state of the title icon. The screen finishes itself whenever it
 * stops, so returning from the chat does not show it again.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.db.model.MFriend;
import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.model.MUser;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MUserService;
import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.utils.Command;
import com.moe.www.R;

public class CreatGroupWithNameActivity extends BaseActivity implements TextWatcher {

    /**
     * Static, so the 2000 ms press window spans activity instances; it is reset to 0 after a
     * failed create so a retry is accepted at once.
     */
    private static long lastClickTime = 0;


    /**
     * Callback contract for member lists; this screen does not implement it, and
     * DeleteGroupMemberActivity passes an instance to its adapter.
     */
    public interface IGetMemberListener {
        void notifyAllFriendList(MFriend mFriend);

        void notifyMemberList(boolean isAdd, MFriend mFriend);
    }


    private EditText mEditGroupName;

    public static void open(Context context) {

        Intent openIntent = new Intent(context, CreatGroupWithNameActivity.class);
        context.startActivity(openIntent);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_creat_group_with_name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTitleButton("建群");
        setTitleText("建群");

        mEditGroupName = findViewById(R.id.edit_creat_group_name);
        mEditGroupName.addTextChangedListener(this);
        // Starts disabled; afterTextChanged enables it once the field holds any text.
        mIvMore.setEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop also ends this screen when the app is merely sent to the
        // background.
        finish();
    }

    @Override
    protected void moreClick(View view) {
        super.moreClick(view);
        String gName = mEditGroupName.getText().toString().trim();
        // The name is trimmed, so a name of only spaces is rejected before the time check and
        // without touching lastClickTime.
        if (TextUtils.isEmpty(gName)) {
            ToastUtil.showErrorToast("群名不允许为空");
            return;
        }
        long t = System.currentTimeMillis();
        long intervalTimer = t - lastClickTime;
        // Example: presses at t=10000 and t=11500 give an interval of 1500, so the second is
        // dropped; a third at t=12100 passes since 2100 >= 2000.
        if (intervalTimer >= 2000) {
            lastClickTime = t;
        } else {
            return;
        }
        showLoadingDialog(this);
        System.out.println("groupCreate -- open    open");
        // A null response is treated as a timeout; the dialog is hidden and lastClickTime keeps
        // its new value.
        Command resCmd = ClientService.creatGroupWithName(gName).getResponse();
        if (resCmd == null) {
            dismissDialog();
            ToastUtil.showErrorToast("请求超时");
            return;
        }
        String gid = resCmd.getStringParam("groupid");
        // A non-empty groupid is the only success signal. The group row and an owner-grade member
        // row for the logged-in user are written before the chat opens.
        if (!TextUtils.isEmpty(gid)) {
            {//服务器操作成功
                MGroup mGroup = new MGroup();
                mGroup.setGid(gid);
                mGroup.setName(gName);
                MGroupService.getInstance().save(mGroup, true);
                // The stored current user supplies the avatar, id and nickname for the owner
                // member row.
                MUser mUser = MUserService.getInstance().find();
                MGroupMember mGroupMember = new MGroupMember();
                mGroupMember.setAvatar(mUser.getAvatar());
                mGroupMember.setGid(gid);
                mGroupMember.setGrade(MConstant.GROUP_GRADE_OWNER);
                mGroupMember.setMid(mUser.getLoginUserId());
                mGroupMember.setName(mUser.getNickname());
                MGroupMemberService.getInstance().save(mGroupMember, false);
                dismissDialog();
                GroupChatActivity.open(this, gid);
            }
        } else {//服务器出现问题
            lastClickTime = 0;
            dismissDialog();
            ToastUtil.showErrorToast("创建失败");
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text enables the icon, including spaces only, which moreClick then
        // rejects.
        mIvMore.setEnabled(s.length() > 0);
    }
}
