/*
 * Maps MNewFriend objects to rows of the MNEW_FRIEND SQLite table for greenDAO's AbstractDao. Rows
 * are keyed by the nullable Long id in the _id column. bindValues writes each field into a
 * prepared statement at a position one above its Properties ordinal. readKey and both readEntity
 * forms read the same columns in the same order, starting at a cursor offset. After an insert,
 * updateKeyAfterInsert copies the row id back into the entity. The Properties ordinals, the CREATE
 * TABLE column order, the bind positions and the cursor offsets must stay aligned.
 */
package com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.db.model.MNewFriend;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MNEW_FRIEND".
 */
public class MNewFriendDao extends AbstractDao<MNewFriend, Long> {

    /**
     * createTable and dropTable also spell this name out in their SQL, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "MNEW_FRIEND";

    /**
     * Properties of entity MNewFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the zero-based column position, so State at ordinal 5 is bind parameter 6 and
         * cursor column offset + 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FromId = new Property(1, String.class, "fromId", false, "FROM_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * The int and long properties map to NOT NULL columns, which is why readEntity reads them
         * without an isNull check.
         */
        public final static Property State = new Property(5, int.class, "state", false, "STATE");
        public final static Property Time = new Property(6, long.class, "time", false, "TIME");
        public final static Property LoginUserId = new Property(7, String.class, "loginUserId", false, "LOGIN_USER_ID");
    }

    public MNewFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY AUTOINCREMENT lets SQLite pick a fresh id whenever an insert leaves
        // _id NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MNEW_FRIEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM_ID\" TEXT," + // 1: fromId
                "\"NAME\" TEXT," + // 2: name
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"CONTENT\" TEXT," + // 4: content
                "\"STATE\" INTEGER NOT NULL," + // 5: state
                "\"TIME\" INTEGER NOT NULL," + // 6: time
                "\"LOGIN_USER_ID\" TEXT);"); // 7: loginUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MNEW_FRIEND\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MNewFriend entity) {
        // Clearing first resets every parameter to NULL. A field skipped below because it is null
        // is then stored as NULL, instead of keeping the value bound for the previous entity on a
        // reused statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert the database assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(2, fromId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        // state and time are primitives, so they are always bound and fill the NOT NULL columns.
        stmt.bindLong(6, entity.getState());
        stmt.bindLong(7, entity.getTime());

        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(8, loginUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MNewFriend entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the start of this entity's columns. The offset lets those
        // columns follow others in a wider row; for example, offset 3 reads _id from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MNewFriend readEntity(Cursor cursor, int offset) {
        // Builds a new instance from columns offset through offset + 7, in Properties order. SQL
        // NULL in the id or text columns becomes Java null.
        MNewFriend entity = new MNewFriend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // state
            cursor.getLong(offset + 6), // time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // loginUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MNewFriend entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // form, overwriting every field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setState(cursor.getInt(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setLoginUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(MNewFriend entity, long rowId) {
        // rowId is the key of the row just written. Storing it in the entity lets later update and
        // delete calls find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MNewFriend entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MNewFriend entity) {
        // Reports whether the entity already has a database key. It dereferences entity, so the
        // argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks MNewFriend as mutable to the base class, matching the setters used by the in-place
        // readEntity and by updateKeyAfterInsert.
        return true;
    }
}
