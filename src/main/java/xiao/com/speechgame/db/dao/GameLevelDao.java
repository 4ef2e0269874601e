package xiao.com.speechgame.db.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import xiao.com.speechgame.db.LevelRecord;

/**
 * greenDAO mapping of LevelRecord to the game_level table. Property ordinals are cursor offsets,
 * and bind indexes are ordinal + 1. Properties, both readEntity methods, bindValues and
 * createTable must list the columns in the same order.
 */
public class GameLevelDao extends AbstractDao {
    public static final String TABLENAME = "game_level";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GameType = new Property(1, int.class, "gameType", false, "GAME_TYPE");
        public final static Property Level = new Property(2, int.class, "level", false, "LEVEL");
        public final static Property Total = new Property(3, Integer.class, "total", false, "TOTAL");
        public final static Property Best = new Property(4, Integer.class, "best", false, "BEST");
        public final static Property Reserve = new Property(5, String.class, "reserve", false, "RESERVE");
    }

    public GameLevelDao(DaoConfig config) {
        super(config);
    }

    public GameLevelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public LevelRecord readEntity(Cursor cursor, int offset) {
        // Id, total, best and reserve are nullable columns, so SQL NULL reads back as null.
        // gameType and level are NOT NULL and read straight into ints.
        return new LevelRecord(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Refills an existing record in place. It uses the same offsets as the constructor form above.
     */
    public void readEntity(Cursor cursor, LevelRecord obj, int offset) {
        obj.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        obj.setGameType(cursor.getInt(offset + 1));
        obj.setLevel(cursor.getInt(offset + 2));
        obj.setTotal(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        obj.setBest(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        obj.setReserve(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * After insert, the SQLite rowid becomes the record's id, so a later update or delete of the
     * same object finds its row.
     */
    protected Long updateKeyAfterInsert(LevelRecord record, long rowId) {
        record.setId(rowId);
        return rowId;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (LevelRecord) entity);
    }

    protected void bindValues(SQLiteStatement statement, LevelRecord record) {
        // The statement can be reused between records. Clearing it first means a null field leaves
        // its slot NULL instead of keeping the previous record's value.
        statement.clearBindings();
        Long id = record.getId();
        // A null id stays unbound, so AUTOINCREMENT assigns the next _id.
        if (id != null) {
            statement.bindLong(1, id);
        }
        statement.bindLong(2, record.getGameType());
        statement.bindLong(3, record.getLevel());
        Integer total = record.getTotal();
        if (total != null) {
            statement.bindLong(4, total);
        }
        Integer best = record.getBest();
        if (best != null) {
            statement.bindLong(5, best);
        }
        String reserve = record.getReserve();
        if (reserve != null) {
            statement.bindString(6, reserve);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is _id. A NULL key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long getKey(LevelRecord record) {
        if (record != null) {
            return record.getId();
        } else {
            return null;
        }
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating the table a second time is a no-op instead of an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'game_level' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GAME_TYPE' INTEGER NOT NULL ," + // 1: gameType
                "'LEVEL' INTEGER NOT NULL ," + // 2: level
                "'TOTAL' INTEGER," + // 3: total
                "'BEST' INTEGER," + // 4: best
                "'RESERVE' TEXT);"); // 5: reserve
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("'game_level'").toString());
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (LevelRecord) entity, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((LevelRecord) entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((LevelRecord) entity);
    }
}
