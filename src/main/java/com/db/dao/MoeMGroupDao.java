/*
 * Gives access to group rows for the logged-in user. save stamps LoginUserId, while lookup and
 * delete match Gid plus that id. List queries return rows sorted by Name ascending, with no
 * re-sort in Java.
 */
package com.db.dao;

import com.data.MGroupDao.Properties;
import com.db.model.MGroup;
import com.moe.www.MOEApplication;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class MoeMGroupDao extends MBaseDao {	
	public void save(MGroup group){
		group.setLoginUserId(MOEApplication.userInfo.getId());
		mGroupDao.save(group);
	}

	public MGroup find(String gid) {
		String loginUserId = MOEApplication.userInfo.getId();
		// Gid plus login user should match at most one row; greenDAO's unique() returns null on
		// none and throws on several.
		return daoSession
				.queryBuilder(MGroup.class)
				.where(Properties.Gid.eq(gid),Properties.LoginUserId.eq(loginUserId))
				.unique();
	}
	public void delete(String gid){
		String loginUserId = MOEApplication.userInfo.getId();
		daoSession.queryBuilder(MGroup.class).where(
				Properties.Gid.eq(gid),
				Properties.LoginUserId.eq(loginUserId)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}
	
	public List<MGroup> findAll() {
		String loginUserId = MOEApplication.userInfo.getId();
		QueryBuilder<MGroup> qb = daoSession
				.queryBuilder(MGroup.class).where(
						Properties.LoginUserId.eq(loginUserId));
		return qb.orderAsc(Properties.Name).list();
	}
	
	public List<MGroup> findListByName(String nameWord) {
		String loginUserId = MOEApplication.userInfo.getId();
		// The name word goes into LIKE unescaped, e.g. "ab" becomes %ab% and matches any name
		// containing ab.
		QueryBuilder<MGroup> qb = daoSession
				.queryBuilder(MGroup.class).where(Properties.Name.like("%" + nameWord + "%"), 
						Properties.LoginUserId.eq(loginUserId));
		return qb.orderAsc(Properties.Name).list();
	}
}
