/*
 * Lists new-friend entries. It fills a RecyclerView adapter from MNewFriendService at creation and
 * shows an empty view when there are none. Two LiveDataBus channels keep the list current: lists
 * posted on new_friend are added at the top, and an M_NEW_FRIEND_UPDATE event reloads the adapter
 * and recomputes the empty view. onCreate ends by dispatching a LOCAL_LOAD_ADD_FRIEND command
 * through HandlerExecutor, after both observers are registered.
 */
package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.db.model.MNewFriend;
import com.db.service.MNewFriendService;
import com.moe.handler.HandlerExecutor;
import com.moe.handler.HandlerManager;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.utils.Command;
import com.moe.widget.view.SwipeItemLayout;
import com.moe.www.R;
import com.moe.www.adapter.NewFriendListAdapter;

import java.util.List;

public class NewFriendListActivity extends BaseActivity {

    private RecyclerView mLvNewFriend;
    private View mLlEmptyView;

    public static void open(Context context){
        context.startActivity(new Intent(context,NewFriendListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_friend_list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleWithNoMoreBtn();
        setTitleText("新的朋友");
        mLvNewFriend = findViewById(R.id.lv_new_friend);
        mLlEmptyView = findViewById(R.id.ll_empty_view);
        // Default item params are full width and wrap-content height, so rows span the list
        // instead of shrinking to their content.
        mLvNewFriend.setLayoutManager(new LinearLayoutManager(NewFriendListActivity.this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return  new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        final NewFriendListAdapter adapter = new NewFriendListAdapter(this);
        List<MNewFriend> list = MNewFriendService.getInstance().find();
        // A null or empty result shows the empty view, and setList still receives that same value,
        // null included.
        if(list == null || list.size() == 0){
            mLlEmptyView.setVisibility(View.VISIBLE);
        }else {
            mLlEmptyView.setVisibility(View.GONE);
        }
        adapter.setList(list);
        mLvNewFriend.setAdapter(adapter);
        // Routes touches through SwipeItemLayout's listener so rows can respond to swipes.
        mLvNewFriend.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        // Any new_friend event hides the empty view before addTop, without checking the size of
        // the posted list.
        LiveDataBus.get().with("new_friend",List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(@Nullable List list) {
                mLlEmptyView.setVisibility(View.GONE);
                adapter.addTop(list);
            }
        });
        // Closes the base class loading dialog, reloads the adapter, then sets the empty view from
        // the adapter's new item count.
        LiveDataBus.get().with(ELiveDataBusKey.M_NEW_FRIEND_UPDATE.name(),String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                dismissDialog();
                adapter.reload();
                if(adapter.getItemCount() == 0){
                    mLlEmptyView.setVisibility(View.VISIBLE);
                }else {
                    mLlEmptyView.setVisibility(View.GONE);
                }
            }
        });
        loadFriendAddMessageFromDb();
    }

    /**
     * Builds a Command holding only the action and hands it to HandlerExecutor.
     */
    private void loadFriendAddMessageFromDb(){
        Command command = new Command(HandlerManager.Action.LOCAL_LOAD_ADD_FRIEND);
        HandlerExecutor.execute(command);
    }
}
