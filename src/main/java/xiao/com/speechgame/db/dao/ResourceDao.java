package xiao.com.speechgame.db.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import xiao.com.speechgame.db.HistoryRecord;

/**
 * The word table. Its rows have no key.
 */
public class ResourceDao extends AbstractDao {
    public static final String TABLENAME = "resource";

    public static class Properties {
        /**
         * Word has no null check on read, matching its NOT NULL column. Answers and reserve are
         * the nullable columns.
         */
        public final static Property Word = new Property(0, String.class, "word", false, "WORD");
        public final static Property Answers = new Property(1, String.class, "answers", false, "ANSWERS");
        public final static Property GameType = new Property(2, int.class, "gameType", false, "GAME_TYPE");
        public final static Property Level = new Property(3, int.class, "level", false, "LEVEL");
        public final static Property Pictures = new Property(4, int.class, "pictures", false, "PICTURES");
        public final static Property Reserve = new Property(5, String.class, "reserve", false, "RESERVE");
    }

    public ResourceDao(DaoConfig config) {
        super(config);
    }

    public ResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public HistoryRecord readEntity(Cursor cursor, int offset) {
        // The mapped type is HistoryRecord. Offsets follow the Properties ordinals, from 0 for
        // WORD to 5 for RESERVE.
        return new HistoryRecord(cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Refills an existing record in place, with the same offsets as the constructor form.
     */
    public void readEntity(Cursor cursor, HistoryRecord obj, int offset) {
        obj.setWord(cursor.getString(offset + 0));
        obj.setAnswers(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        obj.setGameType(cursor.getInt(offset + 2));
        obj.setLevel(cursor.getInt(offset + 3));
        obj.setPictures(cursor.getInt(offset + 4));
        obj.setReserve(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (HistoryRecord) entity);
    }

    protected void bindValues(SQLiteStatement statement, HistoryRecord record) {
        // Clearing first keeps a null answers or reserve from inheriting the previous record's
        // binding.
        statement.clearBindings();
        // getWord must not be null: Android's bindString rejects null, and the column is NOT NULL.
        statement.bindString(1, record.getWord());
        String answers = record.getAnswers();
        if (answers != null) {
            statement.bindString(2, answers);
        }
        statement.bindLong(3, record.getGameType());
        statement.bindLong(4, record.getLevel());
        statement.bindLong(5, record.getPictures());
        String reserve = record.getReserve();
        if (reserve != null) {
            statement.bindString(6, reserve);
        }
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        // No key column exists, so no key is read, returned, or written back after insert.
        return null;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'resource' (" +
                "'WORD' TEXT NOT NULL ," + // 0: word
                "'ANSWERS' TEXT," + // 1: answers
                "'GAME_TYPE' INTEGER NOT NULL ," + // 2: gameType
                "'LEVEL' INTEGER NOT NULL ," + // 3: level
                "'PICTURES' INTEGER NOT NULL ," + // 4: pictures
                "'RESERVE' TEXT);"); // 5: reserve
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("'resource'").toString());
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (HistoryRecord) entity, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // The rowid from insert is dropped, because the record has no key field to hold it.
        return null;
    }

    @Override
    public Object getKey(Object entity) {
        return null;
    }
}
