/*
 * Binds one selectable contact row. setData takes the avatar and name from the friend record, or
 * from the group member record when there is no friend. It then draws the check box from the row
 * model's already-member and checked flags. Rows that can still be chosen pass taps on the whole
 * row to the adapter's listener, which gets the row model itself. The box image is set only here,
 * so a new checked state shows once the row is bound again.
 */
package com.moe.www.adapter.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.model.MGroupMember;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.network.MConstant;
import com.moe.www.R;
import com.moe.www.adapter.AllMemberListAdapter;
import com.moe.www.fragment.home.model.FriendMoedl4Group;

import java.util.concurrent.TimeUnit;

/**
 * Views are looked up once per inflated row and reused on each bind.
 */
public class FriendItemHolder extends RecyclerView.ViewHolder {

    ImageView mCbSelect;
    ImageView mIvUAvatar;
    TextView mTvUName;
    LinearLayout mLlRoot;
    public FriendItemHolder(@NonNull View itemView) {
        super(itemView);
        mIvUAvatar = itemView.findViewById(R.id.iv_avatar_contact_item);
        mTvUName = itemView.findViewById(R.id.tv_uname_contact_item);
        mLlRoot = itemView.findViewById(R.id.ll_root_contact_item);
        mCbSelect = itemView.findViewById(R.id.cb_check);

    }

    public void setData(FriendMoedl4Group friendMoedl4Group, AllMemberListAdapter.ItemCheckListener listener) {

        MFriend mFriend = friendMoedl4Group.getmFriend();
        MGroupMember mGroupMember = friendMoedl4Group.getGroupMember();
        String avatar = null;
        String name = null;
        // When the friend is null the group member must be present, since its getters are called
        // without a check.
        if (mFriend != null ) {
            avatar = mFriend.getAvatar();
            name = mFriend.getNickname();
        } else {
            avatar = mGroupMember.getAvatar();
            name = mGroupMember.getName();
        }
        ImageUtil.loadRoundCornerImg(
                MConstant.getUserHeadUrl(avatar)
                , mIvUAvatar
                , 4);
        mTvUName.setText(name);

        // Rows that are already members show the neutral box and lose any click handler, so they
        // cannot be selected.
        if (!friendMoedl4Group.isAlreadyMember()) {
            if (friendMoedl4Group.isChecked()) {
                mCbSelect.setImageResource(R.drawable.bg_check_box_on2);
            } else {
                mCbSelect.setImageResource(R.drawable.bg_check_box_off2);
            }
            // throttleFirst lets only the first tap in each one-second window through, so a quick
            // double tap reports the row once.
            RxView.clicks(mLlRoot).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                listener.selectItem(friendMoedl4Group);
            });
        } else {
            mCbSelect.setImageResource(R.drawable.bg_check_box_default2);
            mLlRoot.setOnClickListener(null);
        }
    }
}
