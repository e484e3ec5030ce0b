/*
 * Maps MGroupMember objects to table MGROUP_MEMBER. Its columns are gid and mid text, name,
 * avatar, the two integers grade and mute, and the login user id. Properties ordinals, createTable
 * column order, one-based bind slots and cursor offsets share one ordering, so Property n binds to
 * slot n + 1 and is read from offset + n. Text fields may be NULL, while the two int fields are
 * NOT NULL and always written.
 */
package com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.db.model.MGroupMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MGROUP_MEMBER".
 */
public class MGroupMemberDao extends AbstractDao<MGroupMember, Long> {

    public static final String TABLENAME = "MGROUP_MEMBER";

    /**
     * Properties of entity MGroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Gid = new Property(1, String.class, "gid", false, "GID");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        /**
         * grade is a primitive int, as is mute, so neither has a null state and both map to NOT
         * NULL columns.
         */
        public final static Property Grade = new Property(5, int.class, "grade", false, "GRADE");
        public final static Property Mute = new Property(6, int.class, "mute", false, "MUTE");
        public final static Property LoginUserId = new Property(7, String.class, "loginUserId", false, "LOGIN_USER_ID");
    }

    public MGroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The schema has no unique constraint, so the table accepts the same gid and mid pair in
        // more than one row.
        db.execSQL("CREATE TABLE " + constraint + "\"MGROUP_MEMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GID\" TEXT," + // 1: gid
                "\"MID\" TEXT," + // 2: mid
                "\"NAME\" TEXT," + // 3: name
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"GRADE\" INTEGER NOT NULL," + // 5: grade
                "\"MUTE\" INTEGER NOT NULL," + // 6: mute
                "\"LOGIN_USER_ID\" TEXT);"); // 7: loginUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MGROUP_MEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MGroupMember entity) {
        // Clearing first ensures a null text field is written as NULL and not as a value left from
        // the statement's previous use.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next autoincrement value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }
        // Always bound: grade goes to slot 6 and mute to slot 7, matching ordinals 5 and 6, and
        // the NOT NULL columns reject a missing value.
        stmt.bindLong(6, entity.getGrade());
        stmt.bindLong(7, entity.getMute());

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(8, loginUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MGroupMember entity) {
        // Wraps the raw statement so inserts through either statement type use the same binding
        // code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, for lookups that do not need the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MGroupMember readEntity(Cursor cursor, int offset) {
        // With offset 0, the columns are read in schema order: grade from column 5 and mute from
        // column 6 via getInt, with no null check because the schema forbids NULL there.
        MGroupMember entity = new MGroupMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.getInt(offset + 5), // grade
            cursor.getInt(offset + 6), // mute
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // loginUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MGroupMember entity, int offset) {
        // Fills an existing object from the current row, keeping the isNull check for the nullable
        // text columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGrade(cursor.getInt(offset + 5));
        entity.setMute(cursor.getInt(offset + 6));
        entity.setLoginUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MGroupMember entity, long rowId) {
        // Writes the inserted row id back into the member so later updates target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MGroupMember entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MGroupMember entity) {
        // Calls getId directly, so it throws on a null entity; returns false for a member not yet
        // given an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class set the id on the existing object after insert.
        return true;
    }
}
