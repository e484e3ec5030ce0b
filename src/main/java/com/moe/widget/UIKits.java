package com.moe.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 界面相关的小工具。
 */
public class UIKits {

    public static int dip2Px(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 按下显示 idPressed；选中或不可用（如底部当前 tab）显示 idUnable；其余显示 idNormal。
     */
    public static Drawable createStateListDrawable(Context context, int idNormal, int idPressed, int idUnable) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(idPressed));
        drawable.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(idUnable));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, context.getResources().getDrawable(idUnable));
        drawable.addState(new int[]{}, context.getResources().getDrawable(idNormal));
        return drawable;
    }

    /**
     * 输入框有内容时显示删除按钮，点击删除按钮清空输入框。
     */
    public static void linkEditAndDel(EditText editText, View delView) {
        delView.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                delView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
    }
}
