/*
 * Reads and writes friend rows scoped to the logged-in user. Each query adds a LoginUserId match
 * taken from MOEApplication.userInfo at call time, so every method needs that user set. Single
 * saves stamp the user id. Both list methods order rows by nickname in SQL and then re-sort them
 * with FriendListComparator.
 */
package com.db.dao;

import com.data.MFriendDao.Properties;
import com.db.model.MFriend;
import com.moe.www.MOEApplication;
import com.moe.www.utils.FriendListComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class MoeMFriendDao extends MBaseDao {
	public void save(MFriend friend){
		friend.setLoginUserId(MOEApplication.userInfo.getId());
		mFriendDao.save(friend);
	}
	
	public void saveAll(List<MFriend> friends){
		// Empties this user's friend rows before writing the list; rows are written with whatever
		// loginUserId they already carry.
		mFriendDao.queryBuilder().where(Properties.LoginUserId.eq(MOEApplication.userInfo.getId()))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		// Batch insert runs in one transaction, and detachAll afterwards clears the DAO's entity
		// cache so later reads load fresh rows.
		mFriendDao.insertOrReplaceInTx(friends);
		mFriendDao.detachAll();
	}
	
	public void deleteAll(List<MFriend> friends){
		// Deletes the given entities by primary key in one transaction, whichever user they belong
		// to, then clears the cache.
		mFriendDao.deleteInTx(friends);
		mFriendDao.detachAll();
	}

	public MFriend find(String fid) {
		String loginUserId = MOEApplication.userInfo.getId();
		return daoSession
				.queryBuilder(MFriend.class)
				.where(Properties.Fid.eq(fid),Properties.LoginUserId.eq(loginUserId))
				.unique();
	}
	
	public void delete(String fid){
		String loginUserId = MOEApplication.userInfo.getId();
		daoSession
				.queryBuilder(MFriend.class)
				.where(Properties.Fid.eq(fid),Properties.LoginUserId.eq(loginUserId)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}
	
	public List<MFriend> findListByName(String nameWord) {
		String loginUserId = MOEApplication.userInfo.getId();
		QueryBuilder<MFriend> query = daoSession
				.queryBuilder(MFriend.class);
		query.where(Properties.LoginUserId.eq(loginUserId));
		// whereOr is ANDed with the user condition. nameWord goes into LIKE unescaped, so an empty
		// word matches every non-null nickname or alias, and % or _ in it act as wildcards.
		query.whereOr(Properties.Nickname.like("%" + nameWord + "%"), Properties.Alias.like("%" + nameWord + "%"));
		query.orderAsc(Properties.Nickname);
		List<MFriend> list = query.list();
		if(list != null){
			// Collections.sort is stable, so friends the comparator ranks equal keep the nickname
			// order from SQL.
			Collections.sort(list, new FriendListComparator());
		}
		return list;
	}
	
	public List<MFriend> findAll() {
		
		return findAll(new ArrayList<WhereCondition>());
	}
	public List<MFriend> findAll(List<WhereCondition> whereConditions) {
		String loginUserId = MOEApplication.userInfo.getId();

		WhereCondition [] con = new WhereCondition[whereConditions.size()];
		con = whereConditions.toArray(con);
		QueryBuilder<MFriend> qb = daoSession.queryBuilder(MFriend.class)
				.where(Properties.LoginUserId.eq(loginUserId),con);
		
		List<MFriend> list =  qb.orderAsc(Properties.Nickname).list();
		if(list != null){
			Collections.sort(list, new FriendListComparator());
		}
		return list;
	}

}
