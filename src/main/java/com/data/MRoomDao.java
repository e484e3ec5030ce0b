/*
 * Maps MRoom objects, one conversation list entry each, to rows of the MROOM SQLite table for
 * greenDAO's AbstractDao. Rows are keyed by the nullable Long id in _id. bindValues writes each
 * field into a prepared statement at a position one above its Properties ordinal. readKey and both
 * readEntity forms read the same twelve columns in the same order, starting at a cursor offset.
 * The two boolean fields are stored as 1 or 0 and read back as nonzero-is-true. After an insert,
 * updateKeyAfterInsert copies the assigned row id into the entity.
 */
package com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.db.model.MRoom;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MROOM".
 */
public class MRoomDao extends AbstractDao<MRoom, Long> {

    /**
     * createTable and dropTable hard-code the same name, so a rename has to touch all three.
     */
    public static final String TABLENAME = "MROOM";

    /**
     * Properties of entity MRoom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position: Unread at ordinal 7 binds as parameter 8 and is read
         * from cursor column offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Rid = new Property(1, String.class, "rid", false, "RID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property Unread = new Property(7, int.class, "unread", false, "UNREAD");
        /**
         * The boolean properties live in INTEGER NOT NULL columns, holding 1 or 0 as written by
         * bindValues.
         */
        public final static Property IsAt = new Property(8, boolean.class, "isAt", false, "IS_AT");
        public final static Property MakeTop = new Property(9, boolean.class, "makeTop", false, "MAKE_TOP");
        /**
         * makeMute is an int, not a boolean, so its whole value is stored and read back unchanged.
         * makeTop, next to it, is reduced to 1 or 0.
         */
        public final static Property MakeMute = new Property(10, int.class, "makeMute", false, "MAKE_MUTE");
        public final static Property LoginUserId = new Property(11, String.class, "loginUserId", false, "LOGIN_USER_ID");
    }

    public MRoomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes the call a no-op on an existing table; without it, creation fails if
        // the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every primitive field gets a NOT NULL column; only _id and the text columns may hold
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MROOM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RID\" TEXT," + // 1: rid
                "\"TYPE\" INTEGER NOT NULL," + // 2: type
                "\"TITLE\" TEXT," + // 3: title
                "\"AVATAR\" TEXT," + // 4: avatar
                "\"CONTENT\" TEXT," + // 5: content
                "\"TIME\" INTEGER NOT NULL," + // 6: time
                "\"UNREAD\" INTEGER NOT NULL," + // 7: unread
                "\"IS_AT\" INTEGER NOT NULL," + // 8: isAt
                "\"MAKE_TOP\" INTEGER NOT NULL," + // 9: makeTop
                "\"MAKE_MUTE\" INTEGER NOT NULL," + // 10: makeMute
                "\"LOGIN_USER_ID\" TEXT);"); // 11: loginUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MROOM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MRoom entity) {
        // Resets all parameters to NULL, so text fields skipped below for being null do not carry
        // over values bound for an earlier entity.
        stmt.clearBindings();

        // A null id leaves _id NULL, so AUTOINCREMENT assigns one on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(2, rid);
        }
        // type is a primitive and always bound, even when the optional rid before it is skipped.
        stmt.bindLong(3, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(5, avatar);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getUnread());
        // true becomes 1 and false becomes 0. For example, isAt true and makeTop false bind 1 at
        // parameter 9 and 0 at parameter 10.
        stmt.bindLong(9, entity.getIsAt() ? 1L : 0L);
        stmt.bindLong(10, entity.getMakeTop() ? 1L : 0L);
        // Bound unchanged, so any int value of makeMute is kept.
        stmt.bindLong(11, entity.getMakeMute());

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(12, loginUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MRoom entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at the given offset; a plain query over this table uses offset 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MRoom readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order from offset to offset + 11. IS_AT and MAKE_TOP
        // are read as shorts and compared with zero to become booleans.
        MRoom entity = new MRoom( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // rid
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatar
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.getLong(offset + 6), // time
            cursor.getInt(offset + 7), // unread
            cursor.getShort(offset + 8) != 0, // isAt
            cursor.getShort(offset + 9) != 0, // makeTop
            cursor.getInt(offset + 10), // makeMute
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // loginUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MRoom entity, int offset) {
        // Refreshes an existing instance in place with the same mapping as the constructor form,
        // overwriting all twelve fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAvatar(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setUnread(cursor.getInt(offset + 7));
        // Any nonzero stored value reads as true, so the 1 written by bindValues comes back true
        // and the 0 comes back false.
        entity.setIsAt(cursor.getShort(offset + 8) != 0);
        entity.setMakeTop(cursor.getShort(offset + 9) != 0);
        entity.setMakeMute(cursor.getInt(offset + 10));
        entity.setLoginUserId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(MRoom entity, long rowId) {
        // Writes the new row id into the entity so later updates and deletes address that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MRoom entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MRoom entity) {
        // Dereferences entity, so callers must pass a non-null MRoom.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks MRoom as mutable to the base class, matching the setters the in-place readEntity
        // and updateKeyAfterInsert use.
        return true;
    }
}
