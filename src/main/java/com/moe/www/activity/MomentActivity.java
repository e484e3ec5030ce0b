/*
 * Hosts a MomentFragment in fl_moment_root under a titled screen. The title's more button opens an
 * SHContextMenu with two items.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.moe.widget.view.ContextMenuItem;
import com.moe.widget.view.SHContextMenu;
import com.moe.www.R;
import com.moe.www.fragment.home.MomentFragment;

import java.util.ArrayList;
import java.util.List;

public class MomentActivity extends BaseActivity {

    private SHContextMenu shContextMenu;

    public static void start(Context context){
        context.startActivity(new Intent(context,MomentActivity.class));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_moment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("朋友圈");
        // commitNow adds the fragment synchronously, tagged with its simple class name, so it is
        // attached before onCreate continues.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_moment_root, MomentFragment.newInstance(MomentFragment.class),
                MomentFragment.class.getSimpleName()).commitNow();

        // Both menu items share one drawable and differ only in their text.
        shContextMenu = new SHContextMenu(this);
        List<ContextMenuItem> itemList = new ArrayList<>();
        itemList.add(new ContextMenuItem(getResources().getDrawable(R.drawable.img_loading_default), "相册"));
        itemList.add(new ContextMenuItem(getResources().getDrawable(R.drawable.img_loading_default), "拍摄"));
        shContextMenu.setItemList(itemList);
        shContextMenu.setOnItemSelectListener(new SHContextMenu.OnItemSelectListener() {
            @Override
            public void onItemSelect(int pos) {
            }
        });
    }

    @Override
    public void titleMoreClick(View view) {
        super.titleMoreClick(view);
        shContextMenu.showMenu();
    }
}
