/*
 * Manages group member rows per group and per logged-in user. saveAll replaces a whole group's
 * member list by calling deleteAll and then inserting in a transaction. The finders filter by Gid
 * and LoginUserId, optionally also by Grade or a name fragment, and re-sort results in memory with
 * GroupMemberListComparator.
 */
package com.db.dao;

import com.data.MGroupMemberDao.Properties;
import com.db.model.GradeType;
import com.db.model.MGroupMember;
import com.moe.www.MOEApplication;
import com.moe.www.utils.GroupMemberListComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class MoeMGroupMemberDao extends MBaseDao {

	public void save(MGroupMember groupMember) {
		groupMember.setLoginUserId(MOEApplication.userInfo.getId());
		mGroupMemberDao.save(groupMember);
	}

	public void saveAll(String gid, List<MGroupMember> groupMemberList) {
		long startTime = System.currentTimeMillis();

		// Deletes every member of gid for this user first, so members missing from the new list
		// disappear. The incoming rows keep whatever loginUserId they already carry.
		deleteAll(gid);
		long endTime = System.currentTimeMillis();
		// Both prints show milliseconds since startTime, so the second figure covers the delete
		// plus the insert.
		System.out.println("ceshigrou3 gid: " + gid + ", "
				+ (endTime - startTime));

		mGroupMemberDao.insertOrReplaceInTx(groupMemberList);

		endTime = System.currentTimeMillis();
		System.out.println("ceshigrou3 gid: " + gid + ", "
				+ (endTime - startTime));

		// Clears the DAO cache so entities cached before the bulk delete are not served by later
		// reads.
		mGroupMemberDao.detachAll();
	}

	public MGroupMember find(String gid, String mid) {
		String loginUserId = MOEApplication.userInfo.getId();
		return daoSession
				.queryBuilder(MGroupMember.class)
				.where(Properties.Gid.eq(gid), Properties.Mid.eq(mid),
						Properties.LoginUserId.eq(loginUserId)).unique();
	}

	public void delete(String gid, List<String> memberIdList) {
		String loginUserId = MOEApplication.userInfo.getId();
		// Issues one delete per member id; an empty list deletes nothing.
		for (int i = 0; i < memberIdList.size(); i++) {
			daoSession
					.queryBuilder(MGroupMember.class)
					.where(Properties.Gid.eq(gid),
							Properties.Mid.eq(memberIdList.get(i)),
							Properties.LoginUserId.eq(loginUserId)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
		}

	}

	public void deleteAll(String gid) {
		String loginUserId = MOEApplication.userInfo.getId();
		daoSession
				.queryBuilder(MGroupMember.class)
				.where(Properties.Gid.eq(gid),
						Properties.LoginUserId.eq(loginUserId)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}

	public List<MGroupMember> findAll(String gid) {
		return findAll(gid, new ArrayList<WhereCondition>());

	}

	public List<MGroupMember> findAll(String gid,
			List<WhereCondition> whereConditions) {
		String loginUserId = MOEApplication.userInfo.getId();
		// Adds the Gid condition to the caller's list itself, so a list reused across calls piles
		// up Gid conditions.
		whereConditions.add(Properties.Gid.eq(gid));
		WhereCondition[] con = new WhereCondition[whereConditions.size()];
		con = whereConditions.toArray(con);
		QueryBuilder<MGroupMember> qb = daoSession.queryBuilder(
				MGroupMember.class).where(
				Properties.LoginUserId.eq(loginUserId), con);
		List<MGroupMember> list = qb.list();
		if (list != null) {
			Collections.sort(list, new GroupMemberListComparator());
		}
		return list;
	}

	public MGroupMember findOwner(String gid) {
		String loginUserId = MOEApplication.userInfo.getId();

		// Expects at most one Owner-grade row per group; unique() throws if several match and
		// returns null if none do.
		return daoSession
				.queryBuilder(MGroupMember.class)
				.where(Properties.LoginUserId.eq(loginUserId),
						Properties.Gid.eq(gid), Properties.Grade.eq(GradeType.Owner)).unique();
	}

	public List<MGroupMember> findAdminList(String gid, int limit) {
		String loginUserId = MOEApplication.userInfo.getId();

		// limit is applied in SQL before the comparator sort. With limit 5 and 8 admins, five rows
		// are chosen in an order the equal-Grade sort does not fix, and only those are re-sorted.
		List<MGroupMember> list = daoSession
				.queryBuilder(MGroupMember.class)
				.where(Properties.LoginUserId.eq(loginUserId),
						Properties.Gid.eq(gid), Properties.Grade.eq(GradeType.Admin))
				.limit(limit).orderAsc(Properties.Grade).list();
		if (list != null) {
			Collections.sort(list, new GroupMemberListComparator());
		}
		return list;
	}

	public List<MGroupMember> findMemberList(String gid, int limit) {
		String loginUserId = MOEApplication.userInfo.getId();

		// Here the SQL sort by Name decides which rows survive the limit: limit 3 keeps the three
		// alphabetically first members before the comparator reorders them.
		List<MGroupMember> list = daoSession
				.queryBuilder(MGroupMember.class)
				.where(Properties.LoginUserId.eq(loginUserId),
						Properties.Gid.eq(gid), Properties.Grade.eq(GradeType.Member))
				.limit(limit).orderAsc(Properties.Name).list();
		if (list != null) {
			Collections.sort(list, new GroupMemberListComparator());
		}
		return list;
	}

	public List<MGroupMember> findLikeNameWord(String gid,String nameWord) {
		String loginUserId = MOEApplication.userInfo.getId();
		List<MGroupMember> list =  daoSession
				.queryBuilder(MGroupMember.class)
				.where(Properties.Gid.eq(gid),
						Properties.Name.like("%" + nameWord + "%"),
						Properties.LoginUserId.eq(loginUserId))
				.orderDesc(Properties.Grade).list();
		
		if (list != null) {
			Collections.sort(list, new GroupMemberListComparator());
		}
		return list;
	}
}
