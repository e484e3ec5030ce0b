/*
 * One-to-one chat screen for the friend id passed as "room_id". The screen records that friend's
 * room in MoeRoomDao when it is created or resumed, and resets it on destroy. Saved history is
 * loaded from MMessageService one page at a time, with each pull-to-refresh adding the next page
 * on top of a reverse-ordered list. EventBus delivers new message lists on the main thread, and
 * each message is withdrawn, marked or appended. Voice recordings from EmotionMainFragment are
 * uploaded, renamed after their server path and sent through MessageSendProvider. Leaving the
 * screen stops audio and sets the room's unread count to 0.
 */
package com.moe.www.activity;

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

import com.db.dao.MoeMMessageDao;
import com.db.model.MFriend;
import com.db.model.MMessage;
import com.db.model.MRoom;
import com.db.model.MUser;
import com.db.service.MFriendService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.db.service.MUserService;
import com.moe.core.utils.FileManager;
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
import com.moe.www.R;
import com.moe.www.adapter.ChatListAdapter;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.EmotionMainFragment;
import com.evsarix.MessageSendProvider;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Descriptiom 个人多消息界面，单聊
 */
public class PersonalChatActivity extends BaseActivity implements EmotionMainFragment.OnBindListListener {

    private SmartRefreshLayout mRefreshFrame;
    private EmotionMainFragment emotionInputFragment;
    /**
     * The friend's room this screen shows.
     */
    private String fid;
    /**
     * Index of the next history page to load. It starts at 0 and grows by one after each non-empty
     * page.
     */
    private int historyPageNo;
    private MUser user;
    private MFriend mFriend;
    private RecyclerView mLvChatList;

    private ChatListAdapter adapter;

    /**
     * room_type is put in the intent, but onCreate sets ROOM_TYPE_PERSONAL itself.
     */
    public static void open(Context context, String fid, int roomType) {
        Intent intent = new Intent();
        intent.setClass(context, PersonalChatActivity.class);
        intent.putExtra("room_id", fid);
        intent.putExtra("room_type", roomType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission request does not block; the screen keeps setting up.
        if (!EasyPermissions.hasPermissions(this, MConstant.permissions)) {
            //没有相关权限
            EasyPermissions.requestPermissions(this, "请允许应用获取权限", 1, MConstant.permissions);
        }
        fid = getIntent().getStringExtra("room_id");

        mFriend = MFriendService.getInstance().find(fid);
        user = MUserService.getInstance().find();

        // Set before the friend check, so the room is recorded even when the screen closes at
        // once. onDestroy then resets it.
        MoeRoomDao.setCurrentRoomID(fid);
        MoeRoomDao.setCurrentRoomType(MoeRoomDao.ROOM_TYPE_PERSONAL);

        // 好友不存在时删除会话并关闭界面
        if (mFriend == null) {

            initTitleWithNoMoreBtn();
            // With no friend record, the room itself is deleted so the conversation list no longer
            // shows it.
            MRoomService.getInstance().delete(fid,true);
            finish();
            return;
        }

        // The alias wins whenever it is non-null. Otherwise the nickname is shown.
        setTitleText(mFriend.getAlias() != null ? mFriend.getAlias() : mFriend.getNickname());

        mLvChatList = findViewById(R.id.rl_chart_list);
        // Items added without their own layout params get full width and their own height.
        LinearLayoutManager llm = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };

        // 列表颠倒显示
        llm.setReverseLayout(true);
        // With reverse layout, position 0 is drawn at the bottom. scrollToPosition(0) therefore
        // starts the view at the bottom of the chat.
        mLvChatList.setLayoutManager(llm);

        adapter = new ChatListAdapter(this);
        mLvChatList.setAdapter(adapter);
        mLvChatList.scrollToPosition(0);
        // 不缓存条目视图，强制更新所有条目数据
        mLvChatList.setItemViewCacheSize(0);
        mRefreshFrame = findViewById(R.id.rf_frame_chart_list);
        emotionInputFragment = BaseFragment.newInstance(EmotionMainFragment.class);

        // The arguments bundle that newInstance created is extended and set back, not replaced.
        Bundle bundle = emotionInputFragment.getArguments();
        bundle.putBoolean("bind_to_edittext",true);

        emotionInputFragment.setArguments(bundle);
        // 绑定的是rv 列表
        emotionInputFragment.bindToContentView(mLvChatList);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_input_pannel_chart, emotionInputFragment)
                .commit();


