/*
 * Drives a discover list whose rows are either a header or a normal entry, chosen by each item's
 * type. Items arrive through setList. getItemViewType casts each one to
 * MomentFragment.DiscoverItemModel to read its type, and onCreateViewHolder turns type 0 into a
 * header holder and type 1 into a normal holder. Both holders' setData methods take no arguments
 * and set nothing.
 */
package com.moe.www.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.moe.www.R;
import com.moe.www.fragment.home.MomentFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscoverListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Raw list whose elements must all be DiscoverItemModel instances, because getItemViewType
     * casts each one.
     */
    private List list;

    /**
     * Replaces the current items with a copy of the given ones.
     */
    public void setList(List list) {
        this.list.clear();
        this.list.addAll(list);

        // A full refresh, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    public DiscoverListAdapter(Context context){
        this.mContext = context;
        list = new ArrayList();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            // Only view types 0 and 1 get a holder.
            case 0:
                holder = new HeadHolder(LayoutInflater.from(mContext).inflate(R.layout.item_discover_head, null));
                break;
            case 1:
                holder = new NormalHolder(LayoutInflater.from(mContext).inflate(R.layout.item_discover_normal, null));
                break;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeadHolder){
            ((HeadHolder) holder).setData();
        }else if (holder instanceof NormalHolder){
            ((NormalHolder) holder).setData();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type value is the view type, which onCreateViewHolder maps back to a
        // holder.
        return ((MomentFragment.DiscoverItemModel)list.get(position)).getType();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 :list.size();
    }


    class HeadHolder extends RecyclerView.ViewHolder{

        public HeadHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setData(){}
    }

    class NormalHolder extends RecyclerView.ViewHolder{

        public NormalHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setData(){}
    }
}
