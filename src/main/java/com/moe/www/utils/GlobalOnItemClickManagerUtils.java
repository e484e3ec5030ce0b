package com.moe.www.utils;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * 经典表情的点击处理：点表情插入到绑定的输入框光标处，点删除键删掉光标前的一个字符或表情
 */
public class GlobalOnItemClickManagerUtils {

    private static GlobalOnItemClickManagerUtils instance;
    private EditText mEditText;

    public static GlobalOnItemClickManagerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GlobalOnItemClickManagerUtils();
        }
        return instance;
    }

    /**
     * 后打开的聊天页面会替换掉之前绑定的输入框
     */
    public void attachToEditText(EditText editText) {
        mEditText = editText;
    }

    /**
     * 表情表格的点击事件。表格的item是表情文字，删除键的item是null
     */
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String emotion = (String) parent.getItemAtPosition(position);
                Editable text = mEditText.getText();
                int start = mEditText.getSelectionStart();
                if (emotion != null) {
                    text.insert(start, emotion);
                } else if (start > 0) {
                    // 表情是补充平面字符，占两个char，按码点删除
                    text.delete(start - Character.charCount(Character.codePointBefore(text, start)), start);
                }
            }
        };
    }
}
