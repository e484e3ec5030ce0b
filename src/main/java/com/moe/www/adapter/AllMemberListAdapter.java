/*
 * Feeds a RecyclerView used to pick friends or group members, placing letter header rows between
 * person rows. Rows come from the friend store at construction, from setFriendList,
 * setSearchFriendList or setMemberList, or from one group's members through setMembers4Delete.
 * Each row is a FriendMoedl4Group whose type drives getItemViewType and the holder that
 * onCreateViewHolder builds. Tapping a person row toggles its checked flag through selectMember
 * and reports the new state to the listener. getMemberList later collects the checked ids that are
 * not marked as existing members.
 */
package com.moe.www.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.db.model.MFriend;
import com.db.model.MGroupMember;
import com.db.service.MFriendService;
import com.db.service.MGroupMemberService;
import com.github.promeg.pinyinhelper.Pinyin;
import com.moe.network.MConstant;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.activity.CreatGroupWithNameActivity;
import com.moe.www.adapter.holder.FriendItemHolder;
import com.moe.www.fragment.home.model.FriendMoedl4Group;
import com.moe.www.fragment.home.model.LetterHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AllMemberListAdapter extends RecyclerView.Adapter {
    /**
     * Flat row list shared by every method, with headers and person rows in display order, so
     * adapter positions index it directly.
     */
    private ArrayList<FriendMoedl4Group> friendList;
    private Context mContext;

    private CreatGroupWithNameActivity.IGetMemberListener getMemberListener;

    public AllMemberListAdapter(Context context, CreatGroupWithNameActivity.IGetMemberListener listener) {
        this.mContext = context;
        friendList = new ArrayList<>();


        // Letters that already have a header. A header is added only the first time a letter
        // appears, so friends must arrive grouped by letter: A, B, A gives header A, A-friend,
        // header B, B-friend, A-friend, and the second A has no header of its own.
        HashSet<String> data = new HashSet<>();
        List<MFriend> mFriendList = MFriendService.getInstance().findAll();
        for (MFriend e : mFriendList) {
            if (!data.contains(e.getFirstLetter())) {
                data.add(e.getFirstLetter());
                friendList.add(FriendMoedl4Group.buildLetterModel(e.getFirstLetter()));
            }
            friendList.add(FriendMoedl4Group.buildFriendModel(e));
        }

        this.getMemberListener = listener;
    }

    public void setFriendList(ArrayList<MFriend> mFriendList) {
        friendList.clear();

        HashSet<String> data = new HashSet<>();
        for (MFriend e : mFriendList) {
            if (!data.contains(e.getFirstLetter())) {
                data.add(e.getFirstLetter());
                friendList.add(FriendMoedl4Group.buildLetterModel(e.getFirstLetter()));
            }
            friendList.add(FriendMoedl4Group.buildFriendModel(e));
        }
    }

    /**
     * Search results get person rows only, with no letter headers.
     */
    public void setSearchFriendList(ArrayList<MFriend> mFriendList) {
        friendList.clear();

        for (MFriend e : mFriendList) {
            friendList.add(FriendMoedl4Group.buildFriendModel(e));
        }
    }

    /**
     * Prebuilt models are taken as they are, including any headers they hold.
     */
    public void setMemberList(ArrayList<FriendMoedl4Group> mList) {
        friendList.clear();
        friendList.addAll(mList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case FriendMoedl4Group.ITEM_TYPE_LETTER://first letter
                holder = new LetterHolder(LayoutInflater.from(mContext).inflate(R.layout.item_member_letter, null));
                break;
            case FriendMoedl4Group.ITEM_TYPE_FRIEND://friend
                holder = new FriendItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend_creat_group_list, null));
                break;
            // Group member rows reuse the friend row layout and holder.
            case FriendMoedl4Group.ITEM_TYPE_GROUP_MEMBER://member
                holder = new FriendItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend_creat_group_list, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FriendItemHolder) {

            ((FriendItemHolder) holder).setData(friendList.get(position), new ItemCheckListener() {
                @Override
                public void selectItem(FriendMoedl4Group model) {
                    // selectMember flips the row's flag and returns the new state, which goes to
                    // the listener together with the row's friend.
                    boolean isCheck = selectMember(model);
                    getMemberListener.notifyMemberList(isCheck, model.getmFriend());
                }
            });
        } else if (holder instanceof LetterHolder) {

            ((LetterHolder) holder).setData(friendList.get(position).getShowLetter());
        }
    }

    @Override
    public int getItemViewType(int position) {

        return friendList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    //选中成员
    public boolean selectMember(FriendMoedl4Group model) {
        // Skips headers and flips only the first row whose friend id matches. It returns false
        // when nothing matches, for example after the list has been replaced.
        for (int i = 0; i < friendList.size(); i++) {
            FriendMoedl4Group m = friendList.get(i);
            if (m.getType() != FriendMoedl4Group.ITEM_TYPE_LETTER) {
                if (TextUtils.equals(m.getFriendId(), model.getFriendId())) {//判断哪个被点击了

                    m.setChecked(!m.isChecked());
                    notifyItemChanged(i);
                    return m.isChecked();
                }
            }

        }
        return false;
    }

    //添加成员时用来设置group中已有的成员
    public void setMembers4Add(ArrayList<FriendMoedl4Group> members) {
        // Every friend row whose fid matches any given member id is marked as already a member, at
        // a cost of members × rows. Such rows stay out of getMemberList even when checked.
        for (int i = 0; i < members.size(); i++) {
            FriendMoedl4Group item = members.get(i);
            for (int j = 0; j < friendList.size(); j++) {
                FriendMoedl4Group m = friendList.get(j);
                if (m.getType() == FriendMoedl4Group.ITEM_TYPE_FRIEND) {
                    if (TextUtils.equals(m.getmFriend().getFid(), item.getFriendId())) {
                        m.setAlreadyMember(true);
                    }
                }
            }
        }

        this.notifyDataSetChanged();
    }

    //删除成员
    public void setMembers4Delete(String gid) {

        List<MGroupMember> mGroupMemberList = MGroupMemberService.getInstance().findAll(gid);

        friendList.clear();

        HashSet<String> data = new HashSet<>();

        // The current user's own record in this group. Its grade decides below whether admins may
        // be listed for removal.
        MGroupMember member = MGroupMemberService.getInstance().find(gid, MOEApplication.userInfo.getId());

        for (MGroupMember item : mGroupMemberList) {

            // The current user is never listed.
            if (!TextUtils.equals(item.getMid(), MOEApplication.userInfo.getId())) {


                if (item.getGrade() == MConstant.GROUP_GRADE_OWNER){//群主
                    continue;
                }

                //自己不是群主时，管理员不可删除
                if (member.getGrade() != MConstant.GROUP_GRADE_OWNER && item.getGrade() == 2){
                    continue;
                }

                // The header is the first pinyin character of the name's first character,
                // upper-cased. For example, a first character whose pinyin starts with 'z' gives
                // "Z". Names must be non-empty, because charAt(0) is read.
                String letter = String.valueOf(Pinyin.toPinyin(item.getName().charAt(0)).toCharArray()[0]).toUpperCase();

                // Same first-occurrence header rule as the constructor, so the stored member order
                // decides the grouping.
                if (!data.contains(letter)) {
                    data.add(letter);
                    friendList.add(FriendMoedl4Group.buildLetterModel(letter));
                }

                friendList.add(FriendMoedl4Group.buildMemberModel(item));
            }
        }

        this.notifyDataSetChanged();
    }

    //获取选中的成员
    public List<String> getMemberList() {
        // Headers are never toggled by selectMember, so only checked person rows that are not
        // existing members are returned.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < friendList.size(); i++) {
            FriendMoedl4Group item = friendList.get(i);
            if (item.isChecked() && (!item.isAlreadyMember())) {
                list.add(item.getFriendId());
            }
        }
        return list;
    }


    /**
     * Callback the person-row holder fires when the row is tapped.
     */
    public interface ItemCheckListener {
        void selectItem(FriendMoedl4Group model);
    }

    /**
     * Unchecks and redraws each checked friend row with this fid. Unlike selectMember, it does not
     * notify the listener.
     */
    public void removeMember(MFriend mFriend) {

        for (int i = 0; i < friendList.size(); i++) {
            if (friendList.get(i).getType() == FriendMoedl4Group.ITEM_TYPE_FRIEND) {
                if (TextUtils.equals(friendList.get(i).getmFriend().getFid(), mFriend.getFid())) {
                    if (friendList.get(i).isChecked()) {
                        friendList.get(i).setChecked(false);
                        notifyItemChanged(i);
                    }

                }
            }
        }
    }
}
