/*
 * Shows a group's announcement and lets members above plain-member grade change it. onCreate loads
 * the group and the signed-in user's membership from the local store. Plain members get a
 * read-only field and no save button; other grades get a "保存" title button, whose click is handled
 * by moreClick. moreClick sends the trimmed text to the server, and only on a true "result" saves
 * it locally, posts it on the UPDATE_ANNOUNCE bus key when non-empty, and returns it to the opener
 * in the "announce" extra with RESULT_OK.
 */
package com.moe.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.www.MOEApplication;
import com.moe.www.R;

public class EditGroupAnnounceActivity extends BaseActivity {

    private String gid;
    /**
     * Loaded once in onCreate and reused by moreClick to update and save the announcement.
     */
    private MGroup group;
    private MGroupMember meMember;
    private EditText mEditAnnounce;
    private LinearLayout mLlBottemLine;

    public static void open(BaseActivity activity, String gid) {
        Intent intent = new Intent(activity, EditGroupAnnounceActivity.class);
        intent.putExtra("gid", gid);
        // Request code 1005 lets the opener tell this page's result apart from others.
        activity.startActivityForResult(intent, 1005);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("设置群公告");
        this.initTitleWithNoMoreBtn();
        gid=getIntent().getStringExtra("gid");
        group = MGroupService.getInstance().find(gid);
        // The signed-in user's own membership row in this group; its grade decides below whether
        // editing is allowed.
        meMember= MGroupMemberService.getInstance().find(gid, MOEApplication.userInfo.getId());

        mEditAnnounce = this.findViewById(R.id.edit_group_annouce);
        mLlBottemLine = this.findViewById(R.id.ll_announce_bottem);

        // Plain members can read the text but cannot focus, type in or tap the field, and get no
        // save button.
        if (meMember.getGrade() == MConstant.GROUP_GRADE_MEMBER) {
            mEditAnnounce.setCursorVisible(false);
            mEditAnnounce.setEnabled(false);
            mEditAnnounce.setClickable(false);
        }else{
            addTitleButton("保存");
        }

        // A null or empty announcement leaves the field blank, since TextUtils.isEmpty covers
        // both.
        if(!TextUtils.isEmpty(group.getAnnouncement())){
            mEditAnnounce.setText(group.getAnnouncement());
        }
        mEditAnnounce.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns, without blocking input, once the text reaches 250 characters;
                // moreClick enforces the limit on the trimmed text, so exactly 250 characters
                // still saves.
                if (s.length() >= 250){
                    ToastUtil.showErrorToast("字数最多250字");
                }
            }
        });

    }

    @Override
    protected void moreClick(View view) {
        super.moreClick(view);
        String announce = mEditAnnounce.getText().toString().trim();
        if (announce.length() > 250) {
            ToastUtil.showErrorToast("字数最多250字");
            return;
        }
        if(group!=null) {
            // Only the announcement argument carries a value; the name goes as an empty string and
            // the other two as null.
            CommandFeature feature = ClientService.groupUpdateProfile(gid, "", null, null, announce);
            Command response= feature.getResponse();
            // A missing response is handled like a refusal and shown as the network timeout
            // message.
            if (response != null && response.getBooleanParam("result")) {
                group.setAnnouncement(announce);
                MGroupService.getInstance().save(group, true);
                // A cleared announcement is still saved and returned to the opener, but nothing is
                // posted on the bus.
                if (!TextUtils.isEmpty(announce)) {
                    //通知更新公告
                    LiveDataBus.get().with(ELiveDataBusKey.UPDATE_ANNOUNCE.name()).postValue(announce);
                }
                Intent intent = new Intent();
                intent.putExtra("announce", announce);
                this.setResult(RESULT_OK, intent);
                ToastUtil.showSuccessAndFinishPage(this, "请求成功");
            } else {
                ToastUtil.showErrorToast("请求超时，请检查网络");
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_group_announce;
    }
}
