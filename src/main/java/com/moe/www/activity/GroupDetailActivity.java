/*
 * Shows the settings screen for one chat group: a five-column grid of member avatars, optional add
 * and remove cells, and a full-width settings row with switches and actions. onCreate looks up the
 * group and the current user's membership and finishes at once if either is missing.
 * loadGroupDetail then rebuilds the item list on every resume and on group or member update events
 * posted through LiveDataBus. MemberAdapter maps each GroupDetailModel to GroupMemberHolder or
 * GroupSettingHolder by its type, and the holders read the activity's gid, group and meMember
 * fields directly. Mute and owner flag changes go through ClientService and are saved locally only
 * after a true result, while pinning is saved locally only.
 */
package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.model.MRoom;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ConfirmDialog;
import com.moe.core.utils.ConfirmTipsDialog;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.widget.listener.OnMultiClickListener;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.fragment.home.model.GroupDetailModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

public class GroupDetailActivity extends BaseActivity {

    private RecyclerView mRvGroupDetail;

    private MemberAdapter memberAdapter;

    /**
     * Rebuilt from scratch by each loadGroupDetail call and handed to the adapter, which keeps
     * this same list reference.
     */
    private ArrayList<GroupDetailModel> modelArrayList;

    private String gid;

    /**
     * Reassigned on every load; holders read this field when a click or switch fires, so they see
     * the latest lookup rather than the one present when they were bound.
     */
    private MGroup group;

    /**
     * Looked up once in onCreate and never reloaded here. Its grade decides whether the add and
     * remove cells, the owner settings and the member-list link are offered, and its mute value is
     * updated in place when the mute switch succeeds.
     */
    private MGroupMember meMember;

