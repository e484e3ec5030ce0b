/*
 * A fragment pager adapter over a caller-supplied list of fragments, shown in list order.
 */
package com.moe.www.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 表情面板的页面适配器，每个表情分类一个Fragment
 */
public class NoHorizontalScrollerVPAdapter extends FragmentPagerAdapter {

    private List<Fragment> datas;

    public NoHorizontalScrollerVPAdapter(FragmentManager fm, List<Fragment> datas) {
        super(fm);
        // The list object itself is stored, so later changes to it show up in getCount, but the
        // pager only notices them after notifyDataSetChanged.
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        return datas.size();
    }
}
