/*
 * A single shared manager for HistoryRecord rows in the resource table, which can also seed them
 * from the raw words resource. loadWordsFromRaw reads lines of four '|'-separated fields and
 * builds three records per line, one each for game types 1, 2 and 3. It then inserts each group in
 * its own transaction. getResources filters by game type and level and returns null when nothing
 * matches.
 */
package xiao.com.speechgame.db.manager;

import android.content.Context;

import de.greenrobot.dao.query.WhereCondition;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import xiao.com.speechgame.R;
import xiao.com.speechgame.db.HistoryRecord;
import xiao.com.speechgame.db.dao.DaoSession;
import xiao.com.speechgame.db.dao.ResourceDao;

/**
 * 资源管理员
 */
public class ResourceManager {
    private static ResourceManager instance;
    private ResourceDao dao;
    /**
     * The context from the first getInstance call, used later to open the raw resource.
     */
    private Context context;

    private ResourceManager() {
    }

    private ResourceManager(Context context) {
        this.context = context;
        DaoSession session = SessionHolder.getInstance(context).getSession();
        dao = session.getResourceDao();
    }

    public static synchronized ResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceManager(context);
        }
        return instance;
    }

    public synchronized int count() {
        return dao.loadAll().size();
    }

    public synchronized List getResources(int gameType, int level) {
        WhereCondition condition1 = ResourceDao.Properties.GameType.eq(gameType);
        WhereCondition condition2 = ResourceDao.Properties.Level.eq(level);
        List list = dao.queryBuilder().where(condition1, condition2).build().list();
        // No match gives null rather than an empty list.
        if (list != null && list.size() >= 1) {
            return list;
        }
        return null;
    }

    public synchronized void insertResources(List list) {
        //insertResources为线程安全操作
        dao.insertInTx(list);
    }

    public synchronized void loadWordsFromRaw() {
        InputStream is = context.getResources().openRawResource(R.raw.words);
        // With no charset given, InputStreamReader uses the platform default, which on Android is
        // UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;

        try {
            List words = new ArrayList<>();
            List sentences = new ArrayList<>();
            List allRes = new ArrayList<>();
            // The loop stops at the end of the stream, but also at the first empty line, so lines
            // after a blank line are never read.
            while (!TextUtils.isEmpty(line = reader.readLine())) {
                // split takes a regex, so the bar is escaped. For example, "a|4|7|b" gives four
                // fields.
                String[] array = line.split("\\|");
                //每行按"|"切割，只处理恰好4段的行
                if (array.length == 4) {
                    // parseInt throws NumberFormatException on a non-numeric field. The catch
                    // handles only IOException, so that error propagates and nothing is inserted.
                    words.add(new HistoryRecord(array[0], array[3], 1, Integer.parseInt(array[1]), Integer.parseInt(array[2])));
                    sentences.add(new HistoryRecord(array[0], array[3], 2, Integer.parseInt(array[1]), Integer.parseInt(array[2])));
                    // The type-3 record keeps field 1 but puts 1 where the other two use field 2.
                    // For "a|4|7|b", types 1 and 2 get 4 and 7, while type 3 gets 4 and 1.
                    allRes.add(new HistoryRecord(array[0], array[3], 3, Integer.parseInt(array[1]), 1));
                }
            }

            //批量写入
            insertResources(words);
            // Each group is a separate transaction, so a failure in a later group leaves the
            // earlier groups stored.
            insertResources(sentences);
            insertResources(allRes);
        } catch (IOException e) {
            // A read error is printed and swallowed. Since the inserts come after the loop,
            // nothing is stored.
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader in finally also closes the raw stream, whether reading
                // succeeded or failed.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
