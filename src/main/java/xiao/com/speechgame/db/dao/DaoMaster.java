/*
 * Defines the database schema for four entity tables and hands out DAO sessions over it.
 * createAllTables and dropAllTables call each DAO's static table method in turn. OpenHelper
 * creates the tables when the database file is new, and DevOpenHelper drops and recreates all of
 * them on any version change, so stored rows do not survive an upgrade. The constructor registers
 * the four DAO classes, and newSession passes their configs to a DaoSession.
 */
package xiao.com.speechgame.db.dao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it makes existing databases go through onUpgrade,
     * which in DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 1;

    //建表所有表
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        GameLevelDao.createTable(db, ifNotExists);
        GameProgressDao.createTable(db, ifNotExists);
        ResourceDao.createTable(db, ifNotExists);
        RecordDao.createTable(db, ifNotExists);
    }

    //删除所有表
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        GameLevelDao.dropTable(db, ifExists);
        GameProgressDao.dropTable(db, ifExists);
        ResourceDao.dropTable(db, ifExists);
        RecordDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {
        //构造初始化，具体参数查看SQLiteOpenHelper构造函数
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        //调用建表函数创建数据库
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only when the database file has no schema
            // yet.
            createAllTables(db, false);
        }
    }

    //在升级数据库时将原有数据库表删除并重新创建
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the drop from failing on a table the old schema never had.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    //初始化并注册dao类
    public DaoMaster(SQLiteDatabase db) {
        // The registrations must happen before newSession, because DaoSession looks each config up
        // by DAO class and fails on a missing one.
        super(db, SCHEMA_VERSION);
        registerDaoClass((Class) GameLevelDao.class);
        registerDaoClass((Class) GameProgressDao.class);
        registerDaoClass((Class) ResourceDao.class);
        registerDaoClass((Class) RecordDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session scope, entities loaded through the session are cached by key, so
        // loading the same row twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
