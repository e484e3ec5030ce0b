/*
 * Holds a loosely typed item list and shows it with two row layouts: position 0 uses the head
 * layout and every later position uses the normal layout. The holders only wrap their inflated
 * views, and onBindViewHolder writes nothing into them, so each row shows its layout as inflated.
 */
package com.moe.www.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.moe.www.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List list;

    public GalleryListAdapter(Context context) {
        mContext = context;
        list = new ArrayList();
    }

    /**
     * Replaces the contents in place and redraws every row. The argument must not be null, since
     * addAll reads it.
     */
    public void setList(List list) {
        if (this.list == null) {
            this.list = new ArrayList();
        }
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Appends to the current contents, then redraws every row rather than only the new range.
     */
    public void addList(List list) {
        if (this.list == null) {
            this.list = new ArrayList();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder contentHolder = null;
        if (viewType == 0) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_head_gallery_list, null);
            contentHolder = new GalleryHeadHolder(contentView);
        } else if (viewType == 1) {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_normal_gallery_list, null);
            contentHolder = new GalleryNormalHolder(contentView);
        }
        return contentHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }

    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list gives zero rows and no head row
        // appears.
        return list.size() == 0 ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for the first row and 1 for the rest. These are the only two values
        // onCreateViewHolder maps to a holder.
        return position == 0 ? 0 : 1;
    }

    class GalleryHeadHolder extends RecyclerView.ViewHolder {
        public GalleryHeadHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class GalleryNormalHolder extends RecyclerView.ViewHolder {

        public GalleryNormalHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
