package com.moe.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moe.widget.UIKits;
import com.moe.www.R;

import java.util.List;

/**
 * 从底部弹出的文字列表，最后一行是“取消”。
 * 点一行先关闭对话框再回调 onClickItem；点“取消”回调 onClickBottom，由调用方关闭。
 */
public class BottomListDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout mLlList;
    private OnClickBottomListListener onClickBottomListListener;

    public BottomListDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#EEEEEE"));
        mLlList = new LinearLayout(context);
        mLlList.setOrientation(LinearLayout.VERTICAL);
        root.addView(mLlList);

        TextView cancel = createRow("取消");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIKits.dip2Px(context, 50));
        lp.topMargin = UIKits.dip2Px(context, 6);
        root.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListListener.onClickBottom();
            }
        });
        dialog.setContentView(root);
    }

    private TextView createRow(String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(Color.parseColor("#333333"));
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        return row;
    }

    public void setList(List<String> list) {
        mLlList.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final String s = list.get(i);
            final int position = i;
            TextView row = createRow(s);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIKits.dip2Px(context, 50));
            // 行与行之间留一条 1px 的分隔
            lp.topMargin = i == 0 ? 0 : 1;
            mLlList.addView(row, lp);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disMiss();
                    onClickBottomListListener.onClickItem(s, position);
                }
            });
        }
    }

    public void setOnClickBottomListListener(OnClickBottomListListener onClickBottomListListener) {
        this.onClickBottomListListener = onClickBottomListListener;
    }

    public void show() {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void disMiss() {
        dialog.dismiss();
    }

    public interface OnClickBottomListListener {
        void onClickItem(String s, int position);

        void onClickBottom();
    }
}
