/*
 * Singleton over the conversation-list table with a 100-entry LRU cache keyed by current user and
 * room id, using the read-through, evict-on-write pattern of the other services. deleteAll posts a
 * room-list event every time; the other writes post one when asked. findAll returns rooms with
 * pinned ones moved to the front and caches each returned room.
 */
package com.db.service;

import android.util.Log;
import android.util.LruCache;

import com.db.dao.MoeMRoomDao;
import com.db.model.MRoom;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.MOEApplication;

import java.util.ArrayList;
import java.util.List;

public class MRoomService {
    private static MRoomService service = new MRoomService();
    private volatile LruCache<String, MRoom> cache = new LruCache<>(100);

    private MoeMRoomDao mRoomDao = new MoeMRoomDao();

    public static MRoomService getInstance() {
        return service;
    }

    private String getCacheKey(String rid) {
        return MOEApplication.userInfo.getId() + "-" + rid;
    }

    public synchronized void save(MRoom entity, boolean isSendMessage) {
        String rid = entity.getRid();

        // Copies the stored row id onto the entity before the write.
        MRoom current = this.find(rid);
        if (current != null) {
            entity.setId(current.getId());
        }
        String cacheKey = this.getCacheKey(rid);
        cache.remove(cacheKey);
        mRoomDao.save(entity);
        postUI(isSendMessage);
    }

    public MRoom find(String rid) {
        Log.i("SHOW_FRIEND", "MRoom find fid: " + rid);
        String cacheKey = this.getCacheKey(rid);
        MRoom cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        MRoom m = mRoomDao.find(rid);
        if (m != null) {
            cache.put(cacheKey, m);
        }
        return m;
    }

    public synchronized void delete(String rid, boolean isSendMessage) {
        String cacheKey = this.getCacheKey(rid);
        cache.remove(cacheKey);
        mRoomDao.delete(rid);
        postUI(isSendMessage);
    }

    public synchronized void deleteAll() {
        // Empties the cache of every login, then the table.
        cache.evictAll();
        mRoomDao.deleteAll();
        postUI(true);
    }

    public List<MRoom> findAll() {
        List<MRoom> mRoomList = mRoomDao.findAll();
        // pinned rooms go to the front
        List<MRoom> reverse = new ArrayList<>();
        // Each pinned room is inserted at index 0, so pinned rooms come out in reverse DAO order
        // while unpinned ones keep theirs. Example: A pinned, B, C pinned gives C, A, B.
        for (MRoom m : mRoomList) {
            if (m.getMakeTop())
                reverse.add(0, m);
            else
                reverse.add(m);

            String rid = m.getRid();
            String key = this.getCacheKey(rid);
            cache.put(key, m);
        }
        return reverse;
    }

    private void postUI(boolean isSendMessage) {
        if (!isSendMessage) return;
        LiveDataBus.get().with(ELiveDataBusKey.M_ROOM_LIST_UPDATE.name()).postValue("");
    }
}
