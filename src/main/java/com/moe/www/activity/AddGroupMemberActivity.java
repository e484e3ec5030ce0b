/*
 * Lets the user pick friends to add to an existing group, identified by the gid extra, and sends
 * them to the server in one request. Two lists stay in step through IGetMemberListener callbacks.
 * When the full friend list reports a friend added or removed, the horizontal strip adds or
 * removes them too. Removing one from the strip calls removeMember on the full list's adapter.
 * Typing in the search box reloads the full list from MFriendService and hands it the group's
 * current members again. Pressing the title button reads the strip's picks, calls
 * ClientService.groupAddMember and, on success, returns RESULT_OK to the caller.
 */
package com.moe.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.db.model.MFriend;
import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.moe.core.utils.HLog;
import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.feature.CommandFeature;
import com.moe.widget.view.ScrollToTopSmoothScroller;
import com.moe.www.R;
import com.moe.www.adapter.AllMemberListAdapter;
import com.moe.www.adapter.HorizontalAdapter;
import com.moe.www.fragment.home.model.FriendMoedl4Group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

public class AddGroupMemberActivity extends BaseActivity implements TextWatcher {

    private EditText mEditSearchFriend;

    private RecyclerView mRvHorMemberList;//横向的列表
    private RecyclerView mLvMFriendsList;

    private HorizontalAdapter horizontalAdapter;
    private AllMemberListAdapter allMemberListAdapter;

    //原成员列表
    private List<MGroupMember> groupMemberList;
    private MGroup group;
    /**
     * Group id from the launching intent; it is used both to load the current members and as the
     * target of groupAddMember.
     */
    private String gid;

    /**
     * Starts the screen for a result with request code 1006; RESULT_OK is set only after the
     * server confirms the addition.
     */
    public static void open(BaseActivity activity, String gid) {
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        intent.putExtra("gid", gid);
        activity.startActivityForResult(intent, 1006);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTitleButton("添加");
        setTitleText("添加成员");

        // Read before anything else because the group and member lookups below key on it.
        gid = getIntent().getStringExtra("gid");

        group = MGroupService.getInstance().find(gid);

        // Must be loaded before initAllFriendList, which iterates it, so a null result would throw
        // there.
        groupMemberList = MGroupMemberService.getInstance().findAll(gid);

        // The strip is built first so horizontalAdapter exists before the full list's adapter can
        // call back into it.
        initHorizontalList();

        initAllFriendList();

        mEditSearchFriend = findViewById(R.id.edit_search_friend);

        // The watcher is attached last because afterTextChanged uses allMemberListAdapter, which
        // must already exist.
        mEditSearchFriend.addTextChangedListener(this);

    }

