/*
 * Contacts list. A RecyclerView is fed by FriendListAdapter, and a side letter index bar jumps to
 * the row that the adapter reports for a letter. Two LiveDataBus keys, M_FRIEND_LIST_UPDATE and
 * M_FRIEND_ADD_UPDATE, both make the adapter reload and redraw. Each resume asks MNewFriendService
 * to post its new-friend unread state to the UI. FriendItemModel is the row model: one class whose
 * type field selects a letter header, a friend row, the new-friend head row or a bottom row.
 */
package com.moe.www.fragment.home;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.db.model.MFriend;
import com.db.service.MNewFriendService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.widget.view.LetterIndexBar;
import com.moe.widget.view.ScrollToTopSmoothScroller;
import com.moe.www.R;
import com.moe.www.activity.SearchLoaclFriendActivity;
import com.moe.www.adapter.FriendListAdapter;
import com.moe.www.fragment.BaseFragment;

public class FriendListFragment extends BaseFragment {
    private FriendListAdapter adapter;
    private RecyclerView mLvContactsList;
    private LetterIndexBar mIndexBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvContactsList = view.findViewById(R.id.lv_contact_list);
        // This override only affects callers of smoothScrollToPosition; the letter index uses
        // scrollToPosition instead.
        mLvContactsList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // super starts the default smooth scroller, and startSmoothScroll then replaces it
                // with the custom scroller aimed at the same position. LayoutManager stops a
                // running scroller when a different one is started.
                super.smoothScrollToPosition(recyclerView, state, position);
                ScrollToTopSmoothScroller scroller = new ScrollToTopSmoothScroller(getContext());
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }

            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows that lack their own params span the full list width and wrap their height.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        adapter = new FriendListAdapter(getContext());
        mLvContactsList.setAdapter(adapter);
        initIndexBar(view);
        // Both keys lead to the same reload; the String or Object payload is never read.
        LiveDataBus.get().with(ELiveDataBusKey.M_FRIEND_LIST_UPDATE.name(),String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                Log.i("reloadnew； ","");
                adapter.reload();
                adapter.notifyDataSetChanged();
            }
        });
        LiveDataBus.get().with(ELiveDataBusKey.M_FRIEND_ADD_UPDATE.name(),Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                adapter.reload();
                adapter.notifyDataSetChanged();
            }
        });

        // Tapping the local search field opens the local friend search screen.
        RxView.clicks(view.findViewById(R.id.tv_search_local)).subscribe(o -> {
            SearchLoaclFriendActivity.open(getContext());
        });

    }

    /**
     * Only the letter is used. The position and y that the index bar reports are ignored, and so
     * is the touch state.
     */
    private void initIndexBar(@NonNull View view) {
        mIndexBar = view.findViewById(R.id.index_bar);
        mIndexBar.setOnIndexLetterChangedListener(new LetterIndexBar.OnIndexLetterChangedListener() {
            @Override
            public void onLetterChanged(CharSequence letter, int position, float y) {
                scrollByLetter(letter.toString());
            }

            @Override
            public void onTouched(boolean hasTouched) {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the new-friend unread state is posted again every time this tab
        // comes back into view.
        MNewFriendService.getInstance().postNewFriendUnreadUI();
    }

    /**
     * Asks the adapter which row holds the given letter, then jumps there without animation.
     * LinearLayoutManager.scrollToPosition only brings that row into view; it does not pin it to
     * the top.
     */
    public void scrollByLetter(String letter) {
        int position = adapter.getListPosition(letter);
        mLvContactsList.scrollToPosition(position);
    }



    /**
     * One class serves every row kind. type holds one of the four ITEM_TYPE constants, and each
     * static factory sets it along with only the fields that row kind needs.
     */
    public static class FriendItemModel {
        public static final int ITEM_TYPE_LETTER = 0;
        public static final int ITEM_TYPE_USER = 1;
        public static final int ITEM_TYPE_NEW_FRIEND = 2;
        public static final int ITEM_TYPE_BOTTOM = 3;
        /**
         * None of the factories fill id, avatar or name; only the setters do. A friend row built
         * by build() carries its data in friend instead.
         */
        String id,avatar,firstLetter;

        /**
         * Both flags start as false. build() sets isStar to false explicitly, and isAlreadyMember
         * is changed only through setAlreadyMember.
         */
        boolean isStar,isAlreadyMember;

        MFriend friend;

        public boolean isAlreadyMember() {
            return isAlreadyMember;
        }

        public void setAlreadyMember(boolean alreadyMember) {
            isAlreadyMember = alreadyMember;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        String name;
        int type;

        /**
         * Builds a friend row around the given MFriend, unstarred.
         */
        public static FriendItemModel build(MFriend friend) {
            FriendItemModel item = new FriendItemModel();
            item.setType(FriendItemModel.ITEM_TYPE_USER);
            item.setFriend(friend);
            item.setStar(false);
            return item;
        }

        /**
         * Builds the new-friend head row, which carries no letter and no friend.
         */
        public static FriendItemModel buildHeadItem() {
            FriendItemModel item = new FriendItemModel();
            item.setType(FriendItemModel.ITEM_TYPE_NEW_FRIEND);
            return item;
        }

        /**
         * Builds a letter header row, which carries only the letter.
         */
        public static FriendItemModel buildLetter(String letter) {
            FriendItemModel item = new FriendItemModel();
            item.setFirstLetter(letter);
            item.setType(FriendItemModel.ITEM_TYPE_LETTER);
            return item;
        }

        /**
         * Builds the bottom row, which carries only its type.
         */
        public static FriendItemModel buildBottom() {
            FriendItemModel item = new FriendItemModel();
            item.setType(FriendItemModel.ITEM_TYPE_BOTTOM);
            return item;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFirstLetter() {
            return firstLetter;
        }

        public void setFirstLetter(String firstLetter) {
            this.firstLetter = firstLetter;
        }

        public boolean isStar() {
            return isStar;
        }

        public void setStar(boolean star) {
            isStar = star;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public MFriend getFriend() {
            return friend;
        }

        public void setFriend(MFriend friend) {
            this.friend = friend;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts_list;
    }

    @Override
    protected void titleMoreClick(View view) {

    }
}
