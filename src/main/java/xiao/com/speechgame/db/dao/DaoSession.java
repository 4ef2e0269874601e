/*
 * Holds one DAO per table for a single session. The constructor takes each DAO's registered
 * config, clones it, gives the clone the identity scope type of this session, builds the DAO on
 * it, and binds the DAO to its entity class so generic session calls reach the right table.
 * clear() empties all four identity caches, and the getters return the DAOs built here.
 */
package xiao.com.speechgame.db.dao;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import xiao.com.speechgame.db.HistoryRecord;
import xiao.com.speechgame.db.LevelRecord;
import xiao.com.speechgame.db.ProgressRecord;
import xiao.com.speechgame.db.SpeechRecord;

public class DaoSession extends AbstractDaoSession {

    /**
     * Each config below carries the identity cache for one DAO, which clear() empties.
     */
    private final DaoConfig gameLevelScope;
    private final DaoConfig gameProgressScope;
    private final DaoConfig recordScope;
    private final DaoConfig resourceScope;

    private final GameLevelDao gameLevelDao;
    private final GameProgressDao gameProgressDao;
    private final RecordDao recordDao;
    private final ResourceDao resourceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map daoConfigMap) {
        super(db);

        //按会话类型准备每个dao的配置
        gameLevelScope = ((DaoConfig) daoConfigMap.get(GameLevelDao.class)).clone();
        // The clone is set up rather than the map's own config, so the scope chosen here stays
        // tied to this session.
        gameLevelScope.initIdentityScope(type);

        gameProgressScope = ((DaoConfig) daoConfigMap.get(GameProgressDao.class)).clone();
        gameProgressScope.initIdentityScope(type);

        resourceScope = ((DaoConfig) daoConfigMap.get(ResourceDao.class)).clone();
        resourceScope.initIdentityScope(type);

        recordScope = ((DaoConfig) daoConfigMap.get(RecordDao.class)).clone();
        recordScope.initIdentityScope(type);

        //创建每个dao对应类
        gameLevelDao = new GameLevelDao(gameLevelScope, this);
        gameProgressDao = new GameProgressDao(gameProgressScope, this);
        resourceDao = new ResourceDao(resourceScope, this);
        recordDao = new RecordDao(recordScope, this);

        // 实体类与dao对象的绑定
        registerDao(LevelRecord.class, gameLevelDao);
        registerDao(ProgressRecord.class, gameProgressDao);
        // HistoryRecord is served by ResourceDao and SpeechRecord by RecordDao. Entity-typed
        // session calls use these pairs.
        registerDao(HistoryRecord.class, resourceDao);
        registerDao(SpeechRecord.class, recordDao);
    }

    /**
     * Drops cached entities, so the next load reads fresh rows from the database instead of
     * returning objects kept in memory.
     */
    public void clear() {
        gameLevelScope.getIdentityScope().clear();
        gameProgressScope.getIdentityScope().clear();
        resourceScope.getIdentityScope().clear();
        recordScope.getIdentityScope().clear();
    }

    public GameLevelDao getGameLevelDao() {
        return gameLevelDao;
    }

    public GameProgressDao getGameProgressDao() {
        return gameProgressDao;
    }

    public RecordDao getRecordDao() {
        return recordDao;
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }
}
