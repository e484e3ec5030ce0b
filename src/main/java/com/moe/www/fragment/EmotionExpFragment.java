/*
 * Shows the user's saved stickers as pages of two-by-five image grids in a ViewPager with a page
 * indicator. onCreateView lets the base class inflate the layout, then initEmotion splits
 * ExpManager's list into pages, each a GridView with its own adapter. A page listener keeps the
 * indicator in step with the pager. A tap sends the sticker's path as an image message to the room
 * MoeRoomDao marks as current. A long press asks for confirmation, removes the sticker through
 * ExpManager and rebuilds every page, as an "exp_add" event also does.
 */
package com.moe.www.fragment;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.db.model.MUser;
import com.db.model.MessageType;
import com.db.service.MUserService;
import com.moe.core.utils.ConfirmDialog;
import com.moe.core.utils.ExpManager;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.MConstant;
import com.moe.widget.UIKits;
import com.moe.widget.listener.OnMultiClickListener;
import com.moe.widget.view.EmotionPagerAdapter;
import com.moe.widget.view.ViewPagerIndicatorView;
import com.moe.www.R;
import com.moe.www.activity.BaseActivity;
import com.moe.www.dao.MoeRoomDao;
import com.evsarix.MessageSendProvider;

import java.util.ArrayList;
import java.util.List;

/**
 *  表情页面
 */

public class EmotionExpFragment extends BaseFragment {

    private EmotionPagerAdapter emotionPagerGvAdapter;
    private ViewPager mViewPager;
    private ViewPagerIndicatorView mIndicator;
    private MUser user;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user = MUserService.getInstance().find();

        // Uses the view as lifecycle owner, so the observer goes with the view. Each "exp_add" event
        // rebuilds every page.
        LiveDataBus.get().with("exp_add", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String loginStr) {
                initEmotion();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates getLayoutId() and wires the title bar; initView needs that view,
        // and initListener needs the pager that initView finds.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initView(view);
        initListener();
        return view;
    }

