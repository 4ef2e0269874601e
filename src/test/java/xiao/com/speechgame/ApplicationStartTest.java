package xiao.com.speechgame;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xiao.com.speechgame.db.manager.GameLevelManager;
import xiao.com.speechgame.db.manager.GameProgressManager;
import xiao.com.speechgame.db.manager.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void firstStartSeedsTheTablesOnceOnly() throws Exception {
        SpeechGameApplication app = (SpeechGameApplication) RuntimeEnvironment.getApplication();
        // The Application seeds on its own thread, so the counts are checked only after it has
        // finished.
        TestSupport.awaitSeeded(app);
        assertEquals(240, ResourceManager.getInstance(app).count());
        assertEquals(24, GameLevelManager.getInstance(app).count());
        assertEquals(3, GameProgressManager.getInstance(app).count());

        // Running the init task a second time must leave every count unchanged, so seeding never
        // duplicates rows.
        new ResourceInitTask(app).run();
        assertEquals(240, ResourceManager.getInstance(app).count());
        assertEquals(24, GameLevelManager.getInstance(app).count());
        assertEquals(3, GameProgressManager.getInstance(app).count());
    }
}
