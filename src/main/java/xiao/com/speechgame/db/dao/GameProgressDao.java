/*
 * Maps ProgressRecord to the game_progress table, whose columns are GAME_TYPE (the key), CUR_LEVEL
 * and RESERVE. The cursor offsets 0 to 2 in readEntity, the statement parameters 1 to 3 in
 * bindValues, and the column order in createTable must all follow the same order. The typed
 * methods do the work. The Object-typed overrides at the end cast and delegate to them, so
 * AbstractDao can call them generically.
 */
package xiao.com.speechgame.db.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import xiao.com.speechgame.db.ProgressRecord;

public class GameProgressDao extends AbstractDao {
    public static final String TABLENAME = "game_progress";

    public static class Properties {
        /**
         * The fourth argument marks the key property. It is a primitive long, so a record always
         * has a key value.
         */
        public final static Property GameType = new Property(0, long.class, "gameType", true, "GAME_TYPE");
        public final static Property CurLevel = new Property(1, Integer.class, "curLevel", false, "CUR_LEVEL");
        public final static Property Reserve = new Property(2, String.class, "reserve", false, "RESERVE");
    }

    public GameProgressDao(DaoConfig config) {
        super(config);
    }

    public GameProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public ProgressRecord readEntity(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor. Nullable columns are
        // checked with isNull first, so NULL reads back as null and not as a number.
        return new ProgressRecord(cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    public void readEntity(Cursor cursor, ProgressRecord obj, int offset) {
        obj.setGameType(cursor.getLong(offset + 0));
        obj.setCurLevel(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        obj.setReserve(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * GAME_TYPE is declared INTEGER PRIMARY KEY, so it is SQLite's rowid and the insert's row id
     * equals the key. For example, inserting game type 2 returns rowId 2, which is written back
     * unchanged.
     */
    protected Long updateKeyAfterInsert(ProgressRecord record, long rowId) {
        record.setGameType(rowId);
        return rowId;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (ProgressRecord) entity);
    }

    protected void bindValues(SQLiteStatement statement, ProgressRecord record) {
        // clearBindings leaves skipped parameters as NULL, so a null level or reserve stores NULL
        // rather than an old value.
        statement.clearBindings();
        // Statement parameters count from 1, while cursor offsets count from 0, so column 0 binds
        // as parameter 1.
        statement.bindLong(1, record.getGameType());
        Integer curLevel = record.getCurLevel();
        if (curLevel != null) {
            statement.bindLong(2, curLevel);
        }
        String reserve = record.getReserve();
        if (reserve != null) {
            statement.bindString(3, reserve);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity, at offset + 0.
        return cursor.getLong(offset + 0);
    }

    /**
     * A null record yields a null key rather than throwing.
     */
    public Long getKey(ProgressRecord record) {
        if (record != null) {
            return record.getGameType();
        } else {
            return null;
        }
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster's onCreate passes false, so creating an existing table throws there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes GAME_TYPE the rowid, which loading by row id in
        // GameProgressManager relies on.
        db.execSQL("CREATE TABLE " + constraint + "'game_progress' (" +
                "'GAME_TYPE' INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: GAME_TYPE
                "'CUR_LEVEL' INTEGER," + // 1: CUR_LEVEL
                "'RESERVE' TEXT);"); // 2: RESERVE
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        db.execSQL(new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("'game_progress'").toString());
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // Any entity that is not a ProgressRecord fails here with ClassCastException.
        return updateKeyAfterInsert((ProgressRecord)entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((ProgressRecord)entity);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (ProgressRecord)entity, offset);
    }
}
