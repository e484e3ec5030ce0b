/*
 * Processes a sync reply: msgs maps each conversation id to its message list, and lvs is handed to
 * ClientService.syncFin once all are handled. Each message is parsed with its conversation id,
 * passed through a shared id filter so a repeated delivery is dispatched once, then routed by
 * MsgHandlerManager; one room-list refresh is posted per reply.
 */
package com.moe.handler.message;

import android.util.LruCache;

import com.db.model.MMessage;
import com.db.parser.ModelParser;
import com.moe.core.utils.HLog;
import com.moe.handler.BaseHandler;
import com.moe.handler.message.msg.MsgHandlerManager;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.ClientService;
import com.moe.network.utils.Command;

import java.util.List;
import java.util.Map;

/**
 * R SC
 */
public class ResSyncHandler extends BaseHandler {

    /**
     * Holds the last 10000 ids checked; LruCache evicts the least recently used, so an id that
     * falls out can pass the filter again.
     */
    public static volatile LruCache<String, Boolean> msgIdFilter = new LruCache<>(10000);
    /**
     * Returns true and records the id on first sight, false on a repeat: checkFilter("x") gives
     * true, a second call gives false. synchronized makes the check and the put one step across
     * threads.
     */
    public static synchronized boolean checkFilter(String msgId) {
        if (msgIdFilter.get(msgId) != null) {
            return false;
        } else {
            msgIdFilter.put(msgId, true);
            return true;
        }
    }

    @Override
    public boolean process(Command cmd) {
        HLog.i("RECV_COMMAND", ResSyncHandler.this.getClass().getName() + ": " + cmd.toJSON());
        Map<String, List<Map>> msgs = cmd.getParam("msgs", Map.class);
        Map<String, Long> lvs = cmd.getParam("lvs", Map.class);

        for (String k : msgs.keySet()) {
            List<Map> arrMsg = msgs.get(k);
            handleMessage(k, arrMsg);
        }
        // 有新消息 刷新UI
        postUI();
        ClientService.syncFin(lvs);
        return true;
    }

    private void handleMessage(String cid, List<Map> arrMsg) {
        for (Map item : arrMsg) {
            MMessage message = ModelParser.parseMessage(cid, item);
            if (checkFilter(message.getMid())) {
                MsgHandlerManager.execute(message);
            }
        }
    }

    private void postUI() {
        LiveDataBus.get().with(ELiveDataBusKey.M_ROOM_LIST_UPDATE.name()).postValue(new Command());
    }
}
