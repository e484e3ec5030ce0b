/*
 * Wipes local chat state when a clear message arrives. It empties the "at_show_text" preferences,
 * posts an empty string on the CLEAR_ALL_MESSAGE bus key, then deletes every stored message and
 * every room through their services. Both inherited flags are set to false, and process returns
 * false.
 */
package com.moe.handler.message.msg;

import android.content.Context;
import android.content.SharedPreferences;

import com.db.model.MMessage;
import com.db.service.MMessageService;
import com.db.service.MRoomService;
import com.moe.core.utils.HLog;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.MOEApplication;
import com.moe.www.dao.MoeRoomDao;

/**
 * 各种操作执行后的清理
 */
public class ClearMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public ClearMessageHandler() {
        this.notifyChatActivity = false;
        this.updateRoom = false;
    }

    @Override
    public boolean process(MMessage message) {
        //清空所有数据
        HLog.i("RECV_MESSAGE", "type 150 清理消息" + this.getClass().getName() + ": " + message);

        System.out.println(" room id = " + MoeRoomDao.getCurrentRoomID());

        SharedPreferences sp=MOEApplication.application.getSharedPreferences("at_show_text",Context.MODE_PRIVATE);
        // apply() writes the emptied preferences in the background, so this handler's thread is
        // not blocked on disk.
        sp.edit().clear().apply();

        LiveDataBus.get().with(ELiveDataBusKey.CLEAR_ALL_MESSAGE.name()).postValue("");

        MMessageService.getInstance().deleteAll();
        MRoomService.getInstance().deleteAll();

        return false;
    }
}
