/*
 * Shows the settings for one friend chat, picked by the "fid" extra: avatar, id, display title and
 * a pin-to-top switch backed by the stored room record. onCreate loads both the room and the
 * friend for that id. If no friend is stored, it deletes the room and returns home. The room field
 * is shared: the switch listener creates it when it is absent, while clearing messages acts only
 * when it already exists. Deleting asks for confirmation, removes the local room, then sends a
 * delete request, and only a positive "result" removes friend, messages and room locally and
 * returns home.
 */
package com.moe.www.activity;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.model.MRoom;
import com.db.service.MFriendService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.moe.core.utils.ConfirmDialog;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.widget.listener.OnMultiClickListener;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;

public class FriendSettingActivity extends BaseActivity {
    private ImageView mIvHeadImg;
    private TextView mTvFriendId;
    private Switch mSwitchTop;
    private Switch mSwitchMute;
    private String fid;
    private MRoom room;
    private MFriend friend;

    /**
     * Starts this screen for one friend; onCreate reads the id back from the "fid" extra, so both
     * keys must match.
     */
    public static void open(Context context, String fid) {
        Intent intent = new Intent(context, FriendSettingActivity.class);
        intent.putExtra("fid", fid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        fid = getIntent().getStringExtra("fid");
        mSwitchTop = findViewById(R.id.sw_top_friend_chat);
        mSwitchMute = findViewById(R.id.sw_friend_mute);
        mIvHeadImg = findViewById(R.id.iv_head_img);
        mTvFriendId = findViewById(R.id.tv_friend_id);
        room = MRoomService.getInstance().find(fid);
        friend = MFriendService.getInstance().find(fid);
        // With no stored friend, loadUserProfile would dereference null, so the stale room is
        // deleted and the user is sent home; the return skips all listener setup below.
        if (friend == null) {
            MRoomService.getInstance().delete(fid, true);
            HomeActivity.open(this);
            return;
        }
        // Runs before the switch listener is attached, so the setChecked inside it restores the
        // saved state without triggering a save.
        loadUserProfile();
        mSwitchTop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The switch is disabled around the save and re-enabled once the save call returns on
            // this same thread.
            mSwitchTop.setEnabled(false);
            // Pinning works before any chat exists by building a room from the friend: the rid is
            // the friend id, and the title uses the screen's format, e.g. alias "Bob" and nickname
            // "bob99" give "Bob (bob99)", while a null alias gives just "bob99".
            if (room == null) {
                room = new MRoom();
                room.setRid(fid);
                room.setAvatar(friend.getAvatar());
                room.setTitle(friend.getAlias() == null ? friend.getNickname() : (friend.getAlias() + " (" + friend.getNickname() + ")"));
                room.setType(MoeRoomDao.ROOM_TYPE_PERSONAL);
                room.setTime(System.currentTimeMillis());
            }
            room.setMakeTop(isChecked);
            MRoomService.getInstance().save(room, true);
            mSwitchTop.setEnabled(true);
        });

        //全部消息删除
        LiveDataBus.get().with(ELiveDataBusKey.CLEAR_ALL_MESSAGE.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                HomeActivity.open(FriendSettingActivity.this);
            }
        });
    }

    /**
     * Also rerun for request code 1008; it reads the friend object held since onCreate and does
     * not reload it from MFriendService.
     */
    private void loadUserProfile() {
        ImageUtil.load(this, MConstant.getUserHeadUrl(friend.getAvatar()), mIvHeadImg);
        mTvFriendId.setText(friend.getFid());
        setTitleText(friend.getAlias() == null ? friend.getNickname() : (friend.getAlias() + " (" + friend.getNickname() + ")"));

        // A missing room means the chat has never been pinned.
        if (room == null) {
            mSwitchTop.setChecked(false);
        } else {
            mSwitchTop.setChecked(room.getMakeTop());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 1008) {
            loadUserProfile();
        }

    }

    public void editRemarkName(View view) {
        //备注名
        EditFriendRemarkNameActivity.open(this, fid);
    }

    //清空所有的消息
    public void clearAllMessages(View view) {
        // Stored messages, the room preview and the bus post all wait for confirmation, and only
        // when a room exists.
        if (room != null) {
            new ConfirmDialog(this, "清空聊天记录", new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    // After confirmation it deletes the stored messages, blanks the room's preview
                    // and unread count, saves, then posts CLEAR_FRIEND_MESSAGE with "roomId" set
                    // to this friend id.
                    MMessageService.getInstance().deleteMessageListById(fid);
                    room.setContent("");
                    room.setUnread(0);
                    MRoomService.getInstance().save(room, true);
                    ToastUtil.showSuccessToast("操作成功");
                    LiveDataBus.get().with(ELiveDataBusKey.CLEAR_FRIEND_MESSAGE.name()).postValue(new Command().setParam("roomId", fid));
                }
            }).show();
        }

    }

    public void delConstant(View view) {
        //删除好友
        if (friend == null) {
            return;
        }
        new ConfirmDialog(this, "确认删除", new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The room is deleted before the request is sent, so if the request fails the room
                // is gone, the friend remains and the screen stays open.
                if (room != null) {
                    MRoomService.getInstance().delete(fid, true);
                }

                if (sendDeleteRequest()) {
                    HomeActivity.open(FriendSettingActivity.this);
                }
            }
        }).show();

    }

    /**
     * Sends the delete through ClientService.friendDelete and returns true only when a response
     * exists and its boolean "result" is true; only then are friend, messages and room removed
     * locally, and any other outcome returns false and leaves them.
     */
    private boolean sendDeleteRequest() {
        CommandFeature feature = ClientService.friendDelete(fid);
        Log.i("del", "feature   =   " + feature.hasResponse());
        if (feature.hasResponse()) {
            Log.i("del", "response = " + feature.getResponse());
            if (feature.getResponse().getBooleanParam("result")) {
                Log.i("del", feature.toString());
                MFriendService.getInstance().delete(fid, true);
                MMessageService.getInstance().deleteMessageListById(fid);
                MRoomService.getInstance().delete(fid, true);
                return true;
            }
        }
        return false;


    }
}
