/*
 * Stores and pages chat messages for the logged-in user. Messages are grouped by IndexKey, and
 * findList pages a group newest-first by Id in blocks of PAGE_SIZE. The delete methods clear a
 * group, one sender's messages within a group, or every message of the user.
 */
package com.db.dao;

import com.data.MMessageDao;
import com.db.model.MMessage;
import com.moe.www.MOEApplication;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MoeMMessageDao extends MBaseDao {
	/**
	 * The field is public and non-final, so changing it changes the page size for both findList
	 * overloads and the offset arithmetic.
	 */
	public static int PAGE_SIZE = 30;

	public void save(MMessage message) {
		message.setLoginUserId(MOEApplication.userInfo.getId());
		mMessageDao.save(message);
	}

	public MMessage find(String mid) {
		String loginUserId = MOEApplication.userInfo.getId();

		return daoSession
				.queryBuilder(MMessage.class)
				.where(MMessageDao.Properties.Mid.eq(mid),
						MMessageDao.Properties.LoginUserId.eq(loginUserId))
				.unique();
	}

	public List<MMessage> findList(String indexKey, int page) {
		String loginUserId = MOEApplication.userInfo.getId();

		QueryBuilder<MMessage> queryBuilder = daoSession.getMMessageDao()
				.queryBuilder();
		// between is inclusive, keeping MsgType values from -20 through 100.
		queryBuilder.where(
				MMessageDao.Properties.MsgType.between(-20, 100),
				MMessageDao.Properties.IndexKey.eq(indexKey),
				MMessageDao.Properties.LoginUserId.eq(loginUserId));
		// page is zero-based: page 2 gives offset 60, so rows 61 to 90 in descending Id order.
		return queryBuilder
				.orderDesc(MMessageDao.Properties.Id).offset(page * PAGE_SIZE)
				.limit(PAGE_SIZE).list();
	}

	public List<MMessage> findList() {
		QueryBuilder<MMessage> queryBuilder = daoSession.getMMessageDao()
				.queryBuilder();
		// This overload has no where clause, so it returns the PAGE_SIZE highest-Id rows across
		// all users and index keys.
		return queryBuilder
				.orderDesc(MMessageDao.Properties.Id).limit(PAGE_SIZE).list();
	}

	public void deleteMessageListById(String indexKey) {
		String loginUserId = MOEApplication.userInfo.getId();
		mMessageDao.queryBuilder()
				.where(MMessageDao.Properties.IndexKey.eq(indexKey),
						MMessageDao.Properties.LoginUserId.eq(loginUserId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public void deleteAll() {
		String loginUserId = MOEApplication.userInfo.getId();
		mMessageDao.queryBuilder()
				.where(MMessageDao.Properties.LoginUserId.eq(loginUserId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public void deleteMessageListByMemberId(String indexKey,
			List<String> memberIds) {
		String loginUserId = MOEApplication.userInfo.getId();
		// One delete statement runs per sender id; an empty list removes nothing.
		for (int i = 0; i < memberIds.size(); i++) {
			mMessageDao
					.queryBuilder()
					.where(MMessageDao.Properties.IndexKey.eq(indexKey),
							MMessageDao.Properties.FromId.eq(memberIds.get(i)),
							MMessageDao.Properties.LoginUserId.eq(loginUserId))
					.buildDelete().executeDeleteWithoutDetachingEntities();
		}
	}
}
