/*
 * Base for the per-entity DAO wrappers. On construction it fetches the application's DaoSession
 * and caches each generated DAO from it in protected fields, so a subclass may only be built once
 * that session exists.
 */
package com.db.dao;

import com.data.DaoSession;
import com.data.MFriendDao;
import com.data.MGroupDao;
import com.data.MGroupMemberDao;
import com.data.MMessageDao;
import com.data.MNewFriendDao;
import com.data.MRoomDao;
import com.data.MUserDao;
import com.moe.www.MOEApplication;

public class MBaseDao {
	protected DaoSession daoSession = MOEApplication. application.
			getDaoSession();
	protected MGroupDao mGroupDao = daoSession.getMGroupDao();
	protected MGroupMemberDao mGroupMemberDao = daoSession.getMGroupMemberDao();
	protected MFriendDao mFriendDao = daoSession.getMFriendDao();
	protected MUserDao mUserDao = daoSession.getMUserDao();
	protected MRoomDao mRoomDao = daoSession.getMRoomDao();
	protected MMessageDao mMessageDao = daoSession.getMMessageDao();
	protected MNewFriendDao mNewFriendDao = daoSession.getMNewFriendDao();
}
