package com.db.service;

import com.db.dao.MoeMUserDao;
import com.db.model.MUser;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;

public class MUserService {
    private static MUserService service = new MUserService();

    private MoeMUserDao mUserDao = new MoeMUserDao();

    public static MUserService getInstance() {
        return service;
    }

    /**
     * One row per login user: a stored row gives its id to the new entity, so find's unique()
     * never sees two.
     */
    public synchronized void save(MUser entity) {
        MUser current = mUserDao.find();
        if (current != null) {
            entity.setId(current.getId());
        }
        mUserDao.save(entity);
        LiveDataBus.get().with(ELiveDataBusKey.M_ME_UPDATE.name()).postValue("");
    }

    /**
     * Returns null until the user info has been received.
     */
    public MUser find() {
        return mUserDao.find();
    }
}
