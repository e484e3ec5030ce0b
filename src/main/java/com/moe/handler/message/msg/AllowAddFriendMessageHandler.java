/*
 * Adds a friend once the other user accepts. Both flags are cleared, so only process runs: it
 * requests the sender's profile through ClientService, and only when a response exists with a true
 * result is it parsed into an MFriend, saved and announced to the friend-list UI; otherwise
 * nothing is stored.
 */
package com.moe.handler.message.msg;

import com.db.model.MFriend;
import com.db.model.MMessage;
import com.db.parser.ModelParser;
import com.db.service.MFriendService;
import com.moe.core.utils.HLog;
import com.moe.network.ClientService;
import com.moe.network.client.feature.CommandFeature;
import com.moe.network.utils.Command;

/**
 * 允许加好友
 */
public class AllowAddFriendMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public AllowAddFriendMessageHandler() {
        notifyChatActivity = false;
        updateRoom = false;
    }

    @Override
    public boolean process(MMessage mMessage) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + mMessage);
        CommandFeature request = ClientService.getUserProfile(mMessage.getFromId());
        Command resp = request.getResponse();
        if (request.hasResponse()) {
            if (resp.getBooleanParam("result")) {
                MFriend friend = ModelParser.parse(resp);
                MFriendService.getInstance().save(friend, true);
                MFriendService.getInstance().postUIForFriendUpdate();
            }
        }
        return false;
    }
}
