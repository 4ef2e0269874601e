/*
 * Maps SpeechRecord to the record table, which has eight columns: an autoincrement _id key, game
 * type, rid, rid flag, serial number, detection result, timestamp and reserve. readEntity reads
 * cursor offsets 0 to 7, and bindValues fills parameters 1 to 8. Both follow the column order in
 * createTable. After an insert, updateKeyAfterInsert writes the generated _id back into the
 * record. The Object-typed overrides cast and delegate to the typed methods so AbstractDao can
 * call them generically.
 */
package xiao.com.speechgame.db.dao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import xiao.com.speechgame.db.SpeechRecord;

public class RecordDao extends AbstractDao {
    public static final String TABLENAME = "record";

    public static class Properties {
        /**
         * A boxed Long, so a record can have no id before it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GameType = new Property(1, int.class, "gameType", false, "GAME_TYPE");
        public final static Property Rid = new Property(2, String.class, "rid", false, "RID");
        public final static Property RidFlag = new Property(3, String.class, "ridFlag", false, "RID_FLAG");
        public final static Property SerialNo = new Property(4, int.class, "serialNo", false, "SERIAL_NO");
        public final static Property DetectionRes = new Property(5, String.class, "detectionRes", false, "DETECTION_RES");
        /**
         * Both the property name and the column name end in a space, matching the quoted
         * 'TIMESTAMP ' column below. Queries must use the name exactly as written.
         */
        public final static Property Timestamp = new Property(6, String.class, "timestamp ", false, "TIMESTAMP ");
        public final static Property Reserve = new Property(7, String.class, "reserve", false, "RESERVE");
    }

    public RecordDao(DaoConfig config) {
        super(config);
    }

    public RecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    public SpeechRecord readEntity(Cursor cursor, int offset) {
        // Only id, detectionRes and reserve are checked for NULL. The other columns are NOT NULL
        // in the table, so they are read directly.
        return new SpeechRecord(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.getString(offset + 2),
                cursor.getString(offset + 3), cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    public void readEntity(Cursor cursor, SpeechRecord obj, int offset) {
        // Fills an existing object in place, using the same offsets and the same NULL handling as
        // the constructor-based read above.
        obj.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        obj.setGameType(cursor.getInt(offset + 1));
        obj.setRid(cursor.getString(offset + 2));
        obj.setRidFlag(cursor.getString(offset + 3));
        obj.setSerialNo(cursor.getInt(offset + 4));
        obj.setDetectionRes(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        obj.setTimestamp(cursor.getString(offset + 6));
        obj.setReserve(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * _id is INTEGER PRIMARY KEY, so the insert's row id is the new _id. For example, if 41 is the
     * largest id ever used, the insert returns 42 and the record gets 42.
     */
    protected Long updateKeyAfterInsert(SpeechRecord record, long rowId) {
        record.setId(rowId);
        return rowId;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (SpeechRecord) entity);
    }

    protected void bindValues(SQLiteStatement statement, SpeechRecord record) {
        statement.clearBindings();
        Long id = record.getId();
        // A null id leaves parameter 1 as NULL after clearBindings, so SQLite assigns the next
        // _id.
        if (id != null) {
            statement.bindLong(1, id);
        }
        statement.bindLong(2, record.getGameType());
        // Android's bindString rejects null. Rid, ridFlag and timestamp must be non-null,
        // matching their NOT NULL columns.
        statement.bindString(3, record.getRid());
        statement.bindString(4, record.getRidFlag());
        statement.bindLong(5, record.getSerialNo());
        // DETECTION_RES is nullable. Skipping the bind leaves NULL in that column.
        String audioPath = record.getDetectionRes();
        if (audioPath != null) {
            statement.bindString(6, audioPath);
        }
        String extra = record.getReserve();
        if (extra != null) {
            // reserve is bound before timestamp. This is harmless, since the parameter index and
            // not the call order picks the column.
            statement.bindString(8, extra);
        }
        // Parameter 7 is the TIMESTAMP column, the seventh in createTable.
        statement.bindString(7, record.getTimestamp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, matching the nullable Id property.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    public Long getKey(SpeechRecord record) {
        if (record != null) {
            return record.getId();
        } else {
            return null;
        }
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes ids strictly increasing and never reuses one, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "'record' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'GAME_TYPE' INTEGER NOT NULL ," + // 1: gameType
                "'RID' TEXT NOT NULL ," + // 2: rid
                "'RID_FLAG' TEXT NOT NULL ," + // 3: ridFlag
                "'SERIAL_NO' INTEGER NOT NULL ," + // 4: serialNo
                "'DETECTION_RES' TEXT," + // 5: detectionRes
                "'TIMESTAMP ' TEXT NOT NULL ," + // 6: timestamp
                "'RESERVE' TEXT);"); // 7: reserve
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        db.execSQL(new StringBuilder("DROP TABLE ").append(ifExists ? "IF EXISTS " : "").append("'record'").toString());
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (SpeechRecord) entity, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((SpeechRecord) entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getKey((SpeechRecord) entity);
    }
}
