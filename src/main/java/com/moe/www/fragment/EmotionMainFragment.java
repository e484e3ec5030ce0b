/*
 * Hosts the chat input bar, which has a text field, a hold-to-talk voice button, an emoji panel
 * and an extra-actions panel, and turns what the user enters into outgoing messages. onCreateView
 * wires it up in this order: the recorder, the views, the hidden child panel, the bus observers,
 * the EmotionKeyboard helper and then the emoji pages. Text goes through sendMessage. If a mention
 * is stored in realContent, it is merged into the text before the text goes to MessageSendProvider
 * for the current room. Voice goes from touch events to MoeSystemImplAudioRecorder, while a
 * background thread samples loudness into the volume dialog, and a finished take goes to the
 * host's OnBindListListener.onSendVoice.
 */
package com.moe.www.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.AtUtils;
import com.db.model.MFriend;
import com.db.model.MGroupMember;
import com.db.model.MUser;
import com.db.model.MessageType;
import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.db.service.MUserService;
import com.jakewharton.rxbinding3.view.RxView;
import com.jungle.mediaplayer.recorder.RecordPermissionRequester;
import com.jungle.mediaplayer.recorder.RecorderListener;
import com.moe.core.utils.FileManager;
import com.moe.core.utils.MoeInputUtil;
import com.moe.core.utils.SharedPrefUtil;
import com.moe.core.utils.ThreadUtils;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.media.audio.AudioDialogPlugin;
import com.moe.media.audio.MoeSystemImplAudioRecorder;
import com.moe.network.MConstant;
import com.moe.network.utils.Command;
import com.moe.widget.view.EmotionKeyboard;
import com.moe.widget.view.NoHorizontalScrollerViewPager;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.activity.AtGroupMemberActivity;
import com.moe.www.activity.BaseActivity;
import com.moe.www.activity.GroupChatActivity;
import com.moe.www.activity.PersonalChatActivity;
import com.moe.www.adapter.EmotionTabHorizontalRecyclerviewAdapter;
import com.moe.www.adapter.NoHorizontalScrollerVPAdapter;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.utils.GlobalOnItemClickManagerUtils;
import com.evsarix.MessageSendProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 表情主界面的Fragment
 */


public class EmotionMainFragment extends BaseFragment {

    /**
     * Argument key that onCreateView reads into isBindToBarEditText. getArguments() is read there
     * without a null check, so the fragment must be created with an arguments Bundle. A missing
     * key reads as false.
     */
    public static final String BIND_TO_EDITTEXT = "bind_to_edittext";

    /**
     * Host activity, set in onAttach only when it implements OnBindListListener and cleared in
     * onDetach. Finished voice recordings are handed to it.
     */
    private OnBindListListener mListener;
    /**
     * 文本输入框
     */
    private EditText mEditInput;
    /**
     * 按住说话
     */
    private TextView mTvVoice;
    /**
     * 表情按，用来显示or隐藏表情布局
     */
    private ImageView mIvBtnEmotion;
    /**
     * 更多按钮
     */
    private ImageView mIvBtnMore;
    /**
     * 切换语音，文本
     */
    private ImageView mIvBtnSwitchVoice;

    /**
     * 自己定义控制软键盘的类
     */
    private EmotionKeyboard mEmotionKeyboard;
    /**
     * 表情选择界面
     */
    private NoHorizontalScrollerViewPager viewPager;
    /**
     * 存放表情分类的可以横向滑动的recyclerview
     */
    private RecyclerView horizontalRecyclerView;
    private EmotionTabHorizontalRecyclerviewAdapter
            horizontalRecyclerviewAdapter;
    /**
     * Captured in onAttach only when the host is a group or personal chat screen. For other hosts
     * they stay null and 0. Sending asks MoeRoomDao again at send time.
     */
    private String currentRoomId;
    private int currentRoomType;
    /**
     * Raw mention token chosen by the user, such as a "[#uid|name]" string or the at-all rule
     * string. Empty means no mention yet. insertAtInput accepts a mention only while it is empty,
     * and afterTextChanged resets it when the field becomes empty.
     */
    private String realContent = new String();

    /**
     * Child panel of extra input actions. initExtFragment creates it hidden. toggleExtFragment,
     * hideSelf and the keyboard visibility listener show or hide it.
     */
    private InputExtFragment inputExtFragment;

