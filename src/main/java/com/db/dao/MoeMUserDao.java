/*
 * Saves the logged-in user's own profile row with LoginUserId stamped, and find loads that single
 * row, returning null when none exists.
 */
package com.db.dao;

import com.data.MUserDao;
import com.db.model.MUser;
import com.moe.www.MOEApplication;

public class MoeMUserDao extends MBaseDao {
	public void save(MUser user) {
		user.setLoginUserId(MOEApplication.userInfo.getId());
		mUserDao.save(user);
	}

	public MUser find() {
		String loginUserId = MOEApplication.userInfo.getId();
		return daoSession.queryBuilder(MUser.class)
				.where(MUserDao.Properties.LoginUserId.eq(loginUserId))
				.unique();
	}
}
