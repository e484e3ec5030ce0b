/*
 * Holds one DAO per entity table for a single session. The constructor clones each DaoConfig from
 * the map DaoMaster built, gives each clone the requested identity scope, builds the DAO on it,
 * and registers the DAO under its entity class. The getters return those same DAO instances for
 * the life of the session.
 */
package com.data;

import com.db.model.MFriend;
import com.db.model.MGroup;
import com.db.model.MGroupMember;
import com.db.model.MMessage;
import com.db.model.MNewFriend;
import com.db.model.MRoom;
import com.db.model.MUser;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs, each carrying this session's own identity scope.
     */
    private final DaoConfig mFriendDaoConfig;
    private final DaoConfig mGroupDaoConfig;
    private final DaoConfig mGroupMemberDaoConfig;
    private final DaoConfig mMessageDaoConfig;
    private final DaoConfig mNewFriendDaoConfig;
    private final DaoConfig mRoomDaoConfig;
    private final DaoConfig mUserDaoConfig;

    private final MFriendDao mFriendDao;
    private final MGroupDao mGroupDao;
    private final MGroupMemberDao mGroupMemberDao;
    private final MMessageDao mMessageDao;
    private final MNewFriendDao mNewFriendDao;
    private final MRoomDao mRoomDao;
    private final MUserDao mUserDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope off the shared config in daoConfigMap, so sessions made
        // from one DaoMaster do not share cached entities; get returns null for an unregistered
        // DAO class, which would throw here.
        mFriendDaoConfig = daoConfigMap.get(MFriendDao.class).clone();
        // The scope type chosen in newSession decides whether loaded entities are cached by key
        // for this session.
        mFriendDaoConfig.initIdentityScope(type);

        mGroupDaoConfig = daoConfigMap.get(MGroupDao.class).clone();
        mGroupDaoConfig.initIdentityScope(type);

        mGroupMemberDaoConfig = daoConfigMap.get(MGroupMemberDao.class).clone();
        mGroupMemberDaoConfig.initIdentityScope(type);

        mMessageDaoConfig = daoConfigMap.get(MMessageDao.class).clone();
        mMessageDaoConfig.initIdentityScope(type);

        mNewFriendDaoConfig = daoConfigMap.get(MNewFriendDao.class).clone();
        mNewFriendDaoConfig.initIdentityScope(type);

        mRoomDaoConfig = daoConfigMap.get(MRoomDao.class).clone();
        mRoomDaoConfig.initIdentityScope(type);

        mUserDaoConfig = daoConfigMap.get(MUserDao.class).clone();
        mUserDaoConfig.initIdentityScope(type);

        // The configs must be ready before this point because each DAO takes its identity scope
        // from the config it is given.
        mFriendDao = new MFriendDao(mFriendDaoConfig, this);
        mGroupDao = new MGroupDao(mGroupDaoConfig, this);
        mGroupMemberDao = new MGroupMemberDao(mGroupMemberDaoConfig, this);
        mMessageDao = new MMessageDao(mMessageDaoConfig, this);
        mNewFriendDao = new MNewFriendDao(mNewFriendDaoConfig, this);
        mRoomDao = new MRoomDao(mRoomDaoConfig, this);
        mUserDao = new MUserDao(mUserDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic insert, update, delete
        // and load calls by entity class reach the right table.
        registerDao(MFriend.class, mFriendDao);
        registerDao(MGroup.class, mGroupDao);
        registerDao(MGroupMember.class, mGroupMemberDao);
        registerDao(MMessage.class, mMessageDao);
        registerDao(MNewFriend.class, mNewFriendDao);
        registerDao(MRoom.class, mRoomDao);
        registerDao(MUser.class, mUserDao);
    }

    public MFriendDao getMFriendDao() {
        return mFriendDao;
    }

    public MGroupDao getMGroupDao() {
        return mGroupDao;
    }

    public MGroupMemberDao getMGroupMemberDao() {
        return mGroupMemberDao;
    }

    public MMessageDao getMMessageDao() {
        return mMessageDao;
    }

    public MNewFriendDao getMNewFriendDao() {
        return mNewFriendDao;
    }

    public MRoomDao getMRoomDao() {
        return mRoomDao;
    }

    public MUserDao getMUserDao() {
        return mUserDao;
    }
}