    /**
     * Preference key and in-memory copy of the selected emoji tab. Both are kept in the
     * "emotion_setting" preferences so the tab click handler can read which tab to unselect.
     */
    private static final String CURRENT_POSITION_FLAG = "CURRENT_POSITION_FLAG";
    private int currentPosition = 0;
    /**
     * 表情底部的内容区域
     */
    private View contentView;


    /**
     * Send button on the emoji panel. Like mIvSend, it sends the trimmed field text and accepts at
     * most one click per second.
     */
    private TextView mTvEmojiSend;

    /**
     * Send button that takes the place of mIvBtnMore whenever the text field is visible and not
     * empty. The two are always set as an opposite pair.
     */
    private ImageView mIvSend;

    private boolean isBindToBarEditText = true;

    private MUser user;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface becomes the listener. Otherwise mListener
        // stays null, and onStopRecord dereferences it when it sends a voice file.
        if (context instanceof OnBindListListener) {
            mListener = (OnBindListListener) context;
        }
        // Room id and type are captured only for the two chat screens. Other hosts leave them
        // unset.
        if (context instanceof GroupChatActivity || context instanceof PersonalChatActivity) {
            currentRoomId = MoeRoomDao.getCurrentRoomID();
            currentRoomType = MoeRoomDao.getCurrentRoomType();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emotion_select_panner;
    }

    /**
     * Builds the panel step by step. initVoiceHelper creates mAudioRecorder. initView finds
     * mEditInput, mIvBtnEmotion and the pager views that the later steps pass on. initExtFragment
     * needs the inflated container. Every bus observer is bound to this fragment's lifecycle, so
     * it stops receiving once the fragment is destroyed.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        isBindToBarEditText = getArguments().getBoolean(BIND_TO_EDITTEXT);
        initVoiceHelper();
        initView(view);
        initExtFragment();
        user = MUserService.getInstance().find();
        // The recording thread posts loudness values under the "voice" key. LiveData delivers them
        // here on the main thread, where the dialog image can be changed.
        LiveDataBus.get().with("voice", Double.class).observe(this, new Observer<Double>() {
            @Override
            public void onChanged(@Nullable Double aDouble) {
                onVolumeChange(aDouble);
            }
        });
        // A clipboard event closes both the emoji panel and the extra panel.
        LiveDataBus.get()
                .with(ELiveDataBusKey.CLIPBOARD.name(), String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String command) {
                        hideSelf();
                    }
                });
        // Opens the member picker only when realContent has no token that matches MoeInputUtil's
        // mention rule. A picked member comes back through onActivityResult.
        LiveDataBus.get()
                .with(ELiveDataBusKey.GO_AT.name(), Command.class)
                .observe(this, new Observer<Command>() {
                    @Override
                    public void onChanged(@Nullable Command command) {
                        if (!MoeInputUtil.matchRule(realContent).find()) {
                            AtGroupMemberActivity.open(EmotionMainFragment.this, MoeRoomDao.getCurrentRoomID());
                        }
                    }
                });
        // Only the owner of a group room sends the announcement. realContent is set to the at-all
        // rule string, so sendMessage passes it to AtUtils.convertAt along with the text that has
        // "所有人" in front of it.
        LiveDataBus.get()
                .with(ELiveDataBusKey.UPDATE_ANNOUNCE.name(), String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String command) {
                        String groupID = MoeRoomDao.getCurrentRoomID();
                        MGroupMember groupMember = MGroupMemberService.getInstance().find(groupID, MOEApplication.userInfo.getId());
                        if (MoeRoomDao.getCurrentRoomType() == MoeRoomDao.ROOM_TYPE_GROUP && groupMember.getGrade() == MConstant.GROUP_GRADE_OWNER) {
                            realContent = MOEApplication
                                    .application
                                    .getResources()
                                    .getString(R.string.string_at_all_rule);
                            sendMessage("所有人" + command);

                        }
                    }
                });
        /**
         * and 长按添加At的信息
         */
        LiveDataBus.get()
                .with(ELiveDataBusKey.ADD_METION.name(), Command.class)
                .observe(this, new Observer<Command>() {
                    // Builds a mention token as "[#uid|name]", using the stored friend nickname
                    // when a friend record exists and the name in the command otherwise. For
                    // example, uid 42 and name Ann with no friend record give "[#42|Ann]".
                    @Override
                    public void onChanged(@Nullable Command command) {
                        String uid = command.getStringParam("uid");
                        String nickName = command.getStringParam("name");
                        MFriend user = MFriendService.getInstance().find(uid);
                        String nick = "[#" + uid + "|" + (user != null ? user.getNickname() : nickName) + "]";
                        mEditInput.append(" "); //添加一个空格，以便光标在@后面非空格
                        // insertAtInput deletes the character just before the cursor. With the
                        // cursor at the end, the space appended above is what gets removed, not
                        // existing text.
                        insertAtInput(nick);
                    }
                });