    @Override
    protected void titleMoreClick(View titlemore) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_complate_emotion;
    }

    protected void initView(View parentView) //主要实现表情栏
    {
        mViewPager = parentView.findViewById(R.id.vp_complate_emotion_layout);
        mIndicator = parentView.findViewById(R.id.indicator);
        initEmotion();
    }

    protected void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Last selected page, kept so the indicator can animate from it to the newly selected
            // one.
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Can run again at any time; each run builds new grids and a new pager adapter from
     * ExpManager's current list instead of updating the old ones.
     */
    private void initEmotion() {
        int screenWidth = UIKits.getScreenWidth(getActivity());//屏幕宽
        int spacingWidth = UIKits.dip2Px(getActivity(), 4);//表情间距
        int rows = 2;//行数
        int columns = 5;//列数
        //计算表情size
        int itemWidth = (screenWidth - spacingWidth * (columns + 3)) / columns;
        int gvHeight = itemWidth * rows + spacingWidth;

        List<GridView> cVpList = new ArrayList<>();
        List<ExpManager.ExpModel> subList = new ArrayList<>();
        List<ExpManager.ExpModel> expModels = ExpManager.getExpModelList();
        // Stickers are cut into pages of rows * columns = 10; for example, 23 stickers give pages
        // of 10, 10 and 3.
        for (final ExpManager.ExpModel expModel : expModels) {
            subList.add(expModel);
            if (subList.size() == (rows * columns)) {
                GridView gridView = createEmotionGridView(subList, screenWidth, spacingWidth, itemWidth, gvHeight);
                cVpList.add(gridView);

                // 重新清空内容, 用来装下一组的表情
                subList = new ArrayList<>();
            }
        }

        // The short last page is added here; an empty sticker list yields no pages and an
        // indicator of size 0.
        if (subList.size() > 0) {
            GridView gridView = createEmotionGridView(subList, screenWidth, spacingWidth, itemWidth, gvHeight);
            cVpList.add(gridView);
        }
        mIndicator.initIndicator(cVpList.size());
        emotionPagerGvAdapter = new EmotionPagerAdapter(cVpList);
        mViewPager.setAdapter(emotionPagerGvAdapter);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        mViewPager.setLayoutParams(layoutParams);
    }

    private GridView createEmotionGridView(List<ExpManager.ExpModel> emotionNames, int screenWidth, int padding, int itemWidth, int gvHeight) {
        GridView gridView = new GridView(getActivity());
        gridView.setSelector(android.R.color.transparent);
        // The column count 5 matches columns in initEmotion, so each page shows two rows of five.
        gridView.setNumColumns(5);
        gridView.setHorizontalSpacing(20);
        gridView.setVerticalSpacing(20);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                screenWidth
                , gvHeight);
        gridView.setLayoutParams(params);
        ExpGridViewAdapter adapter = new ExpGridViewAdapter(getActivity(), emotionNames, itemWidth);
        gridView.setAdapter(adapter);
        return gridView;
    }

    /**
     * 自定义表情布局
     **/
    class ExpGridViewAdapter extends BaseAdapter {
        /**
         * Holds the same list object that initEmotion built for this page; it is not copied.
         */
        private List<ExpManager.ExpModel> expModelList;
        private Context context;
        private int itemWidth;

        public ExpGridViewAdapter(Context context, List<ExpManager.ExpModel> emotionNames, int itemWidth) {
            this.context = context;
            this.expModelList = emotionNames;
            this.itemWidth = itemWidth;
        }

        public void setExpModelList(List<ExpManager.ExpModel> expModelList) {
            this.expModelList = expModelList;
        }

        @Override
        public int getCount() {
            return expModelList.size();
        }

        @Override
        public ExpManager.ExpModel getItem(int position) {
            return expModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ExpHolder holder;
            // Recycled cells keep their ExpHolder in the view tag, so findViewById runs only when
            // a cell is first inflated.
            if (convertView == null) {
                holder = new ExpHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_exp_img, null);
                holder.mIvExpImg = convertView.findViewById(R.id.image_exp);
                convertView.setTag(holder);
            } else {
                holder = (ExpHolder) convertView.getTag(); // 获得标签
            }

            String path = expModelList.get(position).getPath();
            // Paths containing "gif" in any letter case are loaded through getImgUrl, and all
            // others through getLittleImgUrl.
            if (path.toLowerCase().contains("gif")) {
                ImageUtil.loadRoundCornerImg(MConstant.getImgUrl(path), holder.mIvExpImg, 5);
            } else {
                ImageUtil.loadRoundCornerImg(MConstant.getLittleImgUrl(path), holder.mIvExpImg, 5);
            }

            // Listeners are set again on each bind, so a recycled cell acts on the sticker at its
            // new position.
            holder.mIvExpImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage(expModelList.get(position).getPath(), MessageType.IMAGE);
                }
            });

            holder.mIvExpImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(
                            (BaseActivity) getActivity()
                            , "确认删除");
                    confirmDialog.setOnOkListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            confirmDialog.disMiss();
                            // On success, initEmotion replaces every page and adapter, so the grid
                            // that held the removed sticker leaves the pager.
                            boolean b = ExpManager.removeExp(expModelList.get(position).getId());
                            if (b) {
                                ToastUtil.showSuccessToast("操作成功");
                                initEmotion();
                                ExpGridViewAdapter.this.notifyDataSetChanged();
                            } else {
                                ToastUtil.showErrorToast("操作失败");
                            }
                        }
                    });
                    confirmDialog.show();


                    return true;
                }
            });

            return convertView;
        }
    }

    class ExpHolder {
        public ImageView mIvExpImg;
    }

    private void sendMessage(String content, int type) {
        // Empty or null content is ignored. Room id and type are read when the message is sent, so
        // it goes to the room that is current at that moment.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        MessageSendProvider.sendMessage(
                MoeRoomDao.getCurrentRoomID()
                , MoeRoomDao.getCurrentRoomType()
                , content
                , type);
    }
}
