/*
 * Singleton over the group-member table with an LRU cache keyed by current user, group id and
 * member id. find reads through the cache. save and delete evict the affected entries, write
 * through the DAO, then optionally post a member-update event for that group. Listing methods go
 * straight to the DAO and assemble the owner, admins and plain members in that order.
 */
package com.db.service;

import android.util.LruCache;

import com.db.dao.MoeMGroupMemberDao;
import com.db.model.MGroupMember;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.www.MOEApplication;

import java.util.ArrayList;
import java.util.List;

public class MGroupMemberService {
    private static MGroupMemberService service = new MGroupMemberService();
    /**
     * Up to 10000 entries, one per member of any group.
     */
    private volatile LruCache<String, MGroupMember> cache = new LruCache<>(10000);

    private MoeMGroupMemberDao mGroupMemberDao = new MoeMGroupMemberDao();

    public static MGroupMemberService getInstance() {
        return service;
    }

    private String cacheKey(String gid, String mid) {
        return MOEApplication.userInfo.getId() + "-" + gid + "-" + mid;
    }

    public synchronized void save(MGroupMember entity, boolean isSendMessage) {
        String gid = entity.getGid();
        String mid = entity.getMid();

        // Reuses the stored row id for this group and member pair before writing.
        MGroupMember current = this.find(gid, mid);
        if (current != null) {
            entity.setId(current.getId());
        }
        cache.remove(this.cacheKey(gid, mid));
        mGroupMemberDao.save(entity);
        postUI(gid, isSendMessage);
    }

    public MGroupMember find(String gid, String mid) {
        MGroupMember cached = cache.get(this.cacheKey(gid, mid));
        if (cached != null) {
            return cached;
        }
        MGroupMember m = mGroupMemberDao.find(gid, mid);
        if (m != null) {
            cache.put(this.cacheKey(gid, mid), m);
        }
        return m;
    }

    /**
     * Only the listed members are evicted, and memberIdList must not be null.
     */
    public synchronized void delete(String gid, boolean isSendMessage, List<String> memberIdList) {
        for (String mid : memberIdList) {
            cache.remove(this.cacheKey(gid, mid));
        }
        mGroupMemberDao.delete(gid, memberIdList);
        postUI(gid, isSendMessage);
    }

    public synchronized void deleteAll(String gid, boolean isSendMessage) {
        // Evicts the cached members of every group, not only gid, before deleting this group's
        // rows.
        cache.evictAll();
        mGroupMemberDao.deleteAll(gid);
        postUI(gid, isSendMessage);
    }

    /**
     * Example: an owner, 2 admins and 5 members come back as 8 entries in that order. Each list is
     * capped at 100000. A missing owner is simply left out.
     */
    public List<MGroupMember> findAll(String gid) {
        List<MGroupMember> list = new ArrayList<>();
        MGroupMember owner = this.findOwner(gid);
        if (owner != null)
            list.add(owner);
        list.addAll(this.findAdminList(gid, 100000));
        list.addAll(this.findMemberList(gid, 100000));
        return list;
    }

    /**
     * Fills up to size slots: one for the owner, then admins, then members with what is left.
     * Example: size 10 with 3 admins gives the owner, 3 admins and up to 6 members. Unlike
     * findAll, the owner slot is added even when findOwner returns null.
     */
    public List<MGroupMember> showListForDetail(String gid, int size) {
        List<MGroupMember> result = new ArrayList<MGroupMember>();
        MGroupMember owner = this.findOwner(gid);
        result.add(owner);
        size = size - 1;
        List<MGroupMember> adminAddMemberList = this.findAdminList(gid, size);
        result.addAll(adminAddMemberList);
        size = size - adminAddMemberList.size();
        // Stops once admins use up the remaining slots, so no member query is made.
        if (size <= 0) {
            return result;
        }
        result.addAll(this.findMemberList(gid, size));
        return result;
    }

    public MGroupMember findOwner(String gid) {
        return mGroupMemberDao.findOwner(gid);
    }

    public List<MGroupMember> findAdminList(String gid, int size) {
        return mGroupMemberDao.findAdminList(gid, size);
    }

    public List<MGroupMember> findMemberList(String gid, int size) {
        return mGroupMemberDao.findMemberList(gid, size);
    }

    public List<MGroupMember> findLikeNameWord(String gid, String nameWord) {
        return mGroupMemberDao.findLikeNameWord(gid, nameWord);
    }

    /**
     * Clears the whole cache, as deleteAll does. Always notifies.
     */
    public synchronized void saveAll(String gid, List<MGroupMember> groupMemberList) {
        mGroupMemberDao.saveAll(gid, groupMemberList);
        cache.evictAll();
        postUI(gid, true);
    }

    /**
     * The event key carries the group that changed.
     */
    public void postUI(String gid, boolean isSendMessage) {
        if (!isSendMessage) return;
        LiveDataBus.get().with(ELiveDataBusKey.M_GROUP_MEMBER_UPDATE.name() + gid).postValue("");
    }
}
