/*
 * Singleton wrapper around the message DAO with no cache. save copies the row id of any stored
 * message with the same message id onto the entity before writing. The delete methods log and pass
 * straight through.
 */
package com.db.service;

import android.util.Log;

import com.db.dao.MoeMMessageDao;
import com.db.model.MMessage;

import java.util.List;

public class MMessageService {
    private static MMessageService service = new MMessageService();

    private MoeMMessageDao mMessageDao = new MoeMMessageDao();

    public static MMessageService getInstance() {
        return service;
    }

    /**
     * Synchronized, so one save's lookup and write are not interleaved with another save's; the
     * other methods are not synchronized.
     */
    public synchronized void save(MMessage entity) {
        String msgid = entity.getMid();

        MMessage current = this.find(msgid);
        if (current != null) {
            entity.setId(current.getId());
        }
        mMessageDao.save(entity);
    }

    public MMessage find(String msgid) {
        return mMessageDao.find(msgid);
    }

    /**
     * fid and page go unchanged to the DAO.
     */
    public List<MMessage> findList(String fid, int page) {
        return mMessageDao.findList(fid, page);
    }
    public void deleteMessageListById(String id){
        Log.i("msg-dao","   -deleteMessageListById  fid"+id);
        mMessageDao.deleteMessageListById(id);
    }
    public void deleteAll(){
        Log.i("msg-dao","   -deleteAll  ");
        mMessageDao.deleteAll();
    }
    public void deleteGroupMessageById(String gid, List<String> memberIdList){
        Log.i("msg-dao","   -deleteGroupMessageById  mid"+memberIdList);
        mMessageDao.deleteMessageListByMemberId(gid,memberIdList);
    }
}
