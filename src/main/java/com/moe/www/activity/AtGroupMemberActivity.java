/*
 * Lets the user choose one group member to mention and returns the choice to the caller in the
 * selectMember extra with RESULT_OK. onCreate first checks whether the current user owns the
 * group, then fills a RecyclerView. The adapter leaves out the current user and, for owners only,
 * puts a select-all row first. Tapping a member row returns a mark of the form [#mid|name], and
 * tapping select-all returns the string_at_all_rule text. Typing in the search box queries this
 * group's members by name and rebuilds the rows.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.service.MGroupMemberService;
import com.db.service.MGroupService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.network.MConstant;
import com.moe.widget.view.ScrollToTopSmoothScroller;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.fragment.EmotionMainFragment;
import com.moe.www.fragment.home.model.LetterHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AtGroupMemberActivity extends BaseActivity implements TextWatcher {

    private EditText mEditSearch;

    private RecyclerView mLvMembersList;

    private AllMembersAdapter allMembersAdapter;

    /**
     * The current user's own member record in this group; it must exist, since getGrade is called
     * on it without a null check.
     */
    private MGroupMember meMember;
    private MGroup group;
    private String gid;

    //是否是群主
    private boolean isOwner = false;

    /**
     * Launched through the fragment, so the result for request code 1011 is delivered to the
     * fragment's onActivityResult.
     */
    public static void open(EmotionMainFragment activity, String gid) {
        Intent intent = new Intent(activity.getActivity(), AtGroupMemberActivity.class);
        intent.putExtra("gid", gid);
        activity.startActivityForResult(intent, 1011);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("选择提醒的人");

        gid = getIntent().getStringExtra("gid");

        group = MGroupService.getInstance().find(gid);

        meMember = MGroupMemberService.getInstance().find(gid, MOEApplication.userInfo.getId());

        // isOwner must be set before the adapter is built, because the constructor reads it to
        // decide on the select-all row.
        if (meMember.getGrade() == MConstant.GROUP_GRADE_OWNER) {
            isOwner = true;
        }

        List<MGroupMember> members = MGroupMemberService.getInstance().findAll(gid);

        // The cast requires findAll to return an ArrayList.
        initAllFriendList((ArrayList<MGroupMember>) members);

        mEditSearch = findViewById(R.id.edit_search_at);
        // Attached after the adapter exists, since afterTextChanged calls into it.
        mEditSearch.addTextChangedListener(this);
    }

    private void initAllFriendList(ArrayList<MGroupMember> members) {
        mLvMembersList = findViewById(R.id.lv_at_all_friend_list);

        mLvMembersList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                               int position) {
                // super starts its own scroller, which is stopped when the
                // ScrollToTopSmoothScroller starts on the same target.
                super.smoothScrollToPosition(recyclerView, state, position);
                ScrollToTopSmoothScroller smoothScroller = new ScrollToTopSmoothScroller(AtGroupMemberActivity.this);
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }

            // Gives rows inflated with no parent their params: full width, wrap-content height.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        allMembersAdapter = new AllMembersAdapter(this, members);

        mLvMembersList.setAdapter(allMembersAdapter);
    }

    /**
     * Holds one flat list of ItemModel4MemberList rows. Each row's type field drives
     * getItemViewType and so which holder onCreateViewHolder creates.
     */
    class AllMembersAdapter extends RecyclerView.Adapter {

        private Context mContext;

        private ArrayList<ItemModel4MemberList> memberList;

        public AllMembersAdapter(Context context, ArrayList<MGroupMember> members) {
            mContext = context;
            memberList = new ArrayList<>();
            // Null or empty input leaves the list empty, so an owner sees no select-all row
            // either.
            if (members == null || members.size() == 0) {
                return;
            }
            if (isOwner) {
                memberList.add(ItemModel4MemberList.buildSelectAll());
            }
            ItemModel4MemberList model;

            // Keeps only members other than the current user, matched by mid against the logged-in
            // id. For example, mids 7, 9 and 12 with current id 9 give rows for 7 and 12, placed
            // after the select-all row for an owner.
            for (MGroupMember member : members) {
                if (!member.getMid().equals(MOEApplication.userInfo.getId())) {
                    model = ItemModel4MemberList.build(member);
                    memberList.add(model);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {

            RecyclerView.ViewHolder holder = null;
            // Rows are inflated with a null parent, so the root's layout attributes are dropped
            // and RecyclerView takes default params from the layout manager.
            switch (viewType) {
                case ItemModel4MemberList.ITEM_TYPE_LETTER:
                    holder = new LetterHolder(LayoutInflater.from(mContext).inflate(R.layout
                            .item_contact_letter, null));
                    break;
                case ItemModel4MemberList.ITEM_TYPE_MEMBER:
                    holder = new MemberItemHolder(LayoutInflater.from(mContext).inflate(R.layout
                            .item_member_list, null));
                    break;
                // The select-all row reuses the member row layout; only its binding differs.
                case ItemModel4MemberList.ITEM_TYPE_SELECT_ALL:
                    holder = new SelectAllItemHolder(LayoutInflater.from(mContext).inflate(R.layout
                            .item_member_list, null));
                    break;
            }

            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return memberList.get(position).type;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Dispatches on the holder's class; each branch matches the holder created for that
            // row's type.
            if (holder instanceof MemberItemHolder) {
                ((MemberItemHolder) holder).setData(memberList.get(position));
            } else if (holder instanceof LetterHolder) {
                ((LetterHolder) holder).setData(memberList.get(position).first_py);
            } else if (holder instanceof SelectAllItemHolder) {
                ((SelectAllItemHolder) holder).setData();
            }
        }

        @Override
        public int getItemCount() {
            return memberList.size();
        }

        /**
         * Like the constructor, this leaves out the current user. members must not be
         * null. The caller must call notifyDataSetChanged afterwards.
         */
        public void setMemberList(ArrayList<MGroupMember> members) {
            memberList.clear();
            // Unlike the constructor, an empty list still adds the select-all row for an owner.
            if (isOwner) {
                memberList.add(ItemModel4MemberList.buildSelectAll());
            }
            ItemModel4MemberList model;
            for (MGroupMember member : members) {
                if (!member.getMid().equals(MOEApplication.userInfo.getId())) {
                    model = ItemModel4MemberList.build(member);
                    memberList.add(model);
                }
            }
        }

        private class SelectAllItemHolder extends RecyclerView.ViewHolder {

            private LinearLayout mLlRoot;
            private ImageView mIvAvatar;
            private TextView mTvName;

            public SelectAllItemHolder(View itemView) {
                super(itemView);

                mLlRoot = itemView.findViewById(R.id.ll_root_member_item);
                mIvAvatar = itemView.findViewById(R.id.iv_avatar_member_item);
                mTvName = itemView.findViewById(R.id.tv_uname_member_item);
            }

            public void setData() {
                mIvAvatar.setImageResource(R.drawable.icon_group);
                mTvName.setText("@" + MOEApplication.application.getString(R.string.string_at_all_show));
                // throttleFirst passes only the first click in each 1000 ms window, so a quick
                // double tap sets the result and finishes only once.
                RxView.clicks(mLlRoot)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                    Intent intent = new Intent();
                    // The select-all choice returns the string_at_all_rule text instead of a
                    // member mark.
                    intent.putExtra("selectMember", MOEApplication.application.getString(R.string.string_at_all_rule));
                    AtGroupMemberActivity.this.setResult(RESULT_OK, intent);
                    AtGroupMemberActivity.this.finish();
                });
            }
        }

        private class MemberItemHolder extends RecyclerView.ViewHolder {

            private LinearLayout mLlRoot;
            private ImageView mIvAvatar;
            private TextView mTvName;

            public MemberItemHolder(View itemView) {
                super(itemView);

                mLlRoot = itemView.findViewById(R.id.ll_root_member_item);
                mIvAvatar = itemView.findViewById(R.id.iv_avatar_member_item);
                mTvName = itemView.findViewById(R.id.tv_uname_member_item);
            }

            public void setData(ItemModel4MemberList model) {
                MGroupMember member = model.member;
                ImageUtil.load(mContext, MConstant.getUserHeadUrl(member.getAvatar()), mIvAvatar);
                mTvName.setText(member.getName());

                RxView.clicks(mLlRoot)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                    // The mark packs mid and name; for example, mid 42 and name Ann give
                    // [#42|Ann].
                    String markUid = "[" + "#" + member.getMid() + "|" + member.getName() + "]";
                    Intent intent = new Intent();
                    intent.putExtra("selectMember", markUid);
                    AtGroupMemberActivity.this.setResult(RESULT_OK, intent);
                    AtGroupMemberActivity.this.finish();
                });
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Queries this group's members by name on each edit. No match, or null, returns early, so the
     * previous rows stay on screen. Otherwise the rows are rebuilt and notifyDataSetChanged is
     * called, as setMemberList requires. The cast requires findLikeNameWord to return an
     * ArrayList.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String key = s.toString();

        List<MGroupMember> members = MGroupMemberService.getInstance().findLikeNameWord(gid, key);

        if (members == null || members.size() <= 0) {
            return;
        } else {
            allMembersAdapter.setMemberList((ArrayList<MGroupMember>) members);
            allMembersAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_at_group_member;
    }

    /**
     * Row model: type picks the holder. member is set only by build and stays null for the
     * select-all row. first_py is read only for letter rows.
     */
    static class ItemModel4MemberList {

        public static final int ITEM_TYPE_LETTER = 1;
        public static final int ITEM_TYPE_MEMBER = 2;
        public static final int ITEM_TYPE_SELECT_ALL = 3;

        int type;
        String first_py;
        MGroupMember member;

        public static ItemModel4MemberList buildSelectAll() {
            ItemModel4MemberList model = new ItemModel4MemberList();
            model.type = ITEM_TYPE_SELECT_ALL;
            return model;
        }

        public static ItemModel4MemberList build(MGroupMember member) {
            ItemModel4MemberList model = new ItemModel4MemberList();
            model.type = ITEM_TYPE_MEMBER;
            model.member = member;
            return model;
        }

    }

}
