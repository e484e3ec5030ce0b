/*
 * TipDialog whose message becomes title plus name, with a 48 dp round-cornered avatar image added
 * above the message view.
 */
package com.moe.core.utils;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.moe.widget.UIKits;
import com.moe.www.activity.BaseActivity;

/**
 * 带头像的确认对话框：头像放在文字上面，文字是 title 加名字。
 */
public class ConfirmAvatarDialog extends TipDialog {

    public ConfirmAvatarDialog(BaseActivity context, String title, String avatarUrl, String name) {
        super(context, title + name);
        ImageView avatar = new ImageView(context);
        int size = UIKits.dip2Px(context, 48);
        ViewGroup parent = (ViewGroup) mTvShowText.getParent();
        // Inserting at the message view's current index pushes the message down one slot, so the
        // avatar sits directly above it.
        parent.addView(avatar, parent.indexOfChild(mTvShowText), new ViewGroup.LayoutParams(size, size));
        ImageUtil.loadRoundCornerImg(avatarUrl, avatar, 15);
    }
}