        // The helper ties together the emoji panel, the chat content view and the edit field.
        // contentView is assigned only by bindToContentView, so that call has to come before this
        // view is created for the builder to receive it.
        mEmotionKeyboard = EmotionKeyboard.with(getActivity())
                .setEmotionView(view.findViewById(R.id.ll_emotion_layout))//绑定表情面板
                .bindToContent(contentView)//绑定内容view
                .bindToEditText(mEditInput)//判断绑定那种EditView
                .bindToEmotionButton(mIvBtnEmotion)//绑定表情按钮
                .setVisibilityListener(new EmotionKeyboard.OnKeyBoardVisibilityListener() {
                    @Override
                    public void onVisibilityChange(boolean visible) {
                        // Visible means text mode. The field is shown, the extra panel is hidden
                        // at once with commitNow, and the send or plus button is picked by the
                        // field's length: "hi" shows send and an empty field shows plus.
                        if (visible) {
                            //键盘输入
                            mEditInput.setVisibility(View.VISIBLE);
                            mTvVoice.setVisibility(View.GONE);
                            mIvBtnSwitchVoice.setImageResource(R.drawable.icon_btn_voice2);
                            getChildFragmentManager().beginTransaction().hide(inputExtFragment).commitNow();
                            Log.e("more-btn", " 发送 ");
                            if (mEditInput.getText().toString().length() > 0) {
                                mIvSend.setVisibility(View.VISIBLE);
                                mIvBtnMore.setVisibility(View.GONE);
                            }else {
                                mIvSend.setVisibility(View.GONE);
                                mIvBtnMore.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //语音输入
                            mEditInput.setVisibility(View.GONE);
                            mTvVoice.setVisibility(View.VISIBLE);
                            mIvBtnSwitchVoice.setImageResource(R.drawable.icon_btn_keyboard2);
                            Log.e("more-btn", "   加号 ");

                        }
                    }
                })
                .build();
        // initDatas needs viewPager and horizontalRecyclerView, which initView assigns.
        initDatas();


        // The shared click manager is obtained for the activity and attached to this panel's edit
        // field.
        GlobalOnItemClickManagerUtils globalOnItemClickManager = GlobalOnItemClickManagerUtils.getInstance(getActivity());
        globalOnItemClickManager.attachToEditText(mEditInput);
        return view;
    }

