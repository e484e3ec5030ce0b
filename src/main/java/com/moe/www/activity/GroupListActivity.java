/*
 * Shows every locally stored group as a tappable row, followed by one row giving the number of
 * groups. onCreate gives the RecyclerView a linear layout manager whose default row params fill
 * the width, then creates a GroupAdapter. The adapter's constructor calls reload, which reads all
 * groups from MGroupService and wraps each one in a GroupModel. The adapter turns each model's
 * type into a view type and picks GroupHolder, GroupSearchHolder or GroupCountHolder from it. It
 * binds data by checking the holder's class, and tapping a group row opens that group's chat by
 * its id.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.model.MGroup;
import com.db.service.MGroupService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.network.MConstant;
import com.moe.www.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

 public class GroupListActivity extends BaseActivity {
     private RecyclerView mRvAllGroups;

     public static void open(Context context){
         context.startActivity(new Intent(context,GroupListActivity.class));
     }

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         initTitleWithNoMoreBtn();
         setTitleText("群聊");
         mRvAllGroups = findViewById(R.id.rv_all_groups);
         // Rows are inflated with a null parent, which drops their XML root layout params, so
         // RecyclerView falls back to these defaults; overriding them makes each row span the full
         // width instead of wrapping its content.
         LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
             @Override
             public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                 return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
             }
         };
         mRvAllGroups.setLayoutManager(layoutManager);
         GroupAdapter adapter = new GroupAdapter(this);
         mRvAllGroups.setAdapter(adapter);
     }
     @Override
     protected int getLayoutId() {
         return R.layout.activity_group_list;
     }

     /**
      * One row of the list. type chooses the layout, and only the field that goes with it is
      * filled: group for a group row and count for the count row, while a search row carries no
      * data.
      */
     static public class GroupModel{
         public static final int GROUP_MODEL_TYPE_SEARCH_MODEL = 0;
         public static final int GROUP_MODEL_TYPE_GROUP_MODEL = 1;
         public static final int GROUP_MODEL_TYPE_COUNT_MODEL = 2;

         MGroup group;
         int type;
         int count;

               public static GroupModel buildSearch(){
                   GroupModel model = new GroupModel();
                   model.setType(GROUP_MODEL_TYPE_SEARCH_MODEL);
                   return  model;
               }

                public static GroupModel buildGroupModel(MGroup group){
                    GroupModel model = new GroupModel();
                    model.setType(GROUP_MODEL_TYPE_GROUP_MODEL);
                    model.setGroup(group);
                    return  model;
                }

                public static GroupModel buildCountModel(int count){
                    GroupModel model = new GroupModel();
                    model.setType(GROUP_MODEL_TYPE_COUNT_MODEL);
                    model.setCount(count);
                    return model;
                }

               public MGroup getGroup() {
                   return group;
               }

               public void setGroup(MGroup group) {
                   this.group = group;
               }

               public int getType() {
                   return type;
               }

               public void setType(int type) {
                   this.type = type;
               }

               public int getCount() {
                   return count;
               }

               public void setCount(int count) {
                   this.count = count;
               }
           }

     /**
      * Backed by an ArrayList of GroupModel that is filled once in the constructor;
      * getItemViewType returns each model's type, so the GroupModel type constants also serve as
      * RecyclerView view types.
      */
     class GroupAdapter extends RecyclerView.Adapter{
         private Context mContext;

         ArrayList<GroupModel> list = null;
         public GroupAdapter(Context context){
             mContext = context;
             list = new ArrayList<>();
             reload();
         }

         /**
          * Appends rather than replaces, so rows from an earlier call stay in the list. With 3
          * stored groups the list becomes group, group, group, count(3); with none it is just
          * count(0).
          */
         public void reload(){
             // This local list shadows the field: this.list is the adapter's rows, and list is the
             // query result whose size feeds the count row.
             List<MGroup> list = MGroupService.getInstance().findAll();
             for (MGroup group:list){
                 this.list.add(GroupModel.buildGroupModel(group));
             }
             this.list.add(GroupModel.buildCountModel(list.size()));
         }
         @NonNull
         @Override
         public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
             // Any view type other than 0 and 1 falls through to the count layout.
             if (viewType==GroupModel.GROUP_MODEL_TYPE_SEARCH_MODEL){
                 return new GroupSearchHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_list,null));
             }else if (viewType==GroupModel.GROUP_MODEL_TYPE_GROUP_MODEL){
                 return new GroupHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group,null));
             }else{
                 return new GroupCountHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_count,null));
             }
         }

         @Override
         public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
             // Dispatches on the holder's class rather than on the view type; the search holder
             // has nothing to bind.
             if (viewHolder instanceof GroupHolder){
                 ((GroupHolder) viewHolder).setData(list.get(position));
             }else if (viewHolder instanceof GroupSearchHolder){
                 GroupSearchHolder groupSearchHolder = (GroupSearchHolder) viewHolder;
             }else{
                 GroupCountHolder groupCountHolder = (GroupCountHolder) viewHolder;
                 groupCountHolder.setData(list.get(position).count);
             }
         }

         @Override
         public int getItemViewType(int position) {
             return list.get(position).getType();
         }

         @Override
         public int getItemCount() {
             return list.size();
         }
         /**
          * The argument is cast to ArrayList, so passing a List of another class throws
          * ClassCastException here, and nothing is notified, so the caller must refresh the view.
          */
         public void setList(List list){
             this.list = (ArrayList<GroupModel>) list;
         }
     }

     class GroupSearchHolder extends RecyclerView.ViewHolder{

         public GroupSearchHolder(@NonNull View itemView) {
             super(itemView);
         }
     }

     class GroupHolder extends RecyclerView.ViewHolder{
         private ImageView mIvGroupImg;
         private TextView mTvGroupName;
         private RelativeLayout mRlGroupRoot;

         public GroupHolder(@NonNull View itemView) {
             super(itemView);
             mRlGroupRoot = itemView.findViewById(R.id.rl_group_item_root);
             mIvGroupImg = itemView.findViewById(R.id.iv_group_img);
             mTvGroupName = itemView.findViewById(R.id.tv_group_name);
         }



         public void setData(GroupModel model){
             // The avatar URL is built from the group id. The click stream keeps only the first
             // tap in each 1000 ms window, so a quick double tap opens the chat once.
             ImageUtil.load(itemView.getContext(), MConstant.getGroupHeadUrlById(model.group.getGid()), mIvGroupImg);
             mTvGroupName.setText(model.getGroup().getName());

             RxView.clicks(mRlGroupRoot).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(unit -> {
                 GroupChatActivity.open(itemView.getContext(),model.group.getGid());
             });
         }
     }

     class GroupCountHolder extends RecyclerView.ViewHolder{

         private TextView mTvGroupCount;
         public GroupCountHolder(@NonNull View itemView) {
             super(itemView);
             mTvGroupCount = itemView.findViewById(R.id.tv_group_count);
         }

         public void setData(int count){
             // A count of 3 is shown as "3个群聊".
             mTvGroupCount.setText(count+"个群聊");
         }
     }
 }
