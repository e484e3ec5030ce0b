/*
 * Lets the user pick a friend to forward a message to. The message content and its type code
 * arrive as Intent extras set by open. The list loads in onStart and filters by name as the user
 * types, the same way the friend search page does. Tapping a row throttles the tap to one per
 * second and shows a ConfirmAvatarDialog with the friend's avatar and nickname. Confirming
 * dismisses the dialog and calls sendMessage, which sends to the friend's personal room and shows
 * a toast.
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

import com.bean.AtUtils;
import com.db.model.MFriend;
import com.db.model.MUser;
import com.db.service.MFriendService;
import com.db.service.MUserService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ConfirmAvatarDialog;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.ToastUtil;
import com.moe.network.MConstant;
import com.moe.www.R;
import com.moe.www.dao.MoeRoomDao;
import com.moe.widget.listener.OnMultiClickListener;
import com.evsarix.MessageSendProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectFriendActivity extends BaseActivity implements TextWatcher {

    private RecyclerView mRvFriendList;
    /**
     * The message body to forward. For text messages sendMessage rewrites it and stores the result
     * back here.
     */
    private String content;
    /**
     * The message type code from the "type" extra. It is compared against MConstant.TYPE_TEXT to
     * decide whether the content is rewritten before sending.
     */
    private int msgType;
    private MUser meUser;

    private SelectFriendAdapter friendAdapter;

    /**
     * The extra keys "content" and "type" must match the keys onCreate reads back.
     */
    public static void open(Context context, String content, int type) {
        final Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择好友");
        initTitleWithNoMoreBtn();
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        // The type falls back to 0 when the caller did not supply the extra.
        msgType = intent.getIntExtra("type", 0);
        mRvFriendList = findViewById(R.id.rv_all_friends_select);
        // Rows are inflated without a parent, so this override gives them full width and wrapped
        // height.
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
        meUser = MUserService.getInstance().find();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the unfiltered list on every start, regardless of the current search text.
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
        // Empty text shows every friend; any other text, spaces included, is passed to
        // findListByName as-is.
        if (editable.toString().length() == 0) {
            final List<MFriend> all = MFriendService.getInstance().findAll();
            friendAdapter.setList(all);
        } else {
            final List<MFriend> listByName = MFriendService.getInstance().findListByName(editable.toString());
            friendAdapter.setList(listByName);
        }
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the friend list. The list stays null, and the count stays 0, until setList is
     * called.
     */
    class SelectFriendAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private ArrayList<MFriend> list;

        public SelectFriendAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            final View v = LayoutInflater.from(mContext).inflate(R.layout.item_friend, null);
            return new FriendItemHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            final FriendItemHolder itemHolder = (FriendItemHolder) viewHolder;
            // setData finds its row through getAdapterPosition rather than the index i.
            itemHolder.setData();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class FriendItemHolder extends RecyclerView.ViewHolder {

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
                // The friend captured here is the one the dialog shows and the one sendMessage
                // later receives.
                final MFriend mFriend = list.get(getAdapterPosition());
                mTvName.setText(MConstant.getShowName(mFriend));
                ImageUtil.loadRoundCornerImg(MConstant.getUserHeadUrl(mFriend.getAvatar()), mIvHeadImg, 15);
                // Each accepted tap builds a new dialog. Taps within 1000 ms of an accepted tap
                // are dropped, so a quick double tap opens only one dialog.
                RxView.clicks(mRoot)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> {
                            final ConfirmAvatarDialog dialog = new ConfirmAvatarDialog(SelectFriendActivity.this, "发送给：", MConstant.getUserHeadUrl(mFriend.getAvatar()), mFriend.getNickname());
                            dialog.setOnOkListener(new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View view) {
                                    // The dialog is dismissed before sending, so it is already
                                    // gone when the success toast appears.
                                    dialog.disMiss();
                                    sendMessage(mFriend);
                                }
                            });
                            dialog.show();
                        });
            }
        }

        public void setList(List<MFriend> list) {
            // Throws ClassCastException if the service returns a List that is not an ArrayList.
            this.list = (ArrayList<MFriend>) list;
        }
    }

    /**
     * For text messages AtUtils.atContent runs first, and its result replaces the content field
     * before the send. The friend's fid is used as the target of a personal room.
     */
    final void sendMessage(MFriend mFriend) {
        if (msgType == MConstant.TYPE_TEXT) {
            content = AtUtils.atContent(content);
        }
        MessageSendProvider.sendMessage(mFriend.getFid(), MoeRoomDao.ROOM_TYPE_PERSONAL, content, msgType);
        // Shown after handing the message to MessageSendProvider; nothing here waits for the send
        // to finish.
        ToastUtil.showSuccessAndFinishPage(this, " 转发成功");
    }
}
