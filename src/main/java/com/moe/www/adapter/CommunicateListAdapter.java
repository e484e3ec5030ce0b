/*
 * Shows the conversation list. Each row is built from a stored room record and renders its avatar,
 * title, preview text, time, unread badge or mute icon, pinned background and mention marker.
 * update reloads every room from the room store and redraws, and the constructor calls it once.
 * Tapping a row clears the room's unread count and mention flag, saves the room, then opens a
 * group or personal chat by room type. The delete button removes the room's messages and then the
 * room.
 */
package com.moe.www.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.model.MFriend;
import com.db.model.MRoom;
import com.db.service.MFriendService;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.jakewharton.rxbinding3.view.RxView;
import com.moe.core.utils.ImageUtil;
import com.moe.core.utils.MoeInputUtil;
import com.moe.core.utils.MoeTimeUtils;
import com.moe.network.MConstant;
import com.moe.widget.listener.OnMultiClickListener;
import com.moe.widget.view.BottomListDialog;
import com.moe.www.MOEApplication;
import com.moe.www.R;
import com.moe.www.activity.GroupChatActivity;
import com.moe.www.activity.PersonalChatActivity;
import com.moe.www.activity.SearchFriendActivity;
import com.moe.www.dao.MoeRoomDao;
import com.moe.www.fragment.home.model.RoomMoedl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CommunicateListAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Row models in the order the room store returns them; positions index this list directly.
     */
    private List<RoomMoedl> list;


    public CommunicateListAdapter(Context context) {
        list = new ArrayList<>();
        this.mContext = context;
        update();
        notifyDataSetChanged();
    }

    public void update() {
        list.clear();

        List<MRoom> mRoomList = MRoomService.getInstance().findAll();
        for (MRoom mRoom : mRoomList) {
            list.add(RoomMoedl.build(mRoom));
        }
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the session layout, whatever the view type.
        return new SessionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_session_normal_communicate_list, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        RoomMoedl model = list.get(position);
        if (holder instanceof SessionHolder) {
            ((SessionHolder) holder).setData(model, position);
        } else if (holder instanceof SearchHolder) {

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the default type, so all rows share one view type.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class SessionHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRlRoot;

        private View mTvMentionTxt;
        private TextView mTvSessionAlia;
        private TextView mTvSessionPreContent;
        private TextView mTvSessionLastTime;
        private ImageView mIvSessionImg;
        private TextView mTvDelRoom;

        private TextView mTvCount;

        /**
         * Bottom menu built by initPopMenu. It is held on the holder so the dialog's bottom action
         * can dismiss it.
         */
        private BottomListDialog dialog;

        private final View mViewLine;

        public SessionHolder(@NonNull View itemView) {
            super(itemView);
            mRlRoot = itemView.findViewById(R.id.rl_room_root);
            mIvSessionImg = itemView.findViewById(R.id.iv_session_img_item);
            mTvSessionAlia = itemView.findViewById(R.id.tv_session_alia_item);
            mTvSessionLastTime = itemView.findViewById(R.id.tv_session_last_time);
            mTvSessionPreContent = itemView.findViewById(R.id.tv_session_preview_content);
            mTvCount = itemView.findViewById(R.id.tv_new_count);

            mViewLine = itemView.findViewById(R.id.v_line_room);

            mTvMentionTxt = itemView.findViewById(R.id.tv_mention_txt);
            mTvDelRoom = itemView.findViewById(R.id.tv_del_room);

        }

        private void setData(RoomMoedl roomModel, int position) {

            MRoom room = roomModel.getRoom();

            // Preview text is derived from the room's stored content through the input helper.
            String lastStr = MoeInputUtil.getShowText(room.getContent());

            // Group rooms load the avatar by room id and show the mention marker only while isAt
            // is set. Other rooms look up the friend by room id, and an unknown friend gets an
            // empty image url.
            if (room.getType() == MoeRoomDao.ROOM_TYPE_GROUP) {

                ImageUtil.loadRoundCornerImg(MConstant.getGroupHeadUrlById(room.getRid()), mIvSessionImg, 15);
                if (room.getIsAt()){
                    mTvMentionTxt.setVisibility(View.VISIBLE);
                }else {
                    mTvMentionTxt.setVisibility(View.GONE);
                }
            } else {
                MFriend mFriend = MFriendService.getInstance().find(room.getRid());
                ImageUtil.loadRoundCornerImg(mFriend != null ? MConstant.getUserHeadUrl(mFriend.getAvatar()) : "", mIvSessionImg, 15);
                mTvMentionTxt.setVisibility(View.GONE);
            }

            mTvSessionAlia.setText(room.getTitle());
            mTvSessionPreContent.setText(lastStr);

            // Both branches set a background because holders are reused; without the else, a
            // recycled row would keep the previous room's pinned grey.
            if (room.getMakeTop()) {
                mRlRoot.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.item_selector_top_grey));
            }else {
                mRlRoot.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.item_selector));
            }

            int count = room.getUnread();
            // Muted rooms (makeMute == 1) show the mute icon next to the time instead of the count
            // badge.
            if (room.getMakeMute() == 1) {
                mTvSessionLastTime.setCompoundDrawablesWithIntrinsicBounds(null, null, MOEApplication.application.getDrawable(R.drawable.icon_mute), null);
                mTvSessionLastTime.setCompoundDrawablePadding(5);
                mTvCount.setVisibility(View.INVISIBLE);
            } else {
                // Clears the mute icon that a reused holder may still show.
                mTvSessionLastTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTvCount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
                String countStr = "";
                // Counts of 99 or more show an ellipsis: 98 shows "98", while 99 and 150 show "…".
                // A count of 0 still gets the text "0", but the badge is hidden.
                if (count >= 99) {
                    countStr = "…";
                } else {
                    countStr += count;
                }
                mTvCount.setText(countStr);
            }

            // Room time is treated as epoch milliseconds and wrapped in a Date for formatting.
            long currentlastTime = room.getTime();
            Date currentDate = new Date(currentlastTime);
            mTvSessionLastTime.setText(MoeTimeUtils.getDateTime(currentDate));

            mRlRoot.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {

                    // The room is saved before the chat opens, so the cleared unread count and
                    // mention flag persist.
                    room.setUnread(0);
                    room.setIsAt(false);
                    MRoomService.getInstance().save(room, true);

                    if (room.getType() == MoeRoomDao.ROOM_TYPE_GROUP) {
                        // Group rooms open by room id. Other rooms also pass their room type to
                        // the personal chat.
                        GroupChatActivity.open(itemView.getContext(), room.getRid());
                    } else {
                        PersonalChatActivity.open(itemView.getContext(), room.getRid(), room.getType());
                    }
                }
            });

            // throttleFirst drops further taps within one second of an accepted one. Messages are
            // deleted before the room itself.
            RxView.clicks(mTvDelRoom).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(i -> {
                MMessageService.getInstance().deleteMessageListById(room.getRid());
                MRoomService.getInstance().delete(room.getRid(), true);
            });

            // The divider is hidden only on the last row.
            if (list.size() - 1 == position) {
                mViewLine.setVisibility(View.GONE);
            } else {
                mViewLine.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Builds a bottom dialog with a single entry that deletes the room by its id; the bottom
         * action dismisses the dialog.
         */
        private void initPopMenu(MRoom room) {
            dialog = new BottomListDialog(mContext);
            ArrayList<String> list = new ArrayList<>();
            list.add("删除对话");
            dialog.setList(list);
            dialog.setOnClickBottomListListener(new BottomListDialog.OnClickBottomListListener() {
                @Override
                public void onClickItem(String s, int pos) {
                    if (TextUtils.equals(s, "删除对话")) {
                        MRoomService.getInstance().delete(room.getRid(), true);
                    }
                }

                @Override
                public void onClickBottom() {
                    dialog.disMiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Row that opens the friend search screen, with taps throttled to one per second.
     */
    class SearchHolder extends RecyclerView.ViewHolder {

        @SuppressLint("CheckResult")
        public SearchHolder(@NonNull View itemView) {
            super(itemView);
            RxView.clicks(itemView.findViewById(R.id.ll_root_search_item))
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(unit -> SearchFriendActivity.open(itemView.getContext()));

        }
    }

}
