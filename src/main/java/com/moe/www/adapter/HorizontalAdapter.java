/*
 * Shows the friends picked so far for a new group as a row of user cells. The cells are backed by
 * an ordered list that addMember appends to and removeMember prunes by fid. A member removed by
 * removeMember, whether from a cell's callback or from outside, is reported to the listener the
 * adapter was built with.
 */
package com.moe.www.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.model.MFriend;
import com.moe.www.R;
import com.moe.www.activity.CreatGroupWithNameActivity;
import com.moe.www.adapter.holder.UserHolder;

import java.util.LinkedList;
import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    List<MFriend> list;
    private CreatGroupWithNameActivity.IGetMemberListener mMemberChangeListener;

    public HorizontalAdapter(Context context, CreatGroupWithNameActivity.IGetMemberListener listener) {
        mContext = context;
        this.list = new LinkedList<MFriend>();
        mMemberChangeListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_user_creat_group, null);
        return new UserHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserHolder) {
            ((UserHolder) holder).setData(list.get(position), friend -> {
                removeMember(friend);
                mMemberChangeListener.notifyAllFriendList(friend);
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // 向外获得
    public List<MFriend> getMemberList() {
        // Returns the adapter's own list, not a copy, so a caller that changes it must notify the
        // adapter.
        return list;
    }

    /**
     * 成员数量变化时候调用
     *
     * @param mFriend
     */
    public void addMember(MFriend mFriend) {
        // There is no duplicate check: adding the same friend twice shows two cells, and
        // removeMember then drops only the first.
        list.add(mFriend);
        notifyDataSetChanged();
    }

    /**
     * 未选中状态或点击x轴
     *
     * @param mFriend
     */
    public void removeMember(MFriend mFriend) {

        // Matches by fid, with two null fids counting as equal. Only the first match is removed,
        // and a friend not in the list changes nothing.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getFid(), mFriend.getFid())) {
                    list.remove(i);
                    // 删除除了点击的其他好友保证选中状态未变化
                    mMemberChangeListener.notifyAllFriendList(mFriend);
                    notifyItemRemoved(i);
                    return;
                }
            }
        }
    }


    public interface OnMemberChangeListener {
        void remove(MFriend friend);
    }
}
