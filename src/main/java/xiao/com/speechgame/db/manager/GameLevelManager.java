/*
 * A single shared manager for the level table, using GameLevelDao from the shared session. Queries
 * filter on game type and level. initDefaultLevels seeds 24 rows, levels 1 to 8 for each of game
 * types 1, 2 and 3, in one transaction. updateLevel finds the stored row matching a record's type
 * and level and updates it through that row's id. Every instance method is synchronized, so calls
 * from different threads run one at a time.
 */
package xiao.com.speechgame.db.manager;

import android.content.Context;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import xiao.com.speechgame.db.LevelRecord;
import xiao.com.speechgame.db.dao.DaoSession;
import xiao.com.speechgame.db.dao.GameLevelDao;

/**
 * 游戏层管理员
 */
public class GameLevelManager {
    /**
     * Created on the first getInstance call. Contexts passed to later calls are ignored.
     */
    private static GameLevelManager instance;
    private GameLevelDao dao;

    private GameLevelManager() {
    }

    private GameLevelManager(Context context) {
        DaoSession session = SessionHolder.getInstance(context).getSession();
        dao = session.getGameLevelDao();
    }

    /**
     * Synchronized on the class, so threads that call at the same time still create only one
     * instance.
     */
    public static synchronized GameLevelManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameLevelManager(context);
        }
        return instance;
    }

    public synchronized List getLevelsByType(int gameType) {
        WhereCondition condition1 = GameLevelDao.Properties.GameType.eq(gameType);
        List list = dao.queryBuilder().where(condition1).build().list();
        // An empty result comes back as null, not as an empty list, so callers must check for
        // null.
        if (list != null && list.size() >= 1) {
            return list;
        }
        return null;
    }

    public synchronized LevelRecord getLevel(int gameType, int level) {
        WhereCondition condition1 = GameLevelDao.Properties.GameType.eq(gameType);
        WhereCondition condition2 = GameLevelDao.Properties.Level.eq(level);

        List list = dao.queryBuilder().where(condition1, condition2).build().list();
        if (list != null && list.size() >= 1) {
            // If several rows share a type and level, the first row in query order is returned.
            return (LevelRecord) list.get(0);
        }
        return null;
    }

    public synchronized void initDefaultLevels() {
        List list = new ArrayList();
        for (int i = 1; i <= 8; i++) {
            // The last two constructor values are the same for every seeded row. Only the game
            // type and the level vary.
            list.add(new LevelRecord(1, i, 10, 0));
        }
        for (int i = 1; i <= 8; i++) {
            list.add(new LevelRecord(2, i, 10, 0));
        }
        for (int i = 1; i <= 8; i++) {
            list.add(new LevelRecord(3, i, 10, 0));
        }
        // All 24 records go into one transaction, so they are stored together.
        insertLevels(list);
    }

    public synchronized void insertLevels(List levels) {
        dao.insertInTx(levels);
    }

    /**
     * Matches by game type and level. Nothing is written when zero or several
     * rows match.
     */
    public synchronized void updateLevel(LevelRecord record) {
        WhereCondition condition1 = GameLevelDao.Properties.GameType.eq(record.getGameType());
        WhereCondition condition2 = GameLevelDao.Properties.Level.eq(record.getLevel());
        List list = dao.queryBuilder().where(condition1, condition2).build().list();
        //确保数据库中恰好有一条记录
        if(list != null && list.size() == 1) {
            //带上已有记录的id再更新
            record.setId(((LevelRecord) list.get(0)).getId());
            // update writes by the record's key. That is why the stored row's id was copied in
            // first.
            dao.update(record);
        }
    }

    public synchronized int count() {
        // Loads every row into memory just to count them, so the cost grows with the size of the
        // table.
        return dao.loadAll().size();
    }
}
