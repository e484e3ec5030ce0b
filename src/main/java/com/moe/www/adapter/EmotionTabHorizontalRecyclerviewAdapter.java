/*
 * Backs a horizontal strip of emotion tabs, each showing an icon on a background that marks the
 * selected tab. The caller owns the ImageModel list, which is kept by reference, and registers an
 * OnClickItemListener. Binding wires tap and long press to that listener, passing the row's layout
 * position and the whole list so the caller can change the selection and redraw. Each tab is sized
 * to one sixth of the screen width.
 */
package com.moe.www.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.rxbinding3.view.RxView;
import com.moe.widget.UIKits;
import com.moe.www.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EmotionTabHorizontalRecyclerviewAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<ImageModel> datas;
    private EmotionTabHorizontalRecyclerviewAdapter.OnClickItemListener onClickItemListener;

    public EmotionTabHorizontalRecyclerviewAdapter(Context context, List<ImageModel> datas) {
        // The list is kept, not copied, so the caller's later changes appear after a notify.
        this.datas = datas;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_emotion_tab, null, false);

        TabViewHolder holder = new TabViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        ImageModel data = datas.get(position);

        TabViewHolder holder = (TabViewHolder) holder1;

        // Handlers are attached only if a listener was set before the row is bound; rows bound
        // earlier get none.
        if (onClickItemListener != null) {
            // Taps within one second of an accepted tap are dropped. The position is read at click
            // time with getLayoutPosition, so it matches the row as currently laid out.
            RxView.clicks(holder.itemView).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(i -> {
                int pos = holder.getLayoutPosition();
                onClickItemListener.onItemClick(holder.itemView, pos, datas);
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    onClickItemListener.onItemLongClick(holder.itemView, pos, datas);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        }
        // Six tabs fill the screen width; for example, 1080 px gives 180 px per tab.
        float itemWidth = UIKits.getScreenWidth(context) / 6;
        holder.imageBtn.getLayoutParams().width = (int) itemWidth;

        holder.imageBtn.setImageDrawable(data.icon);
        // Both branches set a color, so a recycled holder does not keep the previous tab's
        // highlight.
        if (data.isSelected) {
            holder.imageBtn.setBackgroundColor(context.getResources().getColor(R.color.color_grey_EDECF2));
        } else {
            holder.imageBtn.setBackgroundColor(context.getResources().getColor(R.color.content_bg_white));
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setOnClickItemListener(EmotionTabHorizontalRecyclerviewAdapter.OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * * 接回调的接口
     */
    public interface OnClickItemListener {
        void onItemClick(View v, int pos, List<ImageModel> datas);

        void onItemLongClick(View v, int pos, List<ImageModel> datas);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageBtn;

        public TabViewHolder(View itemView) {
            super(itemView);
            imageBtn = itemView.findViewById(R.id.image_btn);
        }
    }


    /**
     * One tab. Binding reads icon for the image and isSelected for the background color.
     */
    public static class ImageModel {
        public Drawable icon = null;
        public boolean isSelected = false;
        public String flag = null;
    }
}
