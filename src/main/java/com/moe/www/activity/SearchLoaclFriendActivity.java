/*
 * Shows the user's local friends in a list that filters by name as they type, and opens a chat
 * room with whichever friend is tapped. onCreate sets up the RecyclerView, its adapter and the
 * search box, with the activity itself as the TextWatcher. onStart loads the full friend list from
 * MFriendService and hands it to the adapter. afterTextChanged swaps in either the full list or a
 * name query and redraws. Each row reads its friend from the adapter's list by position and passes
 * the friend id to HomeActivity.open4Room when tapped.
 */
package com.moe.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.service.MFriendService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.network.MConstant;
import com.moe.www.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLoaclFriendActivity extends BaseActivity implements TextWatcher {

    private RecyclerView mRvFriendList;

    private SelectFriendAdapter friendAdapter;

    public static void open(Context context) {
        final Intent intent = new Intent(context, SearchLoaclFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择好友");
        initTitleWithNoMoreBtn();
        mRvFriendList = findViewById(R.id.rv_all_friends_select);
        // Item views are inflated with a null parent, so they carry no layout params and take
        // these defaults: full width, height wrapping the content. LinearLayoutManager's own
        // default would wrap the width as well.
        final LinearLayoutManager lm = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mRvFriendList.setLayoutManager(lm);
        final EditText etSearch = findViewById(R.id.edit_search_4_trans_msg);
        etSearch.addTextChangedListener(this);
        friendAdapter = new SelectFriendAdapter(this);
        mRvFriendList.setAdapter(friendAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the page becomes visible, including on return from a chat room. It
        // always installs the unfiltered list, whatever text is still in the search box.
        final List<MFriend> all = MFriendService.getInstance().findAll();
        friendAdapter.setList(all);
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_friend;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only a zero-length string restores the full list; any other text, including spaces, goes
        // to findListByName unchanged.
        if (editable.toString().length() == 0) {
            final List<MFriend> all = MFriendService.getInstance().findAll();
            friendAdapter.setList(all);
        } else {
            final List<MFriend> listByName = MFriendService.getInstance().findListByName(editable.toString());
            friendAdapter.setList(listByName);
        }
        // The whole list object is replaced, so a full redraw is used rather than item-level
        // change notices.
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Holds the list currently shown. The list is null until the first setList call, and
     * getItemCount reports 0 until then.
     */
    private class SelectFriendAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private ArrayList<MFriend> list;

        public SelectFriendAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // A null parent means the row gets its layout params from the layout manager's
            // generateDefaultLayoutParams override in onCreate.
            final View v = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null);
            return new FriendItemHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            final FriendItemHolder itemHolder = (FriendItemHolder) viewHolder;
            // The holder looks up its own position with getAdapterPosition, so the index i is not
            // passed on.
            itemHolder.setData();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        private class FriendItemHolder extends RecyclerView.ViewHolder {

            private ImageView mIvHeadImg;
            private TextView mTvName;
            private View mRoot;

            public FriendItemHolder(@NonNull View itemView) {
                super(itemView);
                mIvHeadImg = itemView.findViewById(R.id.iv_friend_img);
                mTvName = itemView.findViewById(R.id.tv_friend_name);
                mRoot = itemView.findViewById(R.id.rl_friend_item_root);
            }

            public void setData() {
                // Reads from the adapter's current list. A later setList changes which friend a
                // rebound row shows.
                final MFriend mFriend = list.get(getAdapterPosition());
                mTvName.setText(MConstant.getShowName(mFriend));
                ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mFriend.getAvatar()), mIvHeadImg, 15);
                // A new click stream is subscribed each time the row is bound. throttleFirst lets
                // the first tap through and drops further taps for 1000 ms: taps at 0 ms and 400
                // ms open one room, while a tap at 1200 ms opens another.
                RxView.clicks(mRoot)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> {
                            HomeActivity.open4Room(SearchLoaclFriendActivity.this, mFriend.getFid());
                        });
            }
        }

        public void setList(List<MFriend> list) {
            // The cast requires the service to return an ArrayList; any other List type throws
            // ClassCastException here. A null list passes the cast and shows as empty.
            this.list = (ArrayList<MFriend>) list;
        }
    }

}
