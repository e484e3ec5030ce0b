/*
 * Builds a contacts screen from every friend in the local friend store: one item from
 * buildHeadItem, then each friend, with a letter heading row placed before the first friend of
 * each first letter, then a footer row with the friend count. Each row carries its own type, which
 * getItemViewType passes straight to onCreateViewHolder to pick a layout and holder. Friend and
 * add-friend holders read their data from the adapter at bind time. getListPosition turns a letter
 * into the index of its heading row.
 */
package com.moe.www.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.service.MFriendService;
import com.db.service.MNewFriendService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.media.zxing.android.CaptureActivity;
import com.moe.network.MConstant;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.activity.CreatGroupWithNameActivity;
import com.moe.www.activity.FriendDetailActivity;
import com.moe.www.activity.GroupListActivity;
import com.moe.www.activity.NewFriendListActivity;
import com.moe.www.activity.SearchFriendActivity;
import com.moe.www.activity.SearchLoaclFriendActivity;
import com.moe.www.fragment.home.FriendListFragment;
import com.moe.www.fragment.home.model.LetterHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

public class FriendListAdapter extends RecyclerView.Adapter {
    @NonNull
    private Context mContext;
    /**
     * Flat row model rebuilt by reload. Heading and footer rows take adapter positions alongside
     * the friends, so a friend's position is not its index in the friend store.
     */
    private List<FriendListFragment.FriendItemModel> list = new ArrayList<>();

    /**
     * getItemViewType returns each item's own type unchanged, so these values must match the types
     * stored in the FriendItemModel items.
     */
    public static final int TYPE_LETTER = 0;// 字母
    public static final int TYPE_CONTENT = 1;// 内容
    public static final int TYPE_NEW_FRIEND = 2;// 新的好友
    public static final int TYPE_BOTTOM = 3;// 联系人数量

    /**
     * Number of friends found by the last reload. Heading, header and footer rows are not counted,
     * so the list size equals count plus the heading rows plus two.
     */
    private int count;

    /**
     * The list is filled here, so the first layout pass already sees all stored friends without a
     * notify call.
     */
    public FriendListAdapter(Context context) {
        mContext = context;
        reload();
    }


