package xiao.com.speechgame.db.dao;

import a.a.a.b.d;
import a.a.a.c.a_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import xiao.com.speechgame.db.HistoryRecord;
import xiao.com.speechgame.db.LevelRecord;
import xiao.com.speechgame.db.ProgressRecord;
import xiao.com.speechgame.db.SpeechRecord;

public class DaoSession extends c_2 {

    private final a_2 gameLevelScope;
    private final a_2 gameProgressScope;
    private final a_2 recordScope;
    private final a_2 resourceScope;

    private final GameLevelDao gameLevelDao;
    private final GameProgressDao gameProgressDao;
    private final RecordDao recordDao;
    private final ResourceDao resourceDao;

    /**
     * daoConfigMap must hold an entry for all four DAO classes. Each entry is copied before its
     * type is set, so sessions do not share scope state.
     */
    public DaoSession(SQLiteDatabase db, d type, Map daoConfigMap) {
        super(db);

        //按会话类型准备每个dao的配置
        gameLevelScope = ((a_2) daoConfigMap.get(GameLevelDao.class)).a();
        gameLevelScope.a(type);

        gameProgressScope = ((a_2) daoConfigMap.get(GameProgressDao.class)).a();
        gameProgressScope.a(type);

        resourceScope = ((a_2) daoConfigMap.get(ResourceDao.class)).a();
        resourceScope.a(type);

        recordScope = ((a_2) daoConfigMap.get(RecordDao.class)).a();
        recordScope.a(type);

        //创建每个dao对应类
        gameLevelDao = new GameLevelDao(gameLevelScope, this);
        gameProgressDao = new GameProgressDao(gameProgressScope, this);
        resourceDao = new ResourceDao(resourceScope, this);
        recordDao = new RecordDao(recordScope, this);

        // 实体类与dao对象的绑定
        a(LevelRecord.class, gameLevelDao);
        a(ProgressRecord.class, gameProgressDao);
        a(HistoryRecord.class, resourceDao);
        a(SpeechRecord.class, recordDao);
    }

    /**
     * Clears per-scope state for all four tables. Rows in the database are untouched.
     */
    public void clear() {
        gameLevelScope.b().a();
        gameProgressScope.b().a();
        resourceScope.b().a();
        recordScope.b().a();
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
