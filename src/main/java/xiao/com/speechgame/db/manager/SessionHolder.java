/*
 * Opens the speechGame database once, through DevOpenHelper, and keeps a single DaoSession that
 * every manager takes its DAO from. All managers therefore share one connection and one identity
 * cache. getInstance is synchronized, so threads that call at the same time build only one holder.
 */
package xiao.com.speechgame.db.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import xiao.com.speechgame.db.dao.DaoMaster;
import xiao.com.speechgame.db.dao.DaoSession;

/**
 * DaoSession 保持器
 */
public class SessionHolder {
    private static SessionHolder instance;
    private DaoSession session;

    private SessionHolder() {
    }

    private SessionHolder(Context context) {
        // Because this is DevOpenHelper, raising SCHEMA_VERSION later drops and recreates every
        // table on upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "speechGame", null);
        // Opening the database runs onCreate on first use, so the tables exist before any DAO
        // queries them.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        session = daoMaster.newSession();
    }

    public static synchronized SessionHolder getInstance(Context context) {
        if (instance == null) {
            instance = new SessionHolder(context);
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
