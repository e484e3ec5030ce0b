/*
 * Records an incoming friend request. Both flags are cleared in the constructor, so handle runs
 * only process, which copies the sender's id, avatar, name, content and time into a new MNewFriend
 * with state 1, saves it and refreshes the new-friend unread UI.
 */
package com.moe.handler.message.msg;

import com.db.model.MMessage;
import com.db.model.MNewFriend;
import com.db.service.MNewFriendService;
import com.moe.core.utils.HLog;

/**
 * 收到了添加好友的请求
 */
public class AddFriendMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public AddFriendMessageHandler() {
        notifyChatActivity = false;
        updateRoom = false;
    }

    @Override
    public boolean process(MMessage mMessage) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + mMessage);

        MNewFriend newFriend = new MNewFriend();
        newFriend.setState(1);
        newFriend.setFromId(mMessage.getFromId());
        newFriend.setAvatar(mMessage.getMextFromAvatar());
        newFriend.setName(mMessage.getMextFromName());
        newFriend.setContent(mMessage.getContent());
        newFriend.setTime(mMessage.getTime());
        MNewFriendService.getInstance().save(newFriend, true);
        MNewFriendService.getInstance().postNewFriendUnreadUI();
        return false;
    }
}