        // 设置点击空白隐藏输入条
        findViewById(R.id.ll_root_chat).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The keyboard is hidden on the first touch. Returning false lets the touch reach
                // the views below as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(mLvChatList.getWindowToken(), 0);
                }

                return false;
            }
        });

        mRefreshFrame.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Each pull loads the next older page.
                loadHistoryMsg(historyPageNo);
            }
        });

        // Registered only after the friend check passes. Unregistered in onDestroy.
        EventBus.getDefault().register(this);

        LiveDataBus.get()
                .with(ELiveDataBusKey.CLEAR_FRIEND_MESSAGE.name(), Command.class)
                .observe(this, new Observer<Command>() {
                    @Override
                    public void onChanged(@Nullable Command command) {
                        // Replaces the list with an empty one and redraws it.
                        adapter.setList(new LinkedList<>());
                        adapter.notifyDataSetChanged();
                    }
                });

        LiveDataBus.get()
                .with(ELiveDataBusKey.CLEAR_ALL_MESSAGE.name(), String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String command) {
                        // Clearing all messages sends the user back to HomeActivity.
                        HomeActivity.open(PersonalChatActivity.this);
                    }
                });

        // Loads page 0, the first page of history.
        loadHistoryMsg(historyPageNo);
    }


    /**
     * 加载历史纪录
     *
     * @param pageNo
     */
    private void loadHistoryMsg(int pageNo) {

        // An empty or null page turns off pull-to-refresh and stops the spinner. Otherwise refresh
        // stays enabled only when the page holds at least PAGE_SIZE messages; a shorter page turns
        // it off. The page counter then advances, and the messages are added to the top.
        List<MMessage> list = MMessageService.getInstance().findList(fid, pageNo);
        Log.i("see1see", "list: " + list);

        if (list == null || list.size() == 0) {
            mRefreshFrame.setEnableRefresh(false);
            // finishRefresh is still needed here so that an active pull spinner stops.
            mRefreshFrame.finishRefresh();
            return;
        }

        mRefreshFrame.setEnableRefresh(list.size() >= MoeMMessageDao.PAGE_SIZE);
        historyPageNo++;
        adapter.addTop(list);
        mRefreshFrame.finishRefresh();
    }


    /**
     * Runs on the main thread for each List<MMessage> posted on the default EventBus while this
     * screen is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribe(List<MMessage> list) {

        // 处理每条消息：撤回、发送失败或加入列表
        for (MMessage mMsg : list) {

            // For a TYPE_PULL_BACK message, its content is handed to pullBackMsg and the message
            // itself is not listed.
            if (mMsg.getMsgType() == MConstant.TYPE_PULL_BACK) {
                adapter.pullBackMsg(mMsg.getContent());
                continue;
            }

            // A message in state 4 is not appended. Its mid goes to resetMMessageFailerByMsgId,
            // and its tips are shown as an error toast when non-empty. Messages in any other state
            // are appended at the bottom.
            if (mMsg.getState() == 4) {

                adapter.resetMMessageFailerByMsgId(mMsg.getMid());

                String tips = mMsg.getTips();

                if (!TextUtils.isEmpty(tips)) {
                    ToastUtil.showErrorToast(tips);
                }
            } else {

                adapter.addBottom(mMsg);
            }
        }

        // 结束刷新
        mRefreshFrame.finishRefresh();

        // 如果列表在第一条（最底部），则自动滚动到底部。
        LinearLayoutManager llm = ((LinearLayoutManager) mLvChatList.getLayoutManager());
        // Scrolls only when the bottom item is visible, so a user reading older history is not
        // pulled away.
        if (llm.findFirstVisibleItemPosition() == 0) {

            mLvChatList.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void moreClick(View view) {
        FriendSettingActivity.open(this, fid);
    }

    @Override
    public void onBackPressed() {
        // When the input fragment reports that it intercepts the back press, the press stops
        // there.
        if (!emotionInputFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another chat screen, whose onDestroy cleared the current room.
        MoeRoomDao.setCurrentRoomID(fid);
        MoeRoomDao.setCurrentRoomType(MoeRoomDao.ROOM_TYPE_PERSONAL);
    }

    @Override
    protected void onDestroy() {
        // 完成后重置
        MoeRoomDao.setCurrentRoomID("");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
        // The player is a shared static field, so it is stopped here to keep audio from playing on
        // after the screen is left.
        AudioDialogPlugin.mMediaPlayer.stop();

        // Leaving the screen sets the room's unread count to 0 and saves it.
        MRoom mRoom = MRoomService.getInstance().find(fid);
        if (mRoom != null) {
            mRoom.setUnread(0);
            MRoomService.getInstance().save(mRoom,true);
        }
    }

    /**
     * The room type is read from MoeRoomDao when this is called, not fixed to personal. A missing
     * file returns silently. The file is uploaded with type "c". On success it is moved into the
     * audio cache directory under the returned server path, and a TYPE_AUDIO message carrying that
     * path is sent.
     */
    private void sendAudioFileToFriend(String roomId, String filePath) {

        final int roomType = MoeRoomDao.getCurrentRoomType();
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {

            Log.e("group-msg", "-------------------- send file  open - >" + file);
            HttpHelper.getInstance(this)
                    .postV2(file.getAbsolutePath(), "c", new HttpHelper.PostRequestListener() {
                        @Override
                        public void onSuccess(Command command) {
                            // 上传成功
                            FileUploadBean data = command.getParam("upload", FileUploadBean.class);
                            String path = data.getPath();

                            Log.e("group-msg", " send file onSuccess");

                            // If the local file is gone by the time the upload succeeds, no
                            // message is sent.
                            if (file.exists()) {

                                Log.e("group-msg", " file - > del open " + file.length());
                                File newFile = new File(FileManager.MOE_AUDIO_CACHE_DIR, path);

                                Log.e("group-msg", " file - > rename : " + newFile.length());
                                // 将缓存语音文件移动为以服务器路径命名的文件
                                try {
                                    FileUtils.moveFile(file, newFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // The message is sent in finally, so it goes out whether or
                                    // not the move succeeded.
                                    MessageSendProvider.sendMessage(roomId, roomType, path, MConstant.TYPE_AUDIO);
                                }
                            }
                        }

                        @Override
                        public void onFailer(String e) {
                            // 请求错误
                            ToastUtil.showErrorToast("语音发送失败，请检查网络");
                        }

                        @Override
                        public void onCompleate() {
                            // 请求完成
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSendVoice(String voicePath, String filePath) {

        // msgId is only logged, and voicePath is not used. The upload works from filePath.
        String msgId = "and-" + UUID.randomUUID();
        Log.i("voice", "  msg  -> msgId   :" + msgId);

        sendAudioFileToFriend(fid, filePath);
    }
}
