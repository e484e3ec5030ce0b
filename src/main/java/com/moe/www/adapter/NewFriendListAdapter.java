/*
 * Shows friend requests from the new-friend store, one row per record, and lets the user accept or
 * delete each. A record's state picks whether the agree button or a status label shows. Accepting
 * asks the server to allow the friend, marks the record added, then fetches the sender's profile
 * and saves it as a local friend. Deleting removes the record from the store and from the list.
 * The list starts null, so setList or reload must run before the RecyclerView asks for the item
 * count.
 */
package com.moe.www.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.model.MNewFriend;
import com.db.parser.ModelParser;
import com.db.service.MFriendService;
import com.db.service.MNewFriendService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.network.ClientService;
import com.moe.network.MConstant;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;
import com.moe.www.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewFriendListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<MNewFriend> list = null;

    public NewFriendListAdapter(Context context) {
        mContext = context;
    }


    /**
     * Swaps the backing list without notifying, so it suits setup before the adapter is attached.
     * Later changes need reload or a notify call.
     */
    public void setList(List<MNewFriend> param) {
        list = param;
    }

    /**
     * Inserts the given records ahead of the current ones, keeping their order, and redraws every
     * row. A list must already be set.
     */
    public void addTop(List<MNewFriend> param) {
        list.addAll(0, param);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, null);
        return new NewFriendHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((NewFriendHolder) holder).setData();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Fetches the records from the store again and redraws every row.
     */
    public void reload() {
        list = MNewFriendService.getInstance().find();
        notifyDataSetChanged();
    }


    // 新朋友申请
    class NewFriendHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRoot;
        ImageView mIvAvatar;
        TextView mTvName;
        TextView mTvContentAdd;
        TextView mTvAgree;
        TextView mTvAlreadyAgree;
        TextView mTvDelAddFriendMsg;

        public NewFriendHolder(@NonNull View itemView) {
            super(itemView);
            mRoot = itemView.findViewById(R.id.rl_new_friend_root);
            mIvAvatar = itemView.findViewById(R.id.iv_avatar_new_friend);
            mTvName = itemView.findViewById(R.id.tv_name_new_friend);
            mTvContentAdd = itemView.findViewById(R.id.tv_content_new_friend);
            mTvAgree = itemView.findViewById(R.id.tv_agree_btn);
            mTvAlreadyAgree = itemView.findViewById(R.id.tv_already_friend);
            mTvDelAddFriendMsg = itemView.findViewById(R.id.tv_del_new_friend);
        }

        @SuppressLint("CheckResult")
        public void setData() {
            // Reads the record at the current adapter position, so it relies on onBindViewHolder
            // calling it once the holder has a position.
            MNewFriend mNewFriend = list.get(getAdapterPosition());


            mTvName.setText(mNewFriend.getName());
            ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mNewFriend.getAvatar()), mIvAvatar, 15);
            mTvContentAdd.setText(mNewFriend.getContent());
            // State 1 shows only the agree button. States 0 and 2 hide it and show the status
            // label with their own text. Any other state hides both.
            switch (mNewFriend.getState()) {
                case 0:
                    mTvAlreadyAgree.setVisibility(View.VISIBLE);
                    mTvAlreadyAgree.setText("已拒绝");
                    mTvAgree.setVisibility(View.GONE);
                    break;
                case 1:
                    mTvAlreadyAgree.setVisibility(View.GONE);
                    mTvAgree.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mTvAlreadyAgree.setVisibility(View.VISIBLE);
                    mTvAlreadyAgree.setText("已添加");
                    mTvAgree.setVisibility(View.GONE);
                    break;
                default:
                    mTvAgree.setVisibility(View.GONE);
                    mTvAlreadyAgree.setVisibility(View.GONE);
                    break;
            }

            // 同意添加好友
            String fid = mNewFriend.getFromId();
            // If the sender is already a local friend, the request is marked state 2 and no
            // network call is made. Otherwise "请求成功" is shown once the friend is saved.
            RxView.clicks(mTvAgree).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                MFriend friend = MFriendService.getInstance().find(fid);
                if (friend != null) {
                    mNewFriend.setState(2);
                    MNewFriendService.getInstance().save(mNewFriend, true);
                    ToastUtil.showSuccessToast("你们已经是好友");
                    return;
                }
                // If the allow request gets no response, a timeout toast is shown and the record
                // is left as it was.
                CommandFeature commandFeature = ClientService.allowAddFriend(fid);
                if (!commandFeature.hasResponse()) {
                    ToastUtil.showErrorToast("网络请求超时");
                } else {
                    Command command = commandFeature.getResponse();
                    boolean result = command.getBooleanParam("result");
                    // 对新朋友表进行状态更新
                    if (result) {
                        // The record is marked added and saved before the profile is fetched. A
                        // failed or timed-out profile request therefore still leaves it at state 2
                        // with no local friend saved.
                        mNewFriend.setState(2);
                        MNewFriendService.getInstance().save(mNewFriend, true);
                        CommandFeature commandFeature1 = ClientService.getUserProfile(fid);
                        Command command1 = commandFeature1.getResponse();
                        if (commandFeature1.hasResponse()) {
                            if (command1.getBooleanParam("result")) {
                                // The profile response is parsed into a friend and saved locally;
                                // the already-friends check above finds that friend on a later
                                // tap.
                                MFriend mFriend = ModelParser.parse(command1);
                                MFriendService.getInstance().save(mFriend, true);
                                ToastUtil.showSuccessToast("请求成功");
                            } else {
                                ToastUtil.showErrorToast(command1.getStringParam("msg"));
                            }
                        } else {
                            ToastUtil.showErrorToast("请求超时");
                        }

                    } else {
                        // A response whose result is false changes nothing stored.
                        ToastUtil.showErrorToast("操作失败");
                    }
                }
            });

            // 删除新朋友表数据
            RxView.clicks(mTvDelAddFriendMsg).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                // The record is deleted from the store by the sender's id, and the same object is
                // removed from the list by equals.
                MNewFriendService.getInstance().deleteById(mNewFriend.getFromId(), true);
                list.remove(mNewFriend);
                // getAdapterPosition is read before the adapter is told of the removal, so it
                // still gives the removed row's position.
                notifyItemRemoved(getAdapterPosition());
            });


        }

    }


}
