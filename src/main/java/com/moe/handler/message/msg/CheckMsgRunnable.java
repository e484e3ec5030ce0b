/*
 * Tracks sent messages that may time out. queue is a shared, synchronized list of outgoing
 * messages, and process looks only at its head. An empty queue costs a 200 ms sleep; a head older
 * than 15 seconds is checked against the stored copy, marked Error if still not Complete, posted
 * to the chat view when its conversation is open, and then removed.
 */
package com.moe.handler.message.msg;

import android.text.TextUtils;

import com.db.model.MMessage;
import com.db.model.MessageState;
import com.db.service.MMessageService;
import com.moe.core.utils.ThreadUtils;
import com.moe.network.utils.ListUtils;
import com.moe.www.dao.MoeRoomDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 发消息超时倒计时
 */
public class CheckMsgRunnable implements Runnable {

    public static List<MMessage> queue = Collections.synchronizedList(new ArrayList<MMessage>());
    private static boolean started = false;

    private synchronized void process() {
        if (queue.size() == 0) {
            ThreadUtils.sleep(200);
            return;
        } else {
            MMessage message = queue.get(0);
            if (message == null) {
                return;
            }
            long time = message.getTime();
            // A head sent 15 s ago or less is left in place and process returns at once, so later
            // entries wait behind it.
            if (System.currentTimeMillis() - time > 15000) {
                try {
                    MMessage dbMessage = MMessageService.getInstance().find(message.getMid());
                    if (dbMessage != null && dbMessage.getState() != MessageState.Complete) {
                        dbMessage.setState(MessageState.Error);
                        MMessageService.getInstance().save(dbMessage);
                        String currentRoomID = MoeRoomDao.getCurrentRoomID();
                        if (TextUtils.equals(currentRoomID, dbMessage.getToId())) {
                            EventBus.getDefault().postSticky(ListUtils.toList(new MMessage[]{message}));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                queue.remove(0);
            }
        }
    }

    public static void addMessage(MMessage mMessage) {
    }

    @Override
    public void run() {
    }
}
