/*
 * Singleton over the friend-request table, with requests matched by sender id. save copies the row
 * id of a stored request from the same sender onto the entity before writing. Any change can post
 * both a request-list event and an unread-count event.
 */
package com.db.service;

import com.db.dao.MoeMNewFriendDao;
import com.db.model.MNewFriend;
import com.db.model.NewFriendState;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;

import java.util.List;

public class MNewFriendService {
    private static MNewFriendService service = new MNewFriendService();

    private MoeMNewFriendDao mNewFriendDao = new MoeMNewFriendDao();

    public static MNewFriendService getInstance() {
        return service;
    }

    public synchronized void save(MNewFriend entity, boolean isSendMessage) {
        String fid = entity.getFromId();

        MNewFriend current = mNewFriendDao.find(fid);
        if (current != null) {
            entity.setId(current.getId());
        }
        mNewFriendDao.save(entity);
        postUI(isSendMessage);
    }


    /**
     * Not synchronized, unlike save.
     */
    public void deleteById(String id, boolean isSendMessage) {
        mNewFriendDao.deleteById(id);
        postUI(isSendMessage);
    }

    public List<MNewFriend> find() {
        // Asks the DAO for at most 100 requests.
        return mNewFriendDao.findAll(100);
    }

    public long findUnreadCount() {
        // Counts only requests still in state None, neither accepted nor refused.
        return mNewFriendDao.findCount(NewFriendState.None);
    }

    private void postUI(boolean isSendMessage) {
        if (!isSendMessage) return;
        LiveDataBus.get().with(ELiveDataBusKey.M_NEW_FRIEND_UPDATE.name()).postValue("");
        // Every notifying change also refreshes the unread badge event.
        postNewFriendUnreadUI();
    }

    public void postNewFriendUnreadUI() {
        LiveDataBus.get().with(ELiveDataBusKey.M_FRIEND_ADD_UPDATE.name()).postValue("");
    }
}
