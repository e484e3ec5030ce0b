/*
 * Moments feed list filled with locally built placeholder items: one head row plus normal rows. A
 * pull-down refresh starts a new thread running runnable. That thread rebuilds the shared list and
 * posts it on the LiveDataBus under this class's simple name. The observer on that key hands the
 * list to the adapter and ends the refresh animation. The first fill happens directly on the main
 * thread in onViewCreated, without going through the bus.
 */
package com.moe.www.fragment.home;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.moe.livedatabus.LiveDataBus;
import com.moe.widget.smart_refresh_util.SmartRefreshLayout;
import com.moe.widget.smart_refresh_util.api.RefreshLayout;
import com.moe.widget.smart_refresh_util.listener.OnRefreshListener;
import com.moe.www.R;
import com.moe.www.adapter.DiscoverListAdapter;
import com.moe.www.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MomentFragment extends BaseFragment {


    private RecyclerView mLvDiscoverList;
    private SmartRefreshLayout mRefreshFrame;
    private DiscoverListAdapter adapter;
    /**
     * The same list instance is filled by initData, handed to the adapter, and posted on the bus,
     * so a refresh rebuilds the very object the adapter was given.
     */
    List<DiscoverItemModel> list = new ArrayList<>();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            initData();
            // postValue, unlike setValue, may be called from this worker thread; LiveData delivers
            // the value to observers on the main thread.
            LiveDataBus.get().with(MomentFragment.class.getSimpleName()).postValue(list);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_moment;
    }

    @Override
    protected void titleMoreClick(View view) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshFrame = view.findViewById(R.id.rf_frame_discover_list);
        mLvDiscoverList = view.findViewById(R.id.lv_discover_list);
        mLvDiscoverList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        adapter = new DiscoverListAdapter(getContext());
        mLvDiscoverList.setAdapter(adapter);
        mRefreshFrame.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Each pull starts a fresh thread.
                new Thread(runnable).start();
            }
        });
        LiveDataBus.get().with(MomentFragment.class.getSimpleName(), List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(@Nullable List list) {
                // The observer swaps the list into the adapter and then ends the refresh; without
                // finishRefresh, the header would stay in its refreshing state.
                adapter.setList(list);
                mRefreshFrame.finishRefresh();
            }
        });
        // The first load skips the bus and sets the list directly.
        initData();
        adapter.setList(list);
    }

    private void initData() {
        // Each call refills the list with one head item and 20 normal items, 21 in all.
        list.clear();
        list.add(new DiscoverItemModel(DiscoverItemModel.ITEM_TYPE_HEAD));
        for (int i = 0; i < 20; i++) {
            list.add(new DiscoverItemModel(DiscoverItemModel.ITEM_TYPE_NORMAL));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        list.size();
    }

    /**
     * An inner, non-static class, so each item holds a reference to its fragment. Its type is
     * fixed by the constructor: 0 for the head row and 1 for a normal row.
     */
    public class DiscoverItemModel {
        public static final int ITEM_TYPE_HEAD = 0;
        public static final int ITEM_TYPE_NORMAL = 1;
        int type;

        public DiscoverItemModel(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
