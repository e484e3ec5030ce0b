/*
 * Handles per-user room rows keyed by Rid. save stamps LoginUserId, find and delete match Rid with
 * the logged-in user, and deleteAll clears all of that user's rooms.
 */
package com.db.dao;

import com.data.MRoomDao;
import com.db.model.MRoom;
import com.moe.www.MOEApplication;

import java.util.List;

public class MoeMRoomDao extends MBaseDao {
	public void save(MRoom room) {
		room.setLoginUserId(MOEApplication.userInfo.getId());
		mRoomDao.save(room);
	}

	public MRoom find(String id) {
		String loginUserId = MOEApplication.userInfo.getId();
		// unique() returns null when no room matches.
		return daoSession
				.queryBuilder(MRoom.class)
				.where(MRoomDao.Properties.Rid.eq(id),
						MRoomDao.Properties.LoginUserId.eq(loginUserId))
				.unique();
	}

	public void delete(String id) {
		String loginUserId = MOEApplication.userInfo.getId();
		daoSession
				.queryBuilder(MRoom.class)
				.where(MRoomDao.Properties.Rid.eq(id),
						MRoomDao.Properties.LoginUserId.eq(loginUserId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public List<MRoom> findAll() {
		String loginUserId = MOEApplication.userInfo.getId();
		// Higher MakeTop values sort first, and ties fall back to Time descending, so among rows
		// with the same MakeTop the latest Time leads.
		return daoSession
				.queryBuilder(MRoom.class)
				.where(MRoomDao.Properties.LoginUserId.eq(loginUserId))
				.orderDesc(MRoomDao.Properties.MakeTop)
				.orderDesc(MRoomDao.Properties.Time).list();
	}


	public void deleteAll() {
		String loginUserId = MOEApplication.userInfo.getId();
		daoSession
				.queryBuilder(MRoom.class)
				.where(MRoomDao.Properties.LoginUserId.eq(loginUserId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}
}
