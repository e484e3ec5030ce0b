/*
 * Feeds a RecyclerView with one chat conversation, held newest-first in a single shared list.
 * addBottom pushes live messages to index 0, adding a time separator when needed, and addTop
 * appends older pages at the tail with a separator wherever consecutive messages are more than
 * three minutes apart. getItemViewType turns each message into a system row, or into a text,
 * image, voice or video row on the own or other side, by comparing fromId with the logged-in user
 * id. ChatHolder.setData then shows the matching part of one shared item layout. Long presses open
 * a bottom menu that can copy, forward, collect or recall a message; a recall goes to the server
 * and, on success, the stored message is rewritten and the row is rebound from storage. Voice rows
 * play through the player shared with AudioDialogPlugin, and they report the end of their
 * animation on the stop_ani bus key, which the constructor turns back into a row refresh.
 */
package com.moe.www.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.model.MMessage;
import com.db.model.MessageType;
import com.db.model.MUser;
import com.db.service.MFriendService;
import com.db.service.MMessageService;
import com.db.service.MUserService;
import com.flyco.roundview.RoundTextView;
import com.jakewharton.rxbinding3.view.RxView;
import com.jungle.mediaplayer.base.VideoInfo;
import com.moe.core.utils.AnimatorHelper;
import com.moe.core.utils.DateUtils;
import com.moe.core.utils.ExpManager;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.MoeInputUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.media.audio.AudioDialogPlugin;
import com.moe.media.audio.MoeSystemImplMediaPlayer;
import com.moe.network.ClientService;
import com.moe.network.HttpHelper;
import com.moe.network.MConstant;
import com.moe.network.utils.Command;
import com.moe.widget.UIKits;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.activity.BigImageActivity;
import com.moe.www.activity.FriendDetailActivity;
import com.moe.www.activity.SelectFriendActivity;
import com.moe.www.activity.SelectGroupActivity;
import com.moe.www.dao.MoeRoomDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import medialib.VideoPalyActivity;

