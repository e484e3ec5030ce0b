/*
 * Applies the server's acknowledgement of a message this client sent. The reply's msgid locates
 * the stored message; pull-back replies and unknown ids are dropped. A true result marks it
 * Complete; otherwise it is marked Error and a local SYSTEM tip carrying the server's reason is
 * stored beside it, then both go to the chat view as one sticky EventBus list.
 */
package com.moe.handler.message;

import android.util.Log;

import com.bean.IDGenerate;
import com.db.model.MMessage;
import com.db.model.MessageState;
import com.db.model.MessageType;
import com.db.service.MMessageService;
import com.moe.handler.BaseHandler;
import com.moe.network.utils.Command;
import com.moe.network.utils.ListUtils;
import com.moe.www.MOEApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Res: 发送消息回应
 */
public class ResMsgHandler extends BaseHandler {

    @Override
    public boolean process(Command command) {
        String msgID = command.getStringParam("msgid");
        Log.i("SEND_MSG", "ResMsg 收到了消息发送返回值; msgid: " + msgID);
        int type = command.getIntParam("type");
        // Replies of type PULL_BACK return false before any database lookup.
        if (type == MessageType.PULL_BACK) {
            return false;
        }
        // 是发消息，后台的确认包 或者 错误包
        MMessage mMessage = MMessageService.getInstance().find(msgID);
        if (mMessage == null) {
            return false;
        }
        // Only the failure branch returns true; a success or an early exit returns false.
        boolean isOk = command.getBooleanParam("result");
        if (isOk) {
            // 消息成功送达
            Log.i("SEND_MSG", "ResMsg 消息发送成功确认; msgid: " + msgID);
            mMessage.setState(MessageState.Complete);
            MMessageService.getInstance().save(mMessage);
        } else {
            String reason = command.getStringParam("msg");
            Log.i("SEND_MSG", "ResMsg 消息发送失败确认; msgid: " + msgID + ", 原因: " + reason);
            mMessage.setState(MessageState.Error);
            MMessageService.getInstance().save(mMessage);
            // 给 UI 插入一条失败原因的提示消息
            MMessage errTips = new MMessage();
            errTips.setState(MessageState.Complete);
            errTips.setMid(IDGenerate.create());
            errTips.setToId(mMessage.getToId());
            errTips.setMsgType(MessageType.SYSTEM);
            errTips.setFromId(MOEApplication.userInfo.getId());
            errTips.setIndexKey(mMessage.getToId());
            errTips.setContent(reason);
            errTips.setMextFromAvatar(mMessage.getMextFromAvatar());
            errTips.setMextFromName(mMessage.getMextFromName());
            errTips.setTime(System.currentTimeMillis());
            MMessageService.getInstance().save(errTips);
            mMessage.setTips(reason);
            // The original is listed first, then the tip, so receivers get both updates in a
            // single post.
            EventBus.getDefault().postSticky(ListUtils.toList(new MMessage[]{mMessage, errTips}));
            return true;
        }
        return false;
    }
}
