/*
 * Maps MGroup objects to table MGROUP, which has nine columns: nullable text fields and four
 * primitive fields, a count and three flags, declared NOT NULL. Properties ordinals, createTable
 * column order, one-based bind slots and cursor offsets all follow the same order. A field's slot
 * is its ordinal plus one, and its column is offset plus the ordinal. Flags are stored as the
 * integers 1 or 0 and read back as true for any non-zero value.
 */
package com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.db.model.MGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MGROUP".
 */
public class MGroupDao extends AbstractDao<MGroup, Long> {

    public static final String TABLENAME = "MGROUP";

    /**
     * Properties of entity MGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Gid = new Property(1, String.class, "gid", false, "GID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Announcement = new Property(3, String.class, "announcement", false, "ANNOUNCEMENT");
        /**
         * int and boolean properties have no null state, which is why their columns are NOT NULL
         * and they are always bound.
         */
        public final static Property TotalCount = new Property(4, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property Banned = new Property(5, boolean.class, "banned", false, "BANNED");
        public final static Property BannedAddFriend = new Property(6, boolean.class, "bannedAddFriend", false, "BANNED_ADD_FRIEND");
        public final static Property MakeTop = new Property(7, boolean.class, "makeTop", false, "MAKE_TOP");
        public final static Property LoginUserId = new Property(8, String.class, "loginUserId", false, "LOGIN_USER_ID");
    }

    public MGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four NOT NULL columns have no default, so an insert that left them unbound would
        // break the constraint; bindValues therefore binds them every time.
        db.execSQL("CREATE TABLE " + constraint + "\"MGROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GID\" TEXT," + // 1: gid
                "\"NAME\" TEXT," + // 2: name
                "\"ANNOUNCEMENT\" TEXT," + // 3: announcement
                "\"TOTAL_COUNT\" INTEGER NOT NULL," + // 4: totalCount
                "\"BANNED\" INTEGER NOT NULL," + // 5: banned
                "\"BANNED_ADD_FRIEND\" INTEGER NOT NULL," + // 6: bannedAddFriend
                "\"MAKE_TOP\" INTEGER NOT NULL," + // 7: makeTop
                "\"LOGIN_USER_ID\" TEXT);"); // 8: loginUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MGROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MGroup entity) {
        // Clearing matters for the nullable text slots, which are skipped when null and would
        // otherwise keep an earlier value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id lets SQLite pick the autoincrement row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String announcement = entity.getAnnouncement();
        if (announcement != null) {
            stmt.bindString(4, announcement);
        }
        // Primitive getters cannot return null, so these slots are bound unconditionally; a
        // totalCount of 0 is stored as 0, not NULL.
        stmt.bindLong(5, entity.getTotalCount());
        // Booleans become 1L or 0L: a banned group stores 1 in BANNED and reads back true.
        stmt.bindLong(6, entity.getBanned() ? 1L : 0L);
        stmt.bindLong(7, entity.getBannedAddFriend() ? 1L : 0L);
        stmt.bindLong(8, entity.getMakeTop() ? 1L : 0L);

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(9, loginUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MGroup entity) {
        // Delegates through a wrapper to the DatabaseStatement version, so the mapping lives in
        // one place.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, so a lookup does not need the whole row mapped.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MGroup readEntity(Cursor cursor, int offset) {
        // Primitive columns are read without an isNull check because the schema forbids NULL
        // there; with offset 0, banned comes from column 5, and any non-zero short counts as true.
        MGroup entity = new MGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // announcement
            cursor.getInt(offset + 4), // totalCount
            cursor.getShort(offset + 5) != 0, // banned
            cursor.getShort(offset + 6) != 0, // bannedAddFriend
            cursor.getShort(offset + 7) != 0, // makeTop
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // loginUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MGroup entity, int offset) {
        // Refreshes an existing object in place; the flag columns use the same non-zero test as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnnouncement(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTotalCount(cursor.getInt(offset + 4));
        entity.setBanned(cursor.getShort(offset + 5) != 0);
        entity.setBannedAddFriend(cursor.getShort(offset + 6) != 0);
        entity.setMakeTop(cursor.getShort(offset + 7) != 0);
        entity.setLoginUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(MGroup entity, long rowId) {
        // Stores the new row id on the object so later updates and deletes find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MGroup entity) {
        // Returns null for a null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MGroup entity) {
        // Requires a non-null entity; returns true once an id has been set, by the caller or after
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows the base class to set fields such as the id on an existing object after insert.
        return true;
    }
}
