/*
 * Maps MMessage objects to table MMESSAGE, which has fourteen columns. These are an autoincrement
 * _id, the text fields mid, indexKey, fromId, toId, content, tips, mextFromName, mextFromAvatar
 * and loginUserId, and the NOT NULL integers type, msgType, state and time. Properties ordinals,
 * createTable column order, one-based bind slots and cursor offsets follow one ordering, so
 * Property n binds to slot n + 1 and reads from offset + n. bindValues skips null text fields,
 * leaving them NULL after clearBindings, and always binds the four primitive fields; the two
 * readEntity methods reverse this, turning NULL text columns into null.
 */
package com.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.db.model.MMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MMESSAGE".
 */
public class MMessageDao extends AbstractDao<MMessage, Long> {

    public static final String TABLENAME = "MMESSAGE";

    /**
     * Properties of entity MMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id; the text column MID at ordinal 1 is a separate value
         * with no uniqueness rule in this schema.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, String.class, "mid", false, "MID");
        public final static Property IndexKey = new Property(2, String.class, "indexKey", false, "INDEX_KEY");
        public final static Property FromId = new Property(3, String.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(4, String.class, "toId", false, "TO_ID");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property MsgType = new Property(6, int.class, "msgType", false, "MSG_TYPE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property State = new Property(8, int.class, "state", false, "STATE");
        /**
         * time is a primitive long, written with bindLong and read with getLong so the full 64-bit
         * value survives; reading it with getInt would cut it.
         */
        public final static Property Time = new Property(9, long.class, "time", false, "TIME");
        public final static Property Tips = new Property(10, String.class, "tips", false, "TIPS");
        public final static Property MextFromName = new Property(11, String.class, "mextFromName", false, "MEXT_FROM_NAME");
        public final static Property MextFromAvatar = new Property(12, String.class, "mextFromAvatar", false, "MEXT_FROM_AVATAR");
        /**
         * loginUserId is the last ordinal, 13, so it binds to slot 14 and reads from offset + 13.
         */
        public final static Property LoginUserId = new Property(13, String.class, "loginUserId", false, "LOGIN_USER_ID");
    }

    public MMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER NOT NULL on TYPE, MSG_TYPE, STATE and TIME matches their primitive fields; an
        // insert that left one of them unbound would violate the constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"MMESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MID\" TEXT," + // 1: mid
                "\"INDEX_KEY\" TEXT," + // 2: indexKey
                "\"FROM_ID\" TEXT," + // 3: fromId
                "\"TO_ID\" TEXT," + // 4: toId
                "\"TYPE\" INTEGER NOT NULL," + // 5: type
                "\"MSG_TYPE\" INTEGER NOT NULL," + // 6: msgType
                "\"CONTENT\" TEXT," + // 7: content
                "\"STATE\" INTEGER NOT NULL," + // 8: state
                "\"TIME\" INTEGER NOT NULL," + // 9: time
                "\"TIPS\" TEXT," + // 10: tips
                "\"MEXT_FROM_NAME\" TEXT," + // 11: mextFromName
                "\"MEXT_FROM_AVATAR\" TEXT," + // 12: mextFromAvatar
                "\"LOGIN_USER_ID\" TEXT);"); // 13: loginUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS turns dropping an absent table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MMESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MMessage entity) {
        // Clearing first resets every slot to NULL, which the skipped null text fields depend on
        // when the statement is reused.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL so SQLite assigns the next autoincrement row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(2, mid);
        }

        String indexKey = entity.getIndexKey();
        if (indexKey != null) {
            stmt.bindString(3, indexKey);
        }

        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(4, fromId);
        }

        String toId = entity.getToId();
        if (toId != null) {
            stmt.bindString(5, toId);
        }
        // type and msgType are bound even when zero, since their columns cannot hold NULL.
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getMsgType());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
        // Slots 9 and 10 take state and time, and time goes in as a full long.
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getTime());

        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(11, tips);
        }

        String mextFromName = entity.getMextFromName();
        if (mextFromName != null) {
            stmt.bindString(12, mextFromName);
        }

        String mextFromAvatar = entity.getMextFromAvatar();
        if (mextFromAvatar != null) {
            stmt.bindString(13, mextFromAvatar);
        }

        // The last slot, 14, matches ordinal 13; skipping it for a null loginUserId leaves the
        // column NULL.
        String loginUserId = entity.getLoginUserId();
        if (loginUserId != null) {
            stmt.bindString(14, loginUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MMessage entity) {
        // Wraps the raw statement so both bind paths run the same code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, without building a message.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MMessage readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: with offset 0, content is read from column 7
        // and time from column 9, and the primitive columns skip the isNull check because the
        // schema forbids NULL there.
        MMessage entity = new MMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // indexKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // toId
            cursor.getInt(offset + 5), // type
            cursor.getInt(offset + 6), // msgType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.getInt(offset + 8), // state
            cursor.getLong(offset + 9), // time
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tips
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mextFromName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mextFromAvatar
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // loginUserId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MMessage entity, int offset) {
        // Overwrites all fourteen fields of a message already in memory from the current row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIndexKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFromId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setMsgType(cursor.getInt(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setState(cursor.getInt(offset + 8));
        entity.setTime(cursor.getLong(offset + 9));
        entity.setTips(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMextFromName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMextFromAvatar(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLoginUserId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(MMessage entity, long rowId) {
        // Stores the new row id on the message so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MMessage entity) {
        // Returns null for a null message instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MMessage entity) {
        // Needs a non-null message; returns false until an id is set by the caller or by insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base class set fields on an existing message, such as the id written back after
        // insert.
        return true;
    }
}