    /**
     * Replaces the list rather than clearing it, and does not notify. A caller that reloads after
     * the adapter is attached must notify the RecyclerView itself. Headings follow the store's
     * order: first letters A, A, B give head, A, friend, friend, B, friend, footer. For A, B, A
     * the second A friend follows the B group with no new heading, because the set already holds
     * A.
     */
    public void reload() {
        list = new ArrayList<>();
        list.add(FriendListFragment.FriendItemModel.buildHeadItem());
        Set<String> word = new HashSet<>();
        List<MFriend> mFriendList = MFriendService.getInstance().findAll();
        count = mFriendList.size();
        for (MFriend mFriend : mFriendList) {
            String firstLetter = mFriend.getFirstLetter();
            if (!word.contains(firstLetter)) {
                word.add(firstLetter);
                list.add(FriendListFragment.FriendItemModel.buildLetter(firstLetter));
            }
            list.add(FriendListFragment.FriendItemModel.build(mFriend));
        }
        // The footer is added even with no friends, leaving just the head item and the footer.
        list.add(FriendListFragment.FriendItemModel.buildBottom());

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View letterView = null;
        switch (viewType) {
            case FriendListAdapter.TYPE_LETTER:
                letterView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_letter, null);
                holder = new LetterHolder(letterView);
                break;
            case FriendListAdapter.TYPE_CONTENT:
                letterView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, null);
                holder = new FriendHolder(letterView);
                break;
            case FriendListAdapter.TYPE_NEW_FRIEND:
                letterView = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend_contact_list, null);
                holder = new AddNewFriendHolder(letterView);
                break;
            case FriendListAdapter.TYPE_BOTTOM:
                letterView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_count, null);
                holder = new BottomHolder(letterView);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // FriendHolder and AddNewFriendHolder read their data from the adapter themselves. Only
        // LetterHolder and BottomHolder are handed their values here.
        if (holder instanceof FriendHolder) {
            ((FriendHolder) holder).setData();
        } else if (holder instanceof LetterHolder) {
            ((LetterHolder) holder).setData(list.get(position).getFirstLetter());
        } else if (holder instanceof AddNewFriendHolder) {
            ((AddNewFriendHolder) holder).setData();
        } else if (holder instanceof BottomHolder) {
            ((BottomHolder) holder).setData(count);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 得到联系人列表的位置
     *
     * @param letter 英文字母
     * @return 位置
     */
    public int getListPosition(String letter) {
        // Linear scan for the heading row whose letter equals the argument. When no heading
        // matches, it returns 0, the head item's position. With rows head, A, friend, B, friend,
        // asking for B gives 3.
        for (int i = 0; i < list.size(); i++) {
            FriendListFragment.FriendItemModel model = list.get(i);
            if (model.getType() == TYPE_LETTER && TextUtils.equals(letter, model.getFirstLetter())) {
                return i;
            }
        }
        return 0;

    }

    // 普通联系人
    class FriendHolder extends RecyclerView.ViewHolder {
        ImageView mIvUAvatar;
        TextView mTvUName;
        RelativeLayout mLlRoot;

        public FriendHolder(@NonNull View itemView) {
            super(itemView);
            mIvUAvatar = itemView.findViewById(R.id.iv_avatar_contact_item);
            mTvUName = itemView.findViewById(R.id.tv_uname_contact_item);
            mLlRoot = itemView.findViewById(R.id.ll_root_contact_item);
        }

        /**
         * Reads the friend at the holder's current adapter position, so it relies on
         * onBindViewHolder calling it once the holder has a position. The label is the nickname
         * alone when there is no alias, otherwise the alias and then the nickname in brackets:
         * alias Tom and nickname tommy give Tom (tommy).
         */
        public void setData() {
            MFriend friend = list.get(getAdapterPosition()).getFriend();
            Log.i("MOE_FRIEND", "mFriend: " + friend);
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(friend.getAvatar()), mIvUAvatar, 15);
            String name = null;
            if (friend.getAlias() == null) {
                name = friend.getNickname();
            } else {
                name = friend.getAlias() + " (" + friend.getNickname() + ")";

            }
            mTvUName.setText(name);

            // 跳转到好友详情页
            RxView.clicks(mLlRoot).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(aUnit -> {
                // throttleFirst lets only the first tap in each 1000 ms window through, so a quick
                // double tap opens the detail page once. The fid captured at bind time picks the
                // page.
                FriendDetailActivity.open(FriendHolder.this.itemView.getContext(), friend.getFid());
            });
        }
    }

    // 添加朋友和群标题
    class AddNewFriendHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mLlNewFriendRoot;
        private LinearLayout mLlGroupRoot;
        private TextView mTvSearch;
        private TextView mTvNewFriendCount;
        private LinearLayout mLlAddNewFriend;
        private LinearLayout mLlCreatGroup;
        private LinearLayout mLlScan;

        /**
         * All six click streams are subscribed once here rather than in setData, so rebinding only
         * refreshes the unread badge. Each uses the same 1000 ms throttleFirst as friend rows.
         */
        public AddNewFriendHolder(@NonNull View itemView) {
            super(itemView);
            mLlNewFriendRoot = itemView.findViewById(R.id.ll_root_new_friend_contact_item);
            mLlGroupRoot = itemView.findViewById(R.id.ll_root_group_contact_item);
            mTvSearch = itemView.findViewById(R.id.tv_contact_search);
            mTvNewFriendCount = itemView.findViewById(R.id.tv_new_friend_count);
            mLlAddNewFriend = itemView.findViewById(R.id.ll_root_add_friend_item);
            mLlCreatGroup = itemView.findViewById(R.id.ll_root_creat_group_item);
            mLlScan = itemView.findViewById(R.id.ll_root_scan_item);

            // 跳转到新朋友界面
            RxView.clicks(mLlNewFriendRoot).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> NewFriendListActivity.open(itemView.getContext()));
            // 跳转到群列表界面
            RxView.clicks(mLlGroupRoot).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                GroupListActivity.open(itemView.getContext());
            });

            // 跳转到查找本地联系人界面
            RxView.clicks(mTvSearch).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                SearchLoaclFriendActivity.open(itemView.getContext());
            });

            // 跳转到搜索好友界面
            RxView.clicks(mLlAddNewFriend).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                SearchFriendActivity.open(itemView.getContext());
            });

            // 跳转到创建群聊界面
            RxView.clicks(mLlCreatGroup).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                CreatGroupWithNameActivity.open(itemView.getContext());
            });

            // 跳转到扫描界面
            RxView.clicks(mLlScan).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                // Scanning needs every permission in MConstant.permissions. If any is missing, the
                // host context is cast to Activity and asked for them with request code 101, and
                // the scanner does not open on this tap. Once all are granted, the context is cast
                // to BaseActivity, so this row must be shown inside a BaseActivity.
                if (!EasyPermissions.hasPermissions(itemView.getContext(), MConstant.permissions)) {
                    EasyPermissions.requestPermissions((Activity) itemView.getContext(),
                            "请允许应用获取权限",
                            101, MConstant.permissions);
                } else {
                    CaptureActivity.open((BaseActivity) itemView.getContext());
                }

            });

        }

        /**
         * 显示提示未读消息
         */
        public void setData() {
            // A count of zero hides the badge with INVISIBLE, which keeps its space in the layout.
            // The number text is set either way.
            long newFriendUnreadCount = MNewFriendService.getInstance().findUnreadCount();
            if (newFriendUnreadCount == 0) {
                mTvNewFriendCount.setVisibility(View.INVISIBLE);
            } else {
                mTvNewFriendCount.setVisibility(View.VISIBLE);
            }
            mTvNewFriendCount.setText(newFriendUnreadCount + "");
        }
    }

    class BottomHolder extends RecyclerView.ViewHolder {
        TextView mTvCount;

        public BottomHolder(@NonNull View itemView) {
            super(itemView);
            mTvCount = itemView.findViewById(R.id.tv_friend_count_item);
        }

        public void setData(int count) {
            // A zero count leaves the text as inflated or as last set on this view, so no count
            // line is written when there are no friends.
            if (count > 0) {
                mTvCount.setText(count + " 位联系人");
            }

        }
    }


}
