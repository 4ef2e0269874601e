package xiao.com.speechgame.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import xiao.com.speechgame.TestSupport;
import xiao.com.speechgame.db.manager.GameLevelManager;
import xiao.com.speechgame.db.manager.GameProgressManager;
import xiao.com.speechgame.db.manager.RecordManager;
import xiao.com.speechgame.db.manager.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.awaitSeeded(context);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void levelQueriesAndUpdates() {
        GameLevelManager levels = GameLevelManager.getInstance(context);
        // Game type 1 has 8 levels. An unknown type gives null, not an empty list.
        assertEquals(8, levels.getLevelsByType(1).size());
        assertNull(levels.getLevelsByType(4));
        LevelRecord level = levels.getLevel(2, 3);
        // Seeded levels have 10 words and a best of 0.
        assertEquals(10, (int) level.getTotal());
        assertEquals(0, (int) level.getBest());
        // Level 9 does not exist, since each type has only 8 levels.
        assertNull(levels.getLevel(2, 9));

        levels.updateLevel(new LevelRecord(2, 3, 10, 7));
        assertEquals(7, (int) levels.getLevel(2, 3).getBest());
        // updateLevel changes only the row with the same game type and level.
        assertEquals(0, (int) levels.getLevel(1, 3).getBest());
        // 3 game types × 8 levels = 24 rows.
        assertEquals(24, levels.count());

        GameProgressManager progress = GameProgressManager.getInstance(context);
        // Each type starts at level 1, with one progress row per type.
        assertEquals(1, (int) progress.getProgress(2).getCurLevel());
        progress.saveProgress(new ProgressRecord(2, 4));
        assertEquals(4, (int) progress.getProgress(2).getCurLevel());
        assertEquals(1, (int) progress.getProgress(3).getCurLevel());
        assertEquals(3, progress.count());
    }

    @Test
    public void wordsOfALevel() {
        List words = ResourceManager.getInstance(context).getResources(2, 1);
        // Each level has 10 words, and every word has its answers set.
        assertEquals(10, words.size());
        for (Object o : words) {
            HistoryRecord word = (HistoryRecord) o;
            assertEquals(2, word.getGameType());
            assertEquals(1, word.getLevel());
            assertNotNull(word.getAnswers());
        }
        HistoryRecord first = (HistoryRecord) ResourceManager.getInstance(context).getResources(3, 4).get(0);
        assertEquals("ice_cream", first.getWord());
        assertEquals(1, first.getPictures());
        // A level that does not exist gives null.
        assertNull(ResourceManager.getInstance(context).getResources(1, 9));
    }

    @Test
    public void recordInsertGetsAnId() {
        SpeechRecord record = new SpeechRecord(null, 2, "rid", "flag", 0, "{}", "123", null);
        RecordManager.getInstance(context).addRecord(record);
        // addRecord sets the id on the object it is given.
        assertNotNull(record.getId());
        SpeechRecord next = new SpeechRecord(null, 3, "rid", "flag2", 1, null, "124", null);
        RecordManager.getInstance(context).addRecord(next);
        // Ids run on: the next insert gets the previous id + 1.
        assertEquals(record.getId() + 1, (long) next.getId());
    }
}
