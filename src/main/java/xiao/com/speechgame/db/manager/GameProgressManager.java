/*
 * A single shared manager for the progress table, which has one row per game type, keyed by that
 * type. Because GAME_TYPE is the table's INTEGER PRIMARY KEY, getProgress can load a row directly
 * by row id. initDefaultProgress seeds game types 1 to 3 in one transaction. saveProgress inserts
 * or replaces by key, so saving an existing game type overwrites its whole row.
 */
package xiao.com.speechgame.db.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import xiao.com.speechgame.db.ProgressRecord;
import xiao.com.speechgame.db.dao.DaoSession;
import xiao.com.speechgame.db.dao.GameProgressDao;

/**
 * 进度表格管理员
 */
public class GameProgressManager {
    private static GameProgressManager instance;
    private GameProgressDao dao;

    private GameProgressManager() {
    }

    private GameProgressManager(Context context) {
        DaoSession session = SessionHolder.getInstance(context).getSession();
        dao = session.getGameProgressDao();
    }

    public static synchronized GameProgressManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameProgressManager(context);
        }
        return instance;
    }

    public synchronized ProgressRecord getProgress(long gameType) {
        // Returns null when no row has this game type.
        return (ProgressRecord) dao.loadByRowId(gameType);
    }

    public synchronized void initDefaultProgress() {
        List list = new ArrayList<>();
        list.add(new ProgressRecord(1, 1));
        list.add(new ProgressRecord(2, 1));
        list.add(new ProgressRecord(3, 1));
        insertProgressList(list);
    }

    public synchronized void  insertProgressList(List records) {
        // Uses plain inserts in one transaction. If a game type is already stored, the key
        // conflict fails the batch.
        dao.insertInTx(records);
    };

    public synchronized void saveProgress(ProgressRecord progressRecord) {
        // The whole row is replaced, so a null curLevel or reserve is stored as NULL.
        dao.insertOrReplace(progressRecord);
    }

    public synchronized int count() {
        return dao.loadAll().size();
    }
}
