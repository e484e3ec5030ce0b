/*
 * Keeps new-friend records for the logged-in user, which lookup and deletion find by the sender's
 * FromId. save stamps LoginUserId, findAll reads records newest-first by Id, and findCount counts
 * them by State.
 */
package com.db.dao;

import com.data.MNewFriendDao.Properties;
import com.db.model.MNewFriend;
import com.moe.www.MOEApplication;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MoeMNewFriendDao extends MBaseDao {

	public void save(MNewFriend friend) {
		friend.setLoginUserId(MOEApplication.userInfo.getId());
		mNewFriendDao.save(friend);
	}
	
	public void deleteById(String id){
		String loginUserId = MOEApplication.userInfo.getId();
		// Despite the parameter name, this matches FromId, so all records from that sender are
		// removed.
		daoSession
		.queryBuilder(MNewFriend.class)
		.where(Properties.FromId.eq(id),Properties.LoginUserId.eq(loginUserId)).buildDelete()
		.executeDeleteWithoutDetachingEntities();
	}
	public MNewFriend find(String fromid) {
		String loginUserId = MOEApplication.userInfo.getId();
		// Ordering by Id descending with limit 1 returns the latest record from that sender, so
		// unique() never sees several rows.
		return daoSession
				.queryBuilder(MNewFriend.class)
				.where(Properties.FromId.eq(fromid),Properties.LoginUserId.eq(loginUserId))
				.orderDesc(Properties.Id).limit(1).unique();
	}
	
	public long findCount(int state) {
		String loginUserId = MOEApplication.userInfo.getId();
		return daoSession
				.queryBuilder(MNewFriend.class)
				.where(Properties.LoginUserId.eq(loginUserId),Properties.State.eq(state)).count();
	}

	public List<MNewFriend> findAll(int limit) {
		String loginUserId = MOEApplication.userInfo.getId();
		QueryBuilder<MNewFriend> qb = daoSession
				.queryBuilder(MNewFriend.class).where(
						Properties.LoginUserId.eq(loginUserId));
		return qb.orderDesc(Properties.Id)
				.limit(limit).list();
	}
	
	

}
