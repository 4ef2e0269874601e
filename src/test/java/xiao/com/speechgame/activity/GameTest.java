package xiao.com.speechgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import stubs.StubServer;
import xiao.com.speechgame.R;
import xiao.com.speechgame.TestSupport;
import xiao.com.speechgame.db.HistoryRecord;
import xiao.com.speechgame.db.manager.SessionHolder;
import xiao.com.speechgame.util.ResourceUtils;

/** The three games, started as their level maps start them, with the speech and verdict stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tests read the seeded level, progress and word tables, so they must be in place
        // before any screen starts.
        TestSupport.awaitSeeded(app);
        // Mobile data, not Wi-Fi: on Wi-Fi the product log is uploaded and emptied, and events()
        // could then miss what a game logged.
        TestSupport.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        StubServer.start();
        // Counts such as requests("/query") == 1 assume no request is left over from an earlier
        // test.
        StubServer.clearRequests();
        // Every test starts with an accepting verdict; tests that need a refusal or a failing
        // status set their own.
        StubServer.setVerdictCode("OK");
        StubServer.setVerdictStatus(200);
    }

    @After
    public void tearDown() throws Exception {
        // Drops the audio source set for this test so the next test starts without one.
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
        // StubServer lives on across tests, so the failing status that eachFailedSubmissionIsKept
        // sets is put back to 200.
        StubServer.setVerdictStatus(200);
        // Instances fetched with getInstance keep state between tests; they are reset here.
        TestSupport.resetSingletons();
    }

    /**
     * The games read the level from the "level" extra. setup() runs create, start and resume, so
     * the first word is already on screen.
     */
    private <T extends Activity> T launch(Class<T> game, int level) {
        Intent intent = new Intent(app, game).putExtra("level", level);
        return Robolectric.buildActivity(game, intent).setup().get();
    }

    /**
     * skipCount counts every word moved past, answered or skipped, so it is also the index of the
     * current word in results.
     */
    private static String word(SpeechActivity game) {
        return ((HistoryRecord) game.results.get(game.skipCount)).getWord();
    }

    /** The player holds the talk button and speaks; the speech stand-in hears text. */
    private static void say(SpeechActivity game, String text) throws Exception {
        StubServer.setSpokenText(text);
        TestSupport.microphoneHearsAWord();
        Button talk = game.findViewById(R.id.recognition_btn);
        TextView result = game.findViewById(R.id.result_tv);
        touch(talk, MotionEvent.ACTION_DOWN);
        // Release only once the result line shows, so the press spans the whole recognition.
        TestSupport.await(() -> result.getText().toString().startsWith("语音组："));
        touch(talk, MotionEvent.ACTION_UP);
    }

    /**
     * Games move to the next word 2000 ms after a decision, which is why tests idle 2000 before
     * reading the title.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private boolean played(SpeechActivity game, int rawId) {
        return shadowOf(game.soundPool).wasResourcePlayed(rawId);
    }

    /**
     * Returns null once the latest dialog has closed, so clicking a button of a closed dialog
     * throws instead of passing silently.
     */
    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? dialog.findViewById(id) : null;
    }

    private static Button dialogButton(String text) {
        return findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search; the first button whose label matches wins, and the result is null if
     * none does. contentEquals also compares labels that are not plain Strings.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Events are matched by substring in the form event.level.rightCount, e.g. "success.2.5" is
     * level 2 passed with 5 right.
     */
    private String events() {
        return String.valueOf(new xiao.com.speechgame.stat.ProductLogStore(app).readAll());
    }

    /** Skips the word once the game lets it (not while the word's pictures load). */
    private static void skip(SpeechActivity game) throws Exception {
        int before = game.skipCount;
        TestSupport.await(() -> {
            game.findViewById(R.id.right_tv).performClick();
            return game.skipCount > before || game.resultDialog != null;
        });
    }

    /**
     * The talk button reacts to raw DOWN and UP events, not to clicks; both times are now and the
     * point is (0,0).
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void recognitionWordIsAnsweredByVoice() throws Exception {
        RecognitionActivity game = launch(RecognitionActivity.class, 1);
        assertEquals("第1关(1/10)", game.titleTv.getText().toString());
        String word = word(game);
        int pictures = ((HistoryRecord) game.results.get(0)).getPictures();
        // Pictures are named word_0 to word_(n-1). With one picture single_img holds word_0;
        // otherwise img4 shows the last one.
        View picture = game.findViewById(pictures == 1 ? R.id.single_img : R.id.img4);
        assertEquals(ResourceUtils.getDrawableId(app, word + "_" + (pictures - 1)),
                shadowOf(((android.widget.ImageView) picture).getDrawable()).getCreatedFromResId());
        // level_start plays only once SoundPool reports it loaded.
        shadowOf(game.soundPool).notifyResourceLoaded(R.raw.level_start, true);
        assertTrue(played(game, R.raw.level_start));
        assertTrue(events().contains("startup.1"));

        // Underscores in the word are heard as spaces, e.g. "ice_cream" is spoken as "ice cream".
        StubServer.setSpokenText(word.replace('_', ' '));
        TestSupport.microphoneHearsAWord();
        Button talk = game.findViewById(R.id.recognition_btn);
        touch(talk, MotionEvent.ACTION_DOWN);
        // The volume meter shows only while the button is held.
        assertEquals(View.VISIBLE, game.volumeLayout.getVisibility());
        TestSupport.await(() -> game.rightCount == 1);
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, game.volumeLayout.getVisibility());
        assertTrue(played(game, R.raw.topic_ok));
        // A local match is still sent to /query once.
        TestSupport.await(() -> requests("/query") == 1);
        // rid is the word without underscores, e.g. "ice_cream" gives "icecream".
        assertEquals(word.replace("_", ""), StubServer.formValue(StubServer.requests().get(StubServer.requests().size() - 1).bodyText(), "rid"));
        idle(2000);
        assertEquals("第1关(2/10)", game.titleTv.getText().toString());
    }

    private int requests(String path) {
        int n = 0;
        for (StubServer.Request r : StubServer.requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** local match, server right, server wrong and the fourth wrong try */
    @Test
    public void recognitionDecidesAWord() throws Exception {
        RecognitionActivity game = launch(RecognitionActivity.class, 1);
        // Upper case still matches locally, and rightCount rises at once, without waiting for the
        // server.
        say(game, word(game).replace("_", " ").toUpperCase());
        assertEquals(1, game.rightCount);
        idle(2000);

        StubServer.setVerdictCode("OK");
        // This text matches no word locally, so the OK verdict decides and the answer counts as
        // right.
        say(game, "something else");
        TestSupport.await(() -> game.rightCount == 2);
        idle(2000);
        // Right answers also advance skipCount: two words are done here.
        assertEquals(2, game.skipCount);

        StubServer.setVerdictCode("WRONG");
        // Each wrong try sends one query, so after try i there are 2 + i. The result line is
        // cleared so the next wait sees the new verdict.
        for (int i = 1; i <= 4; i++) {
            say(game, "something else");
            int tries = i;
            TestSupport.await(() -> requests("/query") == 2 + tries);
            TestSupport.await(() -> ((TextView) game.findViewById(R.id.result1_tv)).getText().length() > 0);
            ((TextView) game.findViewById(R.id.result1_tv)).setText("");
        }
        // The fourth wrong try plays topic_skip and moves on without adding to rightCount.
        assertEquals(2, game.rightCount);
        assertTrue(played(game, R.raw.topic_fail));
        assertTrue(played(game, R.raw.topic_skip));
        idle(2000);
        assertEquals(3, game.skipCount);
    }

    @Test
    public void eachFailedSubmissionIsKept() throws Exception {
        RecognitionActivity game = launch(RecognitionActivity.class, 1);
        // With status 500 every failed submission adds its own stored record: two failures give
        // two new rows.
        StubServer.setVerdictStatus(500);
        long before = SessionHolder.getInstance(app).getSession().getRecordDao().count();
        say(game, "something else");
        TestSupport.await(() -> SessionHolder.getInstance(app).getSession().getRecordDao().count() == before + 1);
        say(game, "something else");
        TestSupport.await(() -> SessionHolder.getInstance(app).getSession().getRecordDao().count() == before + 2);
    }

    @Test
    public void recognitionHintsAndSkip() throws Exception {
        RecognitionActivity game = launch(RecognitionActivity.class, 4);
        String word = word(game);
        int pictures = ((HistoryRecord) game.results.get(0)).getPictures();
        View picture = game.findViewById(pictures == 1 ? R.id.single_img : R.id.img1);
        // A tap on a picture shows the word spelled with spaces.
        picture.performClick();
        assertEquals(word.replace('_', ' '), ((TextView) game.findViewById(R.id.word_tv)).getText().toString());
        picture.performLongClick();
        // The sound for "class" is named class1, because class is a Java keyword and cannot be an
        // R.raw field.
        assertTrue(played(game, ResourceUtils.getRawId(app, word.equals("class") ? "class1" : word)));
        xiao.com.speechgame.widget.GalleryFlow gallery = game.findViewById(R.id.gallery_flow);
        TestSupport.await(() -> gallery.getAdapter().getCount() == pictures);

        // An explicit skip moves on at once, without the 2000 ms wait.
        game.findViewById(R.id.right_tv).performClick();
        assertEquals("第4关(2/10)", game.titleTv.getText().toString());
    }

    @Test
    public void passingALevelReturnsItsResult() throws Exception {
        RecognitionActivity game = launch(RecognitionActivity.class, 2);
        // 5 right out of 10 passes the level.
        for (int i = 0; i < 10; i++) {
            if (i < 5) {
                say(game, word(game).replace('_', ' '));
            }
            skip(game);
        }
        assertTrue(played(game, R.raw.level_ok));
        dialogView(R.id.level_ok_btn).performClick();
        assertTrue(game.isFinishing());
        // The result carries the level and the number right. The map reads these and does not look
        // at the result code.
        assertEquals(2, shadowOf(game).getResultIntent().getIntExtra("level", 0));
        assertEquals(5, shadowOf(game).getResultIntent().getIntExtra("rightNum", 0));
        assertTrue(events().contains("success.2.5"));
    }

    @Test
    public void failingALevelOffersAgainAndOver() throws Exception {
        ListenActivity game = launch(ListenActivity.class, 3);
        // 4 right out of 10 fails the level.
        for (int i = 0; i < 10; i++) {
            if (i < 4) {
                say(game, word(game).replace('_', ' '));
            }
            game.findViewById(R.id.right_tv).performClick();
        }
        assertTrue(played(game, R.raw.level_fail));
        // Again restarts the same level at word 1 with rightCount 0 and logs the previous count,
        // "again.3.4".
        dialogView(R.id.level_again_btn).performClick();
        assertEquals(0, game.rightCount);
        assertEquals("第3关(1/10)", game.titleTv.getText().toString());
        assertTrue(events().contains("again.3.4"));

        for (int i = 0; i < 10; i++) {
            game.findViewById(R.id.right_tv).performClick();
        }
        // Over finishes with the count of this round, "fail.3.0".
        dialogView(R.id.level_over_btn).performClick();
        assertTrue(game.isFinishing());
        assertTrue(events().contains("fail.3.0"));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        RecognitionActivity game = launch(RecognitionActivity.class, 1);
        // Back opens a confirm dialog instead of leaving.
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialogButton("取消").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // The title bar's back image opens the same dialog. Confirming finishes and logs
        // "cancel.1.0" (level 1, 0 right).
        game.findViewById(R.id.left_img).performClick();
        dialogButton("确定").performClick();
        assertTrue(game.isFinishing());
        assertTrue(events().contains("cancel.1.0"));
    }

    @Test
    public void listenPlaysTheWordAndAcceptsAnAnswer() throws Exception {
        ListenActivity game = launch(ListenActivity.class, 1);
        String word = word(game);
        int sound = ResourceUtils.getRawId(app, word);
        // The word's sound is not played at once; it plays only after 1000 ms.
        assertFalse(played(game, sound));
        idle(1000);
        assertTrue(played(game, sound));

        Button replay = game.findViewById(R.id.play_sound_btn);
        TextView written = game.findViewById(R.id.word_tv);
        // The first two replays leave the word hidden; the third shows it.
        replay.performClick();
        replay.performClick();
        assertEquals("", written.getText().toString());
        replay.performClick();
        assertEquals(word.replace('_', ' '), written.getText().toString());

        // Answers is a comma-separated list, and any entry of it counts as right; the last one is
        // used here.
        String[] answers = ((HistoryRecord) game.results.get(0)).getAnswers().split(",");
        say(game, answers[answers.length - 1]);
        assertEquals(1, game.rightCount);
        StubServer.setVerdictCode("WRONG");
        idle(2000);
        // The word without its last letter is not accepted locally, so the WRONG verdict fails it
        // and rightCount stays 1.
        String part = word(game).substring(0, word(game).length() - 1);
        say(game, part);
        TestSupport.await(() -> played(game, R.raw.topic_fail));
        assertEquals(1, game.rightCount);
    }

    @Test
    public void spellLevelIsPlayedFromTheLevelMap() throws Exception {
        SpellLevelActivity map = Robolectric.buildActivity(SpellLevelActivity.class).setup().get();
        map.findViewById(R.id.start_btn).performClick();
        Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(SpellActivity.class.getName(), started.getComponent().getClassName());
        SpellActivity game = Robolectric.buildActivity(SpellActivity.class, started).setup().get();
        assertEquals("第1关(1/10)", game.titleTv.getText().toString());

        for (int i = 0; i < 10; i++) {
            String letters = game.currentWord.replace("_", "");
            if (i < 5) {
                // Spells out the first two letters one by one, e.g. "ab".replace("", " ") is " a b
                // ", trimmed to "a b". The word is not yet right after this.
                say(game, letters.substring(0, 2).replace("", " ").trim());
                assertEquals(0, game.rightCount - i);
                // The rest of the letters completes the word, and only then does rightCount rise.
                say(game, letters.substring(2));
                assertEquals(i + 1, game.rightCount);
                // The spelling area holds one TextView per typed letter.
                TestSupport.await(() -> game.wordLayout.getChildCount() == letters.length());
                StringBuilder typed = new StringBuilder();
                for (int c = 0; c < game.wordLayout.getChildCount(); c++) {
                    typed.append(((TextView) game.wordLayout.getChildAt(c)).getText());
                }
                assertEquals(letters, typed.toString());
            }
            game.findViewById(R.id.right_tv).performClick();
        }
        dialogView(R.id.level_ok_btn).performClick();
        assertTrue(game.isFinishing());
        // 5 right out of 10 earns copper on level 1 and unlocks level 2.
        shadowOf(map).receiveResult(started, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        assertTrue(map.findViewById(R.id.level2_btn).isEnabled());
        assertEquals(R.drawable.copper, shadowOf(((android.widget.ImageView) map.findViewById(R.id.level1_img))
                .getDrawable()).getCreatedFromResId());
    }

    /** letters that go on from the spelling so far are typed; others go to the server, four misses */
    @Test
    public void spellDecidesAWord() throws Exception {
        SpellActivity game = launch(SpellActivity.class, 1);
        String letters = game.currentWord.replace("_", "");
        StubServer.setVerdictCode("WRONG");
        // The second letter does not go on from an empty spelling, so it is sent to the server.
        // The WRONG verdict makes it the first miss, and nothing is typed.
        say(game, letters.substring(1, 2));
        TestSupport.await(() -> requests("/query") == 1);
        TestSupport.await(() -> played(game, R.raw.topic_fail));
        assertEquals(0, game.wordLayout.getChildCount());

        say(game, letters.substring(0, 1));
        // Letters that continue the spelling are typed.
        say(game, letters.substring(1, 2));
        TestSupport.await(() -> game.wordLayout.getChildCount() == 2);
        assertEquals(0, game.rightCount);
        for (int miss = 2; miss <= 4; miss++) {
            ((TextView) game.findViewById(R.id.result1_tv)).setText("");
            say(game, "zz");
            // The two typed letters were queried too, so after miss n the count is 1 + 2 + (n − 1)
            // = n + 2.
            int queries = miss + 2;
            TestSupport.await(() -> requests("/query") == queries);
            TestSupport.await(() -> ((TextView) game.findViewById(R.id.result1_tv)).getText().length() > 0);
            // Only the fourth miss plays topic_skip; the word then moves on after 2000 ms.
            assertEquals(miss == 4, played(game, R.raw.topic_skip));
        }
        idle(2000);
        assertEquals("第1关(2/10)", game.titleTv.getText().toString());
        StubServer.setVerdictCode("OK");
        say(game, "zz");
        TestSupport.await(() -> game.rightCount == 1);
        idle(2000);
        assertEquals("第1关(3/10)", game.titleTv.getText().toString());
    }

    @Test
    public void errorsShowTheirTips() throws Exception {
        RecognitionActivity game = launch(RecognitionActivity.class, 1);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, pressing talk only shows the network tip.
        shadowOf(cm).setActiveNetworkInfo(null);
        touch(game.findViewById(R.id.recognition_btn), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用，请检查网络", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        org.robolectric.shadows.ShadowToast.reset();
        // A first error 0 shows no tip; a repeated one does.
        game.onError(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, org.robolectric.shadows.ShadowToast.shownToastCount());
        game.onError(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("输入语音错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
