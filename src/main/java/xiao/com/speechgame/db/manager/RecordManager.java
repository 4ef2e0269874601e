package xiao.com.speechgame.db.manager;

import android.content.Context;

import xiao.com.speechgame.db.SpeechRecord;
import xiao.com.speechgame.db.dao.DaoSession;
import xiao.com.speechgame.db.dao.RecordDao;

/**
 * 识别结果管理员
 */
public class RecordManager {
    private static RecordManager instance;
    private RecordDao dao;

    private RecordManager() {
    }

    private RecordManager(Context context) {
        DaoSession session = SessionHolder.getInstance(context).getSession();
        dao = session.getRecordDao();
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager(context);
        }
        return instance;
    }

    /**
     * Each call stores the record as a new row: its id is cleared, the table assigns one and the
     * DAO writes it back into the record.
     */
    public synchronized void addRecord(SpeechRecord record) {
        record.setId(null);
        dao.insert(record);
    }

}