public class ChatListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Index 0 is the newest entry. The list holds real messages and time separator rows;
     * separators are SYSTEM messages with state 2 that are built here and never saved by this
     * class. It is wrapped as a synchronized LinkedList, and addTop and addBottom also lock on the
     * adapter itself.
     */
    private List<MMessage> list;
    /**
     * Current user, read once at construction and used only for the avatar and nickname of recall
     * commands. Own-side rows look the user up again on every bind instead.
     */
    private MUser user;
    /**
     * Copied from AudioDialogPlugin when the adapter is created, so every row plays through that
     * one player. A later reassignment of the static field is not seen here.
     */
    private MoeSystemImplMediaPlayer mMediaPlayer = AudioDialogPlugin.mMediaPlayer;

    /**
     * Returns the live backing list, not a copy. Changes made through it bypass the notify calls,
     * so the RecyclerView is not told about them.
     */
    public List<MMessage> getList() {
        return list;
    }

    /**
     * Replaces the synchronized list with the caller's list as given and redraws everything. Rows
     * are drawn in the order given, and no separators are added here, so the list needs the same
     * newest-first shape with separators already in place.
     */
    public void setList(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The context is cast to BaseActivity, so any other kind of Context fails here with a
     * ClassCastException.
     */
    public ChatListAdapter(Context context) {

        mContext = context;
        // A LinkedList keeps addBottom's inserts at index 0 cheap, although get(position) during
        // binding walks the links.
        list = Collections.synchronizedList(new LinkedList<>());
        user = MUserService.getInstance().find();

        // The observer is tied to the activity's lifecycle. A stop_ani command carries a row
        // position under imgview, and notifyItemChanged rebinds that row, so its visible* method
        // runs again.
        LiveDataBus.get().with("stop_ani", Command.class)
                .observe((BaseActivity) context, command -> {
                    Integer imgview = command.getParam("imgview", Integer.class);
                    notifyItemChanged(imgview);
                });
    }

    /**
     * Prepends older history. The list is newest-first (addBottom inserts at index 0), so older
     * pages go on the tail. The caller's msgList is reversed in place.
     */
    public synchronized void addTop(List<MMessage> msgList) {

        Collections.reverse(msgList);
        // Starts at -1, so the first message in the walk always gets a separator.
        long temp = -1;
        List<MMessage> addList = new ArrayList<MMessage>();
        for (int i = 0; i < msgList.size(); i++) {
            MMessage msg = msgList.get(i);
            long time = msg.getTime();
            // A separator goes before each message that is more than three minutes (180000 ms)
            // after the previous one in walk order. For example, messages at 10:00, 10:01 and
            // 10:05 get separators before 10:00 and 10:05 only.
            if (time - temp > 3 * 60 * 1000) {
                MMessage msg_time = new MMessage();
                msg_time.setState(2);
                msg_time.setMsgType(MessageType.SYSTEM);
                Date date = new Date(time);
                // Separators for today show just HH:mm; older days use DateUtils.format's default
                // pattern.
                if (DateUtils.isToday(date)) {
                    msg_time.setContent((DateUtils.format("HH:mm", time)));
                } else {
                    msg_time.setContent(DateUtils.format(time));
                }

                addList.add(msg_time);
            }
            temp = time;
            String fromId = msg.getFromId();
            // The friend lookup fills in the sender name that other-side rows display. With no
            // friend record, the name stays as it was loaded.
            MFriend mFriend = MFriendService.getInstance().find(fromId);
            if (mFriend != null) {
                msg.setMextFromName(MConstant.getName(mFriend));
            }

            addList.add(msg);
        }
        // Separators were added before their message in walk order. Reversing puts each one just
        // after its message, at the higher index. This matches addBottom, which leaves the message
        // at 0 and its separator at 1.
        Collections.reverse(addList);
        // Appends on the tail with no duplicate check, unlike addBottom, and then redraws the
        // whole list.
        list.addAll(addList);
        notifyDataSetChanged();
    }

    /**
     * Pushes one live message to the head. A message already in the list, by MMessage.equals, is
     * ignored. A separator stamped with the current clock goes in first when the list is empty, or
     * when the entry at index 0 is more than three minutes older than now. The message then lands
     * above the separator at index 0.
     */
    public synchronized void addBottom(MMessage msg) {

        if (list.contains(msg)) {
            return;
        }

        if (list.size() > 0) {
            long l = list.get(0).getTime();
            //当接受的时间相差很大的时候，插入一个时间提示栏；
            if (System.currentTimeMillis() - l > 3 * 60 * 1000) {
                MMessage msg_time = new MMessage();
                msg_time.setState(2);
                msg_time.setMsgType(MessageType.SYSTEM);
                msg_time.setContent((DateUtils.format("HH:mm", System.currentTimeMillis())));
                // The separator is inserted at 0 first, so the message inserted next pushes it to
                // index 1. This is the same layout that addTop produces.
                list.add(0, msg_time);
                notifyItemInserted(0);
            }
        } else {
            MMessage msg_time = new MMessage();
            msg_time.setState(2);
            msg_time.setMsgType(MessageType.SYSTEM);
            msg_time.setContent((DateUtils.format("HH:mm", System.currentTimeMillis())));
            list.add(0, msg_time);
            notifyItemInserted(0);
        }

        String fromId = msg.getFromId();
        MFriend mFriend = MFriendService.getInstance().find(fromId);
        if (mFriend != null) {
            msg.setMextFromName(MConstant.getName(mFriend));
        }

        list.add(0, msg);
        notifyItemInserted(0);
    }

    /**
     * Marks a message as failed to send. State 4 is what own-side rows read to show the error
     * icon. The scan runs from the tail, the oldest end, and stops at the first matching mid,
     * returning that message; it returns null when nothing matches.
     */
    public MMessage resetMMessageFailerByMsgId(String msgID) {
        Log.i("voice", "  msg id  - > " + msgID);
        for (int i = list.size() - 1; i >= 0; i--) {
            MMessage msg = list.get(i);
            if (TextUtils.equals(msg.getMid(), msgID)) {
                msg.setState(4);
                list.set(i, msg);
                notifyItemChanged(i);
                return msg;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same item layout. The holder keeps its type, and setData
        // makes only that type's views visible.
        return new ChatHolder(LayoutInflater.from(mContext).inflate(R.layout.item_layout_chart, null), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ChatHolder) holder).setData(position, getItemViewType(position));
    }


    /**
     * SYSTEM messages, which include separators and recalled messages, become MSG_SYS. All others
     * are split by comparing fromId with the logged-in user's id, so both fromId and
     * MOEApplication.userInfo must be set. Any other msgType, such as PULL_BACK, keeps -1000. No
     * setData branch handles that value, provided no MSG constant equals it, so such a row stays
     * hidden as the holder constructor left it.
     */
    @Override
    public int getItemViewType(int position) {

        MMessage msgDB = list.get(position);
        int type = -1000;
        //系统消息；
        if (msgDB.getMsgType() == MessageType.SYSTEM) {
            type = MConstant.MSG.MSG_SYS;
        }

        if (type == -1000) {
            //自己的消息；
            if (((msgDB.getFromId()).equals(MOEApplication.userInfo.getId()))) {
                switch (msgDB.getMsgType()) {
                    //文本
                    case MessageType.TEXT: {
                        type = MConstant.MSG.MSG_ME;
                        break;
                    }
                    //图片
                    case MessageType.IMAGE: {
                        type = MConstant.MSG.MSG_ME_IMG;
                        break;
                    }
                    //语音
                    case MessageType.AUDIO: {
                        type = MConstant.MSG.MSG_ME_VOICE;
                        break;
                    }
                    //视频；
                    case MessageType.VIDEO: {
                        type = MConstant.MSG.MSG_ME_VIDEO;
                        break;
                    }
                }
            }
            //别人的消息；
            else {
                switch (msgDB.getMsgType()) {
                    //文本
                    case MessageType.TEXT: {
                        type = MConstant.MSG.MSG_OTHER;
                        break;
                    }
                    //图片
                    case MessageType.IMAGE: {
                        type = MConstant.MSG.MSG_OTHER_IMG;
                        break;
                    }
                    //语音
                    case MessageType.AUDIO: {
                        type = MConstant.MSG.MSG_OTHER_VOICE;
                        break;
                    }
                    //视频；
                    case MessageType.VIDEO: {
                        type = MConstant.MSG.MSG_OTHER_VIDEO;
                        break;
                    }
                }
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebinds every row with the given mid, so each voice bubble recomputes its length and label
     * from the local audio file.
     */
    public void resetVoiceMMessageDuration(String msgID) {
        Log.i("voice", "resetVoiceMMessageDuration  msg id  - > " + msgID);
        for (int i = list.size() - 1; i >= 0; i--) {
            MMessage msg = list.get(i);
            if (TextUtils.equals(msg.getMid(), msgID)) {
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Searches from the newest entry for the first row whose mid matches, replaces it with the
     * copy now stored in MMessageService, and rebinds it. After a successful recall the stored
     * copy is a SYSTEM message, so the row switches to the MSG_SYS type and shows the recall
     * notice.
     */
    public void pullBackMsg(String msgID) {

        Log.i("呵呵，", " pullBackMsg in ? = " + msgID);

        outer:
        for (int i = 0; i < list.size(); i++) {

            MMessage msg = list.get(i);
            Log.i("呵呵，", msg.getMid() + " ? = " + msgID);
            if (TextUtils.equals(msg.getMid(), msgID)) {
                if (TextUtils.equals(list.get(i).getMid(), msgID)) {

                    Log.i("呵呵，", MMessageService.getInstance().find(msgID) + " ? = " + msgID);
                    //当前可见范围，修改；
                    MMessage mMessage = MMessageService.getInstance().find(msgID);

                    list.set(i, mMessage);
                    notifyItemChanged(i);
                    break outer;
                }
            }
        }
    }


    /**
     * Sends a recall command with msgType 7 whose content is the target message id. sendMsgSync
     * waits for the exchange on an io thread, and the answer is handled back on the main thread.
     * The stored message changes only when the response has result true.
     */
    public void pullBackMsg(String msgID, int msgType) {
        MMessage msg = new MMessage();
        msg.setState(1);
        msg.setFromId(MOEApplication.userInfo.getId());
        // A fresh id for the command itself. The id of the message being recalled travels as its
        // content.
        msg.setMid("and-" + UUID.randomUUID().toString());
        msg.setToId(MoeRoomDao.getCurrentRoomID());
        msg.setIndexKey(MoeRoomDao.getCurrentRoomID());
        msg.setContent(msgID);
        msg.setType(msgType);
        msg.setMsgType(MessageType.PULL_BACK);
        msg.setTime(System.currentTimeMillis());
        msg.setMextFromAvatar(user.getAvatar());
        msg.setMextFromName(user.getNickname());


        GroupChatListAdapter.offMainThread(() -> ClientService.sendMsgSync("msg", msg.getContent(),
                msg.getMid(), MoeRoomDao.getCurrentRoomID(), MessageType.PULL_BACK)).subscribe(feature -> {
            // Nothing happens when there is no response or when result is false; the local message
            // keeps its type and content.
            if (feature.hasResponse()) {
                Command response = feature.getResponse();
                if (response.getBooleanParam("result")) {
                    MMessage msgDB = MMessageService.getInstance().find(msgID);
                    // If the target is not in local storage, nothing changes on screen even though
                    // the server accepted the recall.
                    if (msgDB != null) {
                        msgDB.setMsgType(MessageType.SYSTEM);
                        msgDB.setContent("你 撤回了一条消息");
                        MMessageService.getInstance().save(msgDB);
                        // Refreshes the on-screen row from the record just saved.
                        pullBackMsg(msgID);
                    }
                }
            }
        });
    }

    /**
     * Holds every view of the shared item layout. RecyclerView reuses a holder only for the same
     * view type, so each holder always runs the same visible* method, which hides the views of
     * other types and fills in its own.
     */
    class ChatHolder extends RecyclerView.ViewHolder {

        private int type;

        private RelativeLayout rlMeContext;

        private RelativeLayout rlOtherContext;

        private LinearLayout mRlRoot;

        /**
         * 聊天消息发送时间；比较久远的消息
         */
        private TextView mTvSendTime;

        /**
         * 聊天文本消息，自己
         */
        private TextView mTvSessionMeContent;

        /**
         * 聊天文本消息，别人
         */
        private TextView mTvSessionOtherContent;


        /**
         * 聊天文本，系统消息；
         */
        private RoundTextView tvSysText;


        /**
         * Duration label for the own voice bubble; it is also the tap and long-press target.
         */
        private TextView mTvMeVoice;
        /**
         * Image animated by AnimatorHelper while the own clip plays.
         */
        private ImageView mImvMeVoice;

        private TextView mTvOtherVoice;
        private ImageView mImvOtherVoice;


        private RelativeLayout mRlMeVideoRoot;
        private ImageView mIvMeVideo;

        private RelativeLayout mRlOtherVideoRoot;
        private ImageView mIvOtherVideo;


        /**
         * 自己的图片
         */
        private ImageView mIvSessionMeImgContent;
        /**
         * 别人的图片
         */
        private ImageView mIvSessionOtherImgContent;

        /**
         * 自己的头像
         */
        private ImageView mIvSessionMeAvatar;

        /**
         * 别人的头像
         */
        private ImageView mIvSessionOtherAvatar;


        /**
         * 消息发送失败State
         */
        private ImageView mIvStateMe;
        /**
         * Other-side rows always hide this error icon.
         */
        private ImageView mIvStateOther;

        /**
         * Wrappers around the state icons; this class does not change their visibility.
         */
        private FrameLayout mFlMineState;

        private FrameLayout mFlOtherState;


        /**
         * 昵称；
         */
        private TextView mTvMeName;
        private TextView mTvOtherName;


        public ChatHolder(@NonNull View itemView, int type) {
            super(itemView);
            this.type = type;

            mRlRoot = itemView.findViewById(R.id.rl_chart_root);
            //发送时间；
            mTvSendTime = itemView.findViewById(R.id.tv_chatting_sendtime);

            //系统消息；
            tvSysText = itemView.findViewById(R.id.tv_chatting_sys_msg);

            //文本会话内容
            mTvSessionMeContent = itemView.findViewById(R.id.tv_chatting_me_txt);
            mTvSessionOtherContent = itemView.findViewById(R.id.tv_chatting_other_txt);

            //图片会话内容
            mIvSessionMeImgContent = itemView.findViewById(R.id.iv_chatting_img);
            mIvSessionOtherImgContent = itemView.findViewById(R.id.iv_chatting_other_img);

            mIvSessionOtherAvatar = itemView.findViewById(R.id.iv_chatting_other_head_img);
            mIvSessionMeAvatar = itemView.findViewById(R.id.iv_chatting_me_head_img);

            //语音消息
            mTvMeVoice = itemView.findViewById(R.id.tv_chatting_me_voice);
            mTvOtherVoice = itemView.findViewById(R.id.tv_chatting_other_voice);


            rlMeContext = itemView.findViewById(R.id.rl_chatting_me_context);
            rlOtherContext = itemView.findViewById(R.id.rl_chatting_other_context);

            mIvStateMe = itemView.findViewById(R.id.iv_error_msg_state_me);
            mIvStateOther = itemView.findViewById(R.id.iv_error_msg_state_other);

            mFlMineState = itemView.findViewById(R.id.fl_me_state);
            mFlOtherState = itemView.findViewById(R.id.fl_other_state);


            mTvMeName = itemView.findViewById(R.id.tv_chatting_me_nick_name);
            mTvOtherName = itemView.findViewById(R.id.tv_chatting_other_nick_name);


            mImvOtherVoice = itemView.findViewById(R.id.iv_ani_other_voice);
            mImvMeVoice = itemView.findViewById(R.id.iv_ani_me_voice);


            mIvMeVideo = itemView.findViewById(R.id.iv_chatting_video);
            mIvOtherVideo = itemView.findViewById(R.id.iv_chatting_other_video);

            mRlMeVideoRoot = itemView.findViewById(R.id.rl_me_video_root);
            mRlOtherVideoRoot = itemView.findViewById(R.id.rl_other_video_root);


            // The root carries the view type as its tag and stays GONE until a visible* method
            // shows it.
            mRlRoot.setTag(type);
            //整体根布局默认不显示；根据需要去显示相应的布局；
            mRlRoot.setVisibility(View.GONE);
        }

        @SuppressLint("CheckResult")
        private void setData(int position, int viewType) {
            // Reads the message at the holder's current adapter position. The position argument is
            // kept only for the other-side voice animation callback.
            int itemPosition = getAdapterPosition();
            MMessage msgDB = list.get(itemPosition);
            // MSG_PULL_BACK and MSG_NEW_FRIEND share branches with system and other-side text
            // rows; getItemViewType in this class returns neither of them.
            switch (viewType) {
                //系统消息；
                case MConstant.MSG.MSG_PULL_BACK:
                case MConstant.MSG.MSG_SYS: {
                    visibleSys(msgDB);
                    break;
                }
                //别人发的文本
                case MConstant.MSG.MSG_OTHER:
                case MConstant.MSG.MSG_NEW_FRIEND: {
                    visibleOtherTxtMsg(msgDB);
                    break;
                }
                //自己发的文本
                case MConstant.MSG.MSG_ME: {
                    visibleMeTxtMsg(msgDB);
                    break;
                }
                //自己发的音频
                case MConstant.MSG.MSG_ME_VOICE: {
                    visibleMeVoice(msgDB);
                    break;
                }
                //别人发的音频
                case MConstant.MSG.MSG_OTHER_VOICE: {
                    visibleOtherVoice(msgDB);
                    break;
                }
                //别人发的图片
                case MConstant.MSG.MSG_OTHER_IMG: {
                    visibleOtherImg(msgDB);
                    break;
                }
                //自己发的图片
                case MConstant.MSG.MSG_ME_IMG: {
                    visibleMeImg(msgDB);
                    break;
                }
                //自己发的视频；
                case MConstant.MSG.MSG_ME_VIDEO: {
                    visibleMeVideo(msgDB);
                    break;
                }
                //别人发的视频；
                case MConstant.MSG.MSG_OTHER_VIDEO: {
                    visibleOtherVideo(msgDB);
                    break;
                }
            }

            // Listeners are subscribed again on every bind, and each lambda captures this bind's
            // msgDB and viewType. throttleFirst drops further taps that come within one second of
            // the first.
            RxView.clicks(mIvSessionOtherAvatar)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> FriendDetailActivity.open(mContext, msgDB.getFromId()));

            RxView.clicks(mRlRoot)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> {
                        // A tap anywhere on the row hides the soft keyboard. It also posts on the
                        // CLIPBOARD bus key with text asking listeners to close all panels.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mRlRoot.getWindowToken(), 0);
                        LiveDataBus.get().with(ELiveDataBusKey.CLIPBOARD.name()).postValue("关闭所有面板");
                    });

            //播放音频；
            RxView.clicks(mTvOtherVoice)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> {
                        // Plays the clip and animates the wave image. When the animation stops, it
                        // posts the bind-time position on stop_ani, so the constructor's observer
                        // rebinds that row.
                        playAudio(msgDB.getContent());
                        AnimatorHelper.startAnimator(mImvOtherVoice, new AnimatorHelper
                                .OnAnimationListener() {
                            @Override
                            public void onStop() {
                                LiveDataBus.get().with("stop_ani")
                                        .postValue(new Command().setParam("imgview", position));
                            }
                        });
                    });

            RxView.clicks(mTvMeVoice)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> {
                        // Same as the other-side bubble, except that the position posted is read
                        // when the animation stops rather than at bind time.
                        playAudio(msgDB.getContent());
                        AnimatorHelper.startAnimator(mImvMeVoice, new AnimatorHelper.OnAnimationListener() {
                            @Override
                            public void onStop() {
                                LiveDataBus.get().with("stop_ani")
                                        .postValue(new Command()
                                                .setParam("imgview", ChatHolder.this.getAdapterPosition()));
                            }
                        });
                    });


            RxView.clicks(mIvSessionOtherImgContent)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> BigImageActivity.open(itemView.getContext(), msgDB.getContent()));

            RxView.clicks(mIvSessionMeImgContent)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> BigImageActivity.open(itemView.getContext(), msgDB.getContent()));

            RxView.longClicks(mIvSessionOtherAvatar)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> {
                    });

            // Long presses on text, voice, image and video content all open the action menu built
            // for this row's type.
            RxView.longClicks(mTvSessionMeContent)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.longClicks(mTvSessionOtherContent)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.longClicks(mTvMeVoice)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.longClicks(mTvOtherVoice)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.longClicks(mIvSessionMeImgContent)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.longClicks(mIvSessionOtherImgContent)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.longClicks(mIvMeVideo)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.longClicks(mIvOtherVideo)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> popUpSelectMenu(viewType));

            RxView.clicks(mIvMeVideo)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> {
                        // Playback URL comes from MConstant.getVideoUrl, while the bind loads the
                        // thumbnail from MConstant.getImgUrl of the same content.
                        VideoPalyActivity.open(itemView.getContext(), MConstant.getVideoUrl(msgDB.getContent()));
                    });

            RxView.clicks(mIvOtherVideo)
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(r -> {
                        VideoPalyActivity.open(itemView.getContext(), MConstant.getVideoUrl(msgDB.getContent()));
                    });
        }

        /**
         * Builds the labels for the bottom menu of the row currently at this holder's position.
         */
        private void popUpSelectMenu(int viewType) {
            int itemPosition = getAdapterPosition();
            MMessage msg = list.get(itemPosition);
            ArrayList<String> menuType = new ArrayList<>();

            long time = msg.getTime();
            boolean canRecall = false;
            // Recall is offered only for the user's own messages that are under two minutes old.
            // For example, a message sent at 12:00:00 and pressed at 12:01:30 is 90000 ms old,
            // which is under 120000 ms, so it qualifies; at 12:02:01 it no longer does.
            if (new Date().getTime() - time < 2 * 60 * 1000 && msg.getFromId().equals(MOEApplication.userInfo.getId())) {
                canRecall = true;
            }

            switch (viewType) {
                case MConstant.MSG.MSG_OTHER:
                case MConstant.MSG.MSG_ME: {
                    if (canRecall) {
                        menuType.add("撤回");
                    }
                    // Text rows get copy, after recall when recall applies.
                    menuType.add("复制消息");
                    break;
                }
                case MConstant.MSG.MSG_ME_VOICE:
                case MConstant.MSG.MSG_OTHER_VOICE: {
                    if (canRecall) {
                        menuType.add("撤回");
                    }
                    break;
                }
                // No break here. Image types fall through into the video case, so they also get 撤回
                // when canRecall holds.
                case MConstant.MSG.MSG_OTHER_IMG:
                case MConstant.MSG.MSG_ME_IMG: {
                    menuType.add("添加收藏");

                }
                case MConstant.MSG.MSG_ME_VIDEO:
                case MConstant.MSG.MSG_OTHER_VIDEO:{
                    if (canRecall) {
                        menuType.add("撤回");
                    }
                    break;
                }
            }
            // The two forward entries come last for every type, so a fresh own image lists 添加收藏,
            // 撤回, 转发好友, 转发给群 in that order.
            menuType.add("转发好友");
            menuType.add("转发给群");
            initPopMenu(msg, menuType);
        }

        /**
         * Dispatches on the label text, so each string here must match the one added in
         * popUpSelectMenu exactly. The list parameter shadows the adapter's message list inside
         * this method.
         */
        private void initPopMenu(MMessage msg, ArrayList<String> list) {

            BottomListDialog bottomListDialog = new BottomListDialog(mContext);
            bottomListDialog.setList(list);
            bottomListDialog.setOnClickBottomListListener(new BottomListDialog
                    .OnClickBottomListListener() {
                @Override
                public void onClickItem(String s, int pos) {
                    if (TextUtils.equals(s, "撤回")) {
                        // The message's msgType is passed on as the type of the recall command.
                        pullBackMsg(msg.getMid(), msg.getMsgType());

                    } else if (TextUtils.equals(s, "复制消息")) {
                        clipboard(msg.getContent());

                    } else if (TextUtils.equals(s, "转发好友")) {
                        // Forwarding passes only the content and msgType to the picker screen.
                        SelectFriendActivity.open(itemView.getContext(), msg.getContent(), msg.getMsgType());

                    } else if (TextUtils.equals(s, "转发给群")) {
                        SelectGroupActivity.open(itemView.getContext(), msg.getContent(), msg.getMsgType());

                    } else if (TextUtils.equals(s, "添加收藏")) {

                        // Posts on exp_add only when ExpManager reports that the content was
                        // added.
                        boolean bool = ExpManager.addExp(itemView.getContext(), msg.getContent());
                        if (bool) {
                            LiveDataBus.get().with("exp_add").postValue("");
                        }
                    }
                }

                @Override
                public void onClickBottom() {
                    // The bottom button only dismisses the dialog; no action runs.
                    bottomListDialog.disMiss();
                }
            });

            bottomListDialog.show();
        }


        /**
         * Copies even an empty string; the toast appears only for non-empty text.
         */
        private void clipboard(String msg) {
            ClipboardManager clipboard = (ClipboardManager) mContext
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clip = ClipData.newPlainText(null, msg);
            clipboard.setPrimaryClip(clip);

            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showSuccessToast("文本已复制");
            }
        }

        /**
         * The content names the audio, and MConstant.getAudioLocalPath maps it to a local file.
         */
        private void playAudio(String content) {

            Log.i("voice", " voicePath   -----  " + content);

            File file = new File(MConstant.getAudioLocalPath(content));
            // A missing file is downloaded first. On success it plays only if nothing is already
            // playing, so it never interrupts another clip. A download failure is only logged.
            if (!file.exists()) {
                //下载到本地；
                Log.i("voice", " file 不存在  download   -----  open");

                HttpHelper.getInstance(itemView.getContext())
                        .downLoadVoiceFileAsync(content, new HttpHelper.PostRequestListener() {

                            @Override
                            public void onSuccess(Command response) {

                                if (mMediaPlayer.isPlaying()) {
                                    return;
                                }
                                mMediaPlayer.play(new VideoInfo(MConstant.getAudioLocalPath(content)));
                            }

                            @Override
                            public void onFailer(String s) {
                                Log.i("voice", " download   -----  onFailer");
                            }

                            @Override
                            public void onCompleate() {
                                Log.i("voice", " download   -----  onCompleate");
                            }
                        });
            } else {
                Log.i("voice", " file 存在    -----  " + MConstant.getAudioLocalPath(content));
                // An existing file stops any current playback and starts playing at once.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.play(new VideoInfo(MConstant.getAudioLocalPath(content)));
            }

        }

        /**
         * 显示自己的视频；
         *
         * @param msg
         */
        private void visibleMeVideo(MMessage msg) {
            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示别人的会话，头像；
            rlOtherContext.setVisibility(ViewGroup.GONE);
            //不显示会话文本框；
            mTvSessionMeContent.setVisibility(ViewGroup.GONE);

            mTvMeVoice.setVisibility(View.GONE);
            mImvMeVoice.setVisibility(View.GONE);
            //不现显示自己的图片；
            mIvSessionMeImgContent.setVisibility(ViewGroup.GONE);

            //显示自己的头像，以及名字；
            MUser user = MUserService.getInstance().find();
            // Own-side rows take their avatar and nickname from the stored user record, which is
            // reloaded on every bind.
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(user.getAvatar()),
                    mIvSessionMeAvatar, 8);
            String mextFromName = user.getNickname();
            mTvMeName.setText(mextFromName);

            // The video thumbnail uses corner radius 2, against 8 for avatars.
            ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(msg.getContent()), mIvMeVideo, 2);

            // State 4 shows the error icon. Any other state uses INVISIBLE, which keeps the icon's
            // space, whereas the image and text rows use GONE.
            int state = msg.getState();
            if (state == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            } else {
                mIvStateMe.setVisibility(View.INVISIBLE);
            }

        }


        /**
         * 显示别人的视频；
         *
         * @param msg
         */
        private void visibleOtherVideo(MMessage msg) {
            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示自己的会话，头像；
            rlMeContext.setVisibility(ViewGroup.GONE);

            //不显示会话文本框；
            mTvSessionOtherContent.setVisibility(ViewGroup.GONE);

            mTvOtherVoice.setVisibility(View.GONE);
            // Other-side video rows do not hide their image view.
            mImvOtherVoice.setVisibility(View.GONE);

            // Other people's names and avatars come from the message's mext fields, filled in
            // addTop or addBottom from friend records. Own rows read the current user from
            // MUserService on each bind.
            String mextFromAvatar = msg.getMextFromAvatar();
            String mextFromName = msg.getMextFromName();
            mTvOtherName.setText(mextFromName);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mextFromAvatar), mIvSessionOtherAvatar, 8);

            mIvStateOther.setVisibility(View.GONE);

            ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(msg.getContent()), mIvOtherVideo, 2);

        }


        /**
         * 显示别人的图片；
         *
         * @param msg
         */
        private void visibleOtherImg(MMessage msg) {
            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示自己的会话，头像；
            rlMeContext.setVisibility(ViewGroup.GONE);

            //不显示会话文本框；
            mTvSessionOtherContent.setVisibility(ViewGroup.GONE);

            mTvOtherVoice.setVisibility(View.GONE);
            mImvOtherVoice.setVisibility(View.GONE);

            // Hides the video block, which shares this side of the layout with the image.
            mRlOtherVideoRoot.setVisibility(View.GONE);

            String mextFromAvatar = msg.getMextFromAvatar();
            String mextFromName = msg.getMextFromName();
            mTvOtherName.setText(mextFromName);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mextFromAvatar), mIvSessionOtherAvatar, 8);

            mIvStateOther.setVisibility(View.GONE);

            // Content containing .gif, in any letter case, loads the full image through getImgUrl;
            // other content loads the getLittleImgUrl variant.
            if (msg.getContent().toLowerCase().contains(".gif")) {
                ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(msg.getContent()), mIvSessionOtherImgContent,
                        10);
            } else {
                ImageUtil.loadRoundCornerImg(MConstant.getLittleImgUrl(msg.getContent()),
                        mIvSessionOtherImgContent, 10);
            }
        }

        /**
         * 显示自己的图片；
         *
         * @param msg
         */
        private void visibleMeImg(MMessage msg) {
            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示别人的会话，头像；
            rlOtherContext.setVisibility(ViewGroup.GONE);
            //不显示会话文本框；
            mTvSessionMeContent.setVisibility(ViewGroup.GONE);

            mTvMeVoice.setVisibility(View.GONE);
            mImvMeVoice.setVisibility(View.GONE);
            // Hides the own video block, so only the image shows on this side.
            mRlMeVideoRoot.setVisibility(View.GONE);
            //显示自己的头像，以及名字；
            MUser user = MUserService.getInstance().find();
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(user.getAvatar()), mIvSessionMeAvatar, 8);
            String mextFromName = user.getNickname();
            mTvMeName.setText(mextFromName);


            if (msg.getContent().toLowerCase().contains(".gif")) {
                ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(msg.getContent()), mIvSessionMeImgContent,
                        10);
            } else {
                ImageUtil.loadRoundCornerImg(MConstant.getLittleImgUrl(msg.getContent()),
                        mIvSessionMeImgContent, 10);
            }

            // States 2 and 1 hide the icon and state 4 shows it. Any other state leaves the icon
            // as the previous bind of this holder set it.
            if (msg.getState() == 2) {
                mIvStateMe.setVisibility(View.GONE);

            } else if (msg.getState() == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            } else if (msg.getState() == 1) {
                mIvStateMe.setVisibility(View.GONE);
            }

        }

        /**
         * 显示系统消息；
         *
         * @param msg
         */
        public void visibleSys(MMessage msg) {
            // Both time separators and recalled messages end up here. The text goes into the
            // send-time view, and tvSysText is hidden. mTvSendTime's visibility is not set here:
            // only other types hide it, and their holders are never reused for system rows.
            mRlRoot.setVisibility(View.VISIBLE);
            rlMeContext.setVisibility(ViewGroup.GONE);
            rlOtherContext.setVisibility(ViewGroup.GONE);
            tvSysText.setVisibility(View.GONE);
            mTvSendTime.setText(msg.getContent());
            System.out.println("pull back 2---  显示sys 样式 :" + msg.getContent());

        }

        /**
         * 显示别人的聊天消息；
         *
         * @param msg
         */
        public void visibleOtherTxtMsg(MMessage msg) {
            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示自己的会话，头像；
            rlMeContext.setVisibility(ViewGroup.GONE);
            //不显示别人的图片；
            mIvSessionOtherImgContent.setVisibility(ViewGroup.GONE);

            mTvOtherVoice.setVisibility(ViewGroup.GONE);
            mImvOtherVoice.setVisibility(View.GONE);
            mRlOtherVideoRoot.setVisibility(View.GONE);
            mIvStateOther.setVisibility(View.GONE);
            //显示别人的会话文本框；
            String showText = MoeInputUtil.getShowText(msg.getContent());
            mTvSessionOtherContent.setText(showText);

            String mextFromAvatar = msg.getMextFromAvatar();
            String mextFromName = msg.getMextFromName();
            mTvOtherName.setText(mextFromName);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mextFromAvatar), mIvSessionOtherAvatar, 8);
        }

        /**
         * 显示自己的聊天消息；
         *
         * @param msg
         */
        public void visibleMeTxtMsg(MMessage msg) {
            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示别人的会话，头像；
            rlOtherContext.setVisibility(ViewGroup.GONE);

            mTvMeVoice.setVisibility(View.GONE);
            mImvMeVoice.setVisibility(View.GONE);
            mRlMeVideoRoot.setVisibility(View.GONE);

            String showText = MoeInputUtil.getShowText(msg.getContent());
            mTvSessionMeContent.setText(showText);

            //不现显示自己的图片；
            mIvSessionMeImgContent.setVisibility(ViewGroup.GONE);

            // Unlike the other own-side rows, this one loads the avatar with ImageUtil.load rather
            // than rounded corners, skips it when no user is stored, and does not set the
            // nickname.
            MUser user = MUserService.getInstance().find();
            if (user != null) {
                ImageUtil.load(itemView.getContext(), MConstant.getUserHeadUrl(user.getAvatar()), mIvSessionMeAvatar);
            }

            // Same state rule as visibleMeImg: any state other than 1, 2 or 4 leaves the icon as
            // it was.
            if (msg.getState() == 2) {
                mIvStateMe.setVisibility(View.GONE);

            } else if (msg.getState() == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            } else if (msg.getState() == 1) {
                mIvStateMe.setVisibility(View.GONE);
            }
        }

        private void visibleMeVoice(MMessage msg) {

            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示别人的会话，头像；
            rlOtherContext.setVisibility(ViewGroup.GONE);
            //不显示会话文本框；
            mTvSessionMeContent.setVisibility(ViewGroup.GONE);
            //不现显示自己的图片；
            mIvSessionMeImgContent.setVisibility(ViewGroup.GONE);

            mRlMeVideoRoot.setVisibility(View.GONE);
            //显示自己的头像，以及名字；
            mIvSessionMeAvatar.setVisibility(ViewGroup.VISIBLE);

            MUser user = MUserService.getInstance().find();
            ImageUtil.load(itemView.getContext(), MConstant.getUserHeadUrl(user.getAvatar()), mIvSessionMeAvatar);

            String mextFromName = user.getNickname();
            mTvMeName.setText(mextFromName);


            //显示音频；
            mTvMeVoice.setVisibility(View.VISIBLE);
            mImvMeVoice.setVisibility(View.VISIBLE);

            if (msg.getState() == 2) {
                mIvStateMe.setVisibility(View.GONE);

            } else if (msg.getState() == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            } else if (msg.getState() == 1) {
                mIvStateMe.setVisibility(View.GONE);
            }

            // The bubble width grows with the duration read from the local file: dur = duration *
            // 2 + 20 dp, capped at 80. For example, 10 gives 40 dp, 25 gives 70 dp, and 30 or more
            // gives 80 dp.
            int duration = AudioDialogPlugin.getDuration(MConstant.getAudioLocalPath(msg.getContent()));
            if (duration > 0) {

                int dur = duration * 2 + 20;
                if (dur > 80) {
                    dur = 80;
                }
                // The label is capped separately at 60, so a duration of 75 shows 60'' while its
                // width is already held at 80 dp.
                if (duration > 60) {
                    duration = 60;
                }
                Log.i("voice-duration", "自己音频   加长后  - >    duration   " + duration);
                // The width is changed on the existing layout params and set back, so the new
                // value replaces whatever an earlier bind left.
                ViewGroup.LayoutParams lp = mTvMeVoice.getLayoutParams();
                lp.width = UIKits.dip2Px(itemView.getContext(), dur);
                mTvMeVoice.setLayoutParams(lp);
                mTvMeVoice.setText(duration + "''");
                mTvMeVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5),
                        UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5));
            } else {
                // With no positive duration, the label reads 1'' and wider side padding is used.
                // The width is left as the layout params already hold it, which may come from an
                // earlier bind of this holder.
                Log.i("voice-duration", "  自己音频 无长度  - >    duration   " + duration);
                mTvMeVoice.setText("1''");
                mTvMeVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5),
                        UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5));
            }

        }

        private void visibleOtherVoice(MMessage msg) {

            mRlRoot.setVisibility(View.VISIBLE);
            //不显示时间栏；
            mTvSendTime.setVisibility(View.GONE);
            //不显示系统提示；
            tvSysText.setVisibility(View.GONE);
            //不现显示自己的会话，头像；
            rlMeContext.setVisibility(View.GONE);
            //不显示会话文本框；
            mTvSessionOtherContent.setVisibility(View.GONE);
            //不显示别人的图片；
            mIvSessionOtherImgContent.setVisibility(View.GONE);
            mRlOtherVideoRoot.setVisibility(View.GONE);

            //显示别人的头像，以及名字；
            mIvSessionOtherAvatar.setVisibility(View.VISIBLE);
            //显示音频；
            mTvOtherVoice.setVisibility(View.VISIBLE);
            mImvOtherVoice.setVisibility(View.VISIBLE);

            String mextFromAvatar = msg.getMextFromAvatar();
            String mextFromName = msg.getMextFromName();
            mTvOtherName.setText(mextFromName);

            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mextFromAvatar), mIvSessionOtherAvatar, 8);

            // Same width and label rules as visibleMeVoice; this log prints the computed width
            // rather than the duration.
            int duration = AudioDialogPlugin.getDuration(MConstant.getAudioLocalPath(msg.getContent()));
            if (duration > 0) {
                int dur = duration * 2 + 20;
                if (dur > 80) {
                    dur = 80;
                }

                if (duration > 60) {
                    duration = 60;
                }
                Log.i("voice-duration", "别人 音频 加长后  - >    duration   " + dur);
                ViewGroup.LayoutParams lp = mTvOtherVoice.getLayoutParams();
                lp.width = UIKits.dip2Px(itemView.getContext(), dur);
                mTvOtherVoice.setLayoutParams(lp);
                mTvOtherVoice.setText(duration + "''");
                mTvOtherVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5),
                        UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5));
            } else {
                Log.i("voice-duration", "别人 音频  长度为 0 时    duration   " + duration);
                mTvOtherVoice.setText("1''");
                mTvOtherVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5),
                        UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5));
            }
        }
    }
}
