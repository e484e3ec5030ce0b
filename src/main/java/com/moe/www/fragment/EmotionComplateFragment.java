/*
 * Shows a single page with a grid of twenty emoji and a delete cell, inside a ViewPager with a dot
 * indicator below. onCreateView finds both views in the inflated layout and calls initEmotion.
 * initEmotion sizes the grid from the screen width, turns each code point into a String, and gives
 * the single page to EmotionPagerAdapter and the indicator. Cell taps go to the shared item-click
 * listener from GlobalOnItemClickManagerUtils. The adapter's getItem returns the emoji text, or
 * null for the delete cell.
 */
package com.moe.www.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.moe.widget.UIKits;
import com.moe.widget.view.EmotionPagerAdapter;
import com.moe.widget.view.ViewPagerIndicatorView;
import com.moe.www.R;
import com.moe.www.utils.GlobalOnItemClickManagerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 经典表情页面：unicode表情，每页3行7列，最后一格是删除键
 */
public class EmotionComplateFragment extends BaseFragment {

    /**
     * 表情集合：Emoji4To5ReplaceUtils转换出的表情中的前20个笑脸
     */
    private static final int[] EMOTION_CODES = {
            0x1F604, 0x1F60A, 0x1F603, 0x1F609, 0x1F60D, 0x1F618, 0x1F61A, 0x1F633, 0x1F60C, 0x1F601,
            0x1F61C, 0x1F61D, 0x1F612, 0x1F60F, 0x1F613, 0x1F614, 0x1F61E, 0x1F616, 0x1F625, 0x1F630
    };

    private ViewPager mViewPager;
    private ViewPagerIndicatorView mIndicator;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views are looked up in the view returned by super, so that view must contain the
        // layout from getLayoutId.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mViewPager = view.findViewById(R.id.vp_complate_emotion_layout);
        mIndicator = view.findViewById(R.id.indicator);
        // initEmotion has to run after both lookups because it uses mIndicator and mViewPager.
        initEmotion();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Remembers the previously selected page. It starts at 0, the page shown after
            // setAdapter.
            int oldPagerPos = 0;

            @Override
            public void onPageSelected(int position) {
                mIndicator.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }
        });
        return view;
    }

    @Override
    protected void titleMoreClick(View titlemore) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_complate_emotion;
    }

    private void initEmotion() {
        int screenWidth = UIKits.getScreenWidth(getActivity());//屏幕宽
        int spacingWidth = UIKits.dip2Px(getActivity(), 8);//表情间距
        int rows = 3;//行数
        int columns = 7;//列数
        // Seven cells share the width left after eight gaps: outer padding on both sides plus six
        // inner spaces. For example, a 1080px screen at density 3 has 24px gaps, so itemWidth =
        // (1080 - 192) / 7 = 126.
        int itemWidth = (screenWidth - spacingWidth * (columns + 1)) / columns;
        // The height is three cells plus four gaps, for example 3 * 126 + 4 * 24 = 474px, so all
        // rows fit without scrolling.
        int gvHeight = itemWidth * rows + spacingWidth * (rows + 1);

        List<String> emotionNames = new ArrayList<>();
        for (int code : EMOTION_CODES) {
            // For code points above 0xFFFF, Character.toChars returns a surrogate pair, so each
            // String can be two chars long.
            emotionNames.add(new String(Character.toChars(code)));
        }
        // 20 个表情加一格删除键正好一页
        List<GridView> gvs = new ArrayList<>();
        // Every code goes onto this one page, so the array must hold at most 20 entries for the 21
        // cells to fit a 3 by 7 grid.
        gvs.add(createEmotionGridView(emotionNames, screenWidth, spacingWidth, itemWidth, gvHeight, columns));
        mIndicator.initIndicator(gvs.size());
        mViewPager.setAdapter(new EmotionPagerAdapter(gvs));
    }

    private GridView createEmotionGridView(List<String> emotionNames, int screenWidth, int padding, int itemWidth, int gvHeight, int columns) {
        GridView gridView = new GridView(getActivity());
        // A transparent selector removes the pressed highlight behind cells.
        gridView.setSelector(android.R.color.transparent);
        gridView.setNumColumns(columns);
        // The same value serves as padding and as spacing, which matches the (columns + 1) gaps
        // subtracted when computing itemWidth.
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding);
        // A fixed width and height make the grid exactly the size computed in initEmotion.
        gridView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, gvHeight));
        gridView.setAdapter(new EmotionGridViewAdapter(getActivity(), emotionNames, itemWidth));
        gridView.setOnItemClickListener(GlobalOnItemClickManagerUtils.getInstance(getActivity()).getOnItemClickListener());
        return gridView;
    }

    /**
     * 表情格子：前面是表情，最后一格是删除键（item为null）
     */
    class EmotionGridViewAdapter extends BaseAdapter {
        private Context context;
        private List<String> emotionNames;
        private int itemWidth;

        public EmotionGridViewAdapter(Context context, List<String> emotionNames, int itemWidth) {
            this.context = context;
            this.emotionNames = emotionNames;
            this.itemWidth = itemWidth;
        }

        @Override
        public int getCount() {
            // One cell more than the emoji count, for the delete key, so 20 codes give 21 cells.
            return emotionNames.size() + 1;
        }

        @Override
        public String getItem(int position) {
            // null marks the delete cell, which is the only position at or past
            // emotionNames.size().
            return position < emotionNames.size() ? emotionNames.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A new view is built on every call, so an emoji TextView and the delete ImageView are
            // never swapped through convertView.
            if (position < emotionNames.size()) {
                TextView tvEmotion = new TextView(context);
                tvEmotion.setGravity(Gravity.CENTER);
                // The text size in pixels is 60% of the cell side; for example, 126px cells give
                // about 75.6px glyphs.
                tvEmotion.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth * 0.6f);
                tvEmotion.setText(emotionNames.get(position));
                view = tvEmotion;
            } else {
                ImageView ivDelete = new ImageView(context);
                ivDelete.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ivDelete.setImageResource(android.R.drawable.ic_input_delete);
                view = ivDelete;
            }
            // GridView children take AbsListView.LayoutParams, and both kinds of cell are square,
            // itemWidth by itemWidth.
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            return view;
        }
    }
}
