/*
 * Shows the conversation list in a RecyclerView inside a pull-down refresh layout, and opens a
 * three-item action menu from the toolbar. The adapter reloads its rows through update() followed
 * by notifyDataSetChanged() in two places: on every resume and whenever the M_ROOM_LIST_UPDATE key
 * is posted on the LiveDataBus. The menu is built in initPopMenu during onViewCreated.
 * titleMoreClick only shows that prepared menu, so it relies on the view having been created
 * first.
 */
package com.moe.www.fragment.home;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.media.zxing.android.CaptureActivity;
import com.moe.network.MConstant;
import com.moe.widget.smart_refresh_util.SmartRefreshLayout;
import com.moe.widget.smart_refresh_util.header.ClassicsHeader;
import com.moe.widget.view.ContextMenuItem;
import com.moe.widget.view.SHContextMenu;
import com.moe.widget.view.SwipeItemLayout;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.activity.CreatGroupWithNameActivity;
import com.moe.www.activity.SearchFriendActivity;
import com.moe.www.adapter.CommunicateListAdapter;
import com.moe.www.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class CommunicateListFragment extends BaseFragment {
    private RecyclerView mLvCommunicate;
    private CommunicateListAdapter adapter;
    private Toolbar mToolBar;
    /**
     * Created in initPopMenu and read by titleMoreClick; it stays null until onViewCreated has
     * run.
     */
    private SHContextMenu shContextMenu;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_communicate_list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu is built before the list is set up, so it already exists by the time the
        // toolbar's more action can reach titleMoreClick.
        initPopMenu();
        mToolBar = view.findViewById(R.id.tb_communicate_list);
        mLvCommunicate = view.findViewById(R.id.rl_communicate_list);
        // The override makes every row that lacks its own params span the full list width and wrap
        // its height, instead of LinearLayoutManager's default of wrapping both.
        mLvCommunicate.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        ClassicsHeader classicsHeader = new ClassicsHeader(getContext());
        adapter = new CommunicateListAdapter(getContext());
        // The swipe touch listener sits on the RecyclerView itself, so swipe-to-reveal rows work
        // across the whole list.
        mLvCommunicate.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));
        mLvCommunicate.setAdapter(adapter);
        SmartRefreshLayout mRefreshLayout = view.findViewById(R.id.rf_frame_communicate_list);
        // Only a refresh header is configured and load-more is turned off; no refresh listener is
        // attached in this method.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setRefreshHeader(classicsHeader);
        adapter.notifyDataSetChanged();
        // The observer is registered with this fragment as lifecycle owner. The payload is
        // ignored: any post just makes the adapter rebuild its data and redraw all rows.
        LiveDataBus.get().with(ELiveDataBusKey.M_ROOM_LIST_UPDATE.name(), Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                Log.i("chatl2", " CommunicateListFragment LiveDataBus REFRESH_ROOM onChanged !");
                adapter.update();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initPopMenu() {
        shContextMenu = new SHContextMenu(getContext());
        List<ContextMenuItem> itemList = new ArrayList<>();
        itemList.add(new ContextMenuItem(getResources().getDrawable(R.drawable.icon_creat_group2), "发起群聊"));
        itemList.add(new ContextMenuItem(getResources().getDrawable(R.drawable.icon_add_new_friend2), "添加好友"));
        itemList.add(new ContextMenuItem(getResources().getDrawable(R.drawable.icon_add_scan2), "扫一扫"));
        shContextMenu.setItemList(itemList);
        // The position is the index in itemList, so 0, 1 and 2 follow the order of the add calls
        // above; reordering those calls means changing these branches too.
        shContextMenu.setOnItemSelectListener(new SHContextMenu.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                if(position==0){
                    CreatGroupWithNameActivity.open(getContext());
                }else if(position==1){
                    SearchFriendActivity.open(getContext());
                }else if(position==2){
                    // When permissions are missing, the request goes through the host activity
                    // with code 101, so the result is delivered to the activity, not this
                    // fragment. The scanner does not open on this tap, and the user has to tap
                    // again after granting.
                    if (!EasyPermissions.hasPermissions(getContext(), MConstant.permissions)) {
                        EasyPermissions.requestPermissions(getActivity(), "请允许应用获取权限", 101, MConstant.permissions);
                    } else {
                        // The cast assumes the host activity is a BaseActivity.
                        CaptureActivity.open((BaseActivity) getActivity());
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means the list picks up changes made on other screens even when
        // no bus event was posted.
        adapter.update();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void titleMoreClick(View view) {
        shContextMenu.showMenu();
    }
}
