/*
 * Backs the group chat message list. Messages are kept newest-first in a synchronized list, SYSTEM
 * rows are inserted as time separators, and every row is bound through one shared item layout
 * whose views are shown or hidden by message kind. Older history arrives through addTop, which
 * appends at the tail, and new messages arrive through addBottom at index 0. getItemViewType maps
 * each entry to a row type from its message type and whether the current user sent it, and
 * ChatHolder.setData dispatches on that type. Taps and long presses open detail screens, play
 * audio, or build a bottom menu whose tapped label picks the action in initPopMenu. Server actions
 * go through offMainThread, so the blocking call runs on an io thread and its result is handled on
 * the main thread.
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
import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.model.MMessage;
import com.db.model.MessageType;
import com.db.model.MUser;
import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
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
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.network.utils.ListUtils;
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
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import medialib.VideoPalyActivity;

/**
 * Index 0 is the newest entry: addBottom inserts there, and addTop appends older history after the
 * existing entries. Time separators are ordinary MMessage objects with state 2 and SYSTEM type, so
 * they count toward getItemCount and shift every position.
 */
public class GroupChatListAdapter extends RecyclerView.Adapter {

    /**
     * Wrapped with Collections.synchronizedList, so single calls are locked. setList swaps in the
     * caller's list as given, without that wrapper.
     */
    private List<MMessage> list;
    private Context mContext;
    private MGroup group;
    /**
     * The current user's membership record, loaded once at construction. The menus read its grade
     * from here, while the avatar tap looks the record up again.
     */
    private MGroupMember meMember;
    /**
     * Reference read from AudioDialogPlugin when the adapter is built. Every holder plays through
     * this one player, so starting a clip acts on whatever that player is already doing.
     */
    private MoeSystemImplMediaPlayer mMediaPlayer = AudioDialogPlugin.mMediaPlayer;
    /**
     * Copied from the group at construction and public so callers can change it. It is read on
     * each avatar tap to decide whether an ordinary member may open another member's details.
     */
    public boolean bannedFriend = false;

    /**
     * Requires that the group and the current user's membership exist in the local store, since
     * their getters are called at once. The context must be a BaseActivity, because it is cast to
     * own the bus observer.
     */
    public GroupChatListAdapter(Context context, String gid) {
        mContext = context;
        list = Collections.synchronizedList(new LinkedList<MMessage>());
        group = MGroupService.getInstance().find(gid);
        meMember = MGroupMemberService.getInstance().find(group.getGid(), MOEApplication.userInfo.getId());
        bannedFriend = group.getBannedAddFriend();
        // The observer follows the activity's lifecycle. A voice row posts its position here when
        // its animation stops, and notifyItemChanged rebinds that row so its views are drawn
        // afresh.
        LiveDataBus.get().with("stop_ani", Command.class).observe((BaseActivity) context, command -> {
            Integer integer = command.getParam("imgview", Integer.class);
            notifyItemChanged(integer);
        });
    }

    public List<MMessage> getList() {
        return list;
    }

