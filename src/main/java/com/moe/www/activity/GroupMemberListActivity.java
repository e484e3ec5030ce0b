/*
 * Lists the members of one group, chosen by the "gid" extra, under two header rows: the owner and
 * admins first, then ordinary members. The full sectioned list is rebuilt from MGroupMemberService
 * in onStart, again each time the member-update event for this gid fires on LiveDataBus, and when
 * the search box is cleared; typing text instead shows only the members whose names match.
 * MemberListAdapter turns MemberListModel rows into header or member views. Its popupSettingMenu
 * compares the viewer's grade, which onStart loads into meMember, with the target's grade and
 * offers a bottom menu whose items send grade, mute or removal commands through ClientService.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.ListUtils;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.MOEApplication;
import com.moe.www.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GroupMemberListActivity extends BaseActivity implements TextWatcher {

    private String gid;
    private RecyclerView mRvListAllMembers;
    private MGroup group;
    private MGroupMember meMember;
    private MemberListAdapter memberListAdapter;
    private EditText mEditSearchMember;

    /**
     * The group id travels under the key "gid", which onCreate reads back with getStringExtra; if
     * the extra is missing, gid is null.
     */
    public static void open(Context context, String gid) {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("群聊成员");
        gid = getIntent().getStringExtra("gid");
        // The group record is loaded once here and is used later only for its gid, in name
        // searches and in menu commands.
        group = MGroupService.getInstance().find(gid);

        mRvListAllMembers = findViewById(R.id.rv_all_group_members);
        mEditSearchMember = findViewById(R.id.edit_search_member);
        mRvListAllMembers.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        mEditSearchMember.addTextChangedListener(this);
        // The event key is the enum name with the gid appended, so only updates for this group
        // reach this observer. Each event builds a fresh adapter from the store and sets it,
        // replacing whatever onStart or a search had installed.
        LiveDataBus.get().with(ELiveDataBusKey.M_GROUP_MEMBER_UPDATE.name() + gid, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                ArrayList<MemberListModel> list = new ArrayList<>();
                //获取群主
                MGroupMember owner = MGroupMemberService.getInstance().findOwner(gid);
                // Same row order as onStart: header, owner, admins, header, ordinary members.
                list.add(MemberListModel.buildTextItem("群主、群管理员"));
                list.add(MemberListModel.buildMemberItem(owner));
                List<MGroupMember> adminList = MGroupMemberService.getInstance().findAdminList(gid, 10000);
                for (MGroupMember member : adminList) {
                    list.add(MemberListModel.buildMemberItem(member));
                }
                list.add(MemberListModel.buildTextItem("群成员"));
                List<MGroupMember> ordinaryMemberList = MGroupMemberService.getInstance().findMemberList(gid, 100000);
                for (MGroupMember member : ordinaryMemberList) {
                    list.add(MemberListModel.buildMemberItem(member));
                }
                memberListAdapter = new MemberListAdapter(GroupMemberListActivity.this, list);
                mRvListAllMembers.setAdapter(memberListAdapter);
                memberListAdapter.notifyDataSetChanged();
            }
        });

        // The event carries the group the user left; only this group's sends the user back to the home screen.
        LiveDataBus.get().with(ELiveDataBusKey.OUT_GROUP.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                System.out.println("out_group -- chat activity 删除了我");
                if (TextUtils.equals(s, gid)) {
                    HomeActivity.open(GroupMemberListActivity.this);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // meMember has to be set before any long-press, because the menu and the long-press check
        // both read its grade. Loading it here refreshes it each time the screen comes back to the
        // foreground.
        meMember = MGroupMemberService.getInstance().find(gid, MOEApplication.userInfo.getId());
        // With 3 admins and 5 ordinary members, the rows are header, owner, 3 admins, header and 5
        // members, which makes 11 rows.
        ArrayList<MemberListModel> list = new ArrayList<>();
        //获取群主
        MGroupMember owner = MGroupMemberService.getInstance().findOwner(gid);
        list.add(MemberListModel.buildTextItem("群主、群管理员"));
        list.add(MemberListModel.buildMemberItem(owner));
        List<MGroupMember> adminList = MGroupMemberService.getInstance().findAdminList(gid, 10000);
        for (MGroupMember member : adminList) {
            list.add(MemberListModel.buildMemberItem(member));
        }
        list.add(MemberListModel.buildTextItem("群成员"));
        List<MGroupMember> ordinaryMemberList = MGroupMemberService.getInstance().findMemberList(gid, 100000);
        for (MGroupMember member : ordinaryMemberList) {
            list.add(MemberListModel.buildMemberItem(member));
        }
        memberListAdapter = new MemberListAdapter(GroupMemberListActivity.this, list);
        mRvListAllMembers.setAdapter(memberListAdapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty key brings back the full sectioned list. Any other key shows only the matches
        // from findLikeNameWord, with no header rows and no owner or admin grouping.
        String key = s.toString();
        ArrayList<MemberListModel> list = new ArrayList<>();
        if (key.length() == 0) {
            MGroupMember owner = MGroupMemberService.getInstance().findOwner(gid);
            list.add(MemberListModel.buildTextItem("群主、群管理员"));
            list.add(MemberListModel.buildMemberItem(owner));
            List<MGroupMember> adminList = MGroupMemberService.getInstance().findAdminList(gid, 10000);
            for (MGroupMember member : adminList) {
                list.add(MemberListModel.buildMemberItem(member));
            }
            list.add(MemberListModel.buildTextItem("群成员"));
            List<MGroupMember> ordinaryMemberList = MGroupMemberService.getInstance().findMemberList(gid, 100000);
            for (MGroupMember member : ordinaryMemberList) {
                list.add(MemberListModel.buildMemberItem(member));
            }
        } else {
            List<MGroupMember> members = MGroupMemberService.getInstance().findLikeNameWord(group.getGid(), key);
            for (MGroupMember member : members) {
                // For members who are also friends, the displayed name is replaced by
                // MConstant.getShowName of the friend record. This writes into the member object
                // the query returned, before it is wrapped in a row.
                MFriend friend = MFriendService.getInstance().find(member.getMid());
                if (friend != null)
                    member.setName(MConstant.getShowName(friend));
                list.add(MemberListModel.buildMemberItem(member));
            }
        }
        // Relies on memberListAdapter already set by onStart, which runs before the user can type.
        memberListAdapter.setList(list);
        memberListAdapter.notifyDataSetChanged();
    }

    /**
     * View types come from the ITEM_TEXT or ITEM_MEMBER value stored in each model. setList swaps
     * the backing list without notifying, so callers follow it with notifyDataSetChanged, as
     * afterTextChanged does.
     */
    class MemberListAdapter extends RecyclerView.Adapter {
        public static final int ITEM_TEXT = 0;
        public static final int ITEM_MEMBER = 1;
        List<MemberListModel> list;
        private Context mContext;

        public MemberListAdapter(Context context, ArrayList<MemberListModel> list) {
            this.mContext = context;
            this.list = list;
        }

        public void setList(List<MemberListModel> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if (viewType == ITEM_TEXT) {
                return new TextHolder(LayoutInflater.from(mContext).inflate(R.layout.item_text_group_member, null));
            } else {
                return new MemberHolder4MemberList(LayoutInflater.from(mContext).inflate(R.layout.item_member, null));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return list.get(position).modelType;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof TextHolder) {
                ((TextHolder) viewHolder).setText(list.get(position).text);
            } else if (viewHolder instanceof MemberHolder4MemberList) {
                MemberHolder4MemberList memberHolder4MemberList = (MemberHolder4MemberList) viewHolder;
                // Only the last row hides its divider: with 11 rows, only position 10 passes true.
                memberHolder4MemberList.setData(list.size() - 1 == position);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

            /*
            * 谁可以管理：
            * 群主：设置其他成员为管理员，自己只能设置成员
            * 自己为管理员，其他为普通成员，踢人，禁言，解除禁言
            *
            * */

        private void popupSettingMenu(int memberListPosition) {
            // No menu is shown for the viewer's own row or for the owner's row. For any other
            // member, the owner sees all five actions. A grade-2 viewer sees only mute, unmute and
            // kick, and only when the target is an ordinary member. Any other viewer gets an empty
            // list and no dialog.
            MemberListModel memberListModel = list.get(memberListPosition);
            MGroupMember groupMember = memberListModel.groupMember;
            //如果是自己的话什么都不显示
            if (TextUtils.equals(groupMember.getMid(), MOEApplication.userInfo.getId())) {
                return;
            }

            //如果是群主的话，任何人都看不显示任何选项
            if (groupMember.getGrade() == MConstant.GROUP_GRADE_OWNER) {
                return;
            }

            //获取菜单内容
            ArrayList<String> list = new ArrayList<>();
            if (meMember.getGrade() == MConstant.GROUP_GRADE_OWNER) {
                //设置成管理员
                list.add("设置管理员");
                //设置成群成员
                list.add("取消管理员");
            }
            //如果是群主，或者自己是管理员且群成员是普通成员
            if (meMember.getGrade() == MConstant.GROUP_GRADE_OWNER || (meMember.getGrade() == 2 && groupMember.getGrade() == MConstant.GROUP_GRADE_MEMBER)) {
                list.add("禁言用户");
                list.add("取消禁言");
                list.add("踢出群");
            }

            // An empty list means the viewer may not act on this member, so no dialog is built.
            if (list.size() == 0) {
                return;
            }
            BottomListDialog bottomListDialog = new BottomListDialog(mContext);
            bottomListDialog.setList(list);
            bottomListDialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {
                @Override
                public void onClickItem(String str, int position) {
                    if (str.equals("设置管理员")) {
                        //发起网络请求
                        CommandFeature feature = ClientService.groupMemberGrade(group.getGid(), groupMember.getMid(), 2);
                        // Only this action checks the returned feature: the local grade becomes 2
                        // and the row redraws only when a response exists and its "result" flag is
                        // true.
                        if (feature.hasResponse() && feature.getResponse().getBooleanParam("result")) {
                            groupMember.setGrade(2);
                            notifyItemChanged(memberListPosition);
                        }
                    } else if (str.equals("取消管理员")) {
                        // The revoke command's return value is ignored, and the local grade and
                        // row change whatever the outcome.
                        ClientService.groupMemberGrade(group.getGid(), groupMember.getMid(), 0);
                        groupMember.setGrade(MConstant.GROUP_GRADE_MEMBER);
                        notifyItemChanged(memberListPosition);
                    } else if (TextUtils.equals(str, "禁言用户")) {
                        // Mute, unmute and kick change nothing in the local rows. The list shows
                        // their effect only after a later rebuild, such as the member-update
                        // event, reads the store again.
                        ClientService.groupMemberBanned(group.getGid(), groupMember.getMid(), 1);
                    } else if (TextUtils.equals(str, "取消禁言")) {
                        ClientService.groupMemberBanned(group.getGid(), groupMember.getMid(), 0);
                    } else if (TextUtils.equals(str, "踢出群")) {
                        ClientService.groupRemoveMember(group.getGid(), ListUtils.toList(new String[]{groupMember.getMid()}));
                    }
                }

                @Override
                public void onClickBottom() {
                    bottomListDialog.disMiss();
                }
            });
            bottomListDialog.show();
        }

        class TextHolder extends RecyclerView.ViewHolder {
            private TextView mTvText;

            public TextHolder(@NonNull View itemView) {
                super(itemView);
                mTvText = itemView.findViewById(R.id.tv_group_member_item_text);
            }

            public void setText(String text) {
                mTvText.setText(text);
            }
        }


        class MemberHolder4MemberList extends RecyclerView.ViewHolder {
            private ImageView mIvUAvatar;
            private TextView mTvUName;
            private ImageView mIvGradeType;
            private RelativeLayout mLlRoot;
            private View mViewLine;

            public MemberHolder4MemberList(@NonNull View itemView) {
                super(itemView);
                mIvUAvatar = itemView.findViewById(R.id.iv_avatar_contact_item);
                mTvUName = itemView.findViewById(R.id.tv_uname_contact_item);
                mLlRoot = itemView.findViewById(R.id.rl_root_contact_item);
                mViewLine = itemView.findViewById(R.id.view_line_member);
                mIvGradeType = itemView.findViewById(R.id.iv_grade_icon);
            }

            public void setData(boolean isLast) {
                // Reads the model through getAdapterPosition instead of taking a position
                // argument, so it relies on being called from onBindViewHolder while the holder is
                // bound to that position.
                MemberListModel model = list.get(getAdapterPosition());
                MGroupMember groupMember = model.groupMember;
                ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(groupMember.getAvatar()), mIvUAvatar, 15);
                String uName = groupMember.getName();
                mTvUName.setText(uName);
                System.out.println("--setData - " + groupMember.getId() + ", -- " + groupMember.getGrade());
                // The owner and grade-2 members get a badge icon; every other grade sets the badge
                // to GONE, so a recycled holder cannot keep a badge from an earlier row.
                if (groupMember.getGrade() == MConstant.GROUP_GRADE_OWNER) {
                    //如果是群主
                    mIvGradeType.setVisibility(View.VISIBLE);
                    mIvGradeType.setImageResource(R.drawable.icon_group_owner2);
                } else if (groupMember.getGrade() == 2) {
                    mIvGradeType.setVisibility(View.VISIBLE);
                    mIvGradeType.setImageResource(R.drawable.icon_group_manage2);
                } else {
                    mIvGradeType.setVisibility(View.GONE);
                }

                // Each bind subscribes to long-presses, keeping the first in each 1000 ms window.
                // The menu opens only when the viewer's grade is above 0, and popupSettingMenu
                // then narrows the choices by both grades.
                RxView.longClicks(mLlRoot).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                    //显示弹窗
                    if (meMember.getGrade() > 0) {
                        //设置
                        //更改
                        //禁言
                        //取消禁言
                        //踢出群
                        popupSettingMenu(getAdapterPosition());
                    }
                });
                // INVISIBLE keeps the divider's space on the last row, so its height matches the
                // other rows.
                mViewLine.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * A row is either a header, with modelType ITEM_TEXT and text set, or a member, with
     * ITEM_MEMBER and groupMember set; the other field stays null. The adapter reads these private
     * fields directly, which Java allows because both classes are nested in the same outer class.
     */
    static class MemberListModel {
        private int modelType;
        private String text;
        private MGroupMember groupMember;

        public static MemberListModel buildTextItem(String text) {
            MemberListModel memberListModel = new MemberListModel();
            memberListModel.modelType = MemberListAdapter.ITEM_TEXT;
            memberListModel.text = text;
            return memberListModel;
        }

        public static MemberListModel buildMemberItem(MGroupMember groupMember) {
            MemberListModel memberListModel = new MemberListModel();
            memberListModel.modelType = MemberListAdapter.ITEM_MEMBER;
            memberListModel.groupMember = groupMember;
            return memberListModel;
        }
    }
}
