package xiao.com.speechgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import xiao.com.speechgame.R;
import xiao.com.speechgame.TestSupport;
import xiao.com.speechgame.db.LevelRecord;
import xiao.com.speechgame.db.ProgressRecord;
import xiao.com.speechgame.db.manager.GameLevelManager;
import xiao.com.speechgame.db.manager.GameProgressManager;
import xiao.com.speechgame.prefs.DeviceId;
import xiao.com.speechgame.prefs.LogPrefs;
import xiao.com.speechgame.prefs.PushPrefs;
import xiao.com.speechgame.util.Logger;

/** The screens as the manifest starts them, with the database the Application seeds. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The level maps read progress and best scores from the seeded tables.
        TestSupport.awaitSeeded(app);
        TestSupport.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Each call takes the next started activity off the queue, so checks must follow the order of
     * the clicks.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The resource id the drawable was built from, used to tell the medal and background images
     * apart.
     */
    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int backgroundOf(Button view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Both key events are needed for a full back press. Idling runs what the press posted, such as
     * the toast.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void welcomeHandsOverToMainAfterASecond() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        // Welcome finishes by itself after a delay; await polls until then.
        TestSupport.await(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), started(welcome));
    }

    @Test
    public void mainOpensTheGamesAndDebugAndNeedsTwoBacks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(new xiao.com.speechgame.stat.ProductLogStore(app).readAll().contains("\"startup\""));
        assertEquals("com.evrovan.udp.push.PushService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.spell_game_btn).performClick();
        assertEquals(SpellLevelActivity.class.getName(), started(main));
        main.findViewById(R.id.recognition_game_btn).performClick();
        assertEquals(RecognitionLevelActivity.class.getName(), started(main));
        main.findViewById(R.id.listen_game_btn).performClick();
        assertEquals(ListenLevelActivity.class.getName(), started(main));
        main.findViewById(R.id.title_tv).performLongClick();
        assertEquals(DebugActivity.class.getName(), started(main));

        // The first back press only shows a tip and stays; a second one finishes.
        pressBack(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /** progress at level 3: level 1 gold, level 2 copper, level 3 current, the rest locked */
    @Test
    public void levelMapShowsTheStoredProgressAndPlaysLevels() throws Exception {
        // ProgressRecord(gameType, curLevel) and LevelRecord(gameType, level, total, best). Best 9
        // of 10 shows golden, 5 shows copper.
        GameProgressManager.getInstance(app).saveProgress(new ProgressRecord(2, 3));
        GameLevelManager.getInstance(app).updateLevel(new LevelRecord(2, 1, 10, 9));
        GameLevelManager.getInstance(app).updateLevel(new LevelRecord(2, 2, 10, 5));
        RecognitionLevelActivity map = Robolectric.buildActivity(RecognitionLevelActivity.class).setup().visible().get();

        Button level1 = map.findViewById(R.id.level1_btn);
        assertEquals(R.drawable.level_ok_bg_selector, backgroundOf(level1));
        assertEquals(R.drawable.golden, drawableOf(map.findViewById(R.id.level1_img)));
        assertEquals(R.drawable.copper, drawableOf(map.findViewById(R.id.level2_img)));
        assertEquals(R.drawable.level_ing_bg_selector, backgroundOf(map.findViewById(R.id.level3_btn)));
        assertTrue(map.findViewById(R.id.level3_btn).isEnabled());
        assertFalse(map.findViewById(R.id.level4_btn).isEnabled());
        // Idling lets the layout run, which places the level markers left to right.
        shadowOf(Looper.getMainLooper()).idle();
        int placed1 = ((RelativeLayout.LayoutParams) map.findViewById(R.id.level1_fl).getLayoutParams()).leftMargin;
        int placed2 = ((RelativeLayout.LayoutParams) map.findViewById(R.id.level2_fl).getLayoutParams()).leftMargin;
        assertTrue(placed1 > 0 && placed2 > placed1);

        map.findViewById(R.id.right_tv).performClick();
        Intent explain = shadowOf(map).getNextStartedActivity();
        // The explanation is opened for this map's game type, 2.
        assertEquals(2, explain.getIntExtra("gameType", 0));
        map.findViewById(R.id.start_btn).performClick();
        Intent play = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(RecognitionActivity.class.getName(), play.getComponent().getClassName());
        // Start plays the current level, 3; a tap on a passed level replays that level.
        assertEquals(3, play.getIntExtra("level", 0));
        level1.performClick();
        assertEquals(1, shadowOf(map).getNextStartedActivityForResult().intent.getIntExtra("level", 0));

        // The result is applied even with RESULT_CANCELED. 7 right on level 3 gives silver,
        // unlocks level 4 and stores progress 4.
        shadowOf(map).receiveResult(play, Activity.RESULT_CANCELED,
                new Intent().putExtra("level", 3).putExtra("rightNum", 7));
        assertTrue(map.findViewById(R.id.level4_btn).isEnabled());
        assertEquals(R.drawable.silver, drawableOf(map.findViewById(R.id.level3_img)));
        assertNotNull(map.findViewById(R.id.level3_img).getAnimation());
        assertEquals(4, (int) GameProgressManager.getInstance(app).getProgress(2).getCurLevel());
        assertEquals(7, (int) GameLevelManager.getInstance(app).getLevel(2, 3).getBest());

        shadowOf(map).receiveResult(play, Activity.RESULT_CANCELED,
                new Intent().putExtra("level", 1).putExtra("rightNum", 6));
        // 6 right is below the stored 9, so the best score and the golden medal stay. A best score
        // only rises.
        assertEquals(9, (int) GameLevelManager.getInstance(app).getLevel(2, 1).getBest());
        assertEquals(R.drawable.golden, drawableOf(map.findViewById(R.id.level1_img)));

        map.findViewById(R.id.left_img).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void eachGameHasItsLevelMap() throws Exception {
        Activity spell = Robolectric.buildActivity(SpellLevelActivity.class).setup().get();
        assertEquals(app.getString(R.string.speel_title), ((TextView) spell.findViewById(R.id.title_tv)).getText().toString());
        // With no progress stored, level 1 is current and level 2 is locked.
        assertEquals(R.drawable.level_ing_bg_selector, backgroundOf(spell.findViewById(R.id.level1_btn)));
        assertFalse(spell.findViewById(R.id.level2_btn).isEnabled());
        Activity listen = Robolectric.buildActivity(ListenLevelActivity.class).setup().get();
        assertEquals(app.getString(R.string.listen_title), ((TextView) listen.findViewById(R.id.title_tv)).getText().toString());
        listen.findViewById(R.id.start_btn).performClick();
        assertEquals(ListenActivity.class.getName(),
                shadowOf(listen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void explanationShowsTheRulesOfItsGame() {
        // Game type 3 is the listen game.
        Intent intent = new Intent(app, ExplainActivity.class).putExtra("gameType", 3);
        ExplainActivity explain = Robolectric.buildActivity(ExplainActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.listen_title), ((TextView) explain.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(app.getString(R.string.listen_explain), ((TextView) explain.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void debugSettingsShowIdsAndSwitchLogging() {
        PushPrefs.getInstance(app).setClientId("CID-test");
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals(DeviceId.getDeviceUuid(app), ((TextView) debug.findViewById(R.id.uid_tv)).getText().toString());
        assertEquals("CID-test", ((TextView) debug.findViewById(R.id.clientid_tv)).getText().toString());
        FlatToggleButton toggle = debug.findViewById(R.id.debug_ftb);
        // Switching the toggle writes the preference and Logger.debugEnabled together.
        toggle.setChecked(true);
        // isDebug is asked with the opposite default each time, so the stored value is what is
        // read.
        assertTrue(LogPrefs.getInstance(app).isDebug(false));
        assertTrue(Logger.debugEnabled);
        assertEquals("开", ((TextView) debug.findViewById(R.id.debug_stuts_tv)).getText().toString());
        toggle.setChecked(false);
        assertFalse(Logger.debugEnabled);
        assertFalse(LogPrefs.getInstance(app).isDebug(true));
    }
}