    /**
     * Creates the extra-actions child panel inside fl_pannel_root. It needs the inflated layout,
     * which is why onCreateView calls it after initView.
     */
    private void initExtFragment() {
        inputExtFragment = BaseFragment.newInstance(InputExtFragment.class);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fl_pannel_root, inputExtFragment);
        // The panel is added already hidden and committed synchronously. This lets isVisible() in
        // toggleExtFragment read the real state right away.
        transaction.hide(inputExtFragment).commitNow();
    }

    /**
     * 点击了加号
     */
    private void toggleExtFragment() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEditInput
                .getWindowToken(), 0);

        // The direction comes from the panel's current visibility. A visible panel is hidden. A
        // hidden panel is shown, and the bar switches to voice mode: the field is hidden,
        // hold-to-talk is shown and the icon becomes the keyboard icon. The soft keyboard is
        // closed first in both cases.
        boolean hideExt = inputExtFragment.isVisible();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (hideExt) {
            transaction.hide(inputExtFragment).commit();
        } else {
            transaction.show(inputExtFragment).commit();
            mEditInput.setVisibility(View.GONE);
            mTvVoice.setVisibility(View.VISIBLE);
            mIvBtnSwitchVoice.setImageResource(R.drawable.icon_btn_keyboard);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1011 with RESULT_OK is handled. The "selectMember" extra holds the
        // mention token, which is inserted at the cursor.
        if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
            String selecter = data.getStringExtra("selectMember");
            insertAtInput(selecter);
        }
    }

    /**
     * Shows a mention in the field and remembers its raw token. Only one mention is kept, so the
     * call does nothing while realContent is set. The at-all rule string is displayed as the
     * at-all display string. Any other token shows the text after its last '|' with ']' removed,
     * so "[#42|Ann]" shows "Ann". The text goes in at the cursor, the character just before it is
     * deleted, and setAtImageSpan styles the shown text.
     */
    private void insertAtInput(String strSelect) {

        if (!TextUtils.isEmpty(realContent)) return;

        String showText;
        if (TextUtils.equals(MOEApplication.application.getString(R.string.string_at_all_rule), strSelect)) {
            showText = MOEApplication.application.getString(R.string.string_at_all_show);
        } else {
            String[] arr = strSelect.split("\\|");
            showText = arr[arr.length - 1].replace("]", "");
        }
        int index = mEditInput.getSelectionStart();
        mEditInput.getText().insert(index, showText);
        // 删除插入位置前的一个字符
        if (index >= 1) {
            mEditInput.getText().replace(index - 1, index, "");
            System.out.println("  final ====   indext   删除 ");
            System.out.println("  final ====   strSelect -- >  " + strSelect);
        }

        // Set only after the edits, so afterTextChanged running during them cannot clear the new
        // value.
        realContent = strSelect;
        MoeInputUtil.setAtImageSpan(getContext(), mEditInput, showText);
    }

    @Override
    public void onDestroyView() {
        // The recorder is released together with the view. The next onCreateView builds a new one
        // through initVoiceHelper.
        mAudioRecorder.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * Recorder built in initVoiceHelper. Its listener drives the dialog, the volume thread and
     * voice sending.
     */
    MoeSystemImplAudioRecorder mAudioRecorder;
    /**
     * Callback that the recorder hands to the permission requester. onRequestPermissionsResult
     * runs it.
     */
    RecordPermissionRequester.Callback mPermissionCallback;
    /**
     * Request code shared by the recorder's permission request and the EasyPermissions request
     * made on touch. onRequestPermissionsResult matches on it.
     */
    final static int REQUEST_CODE_AUDIO_PERMISSIONS = 100;

    /**
     * Creates the recorder and its permission requester. When the recorder asks for permission,
     * its callback is stored and the system request goes through the host activity with
     * REQUEST_CODE_AUDIO_PERMISSIONS. The listener shows the level dialog when recording starts
     * and closes it on error or stop. A normal stop sends the file through mListener.
     */
    private void initVoiceHelper() {
        RecordPermissionRequester mRequester = new RecordPermissionRequester() {
            @Override
            public void requestRecordPermission(String[] permissions, RecordPermissionRequester.Callback callback) {
                mPermissionCallback = callback;
                ActivityCompat.requestPermissions(getActivity(), permissions, REQUEST_CODE_AUDIO_PERMISSIONS);
                initVoiceHelper();
            }
        };

        mAudioRecorder = new
                MoeSystemImplAudioRecorder(new RecorderListener() {

            @Override
            public void onError(RecorderListener.Error error) {
                dismissDialog();
                System.out.println("录音已结束");
                AudioDialogPlugin.reset(1);
            }

            @Override
            public void onStartRecord() {

                if (mAudioRecorder == null) {
                    return;
                }
                // dialog is non-null here when recording starts from a press, because ACTION_DOWN
                // calls getDialog() before startRecord. The stored start time feeds recordingTime
                // and duration.
                dialog.show();
                AudioDialogPlugin.setStart(System.currentTimeMillis());
                // Worker thread that polls the recorder about every 100 ms while it is recording.
                // If getMaxAmplitude throws, the dialog is closed, the recording is stopped and
                // the thread exits.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        double ratio;
                        double db;
                        while (mAudioRecorder != null && mAudioRecorder.isRecording()) {
                            try {
                                ratio = mAudioRecorder.getMediaRecorder().getMaxAmplitude() / 1.0;
                            } catch (Exception e) {
                                dismissDialog();
                                mAudioRecorder.stopRecord();
                                AudioDialogPlugin.reset(1);
                                return;
                            }
                            // Amplitude becomes decibels as 20·log10(amplitude). Values of 1 or
                            // less are skipped, which keeps the result above zero. For example,
                            // amplitude 10000 gives 20 × 4 = 80 dB, which onVolumeChange shows as
                            // the seventh image.
                            if (ratio > 1) {
                                db = 20 * Math.log10(ratio);
                                AudioDialogPlugin.setVoice(db);
                                // Posted through the bus because this runs off the main thread.
                                // The "voice" observer in onCreateView applies the value to the
                                // dialog.
                                LiveDataBus.get().with("voice").postValue(db);
                                Log.i("voice", "-------是否 正在录制 " + mAudioRecorder.isRecording() + "     ------音量 ： " + db + "   -------  时间" + AudioDialogPlugin.recordingTime());

                            }
                            // The thread ends the take itself once recordingTime passes 60. The
                            // other exit, where recordingTime equals -1, resets the plugin before
                            // stopping.
                            if (AudioDialogPlugin.recordingTime() > 60) { //大于一分钟
                                System.out.println("xxxx- " + AudioDialogPlugin.recordingTime());
                                mAudioRecorder.stopRecord();
                                return;
                            } else if (AudioDialogPlugin.recordingTime() == -1) {
                                AudioDialogPlugin.reset(3);
                                mAudioRecorder.stopRecord();
                                return;
                            } else {
                                ThreadUtils.sleep(100);
                            }

                        }
                        System.out.println("xxxx-  6666  bai");

                    }
                }).start();
            }

            @Override
            public void onStopRecord() {
                // The dialog is closed first in every stop case, cancelled or not.
                dismissDialog();
                System.out.println("ooooo- onStopRecord  === ");
                // isCancel is set when the finger slides up past the threshold in ACTION_MOVE. A
                // cancelled recording is not sent. Durations of 1 or less only show a toast, and
                // -1 sends nothing.
                if (!isCancel) {
                    AudioDialogPlugin.setEnd(System.currentTimeMillis());
                    long duration = AudioDialogPlugin.duration();
                    System.out.println("xxxx- duration  === " + duration);
                    if (duration != -1) {
                        if (duration <= 1) {
                            // 时间太短
                            ToastUtil.showErrorToast("时间太短");
                        } else {
                            System.out.println("xxxx- " + AudioDialogPlugin.recordingTime());
                            // Only takes longer than 1 reach the host, sent with an empty type
                            // string and the recorder's output path. mListener must be set, which
                            // means the host must implement OnBindListListener.
                            mListener.onSendVoice("", mAudioRecorder.getOutputFilePath());
                        }
                    }
                }
            }
        }

                , mRequester);
    }


    /**
     * 控制音量
     *
     * @param db
     */
    private void onVolumeChange(double db) {
        // Maps decibels to seven volume images in ten-dB bands. For example, 25 dB shows the
        // second image and 80 dB the seventh. soundVolumeImg exists only after getDialog() has
        // run, and ACTION_DOWN calls it before recording starts.
        if (db < 20) {
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_01);
        } else if (db > 20 && db < 30) {
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_02);
        } else if (db > 30 && db < 40) {
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_03);
        } else if (db > 40 && db < 50) {
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_04);
        } else if (db > 50 && db < 60) {
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_05);
        } else if (db > 60 && db < 70) {
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_06);
        } else if (db > 70) {
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_07);
        }
    }

    /**
     * 音频权限回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the request code matches, the callback the recorder stored is run for any outcome,
        // because grantResults is not checked here.
        if (requestCode == REQUEST_CODE_AUDIO_PERMISSIONS) {
            if (mPermissionCallback != null) {
                mPermissionCallback.onPermissionRequested();
            }
        }
    }

    /**
     * ACTION_MOVE sets this when the finger is more than 100 px above the press point and clears
     * it when the finger comes back. Each new press also clears it. onStopRecord reads it to drop
     * a cancelled take.
     */
    private boolean isCancel;

    /**
     * 绑定到主布局内容，这样点击表情时下面部分内容会跟着变化
     *
     * @param contentView
     */
    public void bindToContentView(View contentView) {
        // The builder in onCreateView is the only reader, so this has to be called before the view
        // is created.
        this.contentView = contentView;
    }

    /**
     * Finds the bar's views and wires up its input. Three send paths, the emoji send button, the
     * send button and the Enter key, all call sendMessage with the trimmed text. The RxView
     * buttons drop clicks that come within one second of the previous one. The voice button
     * records while it is held, and the text watcher keeps send and plus opposite.
     */
    @SuppressLint({"CheckResult", "ClickableViewAccessibility"})
    protected void initView(View view) {
        viewPager = view.findViewById(R.id.vp_emotionview_layout);
        horizontalRecyclerView = view.findViewById(R.id.recyclerview_horizontal);
        mEditInput = view.findViewById(R.id.edit_chatting_input);
        mIvBtnSwitchVoice = view.findViewById(R.id.iv_btn_switch_voice);
        mTvVoice = view.findViewById(R.id.iv_btn_voice);
        mIvBtnEmotion = view.findViewById(R.id.iv_btn_emotion);
        mIvBtnMore = view.findViewById(R.id.tv_switch_more);
        // 发送
        mIvSend = view.findViewById(R.id.iv_send);
        mTvEmojiSend = view.findViewById(R.id.tv_emoji_send_btn);
        RxView.clicks(mTvEmojiSend)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> {
                    sendMessage(mEditInput.getText().toString().trim());
                });
        // Swaps the field and hold-to-talk and sets the icon from the new mode. The emoji panel is
        // toggled through the helper, then the soft keyboard is closed and hideSelf closes both
        // panels. The send and plus pair is set last, from the resulting mode.
        RxView.clicks(mIvBtnSwitchVoice)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> {
                    mTvVoice.setVisibility(mTvVoice.getVisibility() == View.VISIBLE ?
                            View.GONE : View.VISIBLE);
                    mEditInput.setVisibility(mEditInput.getVisibility() == View.VISIBLE ?
                            View.GONE : View.VISIBLE);
                    mIvBtnSwitchVoice.setImageResource(mTvVoice.getVisibility() == View.VISIBLE ?
                            R.drawable.icon_btn_keyboard2 : R.drawable.icon_btn_voice2);
                    mEmotionKeyboard.toogleEmotionPannelVisiblity();
                    ((InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    mEditInput.getWindowToken(), 0);
                    hideSelf();
                    // 控制发送或加号的显示隐藏
                    if (mEditInput.getVisibility() == View.VISIBLE) {
                        if (mEditInput.getText().toString().length() > 0) {
                            mIvSend.setVisibility(View.VISIBLE);
                            mIvBtnMore.setVisibility(View.GONE);
                        }else {
                            mIvSend.setVisibility(View.GONE);
                            mIvBtnMore.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mIvSend.setVisibility(View.GONE);
                        mIvBtnMore.setVisibility(View.VISIBLE);
                    }


                });
        RxView.clicks(mIvSend)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe((Unit unit) -> {
                    sendMessage(mEditInput.getText().toString().trim());
                });
        // A press starts recording into a new .m4a file named by the current time. Release or
        // cancel stops it, and movement decides whether the stop will send. y_old holds the press
        // height for the move checks.
        mTvVoice.setOnTouchListener(new View.OnTouchListener() {
            private float y_old;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //检查是否有录音权限
                        if (!EasyPermissions.hasPermissions(getContext(), MConstant.permissions)) {
                            //没有 动态申请录音权限
                            EasyPermissions.requestPermissions(
                                    getActivity(),
                                    "授权录音",
                                    REQUEST_CODE_AUDIO_PERMISSIONS, MConstant.permissions);

                            // Returning false on ACTION_DOWN means no further events of this
                            // gesture reach the listener, so no stop runs for a recording that
                            // never started.
                            return false;
                        } else {
                            // getDialog() runs before startRecord because onStartRecord shows the
                            // dialog and onVolumeChange uses its views.
                            getDialog();
                            y_old = event.getY();
                            String path = "";
                            try {
                                path = FileManager.makeAudioFile(System.currentTimeMillis() + ".m4a").getAbsolutePath();
                                if (AudioDialogPlugin.mMediaPlayer.isPlaying()) {
                                    AudioDialogPlugin.mMediaPlayer.stop();
                                }
                                mAudioRecorder.setOutputFile(path);
                                //2. 开始录音
                                mAudioRecorder.startRecord(getContext());
                                // Cleared on each press so that a cancel from an earlier gesture
                                // does not carry over.
                                isCancel = false;
                                Log.i("voice", "down----------------------          " + path);
                            } catch (Exception e) {
                                Log.i("voice", "down----------------------          " + path, e);
                                ToastUtil.showErrorToast(" 尝试录音失败 ");
                            }
                            return true;
                        }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.i("voice", "--------------up");
                        //3. 停止录音
                        mAudioRecorder.stopRecord();
                        AudioDialogPlugin.reset(110);
                        dismissDialog();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float y_new = event.getY();
                        // 上滑超过一定距离则取消发送
                        if (y_old - y_new > 100) {
                            soundVolumeImg.setVisibility(View.GONE);
                            soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_cancel_bk);
                            isCancel = true;
                            Log.i("voice", "move 1 ");
                        } else {
                            soundVolumeImg.setVisibility(View.VISIBLE);
                            soundVolumeLayout.setBackgroundResource(R.drawable.tt_sound_volume_default_bk);
                            isCancel = false;
                        }

                        return true;
                    default:
                        return false;
                }
            }
        });
        mEditInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is acted on only at key-up, so one press sends once. Returning true
                // consumes the event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    sendMessage(mEditInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        RxView.clicks(mIvBtnMore)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe((unit) -> {
                    // The emoji panel is closed before the extra panel is toggled.
                    mEmotionKeyboard.closeEmotionPannel();
                    toggleExtFragment();
                });

        // Replaces the field's filters with MoeInputUtil's filter. The host must be a
        // BaseActivity, or the cast throws ClassCastException.
        mEditInput.setFilters(new InputFilter[]{new MoeInputUtil.MyInputFilter((BaseActivity) getActivity())});


        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("watcher  :  beforeTextChanged  ======   " + s + "  open  " + start + "  count  " + count + "  after  " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("watcher  :  onTextChanged  ======   " + s + "  open  " + start + "  count  " + count + "  before  " + before);
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("watcher  :  afterTextChanged  ======   " + s);
                // An empty field also forgets the stored mention, so a new one can be inserted.
                // The send and plus pair follows the length, so after sendMessage clears the field
                // the plus button comes back.
                if (s.length() == 0) {
                    realContent = "";
                    mIvSend.setVisibility(View.GONE);
                    mIvBtnMore.setVisibility(View.VISIBLE);
                } else {
                    mIvSend.setVisibility(View.VISIBLE);
                    mIvBtnMore.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Closes the emoji panel and hides the extra panel. The hide uses an ordinary commit, not
     * commitNow, so it is applied after this call returns.
     */
    private void hideSelf() {
        mEmotionKeyboard.closeEmotionPannel();
        getChildFragmentManager().beginTransaction().hide(inputExtFragment).commit();
    }

    /**
     * Sends text to the room that MoeRoomDao reports at call time. With a stored mention,
     * AtUtils.convertAt rewrites the text from realContent first. An empty result is dropped and
     * the field keeps its text. Clearing the field afterwards fires afterTextChanged, which
     * empties realContent for the next message.
     */
    private void sendMessage(String msg) {
        if(!TextUtils.isEmpty(realContent)) msg = AtUtils.convertAt(realContent,msg);
        if (TextUtils.isEmpty(msg)) return;
        MessageSendProvider
                .sendMessage(MoeRoomDao.getCurrentRoomID(), MoeRoomDao.getCurrentRoomType(), msg, MessageType.TEXT);
        mEditInput.setText("");
    }

    /**
     * Emoji pages for the pager, filled by replaceFragment. Their order is the tab order: index 0
     * is classic and index 1 is favourites.
     */
    List<Fragment> fragments = new ArrayList<>();

    /**
     * 初始化表情数据
     */
    protected void initDatas() {
        replaceFragment();

        List<EmotionTabHorizontalRecyclerviewAdapter.ImageModel> imageModels = new ArrayList<>();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == 0) {
                EmotionTabHorizontalRecyclerviewAdapter.ImageModel imageModel = new EmotionTabHorizontalRecyclerviewAdapter.ImageModel();
                imageModel.icon = getResources().getDrawable(R.drawable.icon_emotion3);
                imageModel.flag = "经典笑脸";
                imageModel.isSelected = true;
                imageModels.add(imageModel);
                continue;
            } else if (i == 1) {
                EmotionTabHorizontalRecyclerviewAdapter.ImageModel imageModel = new EmotionTabHorizontalRecyclerviewAdapter.ImageModel();
                imageModel.icon = getResources().getDrawable(R.drawable.icon_exp_heart);
                imageModel.flag = "收藏笑脸";
                imageModel.isSelected = false;
                imageModels.add(imageModel);
                continue;
            } else {
                EmotionTabHorizontalRecyclerviewAdapter.ImageModel imageModel = new EmotionTabHorizontalRecyclerviewAdapter.ImageModel();
                imageModel.icon = getResources().getDrawable(R.drawable.skin_instantchat_more);
                imageModel.flag = "其他笑脸" + i;
                imageModel.isSelected = false;
                imageModels.add(imageModel);
            }
        }
        currentPosition = 0;
        SharedPrefUtil.putInt(getActivity(), "emotion_setting", CURRENT_POSITION_FLAG, currentPosition);
        horizontalRecyclerviewAdapter = new EmotionTabHorizontalRecyclerviewAdapter(getActivity(), imageModels);
        horizontalRecyclerView.setHasFixedSize(true);
        horizontalRecyclerView.setAdapter(horizontalRecyclerviewAdapter);
        horizontalRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false));
        horizontalRecyclerviewAdapter.setOnClickItemListener(new EmotionTabHorizontalRecyclerviewAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(View view, int position, List<EmotionTabHorizontalRecyclerviewAdapter.ImageModel> list) {
                int lastCurrentPosition;
                // Unselects the tab stored in preferences rather than the field, so the stored
                // value must match the selected row. For example, tapping tab 1 while 0 is stored
                // turns 0 off and 1 on, stores 1, refreshes both rows and switches to page 1
                // without animation.
                lastCurrentPosition = SharedPrefUtil.getInt(getActivity(), "emotion_setting", CURRENT_POSITION_FLAG, 0);
                list.get(lastCurrentPosition).isSelected = false;
                currentPosition = position;
                list.get(currentPosition).isSelected = true;
                SharedPrefUtil.putInt(getActivity(), "emotion_setting", CURRENT_POSITION_FLAG, currentPosition);
                horizontalRecyclerviewAdapter.notifyItemChanged(lastCurrentPosition);
                horizontalRecyclerviewAdapter.notifyItemChanged(currentPosition);
                viewPager.setCurrentItem(position, false);
            }

            @Override
            public void onItemLongClick(View view, int position, List<EmotionTabHorizontalRecyclerviewAdapter.ImageModel> list) {

            }
        });

    }

    /**
     * Page 0 comes from FragmentFactory.getFragment(1) and page 1 is a new EmotionExpFragment. The
     * pager adapter gets the activity's fragment manager, not this fragment's child manager.
     */
    private void replaceFragment() {

        BaseFragment classicFragment =
                FragmentFactory.getSingleFactoryInstance().getFragment(1);

        EmotionExpFragment emotionExpFragment = BaseFragment.newInstance(EmotionExpFragment.class);

        fragments.add(classicFragment);
        fragments.add(emotionExpFragment);//这是其他页面

        NoHorizontalScrollerVPAdapter fragmentVPAdapter = new NoHorizontalScrollerVPAdapter(getActivity().getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentVPAdapter);
    }

    /**
     * 是否拦截用户的返回键
     *
     * @return
     */
    public boolean isInterceptBackPress() {
        // Asks the keyboard helper whether to consume the host's back press. mEmotionKeyboard is
        // built in onCreateView, so this must only be called after the view is created.
        return mEmotionKeyboard.interceptBackPress();
    }

    /**
     * Recording dialog and its views, built on first use by getDialog(). soundVolumeImg and
     * soundVolumeLayout stay null until the first press made with permission.
     */
    private Dialog dialog;
    private ImageView soundVolumeImg;
    private LinearLayout soundVolumeLayout;

    /**
     * Builds the full-screen volume dialog without a title once and reuses it afterwards. The
     * level image starts at the second volume image. The dialog is not shown here; onStartRecord
     * shows it.
     */
    private Dialog getDialog() {
        if (dialog == null) {
            dialog = new Dialog(
                    getContext(),
                    R.style.SoundVolumeStyle);
            dialog.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.sound_volume_dialog);
            dialog.setCanceledOnTouchOutside(true);


            soundVolumeImg =
                    dialog.findViewById(R.id.sound_volume_img);
            soundVolumeLayout = dialog.findViewById(R.id.sound_volume_bg);
            soundVolumeImg.setImageResource(R.drawable.tt_sound_volume_02);
        }
        return dialog;
    }

    private void dismissDialog() {

        // The null check covers a stop or error that comes before any press has built the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }


    }

    @Override
    protected void titleMoreClick(View view) {

    }

    /**
     * Implemented by the host activity to receive recorded voice. This class passes an empty type
     * string and the path of the recorded audio file.
     */
    public interface OnBindListListener {
        void onSendVoice(String vType, String msgSendFilePath);
    }


}