    /**
     * Starts this screen for one group; the "gid" extra is the key onCreate reads back.
     */
    public static void open(Context mContext, String gid) {
        Intent intent = new Intent(mContext, GroupDetailActivity.class);
        intent.putExtra("gid", gid);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("聊天信息");
        gid = this.getIntent().getStringExtra("gid");
        group = MGroupService.getInstance().find(gid);
        // The membership is looked up for the logged-in user from MOEApplication.userInfo; without
        // it the grade and mute checks below would have nothing to read.
        meMember = MGroupMemberService.getInstance().find(gid, MOEApplication.userInfo.getId());
        // Returning right after finish keeps the grid and the bus observers from being set up for
        // a group that cannot be shown.
        if (group == null || meMember == null) {
            this.finish();
            return;
        }
        mRvGroupDetail = this.findViewById(R.id.rv_group_detail_list);
        memberAdapter = new MemberAdapter(this);
        // Five spans per row. The span lookup below gives icon cells one span and the settings row
        // all five, so the settings row always starts its own line. For example, three member
        // cells and no add cells fill spans one to three, and the settings item, needing five,
        // wraps to the next row.
        GridLayoutManager manager = new GridLayoutManager(this, 5);
        mRvGroupDetail.setAdapter(memberAdapter);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = memberAdapter.getItemViewType(position);
                // member, add and remove icons take one column; the settings row spans the whole grid
                switch (type) {
                    case GroupDetailModel.ITEM_TYPE_MEMBER:
                    case GroupDetailModel.ITEM_TYPE_ADD:
                    case GroupDetailModel.ITEM_TYPE_DELETE:
                        return 1;
                    case GroupDetailModel.ITEM_TYPE_DETAIL:
                        return 5;
                    default:
                        return 0;

                }

            }
        });
        mRvGroupDetail.setLayoutManager(manager);
        // This key carries no group id, so an update to any group triggers a reload of this one.
        LiveDataBus.get().with(ELiveDataBusKey.M_GROUP_UPDATE.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                loadGroupDetail();
            }
        });
        // The key is suffixed with gid, so only member changes of this group reload the grid.
        LiveDataBus.get().with(ELiveDataBusKey.M_GROUP_MEMBER_UPDATE.name() + gid, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                loadGroupDetail();
            }
        });
        // Only an event whose payload equals this gid sends the user to the home screen; events
        // for other groups are ignored.
        LiveDataBus.get().with(ELiveDataBusKey.OUT_GROUP.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                System.out.println("out_group -- chat activity 删除了我");
                if (TextUtils.equals(s, gid)) {
                    HomeActivity.open(GroupDetailActivity.this);
                }
            }
        });
        // Unlike the group-removal observer above, the payload is not checked: any clear-all event
        // sends the user home.
        LiveDataBus.get().with(ELiveDataBusKey.CLEAR_ALL_MESSAGE.name(), String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                HomeActivity.open(GroupDetailActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes changes saved while another screen was on top, such as
        // name, announcement or member edits, show when the user comes back.
        loadGroupDetail();
    }

    /**
     * Builds the list in display order. Member cells come first, then the add and remove cells
     * only for a member whose grade is above zero, then the single settings item, which is always
     * appended last.
     */
    private void loadGroupDetail() {
        // Re-reading the group picks up changes saved by the switches or by other screens; if the
        // lookup returns null the page shows an error and closes.
        group = MGroupService.getInstance().find(gid);
        if (group != null) {
            setTitleText("聊天信息(" + group.getTotalCount() + ")");
            modelArrayList = new ArrayList<>();
            List<MGroupMember> memberList = MGroupMemberService.getInstance().showListForDetail(gid, 5);
            for (MGroupMember member : memberList) {
                modelArrayList.add(GroupDetailModel.build(member));
            }
            // Uses the grade captured in onCreate, so a grade change only shows once the screen is
            // opened again.
            if (meMember.getGrade() > 0) {
                modelArrayList.addAll(GroupDetailModel.buildAddAndDelItem());
            }
            modelArrayList.add(GroupDetailModel.buildSettingItem(group));
            // notifyDataSetChanged rebinds every visible cell, including the settings row, which
            // re-runs its setData and re-reads the room.
            memberAdapter.setGroupDetailModelArrayList(modelArrayList);
            memberAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.showErrorAndFinishPage(this, "群信息查询失败");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    /**
     * Holds the list built by loadGroupDetail and reports each item's type, which both
     * onCreateViewHolder and the span lookup use to build and size the cell.
     */
    private class MemberAdapter extends RecyclerView.Adapter {

        private Context mContext;

        /**
         * Null until the first loadGroupDetail; getItemCount treats that as an empty list.
         */
        ArrayList<GroupDetailModel> groupDetailModelArrayList;

        public MemberAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setGroupDetailModelArrayList(ArrayList<GroupDetailModel> groupDetailModelArrayList) {
            this.groupDetailModelArrayList = groupDetailModelArrayList;
        }

        public ArrayList<GroupDetailModel> getGroupDetailModelArrayList() {
            return groupDetailModelArrayList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // All three icon types share the item_member_icon layout and GroupMemberHolder;
            // GroupMemberHolder.setData tells them apart by the model type.
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case GroupDetailModel.ITEM_TYPE_MEMBER:
                    viewHolder = new GroupMemberHolder(LayoutInflater.from(mContext).inflate(R.layout.item_member_icon, null));
                    break;
                case GroupDetailModel.ITEM_TYPE_ADD:
                    viewHolder = new GroupMemberHolder(LayoutInflater.from(mContext).inflate(R.layout.item_member_icon, null));
                    break;
                case GroupDetailModel.ITEM_TYPE_DELETE:
                    viewHolder = new GroupMemberHolder(LayoutInflater.from(mContext).inflate(R.layout.item_member_icon, null));
                    break;
                case GroupDetailModel.ITEM_TYPE_DETAIL:
                    viewHolder = new GroupSettingHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_setting, null));
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Any holder that is not the settings holder is treated as an icon holder, matching
            // the two holder classes onCreateViewHolder creates.
            if (holder instanceof GroupSettingHolder) {
                ((GroupSettingHolder) holder).setData(groupDetailModelArrayList.get(position));
            } else {
                ((GroupMemberHolder) holder).setData(groupDetailModelArrayList.get(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // RecyclerView and the span lookup only ask for positions below getItemCount, so the
            // list is non-null whenever this runs.
            return groupDetailModelArrayList.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return groupDetailModelArrayList == null ? 0 : groupDetailModelArrayList.size();
        }
    }

    /**
     * Binds the full-width settings row: group name and id, announcement, mute and pin switches
     * for the current user, owner-only switches, and the clear, quit and delete actions.
     */
    class GroupSettingHolder extends RecyclerView.ViewHolder {
        private Switch mSwMute, mSwTop, mSwitchAddFriend, mSwitchMemberCanChat;
        private TextView mTvName, mTvAnnounceHint, mTvBtnQuitGroup, mTvBtnDeleteGroup, mTvClearMsg, mTvGroupId;

        private MRoom room = null;

        private LinearLayout mLlGroupOwner;

        public GroupSettingHolder(@NonNull View itemView) {
            super(itemView);
            mSwMute = itemView.findViewById(R.id.sw_mute);
            mTvName = itemView.findViewById(R.id.tv_group_name);
            mSwTop = itemView.findViewById(R.id.sw_top);
            mTvAnnounceHint = itemView.findViewById(R.id.tv_group_announce_hint);
            mTvBtnQuitGroup = itemView.findViewById(R.id.tv_quite_group);
            mTvBtnDeleteGroup = itemView.findViewById(R.id.tv_del_group);
            mTvClearMsg = itemView.findViewById(R.id.tv_clear_hist_msgs);
            mSwitchAddFriend = itemView.findViewById(R.id.sw_group_can_not_add_friend);
            mSwitchMemberCanChat = itemView.findViewById(R.id.sw_group_can_not_chat);
            mLlGroupOwner = itemView.findViewById(R.id.ll_group_ownner_setting);
            mTvGroupId = itemView.findViewById(R.id.tv_group_id);
        }

        public void setData(GroupDetailModel model) {
            // The room is fetched on each bind. When none is stored yet, an unsaved room is built
            // from the group so the switches have something to write to, and it is stored only
            // when a switch saves it.
            room = MRoomService.getInstance().find(gid);
            if (room == null) {
                room = new MRoom();
                room.setRid(gid);
                room.setUnread(0);
                room.setTitle(group.getName());
                room.setType(MoeRoomDao.ROOM_TYPE_GROUP);
                room.setTime(System.currentTimeMillis());
                room.setAvatar(MConstant.getGroupHeadUrlById(gid));
            }
            mTvName.setText(model.getGroupName());
            mSwMute.setChecked(meMember.getMute() == 1);
            // Mute is stored as 1 for muted and -1 for not muted, both on the member and on the
            // room.
            mSwMute.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                System.out.println("isChecked == " + isChecked);
                // Setting the switch back to the stored state (after a failure, or on rebind) sends nothing.
                if (isChecked == (meMember.getMute() == 1)) {
                    return;
                }
                // The switch is disabled and a loading dialog shown while the request runs; both
                // are undone at the end on every path.
                showLoadingDialog(itemView.getContext());
                mSwMute.setEnabled(false);
                CommandFeature request = ClientService.groupMemberMute(gid, isChecked ? 1 : -1);
                Command response = request.getResponse();
                if (response != null) {
                    // Only a true result saves the new mute value to the member and the room;
                    // otherwise the local objects keep their old values.
                    if (response.getBooleanParam("result")) {
                        meMember.setMute(isChecked ? 1 : -1);
                        MGroupMemberService.getInstance().save(meMember, true);
                        room.setMakeMute(isChecked ? 1 : -1);
                        MRoomService.getInstance().save(room, true);
                        ToastUtil.showSuccessToast("操作成功");
                    } else {
                        // Reverting fires this listener again. For example, with stored mute -1 a
                        // failed turn-on calls setChecked(false), the guard sees false equal to
                        // (mute == 1) and returns without a second request.
                        compoundButton.setChecked(!isChecked);
                    }
                } else {
                    // A null response is handled like a refusal: the switch is put back the same
                    // way and no toast is shown.
                    compoundButton.setChecked(!isChecked);
                }
                mSwMute.setEnabled(true);
                dismissDialog();
            });
            mTvGroupId.setText(group.getGid());
            mSwTop.setChecked(room.getMakeTop());
            // Pinning sends no request. The new flag is written to the room and saved, which also
            // stores a room that was built above and not yet saved.
            mSwTop.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                mSwTop.setEnabled(false);
                showLoadingDialog(itemView.getContext());
                room.setMakeTop(isChecked);
                MRoomService.getInstance().save(room, true);
                mSwTop.setEnabled(true);
                dismissDialog();
            });
            // The owner settings block is shown only when the member's grade is above zero;
            // otherwise it is hidden and its switches get no listeners here.
            if (meMember.getGrade() > 0) {
                mLlGroupOwner.setVisibility(View.VISIBLE);
                mSwitchAddFriend.setChecked(group.getBannedAddFriend());

                mSwitchMemberCanChat.setChecked(group.getBanned());
                mSwitchAddFriend.setOnCheckedChangeListener((compoundButton, b) -> {
                    // Setting the switch back to the stored flag (after a failure, or on rebind) sends nothing.
                    if (b == group.getBannedAddFriend()) {
                        return;
                    }
                    mSwitchAddFriend.setEnabled(false);
                    showLoadingDialog(GroupDetailActivity.this);
                    // The add-friend flag goes in the fourth argument as 1 or -1; the other
                    // profile fields are passed as null.
                    CommandFeature feature = ClientService.groupUpdateProfile(group.getGid(), null, null, b ? 1 : -1, null);
                    // If there is no response, the local group is left unchanged and no toast is
                    // shown. Either way the switch then shows the stored flag.
                    if (feature.hasResponse()) {
                        Command response = feature.getResponse();
                        if (response.getBooleanParam("result")) {
                            group.setBannedAddFriend(b);
                            MGroupService.getInstance().save(group, true);
                            ToastUtil.showSuccessToast("请求成功");
                        } else {
                            ToastUtil.showErrorToast("请求失败");
                        }
                    }
                    // On success this matches b and changes nothing. On failure or no response it
                    // moves the switch back, and the guard above stops that from sending another
                    // request.
                    compoundButton.setChecked(group.getBannedAddFriend());
                    mSwitchAddFriend.setEnabled(true);
                    dismissDialog();
                });
                mSwitchMemberCanChat.setOnCheckedChangeListener((compoundButton, b) -> {
                    // Same flow as the add-friend switch, but the ban flag goes in the third
                    // argument of groupUpdateProfile and is stored with setBanned.
                    if (b == group.getBanned()) {
                        return;
                    }
                    showLoadingDialog(GroupDetailActivity.this);
                    mSwitchMemberCanChat.setEnabled(false);
                    CommandFeature feature = ClientService.groupUpdateProfile(group.getGid(), null, b ? 1 : -1, null, null);
                    if (feature.hasResponse()) {
                        Command response = feature.getResponse();
                        if (response.getBooleanParam("result")) {
                            group.setBanned(b);
                            MGroupService.getInstance().save(group, true);
                            ToastUtil.showSuccessToast("请求成功");
                        } else {
                            ToastUtil.showErrorToast("请求失败");
                        }
                    }
                    compoundButton.setChecked(group.getBanned());
                    mSwitchMemberCanChat.setEnabled(true);
                    dismissDialog();
                });
            } else {
                mLlGroupOwner.setVisibility(View.GONE);
            }

            // The member-list link opens the full list only for members with grade above zero; for
            // others the click does nothing. throttleFirst passes the first click in each
            // one-second window and drops the rest, as on the other buttons.
            RxView.clicks(itemView.findViewById(R.id.tv_all_group_members)).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                if (meMember.getGrade() > 0) {
                    GroupMemberListActivity.open(itemView.getContext(), gid);
                }
            });
            // Unlike the name below, the announcement editor opens for any member.
            RxView.clicks(mTvAnnounceHint).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> { EditGroupAnnounceActivity.open(GroupDetailActivity.this, model.getGroupId()); });
            RxView.clicks(mTvName).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                // Members with grade above zero can edit the name; others get a tips dialog whose
                // OK button only closes it.
                if (meMember.getGrade() > 0) {
                    EditGroupNameActivity.open(GroupDetailActivity.this, model.getGroupId());
                } else {
                    ConfirmTipsDialog dialog = new ConfirmTipsDialog(GroupDetailActivity.this, "只有群主或群管理员才能修改群名。");
                    dialog.setOnOkListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            dialog.disMiss();
                        }
                    });
                    dialog.show();
                }
            });
            String announcement = group.getAnnouncement();
            // A null or empty announcement shows as empty text aligned right; a non-empty one is
            // aligned left.
            mTvAnnounceHint.setText(StringUtils.isNotEmpty(announcement) ? announcement : "");
            if (StringUtils.isNotEmpty(announcement)) {
                mTvAnnounceHint.setGravity(Gravity.LEFT);
            } else {
                mTvAnnounceHint.setGravity(Gravity.RIGHT);
            }
            // Exactly one of delete and quit is visible: delete for the owner grade, quit for
            // every other grade.
            if (meMember.getGrade() == MConstant.GROUP_GRADE_OWNER) {
                mTvBtnDeleteGroup.setVisibility(View.VISIBLE);
                mTvBtnQuitGroup.setVisibility(View.GONE);
            } else {
                mTvBtnDeleteGroup.setVisibility(View.GONE);
                mTvBtnQuitGroup.setVisibility(View.VISIBLE);
            }
            // Delete and quit each ask for confirmation first; the request runs from the dialog's
            // OK handler before the dialog is closed.
            RxView.clicks(mTvBtnDeleteGroup).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                ConfirmDialog dialog = new ConfirmDialog(GroupDetailActivity.this, "确认删除");
                dialog.setOnOkListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        sendDeleteRequest();
                        dialog.disMiss();
                    }
                });
                dialog.show();
            });
            RxView.clicks(mTvBtnQuitGroup).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                ConfirmDialog dialog = new ConfirmDialog(GroupDetailActivity.this, "确认退出");
                dialog.setOnOkListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        sendQuitRequest();
                        dialog.disMiss();
                    }
                });
                dialog.show();
            });
            // Clearing takes two confirmations: this dialog's OK calls clearAllMessages, which
            // shows a second dialog, and messages are deleted only from that one's listener.
            RxView.clicks(mTvClearMsg).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                ConfirmDialog dialog = new ConfirmDialog(GroupDetailActivity.this, "确认清除");
                dialog.setOnOkListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        clearAllMessages();
                        dialog.disMiss();
                    }
                });
                dialog.show();
            });
        }

        /**
         * The listener given to this dialog's constructor deletes every stored message for this
         * group and then posts CLEAR_GROUP_MESSAGE with the gid.
         */
        public void clearAllMessages() {
            ConfirmDialog dialog = new ConfirmDialog(GroupDetailActivity.this, "清空聊天记录", new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    MMessageService.getInstance().deleteMessageListById(gid);
                    ToastUtil.showSuccessToast("操作成功");
                    // The open group chat empties its list; this screen stays open.
                    LiveDataBus.get().with(ELiveDataBusKey.CLEAR_GROUP_MESSAGE.name()).postValue(gid);
                }
            });
            dialog.show();
        }

        /**
         * Asks the server to dissolve the group. Only a present, true result removes the room, the
         * group and all member rows locally, clears the current room id and opens the home screen.
         * No response or a false result leaves everything as it was, with no message.
         */
        final void sendDeleteRequest() {
            CommandFeature feature = ClientService.groupDelete(gid);
            if (feature.hasResponse()) {
                if (feature.getResponse().getBooleanParam("result")) {
                    MRoomService.getInstance().delete(gid, true);
                    MGroupService.getInstance().delete(gid, true);
                    MGroupMemberService.getInstance().deleteAll(gid, true);
                    MoeRoomDao.setCurrentRoomID("");
                    HomeActivity.open(itemView.getContext());
                }
            }
        }

        /**
         * Same steps as sendDeleteRequest but with the quit request; on a true result the local
         * clean-up and the move to the home screen are identical.
         */
        final void sendQuitRequest() {
            CommandFeature feature = ClientService.groupQuit(gid);
            if (feature.hasResponse()) {
                if (feature.getResponse().getBooleanParam("result")) {
                    MRoomService.getInstance().delete(gid, true);
                    MGroupService.getInstance().delete(gid, true);
                    MGroupMemberService.getInstance().deleteAll(gid, true);
                    MoeRoomDao.setCurrentRoomID("");
                    HomeActivity.open(itemView.getContext());
                }
            }
        }
    }

    /**
     * Binds one icon cell; member, add and remove cells share this holder and its layout.
     */
    class GroupMemberHolder extends RecyclerView.ViewHolder {

        private ImageView mIvMemberAvatar;

        private TextView mTvMemberName;

        public GroupMemberHolder(@NonNull View itemView) {
            super(itemView);
            mIvMemberAvatar = itemView.findViewById(R.id.iv_member_icon);
            mTvMemberName = itemView.findViewById(R.id.tv_member_name);
        }

        public void setData(GroupDetailModel model) {
            switch (model.getType()) {
                case GroupDetailModel.ITEM_TYPE_MEMBER:
                    ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(model.getMember().getAvatar()), mIvMemberAvatar, 20);
                    mTvMemberName.setText(model.getMemberName());
                    // The avatar opens the friend page only while the group allows adding friends.
                    // The flag is read from the activity's group at click time, so a change saved
                    // by the owner switch applies without rebinding.
                    RxView.clicks(mIvMemberAvatar).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                        if (!group.getBannedAddFriend()) {
                            String userId = model.getMemberId();
                            FriendDetailActivity.open(itemView.getContext(), userId);
                        }
                    });
                    break;
                case GroupDetailModel.ITEM_TYPE_ADD:
                    mIvMemberAvatar.setImageResource(R.drawable.icon_add2);
                    // Add and remove cells only appear for grade above zero, so these links are
                    // offered only to such members. The views were inflated with the activity's
                    // context, which is cast to BaseActivity for the open call.
                    RxView.clicks(mIvMemberAvatar).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> AddGroupMemberActivity.open(((BaseActivity) itemView.getContext()), gid));
                    break;
                case GroupDetailModel.ITEM_TYPE_DELETE:
                    mIvMemberAvatar.setImageResource(R.drawable.icon_remove2);
                    RxView.clicks(mIvMemberAvatar).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> DeleteGroupMemberActivity.open(((BaseActivity) itemView.getContext()), gid));
                    break;
            }
        }
    }

}
