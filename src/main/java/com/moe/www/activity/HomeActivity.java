package com.moe.www.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.db.model.MFriend;
import com.db.model.MRoom;
import com.db.parser.ModelParser;
import com.db.service.MNewFriendService;
import com.db.service.MRoomService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.HLog;
import com.moe.core.utils.SharedUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.widget.UIKits;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.fragment.BaseFragment;
import com.moe.www.fragment.WebViewFragment;
import com.moe.www.fragment.home.CommunicateListFragment;
import com.moe.www.fragment.home.FriendListFragment;
import com.moe.www.fragment.home.MeFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseActivity {
    public static HomeActivity homeActivity;
    private static final String ROOM_ID = "roomId";
    private static final String NAVIGATION = "Navigation";
    private final static int MSG_SET_ALIAS = 1001;
    private final static int MSG_SET_TAGS = 1002;
    private LinearLayout mLLTabLayout;
    //标签
    private String defaultSelectTag;
    //记录回退时间
    private long exitTime;
    private String mDestinationRoomID;

    private ArrayList<TabItem> items = new ArrayList<>();
    private CommunicateListFragment communicateListFragment;
    private FriendListFragment contactsListFragment;
    private WebViewFragment webViewFragment;
    private MeFragment meFragment;
    Set<String> tags = new HashSet<>();
    /*
    TabItem的javabean类
     */
    static class TabItem {
        public static final String ME = "我的";
        public static final String DISCOVER = "主页";
        public static final String CONTACTS_LIST = "通讯录";
        public static final String COMMUNICATELIST_LIST = "消息";
        private String tag;
        private BaseFragment fragment;

        public TabItem(String tag, BaseFragment fragment) {
            this.tag = tag;
            this.fragment = fragment;
        }

        public String getTag() {
            return tag;
        }

        public BaseFragment getFragment() {
            return fragment;
        }

    }

    public static void open(Context context) {
        open(context, TabItem.DISCOVER);
    }

    public static void open4Room(Context context, String roomId) {
        Intent intent = new Intent();
        intent.putExtra(ROOM_ID, roomId);
        intent.putExtra(NAVIGATION, TabItem.COMMUNICATELIST_LIST);
        intent.setClass(context, HomeActivity.class);
        context.startActivity(intent);
    }

    public static void open(Context context, String tag) {
        Intent intent = new Intent();
        intent.putExtra(NAVIGATION, tag);
        intent.setClass(context, HomeActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HLog.e("mclient","uID = " + MOEApplication.userInfo.getId());
        homeActivity = this;
        defaultSelectTag = getIntent().getStringExtra(NAVIGATION);
        initFragments();
        createTabs();
        switchTab(defaultSelectTag);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, "user_id 改为 直接设置 所以这里 obj 传值 为无用值"));
        tags.add("vip");
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, this.tags));

        //判断是否push暂停，并恢复
        if(JPushInterface.isPushStopped(getApplicationContext())){
            JPushInterface.resumePush(getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {//如果返回码是可以用的
            switch (requestCode) {
                case 1010: {
                    String content = data.getStringExtra("codedContent");
                    if (content.startsWith("user@")) {
                        String uid = content.replace("user@","");
                        CommandFeature feature = ClientService.getUserProfile(uid);
                        Command command = feature.getResponse();
                        if (feature.hasResponse()) {
                            if (command.getBooleanParam("result")) {
                                MFriend friend = ModelParser.parse(command);
                                dismissDialog();
                                FriendDetailActivity.open(this, friend);
                            } else {
                                ToastUtil.showErrorToast(command.getStringParam("msg"));
                            }
                        } else {
                            dismissDialog();
                            ToastUtil.showErrorToast("请求超时");
                        }
                    } else {
                        ToastUtil.showErrorToast("无法识别");
                    }
                }
                    break;
            }
        }
    }

    private void refreshTotalNewFriend(long unRead) {
        int childCount = mLLTabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mLLTabLayout.getChildAt(i);
            if (TextUtils.equals(childAt.getTag().toString(), TabItem.CONTACTS_LIST)) {
                TextView tvUnReadCount = childAt.findViewById(R.id.tv_new_count);
                tvUnReadCount.setVisibility(unRead == 0 ? View.GONE : View.VISIBLE);
                tvUnReadCount.setText("" + unRead);
            }
        }
    }

    private void refreshTotalRoomUnRead(int unRead) {
        int childCount = mLLTabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mLLTabLayout.getChildAt(i);
            if (TextUtils.equals(childAt.getTag().toString(), TabItem.COMMUNICATELIST_LIST)) {
                TextView tvUnReadCount = childAt.findViewById(R.id.tv_new_count);
                tvUnReadCount.setVisibility(unRead == 0 ? View.GONE : View.VISIBLE);
                tvUnReadCount.setText(unRead < 99 ? unRead + "" : "…");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mDestinationRoomID = intent.getStringExtra(ROOM_ID);
        if (!TextUtils.isEmpty(mDestinationRoomID)) {
            PersonalChatActivity.open(this, mDestinationRoomID, MoeRoomDao.ROOM_TYPE_PERSONAL);

        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        /**================ 通知 ————> 更新消息未读数 ===============**/
        LiveDataBus.get().with(ELiveDataBusKey.M_ROOM_LIST_UPDATE.name(), Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object obj) {
                int totalUnRead = 0;
                List<MRoom> all = MRoomService.getInstance().findAll();
                for (MRoom room : all) {
                    totalUnRead += room.getUnread();
                }
                refreshTotalRoomUnRead(totalUnRead);
            }
        });


        /**================ 通知 ————> 刷新新朋友红点 ===============**/
        LiveDataBus.get().with(ELiveDataBusKey.M_FRIEND_ADD_UPDATE.name(), Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object obj) {
                long unRead = MNewFriendService.getInstance().findUnreadCount();
                refreshTotalNewFriend(unRead);
            }
        });

    }

    /*
    系统回退按钮回调
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {//在两秒内按两次
                ToastUtil.showToast(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis(); //记录第一次按下的时间
            } else {
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        homeActivity = null;
        super.onDestroy();
    }
    //初始化4个fragment
    private void initFragments() {
        communicateListFragment = BaseFragment.newInstance(CommunicateListFragment.class);
        contactsListFragment = BaseFragment.newInstance(FriendListFragment.class);
        webViewFragment = BaseFragment.newInstance(WebViewFragment.class);
        meFragment = BaseFragment.newInstance(MeFragment.class);
        items.add(new TabItem(TabItem.DISCOVER,webViewFragment));
        items.add(new TabItem(TabItem.COMMUNICATELIST_LIST,communicateListFragment));
        items.add(new TabItem(TabItem.CONTACTS_LIST,contactsListFragment));
        items.add(new TabItem(TabItem.ME,meFragment));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.rl_home_content, webViewFragment, TabItem.DISCOVER);
        ft.add(R.id.rl_home_content, communicateListFragment, TabItem.COMMUNICATELIST_LIST);
        ft.add(R.id.rl_home_content, contactsListFragment, TabItem.CONTACTS_LIST);
        ft.add(R.id.rl_home_content, meFragment, TabItem.ME);
        ft.hide(contactsListFragment);
        ft.hide(webViewFragment);
        ft.hide(meFragment);
        ft.commitNow();
    }

    @SuppressLint("CheckResult")
    private void createTabs() {
        mLLTabLayout = findViewById(R.id.ll_bottem_tabs);
        int state = 0;
        for (int q = 0 ; q < items.size(); q ++) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_bottem_tab, null, false);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((UIKits.getScreenWidth(this) - UIKits.dip2Px(this, 20)) / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(lp);
            ImageView ivIcon = layout.findViewById(R.id.iv_tab_icon);
            TextView tvLabel = layout.findViewById(R.id.tv_tab_name);
            int resIdOff = getResources().getIdentifier("icon_tab_" + state + "_off2", "drawable", getPackageName());
            int resIdOn = getResources().getIdentifier("icon_tab_" + state + "_on2", "drawable", getPackageName());
            ivIcon.setImageDrawable(UIKits.createStateListDrawable(this, resIdOff, resIdOn, resIdOn));
            tvLabel.setText(items.get(state).tag);
            tvLabel.setTextColor(getResources().getColorStateList(R.color.selector_home_bottom_tab));
            RxView.clicks(layout).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(o -> switchTab((String) layout.getTag()));

            layout.setTag(items.get(state).tag);
            mLLTabLayout.addView(layout);
            state ++;
        }

    }
    /**
     * 切换标签
     */
    private void switchTab(String tabTag) {
        int childCount = mLLTabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mLLTabLayout.getChildAt(i);
            childAt.setEnabled(!TextUtils.equals(childAt.getTag().toString(), tabTag));
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mLLTabLayout.getWindowToken(), 0);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<Fragment> fs = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fs.size(); i++) {
            if (TextUtils.equals(fs.get(i).getTag(), tabTag)) {
                ft.show(fs.get(i)).commitNow();
            } else {
                ft.hide(fs.get(i)).commitNow();
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAlias(getApplicationContext(),
                            MOEApplication.userInfo.getId(),
                            mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    // 调用 JPush 接口来设置标签。
                    JPushInterface.setTags(getApplicationContext(),
                            tags,
                            mAliasCallback);
                    break;
            }
        }
    };
    // 设置好账号的回调
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // 设置成功，记录成功状态
                    Log.e(TAG, "TagAliasCallback success");
                    SharedUtil.putString(HomeActivity.this,"alias", "success");
                    break;
                case 6002:
                    // 延迟 60 秒重新设置别名和标签
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    break;
                default:
            }
        }
    };

}
