/*
 * Removes ordinary members from the group whose id arrives as the "gid" extra; the screen is
 * started for a result with request code 1006. onCreate sets up a member adapter in delete mode
 * for that group. Each change in the search box refills the adapter with matching members,
 * skipping the current user and any member whose grade is above 0. The title button sends the
 * adapter's selected member ids in one remove request. It returns RESULT_OK only when the server
 * answers with result true.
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
import com.db.model.MGroupMember;
import com.db.service.MGroupMemberService;
import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.adapter.AllMemberListAdapter;
import com.moe.www.fragment.home.model.FriendMoedl4Group;
import com.moe.www.fragment.home.model.GroupDetailModel;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupMemberActivity extends BaseActivity implements TextWatcher {

    private RecyclerView mRvMembersList;
    private EditText mEditSearchMember;
    private AllMemberListAdapter allMemberListAdapter;
    private String gid;

    /**
     * Takes a BaseActivity so it can start for a result; the caller sees request code 1006 in
     * onActivityResult.
     */
    public static void open(BaseActivity activity, String gid) {

        Intent startIntent = new Intent(activity, DeleteGroupMemberActivity.class);
        startIntent.putExtra("gid", gid);
        activity.startActivityForResult(startIntent, 1006);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_group_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addTitleButton("删除");
        setTitleText("删除成员");

        gid = getIntent().getStringExtra("gid");
        mRvMembersList = findViewById(R.id.lv_all_member_list);
        mEditSearchMember = findViewById(R.id.edit_search_4_del);
        mEditSearchMember.addTextChangedListener(this);
        // Overrides the default item params so every row fills the list width and wraps its
        // height.
        mRvMembersList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //every item is in linear
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        // Both listener callbacks are empty; moreClick reads the selection from the adapter's
        // member list instead.
        allMemberListAdapter = new AllMemberListAdapter(this, new CreatGroupWithNameActivity.IGetMemberListener() {
            @Override
            public void notifyAllFriendList(MFriend mFriend) {

            }

            @Override
            public void notifyMemberList(boolean isAdd, MFriend mFriend) {

            }
        });
        mRvMembersList.setAdapter(allMemberListAdapter);
        List<GroupDetailModel> allMembers = new ArrayList<>();
        // Walks the members that showListForDetail returns for this group with argument 5, leaving
        // out the current user and every member whose grade exceeds 0.
        for (MGroupMember mGroupMember : MGroupMemberService.getInstance().showListForDetail(gid, 5)) {
            if(mGroupMember.getMid().equals(MOEApplication.userInfo.getId())){
                continue;
            }
            if(mGroupMember.getGrade() > 0){
                continue;
            }
            allMembers.add(GroupDetailModel.build(mGroupMember));
        }
        // The adapter is handed only the group id for its delete mode.
        allMemberListAdapter.setMembers4Delete(gid);

    }


    @Override
    protected void moreClick(View view) {
        super.moreClick(view);
        List<String> delMemberIdList = allMemberListAdapter.getMemberList();
        // An empty selection does nothing: no dialog, no request and no message.
        if(delMemberIdList.size() > 0){
            showLoadingDialog(this);
            // hasResponse is checked right after the call, and a missing answer is reported as a
            // network timeout.
            CommandFeature cf = ClientService.groupRemoveMember(gid, delMemberIdList);
            // Only a response whose "result" is true shows success and closes the screen with
            // RESULT_OK; a refusal shows the server's reason and leaves the screen open.
            if(cf.hasResponse()){
                boolean result = cf.getResponse().getBooleanParam("result");
                if(result){
                    ToastUtil.showSuccessToast("请求成功");
                    dismissDialog();
                    setResult(RESULT_OK);
                    finish();
                }else{
                    dismissDialog();
                    ToastUtil.showErrorToast(cf.getResponse().getStringParam("msg"));
                }
            }else{
                dismissDialog();
                ToastUtil.showErrorToast("请求超时，请检查网络");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every text change runs a name-like query on the local store for this group.
        String word = s.toString();
        List<MGroupMember> members = MGroupMemberService.getInstance().findLikeNameWord(gid, word);
        // A null or empty result leaves the previous list on screen, so typing a word with no
        // match keeps the last matches shown.
        if (members != null && members.size() > 0) {
            ArrayList<FriendMoedl4Group> friendLists = new ArrayList<>();
            for (MGroupMember member : members) {
                // Same filters as onCreate: the current user and members with a grade above 0 are
                // never offered for removal.
                if (member.getMid().equals(MOEApplication.userInfo.getId())) continue;
                if(member.getGrade() > 0){
                    continue;
                }
                friendLists.add(FriendMoedl4Group.buildMemberModel(member));
            }
            // Replaces the whole list and redraws it with notifyDataSetChanged.
            allMemberListAdapter.setMemberList(friendLists);
            allMemberListAdapter.notifyDataSetChanged();
        }
    }
}
