/*
 * Process-wide singleton that fronts the friend table with an in-memory LRU cache and announces
 * changes on the live-data bus. Reads check the cache, then the DAO, and store DAO hits. Writes
 * drop the cached entry, write through the DAO and, when asked, post a friend-list event. Cache
 * keys prefix the friend id with the current user's id, so entries from different logins do not
 * share a key.
 */
package com.db.service;

import android.util.Log;
import android.util.LruCache;

import com.db.dao.MoeMFriendDao;
import com.db.model.MFriend;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.MOEApplication;

import java.util.List;

public class MFriendService {
    private static MFriendService service = new MFriendService();
    /**
     * Holds up to 5000 friends, counted as entries since sizeOf is not overridden.
     */
    private volatile LruCache<String, MFriend> cache = new LruCache<>(5000);

    private MoeMFriendDao mFriendDao = new MoeMFriendDao();

    public static MFriendService getInstance() {
        return service;
    }

    private String getCacheKey(String fid) {
        return MOEApplication.userInfo.getId() + "-" + fid;
    }

    public synchronized void save(MFriend entity, boolean isSendMessage) {
        Log.i("MOE_FRIEND",getClass().getName()+", DAO save: "+entity);
        String fid = entity.getFid();
        String cacheKey = this.getCacheKey(fid);

        // Copies the row id of any stored friend with this fid onto the entity before it is
        // written.
        MFriend current = this.find(fid);
        if (current != null) {
            entity.setId(current.getId());
        }
        // The entry is removed, not replaced, so the next find reloads it from the DAO.
        cache.remove(cacheKey);
        mFriendDao.save(entity);
        postUI(isSendMessage);
    }

    /**
     * Returns null when neither cache nor DAO has the friend. Misses are not cached, so each
     * lookup of an unknown fid reaches the DAO.
     */
    public MFriend find(String fid) {
        String cacheKey = this.getCacheKey(fid);
        Log.i("SHOW_FRIEND", "MFriend find fid: " + fid);
        MFriend cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        MFriend m = mFriendDao.find(fid);
        if (m != null) {
            cache.put(cacheKey, m);
        }
        return m;
    }

    public synchronized void delete(String fid, boolean isSendMessage) {
        Log.i("MOE_FRIEND",getClass().getName()+", DAO delete: "+fid);
        String cacheKey = this.getCacheKey(fid);
        cache.remove(cacheKey);
        mFriendDao.delete(fid);
        postUI(isSendMessage);
    }


    /**
     * 按名称查询
     */
    public List<MFriend> findListByName(String nickname) {
        return mFriendDao.findListByName(nickname);
    }

    /**
     * 查询出所有的朋友
     */
    public List<MFriend> findAll(){
        // Loading everything also puts each returned friend into the cache.
        List<MFriend> mFriendList = mFriendDao.findAll();
        for (MFriend m : mFriendList) {
            String fid = m.getFid();
            String key = this.getCacheKey(fid);
            cache.put(key, m);
        }
        return mFriendList;
    }

    /**
     * Does nothing unless isSendMessage is true; the posted value is an empty string.
     */
    private void postUI(boolean isSendMessage) {
        if (!isSendMessage) return;
        LiveDataBus.get().with(ELiveDataBusKey.M_FRIEND_LIST_UPDATE.name()).postValue("");
    }

    /**
     * Posts on a per-friend update key separate from postUI's list key, with no flag to suppress
     * it.
     */
    public void postUIForFriendUpdate() {
        LiveDataBus.get().with(ELiveDataBusKey.M_FRIEND_UPDATE.name()).postValue("");
    }

    /**
     * The rows are written anew, so the cached friends (old values, old row ids) are dropped.
     * Always notifies.
     */
    public synchronized void saveAll(List<MFriend> list) {
        mFriendDao.saveAll(list);
        cache.evictAll();
        postUI(true);
    }
}
