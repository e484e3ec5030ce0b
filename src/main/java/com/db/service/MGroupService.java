/*
 * Singleton over the group table with a 50-entry LRU cache keyed by current user and group id. It
 * uses the same read-through, evict-on-write pattern as the other services. updateAll syncs local
 * groups with a list fetched from the server. It saves each server group silently and deletes each
 * local group missing from that list, then posts a single group-update event.
 */
package com.db.service;

import android.util.LruCache;

import com.db.dao.MoeMGroupDao;
import com.db.model.MGroup;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.MOEApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MGroupService {
    private static MGroupService service = new MGroupService();
    private volatile LruCache<String, MGroup> cache = new LruCache<>(50);

    private MoeMGroupDao moeMGroupDao = new MoeMGroupDao();

    public static MGroupService getInstance() {
        return service;
    }

    private String getCacheKey(String gid) {
        return MOEApplication.userInfo.getId() + "-" + gid;
    }

    public synchronized void save(MGroup entity, boolean isSendMessage) {
        String gid = entity.getGid();

        // Copies the stored row id onto the entity before the write.
        MGroup current = this.find(gid);
        if (current != null) {
            entity.setId(current.getId());
        }
        String cacheKey = this.getCacheKey(gid);
        cache.remove(cacheKey);
        moeMGroupDao.save(entity);
        postUI(isSendMessage);
    }

    public MGroup find(String gid) {
        String cacheKey = this.getCacheKey(gid);
        MGroup cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        MGroup m = moeMGroupDao.find(gid);
        if (m != null) {
            cache.put(cacheKey, m);
        }
        return m;
    }

    public synchronized void delete(String gid, boolean isSendMessage) {
        String cacheKey = this.getCacheKey(gid);
        cache.remove(cacheKey);
        moeMGroupDao.delete(gid);
        postUI(isSendMessage);
    }

    public List<MGroup> findAll() {
        List<MGroup> mGroupList = moeMGroupDao.findAll();
        for (MGroup m : mGroupList) {
            String gid = m.getGid();
            String key = this.getCacheKey(gid);
            cache.put(key, m);
        }
        return mGroupList;
    }

    /**
     * 更新所有群列表
     */
    public void updateAll(List<MGroup> allGroupOnNet) {
        // The local list is read before any save, so it holds only groups that existed before this
        // sync. Example: local {g1, g2} and server {g2, g3} save g2 and g3 and delete g1.
        List<MGroup> allGroupOnLocal = this.findAll();
        Set<String> sourceSet = new HashSet<>();
        for (MGroup info : allGroupOnNet) {
            sourceSet.add(info.getGid());
            this.save(info, false);
        }
        for (MGroup mGroup : allGroupOnLocal) {
            String gid = mGroup.getGid();
            if (sourceSet.contains(gid)) {
                continue;
            }
            this.delete(gid, false);
        }
        // One event for the whole sync, posted even when nothing changed.
        postUI(true);
    }

    private void postUI(boolean isSendMessage) {
        if (!isSendMessage) return;
        LiveDataBus.get().with(ELiveDataBusKey.M_GROUP_UPDATE.name()).postValue("");
    }

    public List<MGroup> findByName(String name) {
        return moeMGroupDao.findListByName(name);
    }
}
