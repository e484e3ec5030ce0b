/*
 * Shows one chosen user's avatar in a horizontal strip; setData loads the image and makes a tap on
 * it ask the adapter's listener to remove that user.
 */
package com.moe.www.adapter.holder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.db.model.MFriend;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.network.MConstant;
import com.moe.www.R;
import com.moe.www.adapter.HorizontalAdapter;

import java.util.concurrent.TimeUnit;

public class UserHolder extends RecyclerView.ViewHolder {

    private ImageView mIvUser;

    public UserHolder(@NonNull View itemView) {
        super(itemView);
        mIvUser = itemView.findViewById(R.id.iv_user_icon_creat_group);

    }

    public void setData(MFriend mUser, HorizontalAdapter.OnMemberChangeListener listener) {

        ImageUtil.load(itemView.getContext(), MConstant.getUserHeadUrl(mUser.getAvatar()), mIvUser);

        // Only the first tap in each second reaches the listener, so a double tap asks for a
        // single removal.
        RxView.clicks(mIvUser).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
            listener.remove(mUser);
        });
    }
}
