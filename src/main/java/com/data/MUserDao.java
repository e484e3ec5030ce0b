/*
 * Maps MUser objects to rows of the MUSER SQLite table for greenDAO's AbstractDao. Rows are keyed
 * by the nullable Long id in _id. bindValues writes the six fields into a prepared statement at
 * positions one above their Properties ordinals. readKey and both readEntity forms read the same
 * columns back from a cursor offset. updateKeyAfterInsert stores the assigned row id in the
 * entity. The boolean mute is kept as a 1 or 0 integer.
 */
package com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.db.model.MUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MUSER".
 */
public class MUserDao extends AbstractDao<MUser, Long> {

    /**
     * createTable and dropTable repeat this name inside their SQL strings, so all three must
     * change together.
     */
    public static final String TABLENAME = "MUSER";

    /**
     * Properties of entity MUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position: Mute at ordinal 4 is bind parameter 5 and cursor
         * column offset + 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Mute = new Property(4, boolean.class, "mute", false, "MUTE");
        public final static Property LoginUserId = new Property(5, String.class, "loginUserId", false, "LOGIN_USER_ID");
    }

    public MUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only MUTE is NOT NULL, because it is the one primitive field; _id and the text columns
        // may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"AVATAR\" TEXT," + // 2: avatar
                "\"USERNAME\" TEXT," + // 3: username
                "\"MUTE\" INTEGER NOT NULL," + // 4: mute
                "\"LOGIN_USER_ID\" TEXT);"); // 5: loginUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUSER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MUser entity) {
        // Resets every parameter to NULL so text fields skipped below for being null are stored as
        // NULL, not as an earlier entity's values.
        stmt.clearBindings();

        // A null id leaves _id NULL, letting AUTOINCREMENT choose the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
        // mute true binds 1 and false binds 0 at parameter 5.
        stmt.bindLong(5, entity.getMute() ? 1L : 0L);

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(6, loginUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MUser entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only _id at the offset where this entity's columns begin.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MUser readEntity(Cursor cursor, int offset) {
        // Builds a new instance from columns offset through offset + 5. Text columns that are NULL
        // become null, and mute is true for any nonzero stored value.
        MUser entity = new MUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
            cursor.getShort(offset + 4) != 0, // mute
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // loginUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MUser entity, int offset) {
        // Refreshes an existing instance in place with the same mapping as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMute(cursor.getShort(offset + 4) != 0);
        entity.setLoginUserId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(MUser entity, long rowId) {
        // Puts the assigned row id into the entity so it can be found again by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MUser entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MUser entity) {
        // Dereferences entity, so the argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks MUser as mutable to the base class, in line with the setters used by the in-place
        // readEntity and updateKeyAfterInsert.
        return true;
    }
}
