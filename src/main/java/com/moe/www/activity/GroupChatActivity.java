/*
 * Runs the chat screen for the group in the "group_id" extra. onCreate marks this group as the
 * current room in MoeRoomDao, loads pages of stored history into a reversed list, embeds the emoji
 * and voice input fragment, and subscribes to EventBus for incoming message lists and to several
 * LiveDataBus keys for group details, cleared messages, member updates, removal from the group and
 * audio downloads. The current room id is set on create and resume and cleared on destroy, and
 * onStop resets the room's unread count and @ flag. Voice messages are uploaded as files and then
 * sent as audio messages carrying the returned server path.
 */
package com.moe.www.activity;

import android.Manifest;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bean.AtUtils;
import com.db.dao.MoeMMessageDao;
import com.db.model.MGroup;
import com.db.model.MMessage;
import com.db.model.MRoom;
import com.db.model.MUser;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.db.service.MUserService;
import com.moe.core.utils.FileManager;
import com.moe.core.utils.SharedPrefUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.media.audio.AudioDialogPlugin;
import com.moe.network.HttpHelper;
import com.moe.network.MConstant;
import com.moe.network.bean.FileUploadBean;
import com.moe.network.utils.Command;
import com.moe.widget.smart_refresh_util.SmartRefreshLayout;
import com.moe.widget.smart_refresh_util.api.RefreshLayout;
import com.moe.widget.smart_refresh_util.listener.OnRefreshListener;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.adapter.GroupChatListAdapter;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.EmotionMainFragment;
import com.evsarix.MessageSendProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class GroupChatActivity extends BaseActivity implements EmotionMainFragment.OnBindListListener {

    /**
     * Requested once in onCreate when any is missing; the screen carries on whether or not they
     * are granted.
     */
    private static final String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private RecyclerView mLvChatList;
    private GroupChatListAdapter adapter;
    /**
     * Next history page to load: starts at 0, rises after each non-empty page, and is reset to 0
     * when the member list updates.
     */
    private int historyPageNo;
    private SmartRefreshLayout mRefreshFrame;
    private MUser user;
    private String gid;
    private MGroup group;
    private EmotionMainFragment emotionInputFragment;

    public static void open(Context context, String gid) {
        Intent intent = new Intent();
        intent.setClass(context, GroupChatActivity.class);
        intent.putExtra("group_id", gid);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(this, "请允许应用获取权限", 1, permissions);
        }
        gid = getIntent().getStringExtra("group_id");
        user = MUserService.getInstance().find();
        // The room id is set before the group lookup; if the group is missing it is cleared again
        // and the activity finishes without setting up the list.
        MoeRoomDao.setCurrentRoomID(gid);
        group = MGroupService.getInstance().find(gid);
        if (group == null) {
            initTitleWithNoMoreBtn();
            MoeRoomDao.setCurrentRoomID("");
            finish();
            return;
        }
        setTitleText(group.getName());
        MoeRoomDao.setCurrentRoomType(MoeRoomDao.ROOM_TYPE_GROUP);
        // Reads the id of the last message that @-mentioned the user in this group, stored under
        // "@" plus the group id; when that message still exists, a banner shows sender and content
        // and hides when tapped.
        String lastMid = SharedPrefUtil.getString(MOEApplication.application, "at_show_text", "@" + gid, "");
        //处理显示
        if (!TextUtils.isEmpty(lastMid)) {
            MMessage atMessage = MMessageService.getInstance().find(lastMid);
            if (atMessage != null) {
                String content = atMessage.getContent();
                content = AtUtils.atContent(content);
                TextView tvContent = findViewById(R.id.tv_title_at_tips);
                tvContent.setText(atMessage.getMextFromName() + ":" + content);
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvContent.setVisibility(View.GONE);
                    }
                });

            }


        }

        // The layout is reversed below, so position 0 sits at the bottom: addBottom puts new
        // messages near 0, scrolling to 0 shows the newest, and addTop adds older pages above.
        mLvChatList = findViewById(R.id.rl_chart_list);
        mLvChatList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        ((LinearLayoutManager) mLvChatList.getLayoutManager()).setReverseLayout(true);
        adapter = new GroupChatListAdapter(this, gid);
        mLvChatList.setAdapter(adapter);
        mLvChatList.scrollToPosition(0);
        mRefreshFrame = findViewById(R.id.rf_frame_chart_list);
        emotionInputFragment =
                BaseFragment.newInstance(EmotionMainFragment.class);
        // Depends on newInstance giving the fragment a non-null arguments Bundle, which gets the
        // "bind_to_edittext" flag before the fragment is committed.
        Bundle bd = emotionInputFragment.getArguments();
        bd.putBoolean("bind_to_edittext", true);
        emotionInputFragment.setArguments(bd);
        emotionInputFragment.bindToContentView(mLvChatList);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_input_pannel_chart, emotionInputFragment)
                .commit();
        // 主界面要检测隐藏控件
        findViewById(R.id.ll_root_chat).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch-down on the root, and returning false lets the
                // touch still reach child views.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 隐藏软盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mLvChatList.getWindowToken(), 0);
                }
                return false;
            }
        });

        mRefreshFrame.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pulling down loads the next older page; loadHistoryMsg advances historyPageNo
                // itself.
                loadHistoryMsg(historyPageNo);
            }
        });

        // Registered here and unregistered in onDestroy; subscribe receives the incoming message
        // lists.
        EventBus.getDefault().register(this);
        LiveDataBus.get().with(ELiveDataBusKey.GROUP_DETAIL.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                adapter.notifyDataSetChanged();
            }
        });

        //音频下载成功
        LiveDataBus.get().with(ELiveDataBusKey.AUDIO_FILE_DOWN_LOAD_OK.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msgId) {
                //更新语音消息时长
                adapter.resetVoiceMessageDuration(msgId);
            }
        });

        //请求应答,刷新title
        LiveDataBus.get().with(ELiveDataBusKey.GROUP_DETAIL_RESPONSE.name(), Command.class).observe(this, command -> {
            // Reloads the group after a detail response so the title and the adapter's
            // banned-add-friend flag follow the stored record.
            group = MGroupService.getInstance().find(gid);
            setTitleText(group.getName());
            adapter.bannedFriend = group.getBannedAddFriend();
        });


        //清空群信息
        LiveDataBus.get().with(ELiveDataBusKey.CLEAR_GROUP_MESSAGE.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String gid) {
                // The parameter shadows the field, so the qualified this is needed to compare
                // against this screen's group id.
                if (TextUtils.equals(gid, GroupChatActivity.this.gid)) {
                    adapter.setList(new LinkedList<>());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //群成员更新
        LiveDataBus.get().with(ELiveDataBusKey.M_GROUP_MEMBER_UPDATE.name() + gid, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // On a member update the list is emptied, the page counter reset, and the first
                // page reloaded so rows are rebuilt.
                adapter.setList(new ArrayList<>());
                historyPageNo = 0;
                loadHistoryMsg(historyPageNo);
                adapter.notifyDataSetChanged();
            }
        });

        //被踢出群聊
        LiveDataBus.get().with(ELiveDataBusKey.OUT_GROUP.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                System.out.println("out_group -- chat activity 删除了我");
                // Only removal from this group leaves the screen; removal from other groups is
                // ignored.
                if (TextUtils.equals(s, gid)) {
                    HomeActivity.open(GroupChatActivity.this);
                }
            }
        });

        //全部消息删除
        LiveDataBus.get().with(ELiveDataBusKey.CLEAR_ALL_MESSAGE.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                HomeActivity.open(GroupChatActivity.this);
            }
        });

        loadHistoryMsg(historyPageNo);

    }


    //接收消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribe(List<MMessage> list) {

        // Each message is handled once: pull-back messages pass their content to the adapter,
        // failed sends reset that row and show the message's tips, and all others are appended,
        // scrolling to the newest when the current user sent them.
        for (MMessage message : list) {
            if (message.getMsgType() == MConstant.TYPE_PULL_BACK) {
                //撤回消息
                adapter.pullBackMsg(message.getContent());
            } else if (message.getState() == 4) {
                //消息发送失败
                adapter.resetMessageFailerByMsgId(message.getMid());
                ToastUtil.showErrorToast(message.getTips());
            } else {
                adapter.addBottom(message);
                if (message.getFromId().equals(MOEApplication.userInfo.getId())) {
                    mLvChatList.smoothScrollToPosition(0);
                }
            }
        }
        mRefreshFrame.finishRefresh();

        // If the newest message was already on screen, the list scrolls again so the new arrivals
        // stay visible.
        if (((LinearLayoutManager) mLvChatList.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
            mLvChatList.smoothScrollToPosition(0);
        }
    }

    /**
     * Loads one page for this group. An empty or null page turns refresh off; otherwise refresh
     * stays on only for a full page, so with a page size of 20 a page of 12 turns it off. The page
     * number advances only after a non-empty page.
     */
    private void loadHistoryMsg(int pageNo) {
        List<MMessage> list = MMessageService.getInstance().findList(gid, pageNo);
        if (list == null || list.size() == 0) {
            mRefreshFrame.setEnableRefresh(false);
            mRefreshFrame.finishRefresh();
            return;
        }
        mRefreshFrame.setEnableRefresh(list.size() >= MoeMMessageDao.PAGE_SIZE);
        historyPageNo++;
        adapter.addTop(list);
        mRefreshFrame.finishRefresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void moreClick(View view) {
        GroupDetailActivity.open(this, gid);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the input fragment does not intercept it; with a null
        // fragment, back is ignored.
        if (emotionInputFragment != null && !emotionInputFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another chat screen, whose onDestroy cleared the current room.
        MoeRoomDao.setCurrentRoomID(gid);
        MoeRoomDao.setCurrentRoomType(MoeRoomDao.ROOM_TYPE_GROUP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the id marks that no chat is open; onResume of another chat screen sets its own
        // id again.
        MoeRoomDao.setCurrentRoomID("");
        EventBus.getDefault().unregister(this);
        adapter = null;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the shared static player so audio does not keep playing after leaving the screen.
        AudioDialogPlugin.mMediaPlayer.stop();
        //清除未读消息
        MRoom mRoom = MRoomService.getInstance().find(gid);
        if (mRoom != null) {
            mRoom.setUnread(0);
            mRoom.setIsAt(false);
            MRoomService.getInstance().save(mRoom, true);
        }
    }

    @Override
    public void onSendVoice(String duration, String path) {
        // Each voice message gets an id of "and-" followed by a random UUID before its file is
        // sent.
        String msgId = "and-" + UUID.randomUUID();
        Log.i("voice", "  msg  -> msgId   :" + msgId);
        sendAudioFileToGroup(msgId, path);
    }

    //发送音频文件
    private void sendAudioFileToGroup(String msgId, String path) {
        // Room id and type are read when the send starts and captured for the upload callback,
        // which may run after the user has switched rooms.
        final String roomId = MoeRoomDao.getCurrentRoomID();
        final int type = MoeRoomDao.getCurrentRoomType();
        final File file = new File(path);
        try {
            // A missing file returns silently, with no message and no error shown.
            if (!file.exists()) {
                return;
            }
            Log.e("group-msg", "-------------------- send file  open - >" + file);


            HttpHelper.getInstance(this).postV2(file.getAbsolutePath(), "c", new HttpHelper.PostRequestListener() {
                @Override
                public void onSuccess(Command command) {
                    // The upload returns a server path; the local file is moved into the audio
                    // cache under that path, and the finally block sends the message even if the
                    // move fails. If the local file is gone by then, nothing is sent.
                    String filePath = command.getParam("upload", FileUploadBean.class).getPath();
                    if (file.exists()) {
                        final File targetFile = new File(FileManager.MOE_AUDIO_CACHE_DIR, filePath);
                        try {

                            FileUtils.moveFile(file, targetFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            MessageSendProvider.sendMessage(roomId, type, filePath, MConstant.TYPE_AUDIO);
                        }
                    }

                }

                @Override
                public void onFailer(String error) {
                    // A failed upload only shows a toast; no message is created.
                    ToastUtil.showErrorToast("语音发送失败，请检查网络");
                }

                @Override
                public void onCompleate() {

                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
