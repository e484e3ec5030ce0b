/*
 * Shows one user's profile, given either a "fid" string extra or a parcelled MFriend "user" extra.
 * initUserProfile resolves the id, a display name and an avatar, preferring the local friend
 * record, then the passed user, then that id's membership in the current room. It then picks the
 * action buttons: none for the signed-in user, send-message and edit-alias for a friend,
 * add-friend otherwise. It reruns whenever the M_FRIEND_UPDATE bus key fires, and onActivityResult
 * refreshes the name after EditFriendRemarkNameActivity returns under request code 1008.
 */
package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.model.MGroupMember;
import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;

import java.util.concurrent.TimeUnit;

public class FriendDetailActivity extends BaseActivity {

    private ImageView mIvUserHeadImg;
    private TextView mTvUserName;
    private TextView mTvAddFriend;
    private View mTvBtnSendMsg;
    private TextView mTvUserId;
    private TextView mTvEditRemarkName;
    /**
     * Reset from the intent on every initUserProfile run; used by the copy, chat, add-friend and
     * alias actions.
     */
    private String fid;

    /**
     * Each opener sets one extra; the other stays null and initUserProfile falls back to the extra
     * that is present.
     */
    public static void open(Context context, String fid) {
        Intent intent = new Intent(context, FriendDetailActivity.class);
        intent.putExtra("fid", fid);
        context.startActivity(intent);
    }

    public static void open(Context context, MFriend user) {
        Intent intent = new Intent(context, FriendDetailActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_detail_simple_style;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initTitleWithNoMoreBtn();

        mIvUserHeadImg = findViewById(R.id.iv_avatar_mine_head_item);
        mTvUserName = findViewById(R.id.tv_name_mine_head_item);
        mTvUserId = findViewById(R.id.tv_id_mine_head_item);
        mTvAddFriend = findViewById(R.id.tv_add_friend);
        mTvBtnSendMsg = findViewById(R.id.tv_send_msg);
        mTvEditRemarkName=findViewById(R.id.tv_remarkname_cell);
        initUserProfile();
        //当朋友信息发生改变时通知该页面立即更新
        LiveDataBus.get().with(ELiveDataBusKey.M_FRIEND_UPDATE.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                initUserProfile();
                ToastUtil.showSuccessToast("添加成功");
            }
        });
        //点住抓取用户账号
        RxView.longClicks(findViewById(R.id.ll_user_profile_root))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    clipboard();
                });
        RxView.clicks(findViewById(R.id.ll_user_profile_root))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    clipboard();
                });
    }

    private void clipboard() {
        //抓取用户账号
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies fid as plain text with no label; the success toast appears only when fid is
        // non-empty.
        cmb.setPrimaryClip(ClipData.newPlainText(null, fid));
        if (!TextUtils.isEmpty(fid)) {
            ToastUtil.showSuccessToast("用户账号复制成功");
        }
    }

    //如果是好友，则显示备注，否则显示nick
    private void initUserProfile() {
        // Becomes 1 only when a local friend record exists for this id; it decides which buttons
        // show below.
        int isFriend = 0;
        String showName = "";
        Intent intent = getIntent();
        // The intent is re-read on every call, so a refresh from the bus resolves the same user
        // again.
        MFriend user = intent.getParcelableExtra("user");
        fid = intent.getStringExtra("fid");
        if (fid == null) {
            // Opened with a user object, "fid" is absent and the id comes from that object.
            fid = user.getFid();
        }
        MFriend friend = MFriendService.getInstance().find(fid);
        String avatar = "";
        if (friend != null) {
            isFriend = 1;
            if (friend.getAlias() != null) {
                // For alias "Bob" and nickname "bobby" this shows "Bob (bobby)"; a null alias
                // shows the nickname alone.
                showName = friend.getAlias() + " (" + friend.getNickname() + ")";
            } else {
                showName = friend.getNickname();
            }
            avatar = friend.getAvatar();
        } else {
            if (user != null) {
                showName = user.getNickname();
                avatar = user.getAvatar();
            }
            // Room members are consulted only when there is neither a friend record nor a passed
            // user.
            if (user == null) {
                String rid = MoeRoomDao.getCurrentRoomID();
                MGroupMember member = MGroupMemberService.getInstance().find(rid, fid);
                if (member != null) {
                    showName = member.getName();
                    avatar = member.getAvatar();
                } else {
                    // The error toast closes the page, but the lines below still run with an empty
                    // name and avatar.
                    ToastUtil.showErrorAndFinishPage(this, "没有查询到用户信息");
                }
            }
        }
        mTvUserId.setText("用户账号: " + fid);
        mTvUserName.setText(showName);
        ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(avatar), mIvUserHeadImg, 15);
        setTitleText(showName);

        // The own-profile check comes first, so no action buttons appear for the signed-in user
        // even if a friend record exists.
        if (TextUtils.equals(fid, MOEApplication.userInfo.getId())) {
            mTvAddFriend.setVisibility(View.GONE);
            mTvBtnSendMsg.setVisibility(View.GONE);
            mTvEditRemarkName.setVisibility(View.GONE);
        } else if (isFriend != 0) {
            mTvAddFriend.setVisibility(View.GONE);
            mTvBtnSendMsg.setVisibility(View.VISIBLE);
            mTvEditRemarkName.setVisibility(View.VISIBLE);
            this.getWindow().getDecorView().requestLayout();
        } else {
            mTvBtnSendMsg.setVisibility(View.GONE);
            mTvAddFriend.setVisibility(View.VISIBLE);
            mTvEditRemarkName.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the alias editor's code 1008 is handled; the friend is reloaded and its name
            // rebuilt by MConstant.getShowName rather than by initUserProfile.
            if (requestCode == 1008) {
                MFriend friend = MFriendService.getInstance().find(fid);
                String showName = MConstant.getShowName(friend);
                mTvUserName.setText(showName);
                this.setTitleText(showName);
            }
        }
    }

    @Override
    protected void moreClick(View view) {

    }

    public void openChatActivity(View view) {
        // Opens the chat for the room keyed by this user's id.
        HomeActivity.open4Room(this,fid);
    }

    public void onAddFriend(View view) {
        CommandFeature feature= ClientService.addFriend(fid);
        if(feature.hasResponse()) {
            Command response = feature.getResponse();
            // A true result only shows the "sent" toast; this method itself changes no buttons or
            // stored records.
            if (response.getBooleanParam("result")) {
                ToastUtil.showSuccessToast("已发送");
            } else {
                ToastUtil.showErrorToast(response.getStringParam("msg"));
            }
        }
    }

    public void onSetRemarkName(View view) {
        // Passing this activity routes the editor's RESULT_OK back to onActivityResult under
        // request code 1008.
        EditFriendRemarkNameActivity.open(this,fid);
    }
}