    private void initHorizontalList() {

        mRvHorMemberList = findViewById(R.id.rv_group_users);
        // Only the notifyAllFriendList callback acts: the friend removed from the strip is passed
        // to removeMember on the full list's adapter so both lists agree.
        horizontalAdapter = new HorizontalAdapter(this, new CreatGroupWithNameActivity.IGetMemberListener() {
            @Override
            public void notifyMemberList(boolean add, MFriend user) {
                HLog.i("member-list", "HorizontalAdapter  notifyMemberList    user == > " + user.getNickname());
            }

            @Override
            public void notifyAllFriendList(MFriend user) {
                HLog.i("member-list", "HorizontalAdapter  notifyAllFriendList    user == > " + user.getNickname());
                allMemberListAdapter.removeMember(user);
            }
        });
        mRvHorMemberList.setAdapter(horizontalAdapter);
        // Each chip gets wrap-content width, the full strip height and a 10-pixel right margin as
        // spacing; layout margins are in pixels.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
                        .WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
                params.rightMargin = 10;
                return params;
            }
        };
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvHorMemberList.setLayoutManager(manager);
    }

    private void initAllFriendList() {
        mLvMFriendsList = findViewById(R.id.lv_all_friend_list);

        mLvMFriendsList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {
                // super starts a LinearLayoutManager scroller, and starting the
                // ScrollToTopSmoothScroller right after stops that one, so the custom scroller
                // decides where the target position lands.
                super.smoothScrollToPosition(recyclerView, state, position);
                ScrollToTopSmoothScroller smoothScroller = new ScrollToTopSmoothScroller(AddGroupMemberActivity.this);
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }

            // Supplies params for rows that arrive without any: full width, wrap-content height.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        // Mirrors each add or remove reported by the full list into the strip, which is the only
        // place moreClick reads the picks from.
        allMemberListAdapter = new AllMemberListAdapter(this, new CreatGroupWithNameActivity.IGetMemberListener() {
            @Override
            public void notifyMemberList(boolean add, MFriend user) {
                HLog.i("member-list", "AllMemberListAdapter   notifyMemberList  add == > " + add + "   MFriend == > " + user.getNickname());

                if (add) {
                    horizontalAdapter.addMember(user);
                } else {
                    horizontalAdapter.removeMember(user);
                }
            }

            @Override
            public void notifyAllFriendList(MFriend user) {
                HLog.i("member-list", "AllMemberListAdapter  notifyAllFriendList    MFriend == > " + user.getNickname());
            }
        });
        mLvMFriendsList.setAdapter(allMemberListAdapter);
        // Existing members are wrapped as FriendMoedl4Group and passed with setMembers4Add; an
        // empty group passes an empty list.
        ArrayList<FriendMoedl4Group> users = new ArrayList<>();
        for (MGroupMember member : groupMemberList) {

            FriendMoedl4Group user = FriendMoedl4Group.buildMemberModel(member);

            users.add(user);
        }
        allMemberListAdapter.setMembers4Add(users);

    }

    @Override
    protected void moreClick(View moreBtn) {
        super.moreClick(moreBtn);

        // fids follows the order of the strip's member list, one entry per picked friend.
        List<String> fids = new ArrayList<>();
        List<MFriend> mFriendList = horizontalAdapter.getMemberList();

        List<MGroupMember> addGroupMembers = new ArrayList<>();

        MFriend friend;
        for (int i = 0; i < mFriendList.size(); i++) {
            friend = mFriendList.get(i);
            MGroupMember groupMember = new MGroupMember();
            groupMember.setGid(gid);
            groupMember.setAvatar(friend.getAvatar());
            groupMember.setName(friend.getNickname());
            groupMember.setMid(friend.getFid());
            groupMember.setGrade(MConstant.GROUP_GRADE_MEMBER);

            addGroupMembers.add(groupMember);

            fids.add(friend.getFid());
        }

        // With no picks nothing is sent and the screen stays open.
        if (mFriendList.size() == 0) {
            return;
        }
        // The response is checked right after the call returns; a missing response shows the
        // timeout toast.
        CommandFeature commandFeature = ClientService.groupAddMember(gid, fids);
        if (commandFeature.hasResponse()) {
            boolean result = commandFeature.getResponse().getBooleanParam("result");
            // A response whose result is false shows nothing and keeps the screen open, so the
            // button can be pressed again.
            if (result) {
                ToastUtil.showSuccessToast("请求成功");
                dismissDialog();
                // RESULT_OK reaches the caller that used request code 1006.
                setResult(RESULT_OK);
                this.finish();
            }

        } else {
            ToastUtil.showErrorToast("请求超时，请检查网络");
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit. It looks up friends whose name matches the text, replaces the full
     * list and hands it the existing group members again. The casts require findListByName to
     * return an ArrayList.
     */
    @Override
    public void afterTextChanged( Editable s) {
        String key = s.toString();

        List<MFriend> friends = MFriendService.getInstance().findListByName(key);

        // No match, or a null result, empties the full list; existing members are not reapplied in
        // this branch.
        if (friends == null || friends.size() <= 0) {
            allMemberListAdapter.setFriendList(new ArrayList<>());
            allMemberListAdapter.notifyDataSetChanged();

        } else {
            // An empty key restores the list through setFriendList, while a non-empty key goes
            // through setSearchFriendList.
            if (key.length() == 0) {
                ArrayList<FriendMoedl4Group> existUsers = new ArrayList<>();

                Set<MFriend> currentUserSet = new HashSet<>();

                allMemberListAdapter.setFriendList((ArrayList<MFriend>) friends);
                FriendMoedl4Group user = null;
                // Existing members are rebuilt from groupMemberList on each edit, after the friend
                // list has been replaced.
                for (MGroupMember member : this.groupMemberList) {
                    user = FriendMoedl4Group.buildMemberModel(member);

                    existUsers.add(user);
                }
                allMemberListAdapter.setMembers4Add(existUsers);
            } else {
                allMemberListAdapter.setSearchFriendList((ArrayList<MFriend>) friends);

                //群已存在好友
                ArrayList<FriendMoedl4Group> existUsers = new ArrayList<>();
                FriendMoedl4Group user = null;
                for (MGroupMember member : this.groupMemberList) {
                    user = FriendMoedl4Group.buildMemberModel(member);

                    existUsers.add(user);
                }
                allMemberListAdapter.setMembers4Add(existUsers);
            }

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_group_member;
    }


    //打印首个汉字的拼音
    public static void main(String args[]) {
        // Plain Java entry point that runs outside the app. pinyin4j returns null for a character
        // that is not a Chinese character, so t2[0] relies on the string starting with one. For a
        // character with several readings, the array holds each of them.
        String zhongwen = "重sd覅呢";
        String[] t2 = PinyinHelper.toHanyuPinyinStringArray(zhongwen.charAt(0));//用来保存拼音的数组

        System.out.println(t2[0]);

    }

}