    /**
     * Replaces the backing list with the one given and redraws everything. Later adds and edits
     * work on that list.
     */
    public void setList(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Takes a batch ordered newest-first and adds a time separator before each message that comes
     * more than 3 minutes (180000 ms) after the one before it. The result is appended after the
     * existing entries. The caller's list is reversed in place and left oldest-first.
     */
    public synchronized void addTop(List<MMessage> list) {
        Collections.reverse(list);
        // Starting at -1 gives the first message a separator whenever its time is above 179999 ms.
        long lastMsgTime = -1;
        List<MMessage> tmpList = new ArrayList<>();
        // Example: a batch at 10:10, 10:01, 10:00 has become 10:00, 10:01, 10:10 here. 10:00 gets
        // a separator, 10:01 is 1 minute later and gets none, and 10:10 is 9 minutes later and
        // gets one.
        for (int i = 0; i < list.size(); i++) {
            MMessage mMessage = list.get(i);
            long messageTimer = mMessage.getTime();
            if (messageTimer - lastMsgTime > 1000 * 60 * 3) {
                MMessage timeMessage = new MMessage();
                timeMessage.setState(2);
                timeMessage.setMsgType(MessageType.SYSTEM);
                // Shows only HH:mm when DateUtils.isToday accepts the time, otherwise the default
                // DateUtils.format text.
                if (DateUtils.isToday(new Date(messageTimer))) {
                    timeMessage.setContent(DateUtils.format("HH:mm", messageTimer));
                } else {
                    timeMessage.setContent(DateUtils.format(messageTimer));
                }
                tmpList.add(timeMessage);
            }
            // A local friend record, when found, replaces the sender name carried on the message;
            // otherwise the stored name is kept.
            String fromId = mMessage.getFromId();
            MFriend mFriend = MFriendService.getInstance().find(fromId);
            if(mFriend != null){
                mMessage.setMextFromName(MConstant.getName(mFriend));
            }
            tmpList.add(mMessage);
            lastMsgTime = messageTimer;
        }
        // Reversing back gives newest-first, with each separator just after its message: m10:10,
        // sep 10:10, m10:01, m10:00, sep 10:00. The gap between this batch and the entries already
        // in the list is not compared.
        Collections.reverse(tmpList);
        this.list.addAll(tmpList);
        notifyDataSetChanged();
    }

    /**
     * Puts a newly arrived or sent message at index 0, possibly with a separator, and notifies
     * each insertion on its own. A message already in the list, as judged by MMessage.equals, is
     * ignored.
     */
    public synchronized void addBottom(MMessage mMessage) {
        if (list.contains(mMessage)) {
            return;
        }
        if (list.size() > 0) {
            // Compares the current head entry's time with the clock, not with the new message's
            // own time. When more than 3 minutes have passed, the separator shows the head entry's
            // time.
            long lastMsgTime = list.get(0).getTime();
            long nowMsgTime = System.currentTimeMillis();
            if (nowMsgTime - lastMsgTime > 1000 * 60 * 3) {
                MMessage timeMessage = new MMessage();
                timeMessage.setState(2);
                timeMessage.setMsgType(MessageType.SYSTEM);
                if (DateUtils.isToday(new Date(lastMsgTime))) {
                    timeMessage.setContent(DateUtils.format("HH:mm", lastMsgTime));
                } else {
                    timeMessage.setContent(DateUtils.format(lastMsgTime));
                }
                list.add(0, timeMessage);
                notifyItemInserted(0);
            }
        } else {
            // An empty list always gets a separator showing the current time as HH:mm.
            MMessage timeMessage = new MMessage();
            timeMessage.setState(2);
            timeMessage.setMsgType(MessageType.SYSTEM);
            timeMessage.setContent(DateUtils.format("HH:mm", System.currentTimeMillis()));
            list.add(0, timeMessage);
            notifyItemInserted(0);
        }
        String fromId = mMessage.getFromId();
        MFriend mFriend = MFriendService.getInstance().find(fromId);
        if(mFriend != null){
            mMessage.setMextFromName(MConstant.getName(mFriend));
        }
        // The message goes in after the separator, so the separator ends up at index 1, on the
        // older side of the message.
        list.add(0, mMessage);
        notifyItemInserted(0);
    }

    /**
     * Marks the entry with this id as state 4, which the own-message rows show through their
     * failure marker, and returns it; returns null when no entry has the id. The scan runs from
     * the tail, so with duplicates the oldest one is changed.
     */
    public MMessage resetMessageFailerByMsgId(String msgId) {
        Log.i("voice", "  msg id  - > " + msgId);
        for (int i = list.size() - 1; i >= 0; i--) {
            MMessage mMessage = list.get(i);
            if (TextUtils.equals(mMessage.getMid(), msgId)) {
                mMessage.setState(4);
                list.set(i, mMessage);
                notifyItemChanged(i);
                return mMessage;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Every row type inflates the same item layout, and the holder hides the parts its type
        // does not use. Passing null as the parent means the root layout parameters from the XML
        // are not applied.
        return new ChatHolder(LayoutInflater.from(mContext).inflate(R.layout.item_layout_chart, null), type);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is computed again from the current entry and handed to setData, which renders
        // by that value.
        ChatHolder chatHolder = (ChatHolder) holder;
        int itemViewType = getItemViewType(position);
        chatHolder.setType(itemViewType);
        chatHolder.setData(position, itemViewType);
    }

    @Override
    public int getItemViewType(int position) {
        // SYSTEM entries, which include time separators and recalled-message notices, become
        // MSG_SYS whatever their sender.
        MMessage message = list.get(position);
        // -1000 marks an unmatched type. Any other message type, such as PULL_BACK, returns it,
        // and setData's default branch draws nothing, so a newly created holder for it stays
        // hidden.
        int result = -1000;
        if (message.getMsgType() == MessageType.SYSTEM) {
            result = MConstant.MSG.MSG_SYS;
        }
        if (result != -1000) {
            return result;
        }
        // The sender is compared with the logged-in user's id to choose between the own and the
        // other side of the same content kind.
        if (message.getFromId().equals(MOEApplication.userInfo.getId())) {
            switch (message.getMsgType()) {
                case MessageType.TEXT:
                    //如果是自己的信息
                    result = MConstant.MSG.MSG_ME;
                    break;
                case MessageType.IMAGE:
                    result = MConstant.MSG.MSG_ME_IMG;
                    break;
                case MessageType.AUDIO:
                    result = MConstant.MSG.MSG_ME_VOICE;
                    break;
                case MessageType.VIDEO:
                    result = MConstant.MSG.MSG_ME_VIDEO;
                    break;
            }
        } else {
            switch (message.getMsgType()) {
                case MessageType.TEXT:
                    //如果是对方的信息
                    result = MConstant.MSG.MSG_OTHER;
                    break;
                case MessageType.IMAGE:
                    result = MConstant.MSG.MSG_OTHER_IMG;
                    break;
                case MessageType.AUDIO:
                    result = MConstant.MSG.MSG_OTHER_VOICE;
                    break;
                case MessageType.VIDEO:
                    result = MConstant.MSG.MSG_OTHER_VIDEO;
                    break;
            }
        }
        return result;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebinds every entry whose id equals the given value, so those rows read the clip duration
     * again, as every bind does.
     */
    public void resetVoiceMessageDuration(String audioUrl) {
        for (int i = list.size() - 1; i >= 0; i--) {
            MMessage mMessage = list.get(i);
            if (TextUtils.equals(mMessage.getMid(), audioUrl)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Reloads the entry with this id from the message store and swaps it in. It runs after the
     * stored row was turned into a SYSTEM notice, so the rebind draws it as MSG_SYS. Only the
     * first matching entry is replaced.
     */
    public void pullBackMsg(String msgId) {
        Log.i("呵呵，", " pullBackMsg in ? = " + msgId);
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getMid(), msgId)) {
                Log.i("呵呵，", MMessageService.getInstance().find(msgId) + " ? = " + msgId);
                MMessage mMessage = MMessageService.getInstance().find(msgId);
                list.set(i, mMessage);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * content is the id of the message being recalled and type is its message type, as passed from
     * the menu. A new PULL_BACK message for the current room carries that id to the server; this
     * request message is not added to the list.
     */
    public void pullBackMsg(String content, int type) {
        MMessage push = new MMessage();
        push.setState(1);
        push.setFromId(MOEApplication.userInfo.getId());
        push.setMid("and-" + UUID.randomUUID().toString());
        push.setToId(MoeRoomDao.getCurrentRoomID());
        push.setIndexKey(MoeRoomDao.getCurrentRoomID());
        push.setContent(content);
        push.setType(type);
        push.setMsgType(MessageType.PULL_BACK);
        push.setTime(System.currentTimeMillis());
        push.setMextFromAvatar(meMember.getAvatar());
        push.setMextFromName(meMember.getName());
        // The exchange waits on an io thread and its feature comes back on the main thread.
        // hasResponse false or a false "result" leaves the local message untouched.
        offMainThread(() -> ClientService.sendMsgSync("gmsg", push.getContent(), push.getMid(), MoeRoomDao.getCurrentRoomID(), MessageType.PULL_BACK)).subscribe(feature -> {
            if (feature.hasResponse()) {
                Command response = feature.getResponse();
                boolean result = response.getBooleanParam("result");
                if (result) {
                    // 发送成功
                    MMessage fDeleteMsg = MMessageService.getInstance().find(content);
                    if (fDeleteMsg != null) {
                        fDeleteMsg.setMsgType(MessageType.SYSTEM);
                        fDeleteMsg.setContent("你 撤回了一条消息");
                        MMessageService.getInstance().save(fDeleteMsg);
                        pullBackMsg(content);
                    }
                }
            }
        });
    }

    /**
     * Runs a request that waits for the server's answer on an io thread, and hands its feature
     * back on the main thread.
     */
    static Single<CommandFeature> offMainThread(Callable<CommandFeature> request) {
        // Single.fromCallable runs nothing until subscribe, and each subscribe sends the request
        // again.
        return Single.fromCallable(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows 操作成功 when the server answered with a true "result", else 操作失败.
     */
    private static void showResultToast(CommandFeature feature) {
        if(feature.hasResponse()){
            boolean result = feature.getResponse().getBooleanParam("result");
            if(result){
                ToastUtil.showSuccessToast("操作成功");
            }else{
                ToastUtil.showErrorToast("操作失败");
            }
        }else{
            ToastUtil.showErrorToast("操作失败");
        }
    }

    /**
     * Holds every view of the shared layout. RecyclerView pools holders by view type, so one
     * holder only binds rows of the type it was created for. Each visible* method hides the views
     * of the other variants.
     */
    class ChatHolder extends RecyclerView.ViewHolder {
        private LinearLayout mRlRoot;
        private RoundTextView tvSysText;
        private TextView mTvSendTime;
        private TextView mTvSessionMeContent;
        private TextView mTvSessionOtherContent;
        private ImageView mIvSessionMeImgContent;
        private ImageView mIvSessionOtherImgContent;
        private ImageView mIvSessionOtherAvatar;
        private ImageView mIvSessionMeAvatar;

        private TextView mTvMeVoice;
        private TextView mTvOtherVoice;
        private RelativeLayout rlMeContext;
        private RelativeLayout rlOtherContext;
        private ImageView mIvStateMe;
        private ImageView mIvStateOther;
        private FrameLayout mFlMineState;
        private FrameLayout mFlOtherState;
        private TextView mTvMeName;
        private TextView mTvOtherName;

        private ImageView mImvOtherVoice;
        private ImageView mImvMeVoice;
        private ImageView mIvMeVideo;
        private ImageView mIvOtherVideo;

        private RelativeLayout mRlMeVideoRoot;
        private RelativeLayout mRlOtherVideoRoot;

        /**
         * The root's tag keeps the type given at creation; setType changes only this field.
         */
        private int type;

        public ChatHolder(@NonNull View itemView,int type) {
            super(itemView);
            this.type = type;
            mRlRoot = itemView.findViewById(R.id.rl_chart_root);
            mTvSendTime = itemView.findViewById(R.id.tv_chatting_sendtime);
            tvSysText = itemView.findViewById(R.id.tv_chatting_sys_msg);
            mTvSessionMeContent = itemView.findViewById(R.id.tv_chatting_me_txt);
            mTvSessionOtherContent = itemView.findViewById(R.id.tv_chatting_other_txt);

            mIvSessionMeImgContent = itemView.findViewById(R.id.iv_chatting_img);
            mIvSessionOtherImgContent = itemView.findViewById(R.id.iv_chatting_other_img);
            mIvSessionOtherAvatar = itemView.findViewById(R.id.iv_chatting_other_head_img);
            mIvSessionMeAvatar = itemView.findViewById(R.id.iv_chatting_me_head_img);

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

            mRlRoot.setTag(this.type);

            // Stays hidden until a visible* method runs, so a row whose type setData does not
            // handle stays invisible.
            mRlRoot.setVisibility(View.GONE);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @SuppressLint("CheckResult")
        private void setData(final int position, int type) {
            // The message comes from getAdapterPosition, not from the position argument; that
            // argument is only used by the other-side voice animation callback.
            final int adapterPosition = getAdapterPosition();
            final MMessage mMessage = list.get(adapterPosition);

            switch (type) {
                case MConstant.MSG.MSG_SYS:
                case MConstant.MSG.MSG_PULL_BACK:
                    visibleSys(mMessage);
                    break;
                case MConstant.MSG.MSG_OTHER:
                case MConstant.MSG.MSG_NEW_FRIEND:
                    visibleOtherTxtMsg(mMessage);
                    break;
                case MConstant.MSG.MSG_ME:
                    visibleMineTxtMsg(mMessage);
                    break;
                case MConstant.MSG.MSG_ME_VOICE:
                    visibleMeVoice(mMessage);
                    break;
                case MConstant.MSG.MSG_OTHER_VOICE:
                    visibleOtherVoice(mMessage);
                    break;
                case MConstant.MSG.MSG_OTHER_IMG:
                    visibleOtherImg(mMessage);
                    break;
                case MConstant.MSG.MSG_ME_IMG:
                    visibleMeImg(mMessage);
                    break;
                case MConstant.MSG.MSG_ME_VIDEO:
                    visibleMeVideo(mMessage);
                    break;
                case MConstant.MSG.MSG_OTHER_VIDEO:
                    visibleOtherVideo(mMessage);
                    break;
                default:
                    break;
            }

            // 查看对方信息
            RxView.clicks(this.mIvSessionOtherAvatar)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        // The own membership is looked up again at tap time. Grades above 0 always
                        // open the sender's details; an ordinary member can do so only while
                        // bannedFriend is false.
                        String fromId = mMessage.getFromId();
                        MGroupMember myMember = MGroupMemberService.getInstance().find(group.getGid(), MOEApplication.userInfo.getId());
                        if(myMember.getGrade() > 0 || myMember.getGrade() == MConstant.GROUP_GRADE_MEMBER && !bannedFriend){
                            FriendDetailActivity.open(mContext, fromId);
                        }
                    });

            // 关闭所有面板
            RxView.clicks(this.mRlRoot).throttleFirst(1, TimeUnit.SECONDS).subscribe((unit) -> {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRlRoot.getWindowToken(), 0);
                LiveDataBus.get().with(ELiveDataBusKey.CLIPBOARD.name()).postValue("关闭所有面板");
            });

            // 点击播放语音
            RxView.clicks(this.mTvOtherVoice).throttleFirst(1, TimeUnit.SECONDS).subscribe((unit) -> {
                playAudio(mMessage.getContent());
                AnimatorHelper.startAnimator(mImvOtherVoice, new AnimatorHelper.OnAnimationListener() {
                    @Override
                    public void onStop() {
                        LiveDataBus.get().with("stop_ani").postValue(new Command().setParam("imgview", position));
                    }
                });
            });
            RxView.clicks(this.mTvMeVoice).throttleFirst(1, TimeUnit.SECONDS).subscribe((unit) -> {
                playAudio(mMessage.getContent());
                AnimatorHelper.startAnimator(mImvMeVoice, new AnimatorHelper.OnAnimationListener() {
                    @Override
                    public void onStop() {
                        // This side sends the position as it is at the moment the animation stops.
                        LiveDataBus.get().with("stop_ani").postValue(new Command().setParam("imgview", getAdapterPosition()));
                    }
                });
            });

            // 点击放大图片
            RxView.clicks(this.mIvSessionOtherImgContent).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        BigImageActivity.open(itemView.getContext(), mMessage.getContent());
                    });
            RxView.clicks(this.mIvSessionMeImgContent).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        BigImageActivity.open(itemView.getContext(), mMessage.getContent());
                    });

            // 长按弹出菜单
            RxView.longClicks(this.mIvSessionOtherAvatar).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        try {
                            popUpUserMoreSetting();
                        } catch (NullPointerException e) {
                            ToastUtil.showErrorToast("操作失败");
                        }
                    });
            // The text, voice, image and video views all open the same menu, and the type captured
            // at bind chooses its entries.
            RxView.longClicks(this.mTvSessionMeContent).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });
            RxView.longClicks(this.mTvSessionOtherContent).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });
            RxView.longClicks(this.mTvMeVoice).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });
            RxView.longClicks(this.mTvOtherVoice).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });
            RxView.longClicks(this.mIvSessionMeImgContent).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });
            RxView.longClicks(this.mIvSessionOtherImgContent).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });
            RxView.longClicks(this.mIvMeVideo).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });
            RxView.longClicks(this.mIvOtherVideo).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        popUpSelectMenu(type);
                    });

            // 点击播放视频
            RxView.clicks(this.mIvMeVideo).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        // The content becomes a playable address through MConstant.getVideoUrl;
                        // the same content goes through getImgUrl for the thumbnail.
                        VideoPalyActivity.open(itemView.getContext(), MConstant.getVideoUrl(mMessage.getContent()));
                    });
            RxView.clicks(this.mIvOtherVideo).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe((unit) -> {
                        VideoPalyActivity.open(itemView.getContext(), MConstant.getVideoUrl(mMessage.getContent()));
                    });
        }


        private void popUpUserMoreSetting() {
            final MMessage mMessage = list.get(getAdapterPosition());
            int currentRoomType = MoeRoomDao.getCurrentRoomType();
            // This local list shadows the adapter's list from here on, so the line above is the
            // only one that reads list entries.
            ArrayList<String> list = new ArrayList<>();
            list.add("@他");
            if(currentRoomType == MoeRoomDao.ROOM_TYPE_GROUP){
                MGroupMember target = MGroupMemberService.getInstance().find(group.getGid(), mMessage.getFromId());
                int myGrade = meMember.getGrade();
                if(myGrade == MConstant.GROUP_GRADE_OWNER){
                    list.add("设置管理员");
                    list.add("取消管理员");
                }
                // target is the sender's record. If it is null, this throws, and the caller turns
                // that into a toast.
                if(myGrade > 0 && target.getGrade() != MConstant.GROUP_GRADE_OWNER){
                    list.add("禁言用户");
                    list.add("取消禁言");
                    list.add("踢出群");
                }
            }
            initPopMenu(mMessage, list);
        }

        /**
         * Builds the long-press menu for a content view of this row. recentlyMe uses a window of
         * 120000 ms between the message time and now.
         */
        private void popUpSelectMenu(int type) {
            final MMessage mMessage = list.get(getAdapterPosition());
            long timer = mMessage.getTime();

            MGroupMember mgMember = MGroupMemberService.getInstance().find(group.getGid(), mMessage.getFromId());
            int myGrade = meMember.getGrade();
            boolean isOwner = myGrade == MConstant.GROUP_GRADE_OWNER;
            boolean isAdmin = meMember.getGrade() == 2;
            // Example: an own message sent 90 s ago gives 90000 < 120000, so recentlyMe is true;
            // at 150 s it is false.
            boolean recentlyMe = mMessage.getFromId().equals(MOEApplication.userInfo.getId()) && (new Date().getTime() - timer) < (1000 * 60 * 2);
            // Since && binds tighter than ||, this reads: grade 1, or (grade 2 and a target of
            // grade 0 or no longer in the group), or my own recent message.
            boolean canRecall = isOwner || isAdmin && (mgMember == null || mgMember.getGrade() == MConstant.GROUP_GRADE_MEMBER) || recentlyMe;
            // Shadows the adapter's list, as in popUpUserMoreSetting.
            ArrayList<String> list = new ArrayList<>();
            switch (type) {
                case MConstant.MSG.MSG_OTHER:
                case MConstant.MSG.MSG_ME:
                    System.out.println(" 文字消息 ");
                    if (canRecall) {
                        list.add("撤回");
                    }
                    list.add("复制消息");
                    break;
                case MConstant.MSG.MSG_ME_VOICE:
                case MConstant.MSG.MSG_OTHER_VOICE:
                    System.out.println(" 语音消息 ");
                    if (canRecall) {
                        list.add("撤回");
                    }
                    break;
                case MConstant.MSG.MSG_OTHER_IMG:
                case MConstant.MSG.MSG_ME_IMG:
                    // No break here: image rows fall through to the video branch, so they get 添加收藏
                    // and then 撤回 when canRecall holds.
                    list.add("添加收藏");
                case MConstant.MSG.MSG_ME_VIDEO:
                case MConstant.MSG.MSG_OTHER_VIDEO:
                    System.out.println(" 图片消息 ");
                    if (canRecall) {
                        list.add("撤回");
                    }
                    break;
            }
            // The forward entries are added for every type, including types not listed above. For
            // example, an own recent image gives 添加收藏, 撤回, 转发好友, 转发给群.
            list.add("转发好友");
            list.add("转发给群");
            initPopMenu(mMessage, list);
        }

        /**
         * Runs the tapped action. Grade changes, mutes and kicks wait for the server reply off the
         * main thread and then show a success or failure toast. An empty reply counts as failure.
         */
        private void initPopMenu(MMessage mMessage, ArrayList<String> list) {
            BottomListDialog bottomListDialog = new BottomListDialog(mContext);
            bottomListDialog.setList(list);
            bottomListDialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {
                @Override
                public void onClickItem(String s, int position) {
                    if (TextUtils.equals(s, "撤回")) {
                        // Passes the message id and type; pullBackMsg(String, int) does the server
                        // call and the local update.
                        pullBackMsg(mMessage.getMid(), mMessage.getMsgType());
                    } else if (TextUtils.equals(s, "复制消息")) {
                        clipboard(mMessage.getContent());
                    } else if (TextUtils.equals(s, "设置管理员")) {
                        // Grade 2 is the same value popUpSelectMenu treats as admin.
                        offMainThread(() -> ClientService.groupMemberGrade(group.getGid(), mMessage.getFromId(), 2)).subscribe(GroupChatListAdapter::showResultToast);
                    } else if (TextUtils.equals(s, "取消管理员")) {
                        offMainThread(() -> ClientService.groupMemberGrade(group.getGid(), mMessage.getFromId(), MConstant.GROUP_GRADE_MEMBER)).subscribe(GroupChatListAdapter::showResultToast);
                    } else if (TextUtils.equals(s, "禁言用户")) {
                        offMainThread(() -> ClientService.groupMemberBanned(group.getGid(), mMessage.getFromId(), 1)).subscribe(GroupChatListAdapter::showResultToast);
                    } else if (TextUtils.equals(s, "取消禁言")) {
                        offMainThread(() -> ClientService.groupMemberBanned(group.getGid(), mMessage.getFromId(), 0)).subscribe(GroupChatListAdapter::showResultToast);
                    } else if (TextUtils.equals(s, "@他")) {
                        // Posts the sender id and display name on the ADD_METION bus key.
                        LiveDataBus.get().with(ELiveDataBusKey.ADD_METION.name()).postValue(
                                new Command().setParam("uid", mMessage.getFromId()).setParam("name", mMessage.getMextFromName()));
                    } else if (TextUtils.equals(s, "踢出群")) {
                        // The removal call takes a list of member ids, so a one-element list is
                        // built from the sender id.
                        offMainThread(() -> ClientService.groupRemoveMember(group.getGid(), ListUtils.toList(new String[]{mMessage.getFromId()}))).subscribe(GroupChatListAdapter::showResultToast);
                    } else if (TextUtils.equals(s, "转发好友")) {
                        SelectFriendActivity.open(itemView.getContext(), mMessage.getContent(), mMessage.getMsgType());
                    } else if (TextUtils.equals(s, "转发给群")) {
                        SelectGroupActivity.open(itemView.getContext(), mMessage.getContent(), mMessage.getMsgType());
                    } else if(TextUtils.equals(s, "添加收藏")) {
                        // A true result from ExpManager.addExp triggers an "exp_add" bus event
                        // with an empty payload.
                        boolean result = ExpManager.addExp(itemView.getContext(), mMessage.getContent());
                        if(result){
                            LiveDataBus.get().with("exp_add").postValue("");
                        }
                    }
                }

                @Override
                public void onClickBottom() {
                    bottomListDialog.disMiss();
                }
            });
            bottomListDialog.show();
        }

        /**
         * Copies even empty text, but only non-empty text gets the confirmation toast.
         */
        private void clipboard(String content) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, content);
            clipboard.setPrimaryClip(clip);
            if(!TextUtils.isEmpty(content)){
                ToastUtil.showSuccessToast("文本已复制");
            }
        }

        /**
         * 语音播放
         */
        private void playAudio(final String voicePath) {
            Log.i("voice", " voicePath   -----  " + voicePath);
            // When the local file is missing it is downloaded first, and on success it plays only
            // if nothing is playing then. When it exists, any current playback stops and this clip
            // starts. A failed download does nothing.
            if (!new File(MConstant.getAudioLocalPath(voicePath)).exists()) {
                HttpHelper.getInstance(itemView.getContext()).downLoadVoiceFileAsync(voicePath, new HttpHelper.PostRequestListener() {
                    @Override
                    public void onSuccess(Command response) {
                        if (mMediaPlayer.isPlaying()) {
                            return;
                        }
                        mMediaPlayer.play(new VideoInfo(MConstant.getAudioLocalPath(voicePath)));
                    }

                    @Override
                    public void onCompleate() {

                    }

                    @Override
                    public void onFailer(String msg) {

                    }
                });
            } else {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.play(new VideoInfo(MConstant.getAudioLocalPath(voicePath)));
            }
        }

        /**
         * Own video row. Avatar and name come from the current user record, and the thumbnail
         * comes from getImgUrl with corner radius 2. State 4 shows the failure marker; INVISIBLE
         * rather than GONE keeps the marker's space.
         */
        private void visibleMeVideo(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlOtherContext.setVisibility(View.GONE);
            mTvSessionMeContent.setVisibility(View.GONE);
            mTvMeVoice.setVisibility(View.GONE);
            mImvMeVoice.setVisibility(View.GONE);
            mIvSessionMeImgContent.setVisibility(View.GONE);

            MUser mUser = MUserService.getInstance().find();
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mUser.getAvatar()), mIvSessionMeAvatar, 8);
            mTvMeName.setText(mUser.getNickname());

            ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(mMessage.getContent()), mIvMeVideo, 2);
            if (mMessage.getState() == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            }else {
                mIvStateMe.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Other member's video row, drawn from the name and avatar stored on the message. The
         * failure marker is always hidden on this side.
         */
        private void visibleOtherVideo(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlMeContext.setVisibility(View.GONE);

            mTvSessionOtherContent.setVisibility(View.GONE);
            mTvOtherVoice.setVisibility(View.GONE);
            mImvOtherVoice.setVisibility(View.GONE);

            String senderAvatar = mMessage.getMextFromAvatar();
            String senderName = mMessage.getMextFromName();
            mTvOtherName.setText(senderName);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(senderAvatar), mIvSessionOtherAvatar, 8);
            mIvStateOther.setVisibility(View.GONE);
            ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(mMessage.getContent()), mIvOtherVideo, 2);

        }

        private void visibleOtherImg(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlMeContext.setVisibility(View.GONE);

            mTvSessionOtherContent.setVisibility(View.GONE);
            mTvOtherVoice.setVisibility(View.GONE);
            mImvOtherVoice.setVisibility(View.GONE);
            mRlOtherVideoRoot.setVisibility(View.GONE);

            String senderAvatar = mMessage.getMextFromAvatar();
            String senderName = mMessage.getMextFromName();
            mTvOtherName.setText(senderName);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(senderAvatar), mIvSessionOtherAvatar, 8);
            mIvStateOther.setVisibility(View.GONE);
            // Any content containing ".gif" in any letter case loads through getImgUrl, and other
            // images load through getLittleImgUrl. For example "a.GIF" lowercases to "a.gif" and
            // takes the first branch.
            if (mMessage.getContent().toLowerCase().contains(".gif")) {
                ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(mMessage.getContent()), mIvSessionOtherImgContent, 10);
            } else {
                ImageUtil.loadRoundCornerImg(MConstant.getLittleImgUrl(mMessage.getContent()), mIvSessionOtherImgContent, 10);
            }
        }

        private void visibleMeImg(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlOtherContext.setVisibility(View.GONE);
            mTvSessionMeContent.setVisibility(View.GONE);
            mTvMeVoice.setVisibility(View.GONE);
            mImvMeVoice.setVisibility(View.GONE);

            mRlMeVideoRoot.setVisibility(View.GONE);

            MUser mUser = MUserService.getInstance().find();
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mUser.getAvatar()), mIvSessionMeAvatar, 8);
            mTvMeName.setText(mUser.getNickname());

            // Same ".gif" rule as visibleOtherImg.
            if (mMessage.getContent().toLowerCase().contains(".gif")) {
                ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(mMessage.getContent()), mIvSessionMeImgContent, 10);
            } else {
                ImageUtil.loadRoundCornerImg(MConstant.getLittleImgUrl(mMessage.getContent()), mIvSessionMeImgContent, 10);
            }
            if (mMessage.getState() == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            }else {
                mIvStateMe.setVisibility(View.INVISIBLE);
            }
        }

        public void visibleSys(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            rlMeContext.setVisibility(View.GONE);
            rlOtherContext.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            // The notice text goes into the send-time view while the separate system text view
            // stays hidden. Time separators and recalled-message notices both render this way.
            mTvSendTime.setText(mMessage.getContent());
            System.out.println("pull back 2---  显示sys 样式 :" + mMessage.getContent());
        }

        public void visibleOtherTxtMsg(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlMeContext.setVisibility(View.GONE);
            mIvSessionOtherImgContent.setVisibility(View.GONE);
            mTvOtherVoice.setVisibility(View.GONE);
            mImvOtherVoice.setVisibility(View.GONE);
            mIvStateOther.setVisibility(View.GONE);
            mRlOtherVideoRoot.setVisibility(View.GONE);

            // The sender name and avatar are those stored on the message, or the friend name set
            // by addTop or addBottom.
            String text = MoeInputUtil.getShowText(mMessage.getContent());
            mTvSessionOtherContent.setText(text);

            String senderAvatar = mMessage.getMextFromAvatar();
            String senderName = mMessage.getMextFromName();
            mTvOtherName.setText(senderName);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(senderAvatar), mIvSessionOtherAvatar, 8);
        }

        public void visibleMineTxtMsg(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlOtherContext.setVisibility(View.GONE);
            mTvMeVoice.setVisibility(View.GONE);
            mImvMeVoice.setVisibility(View.GONE);
            mRlMeVideoRoot.setVisibility(View.GONE);
            String text = MoeInputUtil.getShowText(mMessage.getContent());
            mTvSessionMeContent.setText(text);
            mIvSessionMeImgContent.setVisibility(View.GONE);

            // Unlike the other own rows, a missing user record is allowed here, and the nickname
            // is not set.
            MUser mUser = MUserService.getInstance().find();
            if(mUser != null){
                ImageUtil.load(itemView.getContext(), MConstant.getUserHeadUrl(mUser.getAvatar()), mIvSessionMeAvatar);
            }
            //处理消息状态
            if (mMessage.getState() == 2) {
                mIvStateMe.setVisibility(View.GONE);
            } else if (mMessage.getState() == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            } else if (mMessage.getState() == 1) {
                mIvStateMe.setVisibility(View.GONE);
            }
        }

        private void visibleMeVoice(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlOtherContext.setVisibility(View.GONE);

            mTvSessionMeContent.setVisibility(View.GONE);
            mIvSessionMeImgContent.setVisibility(View.GONE);
            mRlMeVideoRoot.setVisibility(View.GONE);

            mIvSessionMeAvatar.setVisibility(View.VISIBLE);
            MUser mUser = MUserService.getInstance().find();
            ImageUtil.load(itemView.getContext(), MConstant.getUserHeadUrl(mUser.getAvatar()), mIvSessionMeAvatar);
            mTvMeName.setText(mUser.getNickname());
            //自己的语音消息
            mTvMeVoice.setVisibility(View.VISIBLE);
            mImvMeVoice.setVisibility(View.VISIBLE);
            if (mMessage.getState() == 4) {
                mIvStateMe.setVisibility(View.VISIBLE);
            }else {
                mIvStateMe.setVisibility(View.INVISIBLE);
            }
            // A value of 0 or less shows 1'', keeps the current width and uses 10dp side padding
            // instead of 5dp.
            int duration = AudioDialogPlugin.getDuration(MConstant.getAudioLocalPath(mMessage.getContent()));
            if (duration > 0) {
                // Width in dp is duration*2+20 capped at 80, and the label caps at 60. So 10 gives
                // 40dp and 10''; 30 gives 80dp; 75 gives 80dp and 60''.
                int widthDp = duration * 2 + 20;
                widthDp = widthDp > 80 ? 80 : widthDp;
                duration = duration > 60 ? 60 : duration;
                Log.i("voice-duration", "自己音频   加长后  - >    duration   " + duration);
                ViewGroup.LayoutParams layoutParams = mTvMeVoice.getLayoutParams();
                layoutParams.width = UIKits.dip2Px(itemView.getContext(), widthDp);
                mTvMeVoice.setLayoutParams(layoutParams);
                mTvMeVoice.setText(duration + "''");
                mTvMeVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5));
            } else {
                Log.i("voice-duration", "  自己音频 无长度  - >    duration   " + duration);
                mTvMeVoice.setText("1''");
                mTvMeVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5));
            }
        }

        /**
         * Another member's voice row. It uses the same width and label rules as visibleMeVoice.
         */
        private void visibleOtherVoice(MMessage mMessage) {
            mRlRoot.setVisibility(View.VISIBLE);
            mTvSendTime.setVisibility(View.GONE);
            tvSysText.setVisibility(View.GONE);
            rlMeContext.setVisibility(View.GONE);

            mTvSessionOtherContent.setVisibility(View.GONE);
            mIvSessionOtherImgContent.setVisibility(View.GONE);
            mRlOtherVideoRoot.setVisibility(View.GONE);

            mIvSessionOtherAvatar.setVisibility(View.VISIBLE);

            mTvOtherVoice.setVisibility(View.VISIBLE);
            mImvOtherVoice.setVisibility(View.VISIBLE);

            String senderAvatar = mMessage.getMextFromAvatar();
            String senderName = mMessage.getMextFromName();
            mTvOtherName.setText(senderName);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(senderAvatar), mIvSessionOtherAvatar, 8);
            // No failure marker is set here; the other side's marker is only changed by the
            // non-voice other rows.
            int duration = AudioDialogPlugin.getDuration(MConstant.getAudioLocalPath(mMessage.getContent()));
            if (duration > 0) {
                int widthDp = duration * 2 + 20;
                widthDp = widthDp > 80 ? 80 : widthDp;
                duration = duration > 60 ? 60 : duration;
                ViewGroup.LayoutParams layoutParams = mTvOtherVoice.getLayoutParams();
                layoutParams.width = UIKits.dip2Px(itemView.getContext(), widthDp);
                mTvOtherVoice.setLayoutParams(layoutParams);
                mTvOtherVoice.setText(duration + "''");
                mTvOtherVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 5));
            } else {
                mTvOtherVoice.setText("1''");
                mTvOtherVoice.setPadding(UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5), UIKits.dip2Px(itemView.getContext(), 10), UIKits.dip2Px(itemView.getContext(), 5));
            }
        }
    }

}
