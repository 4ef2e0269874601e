/*
 * Shows eight level buttons, styles each one from stored progress and best scores, and starts
 * SpellActivity for the chosen level. onCreate has to run initViews before loadProgress, because
 * loading uses the context and the view arrays that initViews fills. Progress record 1 and level
 * records of type 1 come from the two database managers. onActivityResult updates both when a
 * level returns, changing the shared progress object in place and saving it. Button and image
 * positions depend on measured sizes, so adjustLevelMargins is only useful once layout has run.
 */
package xiao.com.speechgame.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import xiao.com.speechgame.R;
import xiao.com.speechgame.db.LevelRecord;
import xiao.com.speechgame.db.ProgressRecord;
import xiao.com.speechgame.db.manager.GameLevelManager;
import xiao.com.speechgame.db.manager.GameProgressManager;
import xiao.com.speechgame.util.Logger;

/**
 * Speel闯关界面
 */
public class SpellLevelActivity extends BarActivity implements View.OnClickListener {
    /**
     * Set to this activity in initViews; loadProgress fetches both managers with it, so it stays
     * null until initViews runs.
     */
    private Context context;

    private String tag = SpellLevelActivity.class.getSimpleName();

    private Button startButton;
    /**
     * Index i holds level i + 1. levelImages and levelFrames use the same index, so all three
     * arrays must stay eight long and in the same order.
     */
    private Button[] levelButtons;
    private ImageView[] levelImages;
    private FrameLayout[] levelFrames;

    /**
     * Reads and saves the single progress record with id 1.
     */
    private GameProgressManager progressDao;

    /**
     * Reads and writes level records of game type 1; loading and saving both use that same type.
     */
    private GameLevelManager scoreDao;

    /**
     * Loaded once in loadProgress. Its current level is advanced and saved when the current level
     * returns a result, and onClick reads it to pick the start level.
     */
    private ProgressRecord progress;

