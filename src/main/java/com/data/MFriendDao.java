/*
 * Maps MFriend objects to rows of table MFRIEND, which has an autoincrement _id and six text
 * columns. Properties gives each field a zero-based ordinal that matches its column position in
 * createTable. bindValues writes fields into one-based statement slots, and both readEntity
 * methods read them back from a cursor starting at offset. Every field is an object type, so a
 * null value is left unbound on write and read back as null from a NULL column.
 */
package com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.db.model.MFriend;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MFRIEND".
 */
public class MFriendDao extends AbstractDao<MFriend, Long> {

    public static final String TABLENAME = "MFRIEND";

    /**
     * Properties of entity MFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag, with column name "_id". Adding a
         * field means adding a Property, a column, a bind slot and a cursor read at the same
         * position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fid = new Property(1, String.class, "fid", false, "FID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property FirstLetter = new Property(4, String.class, "firstLetter", false, "FIRST_LETTER");
        public final static Property Alias = new Property(5, String.class, "alias", false, "ALIAS");
        public final static Property LoginUserId = new Property(6, String.class, "loginUserId", false, "LOGIN_USER_ID");
    }

    public MFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the cursor positions readEntity expects: _id at offset + 0
        // through LOGIN_USER_ID at offset + 6.
        db.execSQL("CREATE TABLE " + constraint + "\"MFRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FID\" TEXT," + // 1: fid
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"FIRST_LETTER\" TEXT," + // 4: firstLetter
                "\"ALIAS\" TEXT," + // 5: alias
                "\"LOGIN_USER_ID\" TEXT);"); // 6: loginUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MFRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MFriend entity) {
        // Statements are reused, so clearing first makes a skipped null field bind as NULL instead
        // of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so on insert SQLite assigns the next autoincrement row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fid = entity.getFid();
        if (fid != null) {
            stmt.bindString(2, fid);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String firstLetter = entity.getFirstLetter();
        if (firstLetter != null) {
            stmt.bindString(5, firstLetter);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(6, alias);
        }

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            // Slot 7 holds Property ordinal 6; each slot is the ordinal plus one.
            stmt.bindString(7, loginUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MFriend entity) {
        // Wraps the raw Android statement so both paths share the single binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column read, so readKey works without building the entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MFriend readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column; with offset 3, nickname is
        // read from column 5.
        MFriend entity = new MFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // firstLetter
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // alias
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // loginUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MFriend entity, int offset) {
        // Overwrites every field of an existing object from the row, setting a field to null where
        // its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirstLetter(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlias(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLoginUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(MFriend entity, long rowId) {
        // Writes the database-assigned row id back so the object can be updated or deleted after
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MFriend entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MFriend entity) {
        // Unlike getKey, this needs a non-null entity; an unsaved object with a null id reports no
        // key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that fields may be set after construction, which the id write-back
        // in updateKeyAfterInsert relies on.
        return true;
    }
}
