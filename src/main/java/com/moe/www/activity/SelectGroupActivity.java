/*
 * Lets the user pick a group to forward a message to. The content and type come in as Intent
 * extras from open. onStart loads every group from MGroupService, and the search box swaps in
 * MGroupService.findByName results. Each row shows the group name and an avatar URL built from its
 * gid. A tap, throttled to one per second, opens a ConfirmAvatarDialog, and confirming calls
 * sendMessage, which sends to the group room and shows a toast.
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
import com.db.model.MGroup;
import com.db.model.MUser;
import com.db.service.MGroupService;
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

public class SelectGroupActivity extends BaseActivity implements TextWatcher {

    private RecyclerView mRvGroupListView;
    private SelectGroupAdapter groupAdapter;
    /**
     * The forwarded body. sendMessage overwrites it with the rewritten text for text messages.
     */
    private String content;
    /**
     * The type code from the "type" extra, 0 when absent. It selects whether the content is
     * rewritten.
     */
    private int msgType;
    private MUser meUser;

    public static void open(Context context, String content, int type) {
        final Intent intent = new Intent(context, SelectGroupActivity.class);
        intent.putExtra("content", content);
        // These keys must match the ones read in onCreate.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("选择群");
        initTitleWithNoMoreBtn();
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        msgType = intent.getIntExtra("type", 0);
        mRvGroupListView = findViewById(R.id.rv_all_groups_select);
        final EditText etSearch = findViewById(R.id.edit_search_4_trans_msg);
        etSearch.addTextChangedListener(this);
        // Group rows are inflated with no parent, so this override supplies full-width,
        // wrap-height params.
        final LinearLayoutManager lm = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        mRvGroupListView.setLayoutManager(lm);
        groupAdapter = new SelectGroupAdapter(this);
        mRvGroupListView.setAdapter(groupAdapter);
        meUser = MUserService.getInstance().find();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start and always installs the full group list, even if search text remains.
        final List<MGroup> all = MGroupService.getInstance().findAll();
        groupAdapter.setList(all);
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Zero-length text restores all groups; anything else, whitespace included, goes to
        // findByName unchanged.
        if (editable.toString().length() == 0) {
            final List<MGroup> all = MGroupService.getInstance().findAll();
            groupAdapter.setList(all);
        } else {
            final List<MGroup> listByName = MGroupService.getInstance().findByName(editable.toString());
            groupAdapter.setList(listByName);
        }
        groupAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_group;
    }

    /**
     * Adapter over the groups. The list is null until setList, which getItemCount treats as 0.
     */
    class SelectGroupAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private ArrayList<MGroup> list;

        public SelectGroupAdapter(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            final View v = LayoutInflater.from(mContext).inflate(R.layout.item_group, null);
            return new GroupItemHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            final GroupItemHolder itemHolder = (GroupItemHolder) viewHolder;
            // The holder resolves its position itself through getAdapterPosition.
            itemHolder.setData();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class GroupItemHolder extends RecyclerView.ViewHolder {

            private TextView mTvName;
            private View mRoot;
            private ImageView mIvHeadImg;

            public GroupItemHolder(@NonNull View itemView) {
                super(itemView);
                mRoot = itemView.findViewById(R.id.rl_group_item_root);
                mTvName = itemView.findViewById(R.id.tv_group_name);
                mIvHeadImg = itemView.findViewById(R.id.iv_group_img);

            }

            public void setData() {
                final MGroup mGroup = list.get(getAdapterPosition());
                mTvName.setText(mGroup.getName());
                // The avatar URL is built from the group id alone, and the same URL is reused in
                // the confirm dialog.
                ImageUtil.loadRoundCornerImg(MConstant.getGroupHeadUrlById(mGroup.getGid()), mIvHeadImg, 15);
                // Taps on the row are throttled to the first per 1000 ms, and each accepted tap
                // creates a new dialog.
                RxView.clicks(mRoot)
                        .throttleFirst(1000, TimeUnit.MILLISECONDS)
                        .subscribe(unit -> {
                            final ConfirmAvatarDialog dialog = new ConfirmAvatarDialog(SelectGroupActivity.this, "发送给：", MConstant.getGroupHeadUrlById(mGroup.getGid()), mGroup.getName());
                            dialog.setOnOkListener(new OnMultiClickListener() {
                                @Override
                                public void onMultiClick(View view) {
                                    // The dialog closes before sending, so the success toast shows
                                    // over the list.
                                    dialog.disMiss();
                                    sendMessage(mGroup);
                                }
                            });
                            dialog.show();
                        });
            }

        }

        public void setList(List<MGroup> list) {
            // The cast fails with ClassCastException unless the service returns an ArrayList; null
            // is accepted.
            this.list = (ArrayList<MGroup>) list;
        }
    }

    /**
     * Text messages are rewritten by AtUtils.atContent and stored back into content. The message
     * is then sent to the group's gid as a group room.
     */
    final void sendMessage(MGroup group) {
        if (msgType == MConstant.TYPE_TEXT) {
            content = AtUtils.atContent(content);
        }
        MessageSendProvider.sendMessage(group.getGid(), MoeRoomDao.ROOM_TYPE_GROUP, content, msgType);
        ToastUtil.showSuccessAndFinishPage(this, " 转发成功");
    }

}