    /**
     * Parent of the level frames and images; its measured width and height set the scale in
     * adjustLevelMargins.
     */
    RelativeLayout levelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spell_level_layout);
        // The order matters: loadProgress needs the context and the filled view arrays from
        // initViews.
        initViews();
        loadProgress();
    }

    /**
     * Sets the context, logs the startup event, styles the title bar and binds the eight level
     * buttons, images and frames by id into the arrays.
     */
    private void initViews() {
        context = this;

        //埋点
        logEvent(tag, "startup");

        barLayout.setBackgroundResource(R.color.speel_bar);

        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.back_selector);
        titleTv.setText(getString(R.string.speel_title));
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("说明");

        levelButtons = new Button[8];
        levelImages = new ImageView[8];
        levelFrames = new FrameLayout[8];
        startButton = (Button) findViewById(R.id.start_btn);
        levelLayout = (RelativeLayout) findViewById(R.id.level_rl);
        levelButtons[0] = (Button) findViewById(R.id.level1_btn);
        levelButtons[1] = (Button) findViewById(R.id.level2_btn);
        levelButtons[2] = (Button) findViewById(R.id.level3_btn);
        levelButtons[3] = (Button) findViewById(R.id.level4_btn);
        levelButtons[4] = (Button) findViewById(R.id.level5_btn);
        levelButtons[5] = (Button) findViewById(R.id.level6_btn);
        levelButtons[6] = (Button) findViewById(R.id.level7_btn);
        levelButtons[7] = (Button) findViewById(R.id.level8_btn);
        levelImages[0] = (ImageView)findViewById(R.id.level1_img);
        levelImages[1] = (ImageView)findViewById(R.id.level2_img);
        levelImages[2] = (ImageView)findViewById(R.id.level3_img);
        levelImages[3] = (ImageView)findViewById(R.id.level4_img);
        levelImages[4] = (ImageView)findViewById(R.id.level5_img);
        levelImages[5] = (ImageView)findViewById(R.id.level6_img);
        levelImages[6] = (ImageView)findViewById(R.id.level7_img);
        levelImages[7] = (ImageView)findViewById(R.id.level8_img);
        levelFrames[0] = (FrameLayout)findViewById(R.id.level1_fl);
        levelFrames[1] = (FrameLayout)findViewById(R.id.level2_fl);
        levelFrames[2] = (FrameLayout)findViewById(R.id.level3_fl);
        levelFrames[3] = (FrameLayout)findViewById(R.id.level4_fl);
        levelFrames[4] = (FrameLayout)findViewById(R.id.level5_fl);
        levelFrames[5] = (FrameLayout)findViewById(R.id.level6_fl);
        levelFrames[6] = (FrameLayout)findViewById(R.id.level7_fl);
        levelFrames[7] = (FrameLayout)findViewById(R.id.level8_fl);
        // All eight level buttons, the start button, the back image and the right text share
        // onClick, which tells them apart by view id.
        levelButtons[0].setOnClickListener(this);
        levelButtons[1].setOnClickListener(this);
        levelButtons[2].setOnClickListener(this);
        levelButtons[3].setOnClickListener(this);
        levelButtons[4].setOnClickListener(this);
        levelButtons[5].setOnClickListener(this);
        levelButtons[6].setOnClickListener(this);
        levelButtons[7].setOnClickListener(this);
        startButton.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        rightTv.setOnClickListener(this);

        // Sizes read by adjustLevelMargins stay 0 until the first layout pass, so positioning has
        // to wait for a layout callback such as this one rather than run in onCreate.
        levelLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
    }

    /** 测量关卡图的布局大小 */
    final void adjustLevelMargins() {
        // Each level's fixed x coordinate is scaled by width/723 and its y coordinate by
        // height/948, each axis on its own. Example: a 1446 by 1896 layout gives both scales as
        // 2.0, so the first frame gets a left margin of (int)(285*2.0) = 570 and a top margin of
        // (int)(57*2.0) = 114.
        int parentWidth = levelLayout.getWidth();
        int parentHeight = levelLayout.getHeight();
        float levelScaleWidth = (float)parentWidth / 723;
        float levelScaleHeight = (float)parentHeight / 948;
        int imgSize = (int)(80 * levelScaleWidth);
        // The int casts truncate toward zero, so a scaled 570.9 becomes 570.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)levelFrames[0].getLayoutParams();
        lp.setMargins((int)(285 * levelScaleWidth), (int)(57 * levelScaleHeight), 0, 0);
        levelFrames[0].setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)levelFrames[1].getLayoutParams();
        lp.setMargins((int)(395 * levelScaleWidth), (int)(140 * levelScaleHeight), 0, 0);
        levelFrames[1].setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)levelFrames[2].getLayoutParams();
        lp.setMargins((int)(500 * levelScaleWidth), (int)(248 * levelScaleHeight), 0, 0);
        levelFrames[2].setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)levelFrames[3].getLayoutParams();
        lp.setMargins((int)(540 * levelScaleWidth), (int)(376 * levelScaleHeight), 0, 0);
        levelFrames[3].setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)levelFrames[4].getLayoutParams();
        lp.setMargins((int)(502 * levelScaleWidth), (int)(505 * levelScaleHeight), 0, 0);
        levelFrames[4].setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)levelFrames[5].getLayoutParams();
        lp.setMargins((int)(424 * levelScaleWidth), (int)(616 * levelScaleHeight), 0, 0);
        levelFrames[5].setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)levelFrames[6].getLayoutParams();
        lp.setMargins((int)(345 * levelScaleWidth), (int)(730 * levelScaleHeight), 0, 0);
        levelFrames[6].setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams)levelFrames[7].getLayoutParams();
        lp.setMargins((int)(256 * levelScaleWidth), (int)(846 * levelScaleHeight), 0, 0);
        levelFrames[7].setLayoutParams(lp);

        // Each image gets its frame's margins plus half the size difference between the level
        // button and the image, which centres the image over the button. Example: a 100 px wide
        // button and a 60 px wide image add (100 - 60) / 2 = 20 px to the left margin.
        int marginLeft = (levelButtons[0].getWidth() - levelImages[0].getWidth()) / 2;
        int marginTop = (levelButtons[0].getHeight() - levelImages[0].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[0].getLayoutParams();
        lp.setMargins(marginLeft + (int) (285 * levelScaleWidth), marginTop + (int) (57 * levelScaleHeight), 0, 0);
        levelImages[0].setLayoutParams(lp);
        marginLeft = (levelButtons[1].getWidth() - levelImages[1].getWidth()) / 2;
        marginTop = (levelButtons[1].getHeight() - levelImages[1].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[1].getLayoutParams();
        lp.setMargins(marginLeft + (int) (395 * levelScaleWidth), marginTop + (int) (140 * levelScaleHeight), 0, 0);
        levelImages[1].setLayoutParams(lp);
        marginLeft = (levelButtons[2].getWidth() - levelImages[2].getWidth()) / 2;
        marginTop = (levelButtons[2].getHeight() - levelImages[2].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[2].getLayoutParams();
        lp.setMargins(marginLeft + (int) (500 * levelScaleWidth), marginTop + (int) (248 * levelScaleHeight), 0, 0);
        levelImages[2].setLayoutParams(lp);
        marginLeft = (levelButtons[3].getWidth() - levelImages[3].getWidth()) / 2;
        marginTop = (levelButtons[3].getHeight() - levelImages[3].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[3].getLayoutParams();
        lp.setMargins(marginLeft + (int) (540 * levelScaleWidth), marginTop + (int) (376 * levelScaleHeight), 0, 0);
        levelImages[3].setLayoutParams(lp);
        marginLeft = (levelButtons[4].getWidth() - levelImages[4].getWidth()) / 2;
        marginTop = (levelButtons[4].getHeight() - levelImages[4].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[4].getLayoutParams();
        lp.setMargins(marginLeft + (int) (502 * levelScaleWidth), marginTop + (int) (505 * levelScaleHeight), 0, 0);
        levelImages[4].setLayoutParams(lp);
        marginLeft = (levelButtons[5].getWidth() - levelImages[5].getWidth()) / 2;
        marginTop = (levelButtons[5].getHeight() - levelImages[5].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[5].getLayoutParams();
        lp.setMargins(marginLeft + (int) (424 * levelScaleWidth), marginTop + (int) (616 * levelScaleHeight), 0, 0);
        levelImages[5].setLayoutParams(lp);
        marginLeft = (levelButtons[6].getWidth() - levelImages[6].getWidth()) / 2;
        marginTop = (levelButtons[6].getHeight() - levelImages[6].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[6].getLayoutParams();
        lp.setMargins(marginLeft + (int) (345 * levelScaleWidth), marginTop + (int) (730 * levelScaleHeight), 0, 0);
        levelImages[6].setLayoutParams(lp);
        marginLeft = (levelButtons[7].getWidth() - levelImages[7].getWidth()) / 2;
        marginTop = (levelButtons[7].getHeight() - levelImages[7].getHeight()) / 2;
        lp = (RelativeLayout.LayoutParams) levelImages[7].getLayoutParams();
        lp.setMargins(marginLeft + (int) (256 * levelScaleWidth), marginTop + (int) (846 * levelScaleHeight), 0, 0);
        levelImages[7].setLayoutParams(lp);
    }

    /** 加载进度 */
    private void loadProgress() {
        // Levels below progress.getCurLevel() are cleared, the level equal to it is in progress,
        // and 9 means all eight are cleared.
        progressDao = GameProgressManager.getInstance(context);
        scoreDao = GameLevelManager.getInstance(context);
        progress = progressDao.getProgress(1L);
        // Levels with no stored record keep the look from the layout file, since the loop below
        // touches only the listed levels.
        List<LevelRecord> levels = scoreDao.getLevelsByType(1);
        //显示得分情况
        if (levels != null) {
            for (int i = 0; i < levels.size(); i++) {
                // getLevel is 1-based and indexes the eight-slot arrays as level - 1, so a level
                // outside 1..8 would throw.
                int level = levels.get(i).getLevel();
                if (level < progress.getCurLevel()) {
                    //已通关
                    int total = levels.get(i).getTotal();
                    // The rate is a float division, so a total of 0 gives infinity or NaN instead
                    // of throwing. Infinity passes the gold check and NaN fails all three checks.
                    int scored = levels.get(i).getBest();
                    // The medal ratio is best divided by total; a rate below 0.5 shows the
                    // cleared background with no medal image set.
                    float rate = (float) scored/total;
                    levelButtons[level - 1].setBackgroundResource(R.drawable.level_ok_bg_selector);
                    // Cleared levels lose their button text and make the medal image view visible.
                    levelButtons[level - 1].setText("");
                    levelImages[level - 1].setVisibility(View.VISIBLE);
                    if (rate >= 0.9F) {
                        levelImages[level - 1].setImageResource(R.drawable.golden);
                    } else if (rate >= 0.7F) {
                        levelImages[level - 1].setImageResource(R.drawable.silver);
                    } else if (rate >= 0.5F) {
                        levelImages[level - 1].setImageResource(R.drawable.copper);
                    }

                } else if (level == progress.getCurLevel()) {
                    //正在游戏
                    levelButtons[level - 1].setBackgroundResource(R.drawable.level_ing_bg_selector);
                    levelImages[level - 1].setVisibility(View.INVISIBLE);

                } else {
                    // Levels beyond the current one are disabled, so their buttons never reach
                    // onClick.
                    levelButtons[level - 1].setEnabled(false);
                    levelImages[level - 1].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The request and result codes are not checked, so any returned intent is processed, and a
        // null intent leaves progress and scores untouched.
        if (intent != null) {
            // A missing level extra counts as level 1 and a missing rightNum as 0. The log line
            // below uses -1 for both, so it shows which extras were absent.
            int level = intent.getIntExtra("level", 1);
            int score = intent.getIntExtra("rightNum", 0);
            Logger.log(intent.getIntExtra("level", -1)+":"+intent.getIntExtra("rightNum", -1));

            // Returning from the current level counts as clearing it, whatever the score, and
            // unlocks the next level. Example: with current level 3, button index 3 (level 4)
            // becomes in-progress and enabled and progress moves to 4. Finishing level 8 skips the
            // button step and sets progress to 9.
            if (level == progress.getCurLevel()) {
                if (level < 8) {
                    levelButtons[level].setBackgroundResource(R.drawable.level_ing_bg_selector);
                    levelButtons[level].setEnabled(true);
                }
                progress.setCurLevel(level + 1);
                progressDao.saveProgress(progress);
            } else if (level < progress.getCurLevel()) {
                //已通关的，更新成绩
                LevelRecord levelScore = scoreDao.getLevel(1, level);
                if (levelScore == null) {
                    //没有成绩记录，直接返回
                    return;
                } else {
                    // A replay keeps the better score. Example: a stored best of 8 and a new score
                    // of 6 saves 8 again, so a worse replay never lowers the medal.
                    int hisScore = levelScore.getBest();
                    if (hisScore > score) {
                        score = hisScore;
                    }
                }
            }
            // A level above the current one reaches this point directly with its new score. The
            // saved total is fixed at 10, so the rate is score / 10: a score of 7 gives 0.7 and
            // silver, while 4 gives 0.4 and no medal image is set.
            scoreDao.updateLevel(new LevelRecord(1, level,
                    10, score));
            float rate = (float) score / 10;
            levelButtons[level - 1].setBackgroundResource(R.drawable.level_ok_bg_selector);
            levelButtons[level - 1].setText("");
            levelImages[level - 1].setVisibility(View.VISIBLE);
            if (rate >= 0.9F) {
                levelImages[level - 1].setImageResource(R.drawable.golden);
            } else if (rate >= 0.7F) {
                levelImages[level - 1].setImageResource(R.drawable.silver);
            } else if (rate >= 0.5F) {
                levelImages[level - 1].setImageResource(R.drawable.copper);
            }
            // The medal animation plays for every processed result, replays included.
            levelImages[level - 1].startAnimation(AnimationUtils.loadAnimation(this, R.anim.cup_zoom));
        }
    }

    /**
     * The back image finishes the screen and the right text opens ExplainActivity with gameType 1.
     * Every other click starts SpellActivity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_img) {
            SpellLevelActivity.this.finish();
        } else if (id == R.id.right_tv) {
            Intent cintent = new Intent(SpellLevelActivity.this, ExplainActivity.class);
            cintent.putExtra("gameType", 1);
            startActivity(cintent);

        } else {
            // The start button uses the current level, capped at 8 because progress 9 means every
            // level is cleared. A level button's id in the switch below overrides this value.
            int startLevel = progress.getCurLevel();
            if (startLevel == 9) {
                //已通关游戏
                startLevel = 8;
            }
            switch (v.getId()) {
            case R.id.level1_btn:
                startLevel = 1;
                break;
            case R.id.level2_btn:
                startLevel = 2;
                break;
            case R.id.level3_btn:
                startLevel = 3;
                break;
            case R.id.level4_btn:
                startLevel = 4;
                break;
            case R.id.level5_btn:
                startLevel = 5;
                break;
            case R.id.level6_btn:
                startLevel = 6;
                break;
            case R.id.level7_btn:
                startLevel = 7;
                break;
            case R.id.level8_btn:
                startLevel = 8;
                break;
            }
            //跳转到测试页面
            Intent intent = new Intent(SpellLevelActivity.this, SpellActivity.class);
            intent.putExtra("level", startLevel);
            // onActivityResult ignores request code 0; the level extra in the returned intent
            // decides what gets updated.
            startActivityForResult(intent, 0);
        }
    }
}
