/*
 * Shows a gallery list in a RecyclerView inside a pull-to-refresh layout. Both refresh and
 * load-more start a new thread running LoadItemsRunnable, which builds the items and posts them on
 * the LiveDataBus under TAG plus "refresh" or "loadMore". Observers registered in onCreate on
 * those same keys receive the list, then replace or append the adapter's contents and end the
 * matching spinner. The activity's lifecycle owns the observers, so results stop being delivered
 * once it is destroyed.
 */
package com.moe.www.activity;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.moe.livedatabus.LiveDataBus;
import com.moe.widget.smart_refresh_util.SmartRefreshLayout;
import com.moe.widget.smart_refresh_util.api.RefreshLayout;
import com.moe.widget.smart_refresh_util.listener.OnLoadMoreListener;
import com.moe.widget.smart_refresh_util.listener.OnRefreshListener;
import com.moe.www.R;
import com.moe.www.adapter.GalleryListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
    /**
     * Row data for one gallery entry; initData leaves every field at its default value.
     */
    class GalleryItem{
        int blogID;
        long blogTime;
        String blogTxt;
        String blogImgUrl;
    }

    private RecyclerView mLvGalleryList;
    private GalleryListAdapter adapter;
    private SmartRefreshLayout mRefreshFrame;
    private List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();

    public static void open(Context context ) {
        Intent intent = new Intent(context, GalleryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds exactly ten blank items: n counts down from 10, adding one per pass until it reaches
     * 0.
     */
    private List<GalleryItem> initData(){
        List<GalleryItem> list = new ArrayList<GalleryItem>();
        int n = 10;
        while (n>0){
            list.add(new GalleryItem());
            n--;
        }
        return list;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLvGalleryList= findViewById(R.id.lv_gallery_list);
        // The layout manager's default params make each row fill the width and wrap its content
        // height.
        mLvGalleryList.setLayoutManager(
                new LinearLayoutManager(this){
                    @Override
                    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                        return new RecyclerView.LayoutParams(
                                RecyclerView.LayoutParams.MATCH_PARENT,
                                RecyclerView.LayoutParams.WRAP_CONTENT);
                    }
                });
        adapter = new GalleryListAdapter(this);
        mLvGalleryList.setAdapter(adapter);

        mRefreshFrame = findViewById(R.id.rf_frame_gallery_list);
        mRefreshFrame.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Loading runs on its own thread; the result returns only through the
                // TAG+"refresh" bus key observed below.
                new Thread(new LoadItemsRunnable(TAG+"refresh")).start();
            }
        });

        mRefreshFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                new Thread(new LoadItemsRunnable(TAG+"loadMore")).start();
            }
        });

        // These keys must match the action strings given to LoadItemsRunnable. Refresh replaces the whole
        // list, while loadMore appends to it; each then ends its own spinner.
        LiveDataBus.get().with(TAG+"refresh",List.class).observe(this, new Observer<List>(){

            @Override
            public void onChanged(@Nullable List list) {
                adapter.setList(list);
                mRefreshFrame.finishRefresh();
            }
        });
        LiveDataBus.get().with(TAG+"loadMore", List.class).observe(this, new Observer<List>() {
            @Override
            public void onChanged(@Nullable List list) {
                adapter.addList(list);
                mRefreshFrame.finishLoadMore();
            }
        });
    }

    @Override
    protected void moreClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set up on every resume with no more button, and moreClick above does
        // nothing.
        initTitleWithNoMoreBtn();
    }

    /**
     * Holds the bus key to post to; run uses postValue, which may be called from a background
     * thread.
     */
    class LoadItemsRunnable implements Runnable {

        String action;

        public LoadItemsRunnable(String action) {
            this.action = action;
        }

        @Override
        public void run() {
            List list = initData();
            LiveDataBus.get().with(action).postValue(list);
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }
}
