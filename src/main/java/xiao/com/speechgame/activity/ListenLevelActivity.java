/*
 * Shows the eight-level map for game type 3, marks each level from the stored progress and level
 * records, and starts ListenActivity for the chosen level. onCreate loads the layout, then
 * initViews fills three eight-slot view arrays indexed by level minus one, then loadProgress
 * styles them against currentProgress. layoutLevelViews scales fixed positions to the measured
 * layout, so it only gives correct margins once layout has happened. Each finished run returns
 * through onActivityResult, which advances or keeps the current level, stores the best score out
 * of 10 and shows a medal. currentProgress is the state shared by loading, result handling and
 * clicks.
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

public class ListenLevelActivity extends BarActivity implements View.OnClickListener {

    /**
     * Container whose measured width and height set the scale for every level position.
     */
    RelativeLayout levelLayout;
    private Button[] levelBtns; //存储8关按钮
    /**
     * Medal image for each level, same index as levelBtns; hidden unless the level is completed.
     */
    private ImageView[] levelImgs;
    /**
     * Frame that holds each level's button, moved by layoutLevelViews; same index as levelBtns.
     */
    private FrameLayout[] levelFrames;
    private Button startBtn;
    private GameProgressManager progressDao;
    private GameLevelManager resultDao;
    /**
     * Progress record for game type 3; its current level is the one open to play, and it is
     * changed and saved in onActivityResult.
     */
    private ProgressRecord currentProgress;
    private Context context;
    private String TAG = ListenLevelActivity.class.getSimpleName();

    /**
     * Must run after setContentView, because every findViewById here reads the inflated layout,
     * and before loadProgress, which fills the arrays created here.
     */
    private void initViews() {
        context = this;
        logEvent(TAG, "startup");
        barLayout.setBackgroundResource(R.color.listen_bar);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.back_selector);
        titleTv.setText(getString(R.string.listen_title));
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("说明");

        // Slot i holds the views of level i + 1, so any level id used as an index must be 1 to 8.
        levelBtns = new Button[8];
        levelImgs = new ImageView[8];
        levelFrames = new FrameLayout[8];

        startBtn = (Button) findViewById(R.id.start_btn);
        levelLayout = (RelativeLayout) findViewById(R.id.level_rl);
        levelBtns[0] = (Button) findViewById(R.id.level1_btn);
        levelBtns[1] = (Button) findViewById(R.id.level2_btn);
        levelBtns[2] = (Button) findViewById(R.id.level3_btn);
        levelBtns[3] = (Button) findViewById(R.id.level4_btn);
        levelBtns[4] = (Button) findViewById(R.id.level5_btn);
        levelBtns[5] = (Button) findViewById(R.id.level6_btn);
        levelBtns[6] = (Button) findViewById(R.id.level7_btn);
        levelBtns[7] = (Button) findViewById(R.id.level8_btn);
        levelImgs[0] = (ImageView) findViewById(R.id.level1_img);
        levelImgs[1] = (ImageView) findViewById(R.id.level2_img);
        levelImgs[2] = (ImageView) findViewById(R.id.level3_img);
        levelImgs[3] = (ImageView) findViewById(R.id.level4_img);
        levelImgs[4] = (ImageView) findViewById(R.id.level5_img);
        levelImgs[5] = (ImageView) findViewById(R.id.level6_img);
        levelImgs[6] = (ImageView) findViewById(R.id.level7_img);
        levelImgs[7] = (ImageView) findViewById(R.id.level8_img);
        levelFrames[0] = (FrameLayout) findViewById(R.id.level1_fl);
        levelFrames[1] = (FrameLayout) findViewById(R.id.level2_fl);
        levelFrames[2] = (FrameLayout) findViewById(R.id.level3_fl);
        levelFrames[3] = (FrameLayout) findViewById(R.id.level4_fl);
        levelFrames[4] = (FrameLayout) findViewById(R.id.level5_fl);
        levelFrames[5] = (FrameLayout) findViewById(R.id.level6_fl);
        levelFrames[6] = (FrameLayout) findViewById(R.id.level7_fl);
        levelFrames[7] = (FrameLayout) findViewById(R.id.level8_fl);

        levelBtns[0].setOnClickListener(this);
        levelBtns[1].setOnClickListener(this);
        levelBtns[2].setOnClickListener(this);
        levelBtns[3].setOnClickListener(this);
        levelBtns[4].setOnClickListener(this);
        levelBtns[5].setOnClickListener(this);
        levelBtns[6].setOnClickListener(this);
        levelBtns[7].setOnClickListener(this);
        startBtn.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        // Widths and heights are zero until the first layout pass, so positioning is hooked to the
        // layout's global layout event rather than done here.
        levelLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ListenLevelLayoutListener(this));

    }
    //计算关卡在偏移量
    final void layoutLevelViews() {
        // Both sizes must already be measured; at zero every margin below becomes 0.
        int width = levelLayout.getWidth();
        int height = levelLayout.getHeight();
        // Positions are given on a 723 by 948 grid and scaled per axis: with a layout 1446 wide,
        // widthRadio is 2.0 and level 1's left margin is 280 * 2.0 = 560.
        float widthRadio = (float) width / (float) 723;
        float heightRadio = (float) height / (float) 948;

        // Each frame gets only left and top margins; right and bottom are 0, so placement depends
        // on those margins alone.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelFrames[0]
                .getLayoutParams();
        layoutParams.setMargins((int) (widthRadio * 280),
                (int) (heightRadio * 77), 0, 0);
        levelFrames[0].setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) levelFrames[1]
                .getLayoutParams();
        layoutParams1.setMargins((int) (widthRadio * 514),
                (int) (heightRadio * 112), 0, 0);
        levelFrames[1].setLayoutParams(layoutParams1);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) levelFrames[2]
                .getLayoutParams();
        layoutParams2.setMargins((int) (widthRadio * 546),
                (int) (heightRadio * 322), 0, 0);
        levelFrames[2].setLayoutParams(layoutParams2);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) levelFrames[3]
                .getLayoutParams();
        layoutParams3.setMargins((int) (widthRadio * 282),
                (int) (heightRadio * 290), 0, 0);
        levelFrames[3].setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) levelFrames[4]
                .getLayoutParams();
        layoutParams4.setMargins((int) (widthRadio * 378),
                (int) (heightRadio * 454), 0, 0);
        levelFrames[4].setLayoutParams(layoutParams4);

        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) levelFrames[5]
                .getLayoutParams();
        layoutParams5.setMargins((int) (widthRadio * 380),
                (int) (heightRadio * 640), 0, 0);
        levelFrames[5].setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams6 = (RelativeLayout.LayoutParams) levelFrames[6]
                .getLayoutParams();
        layoutParams6.setMargins((int) (widthRadio * 510),
                (int) (heightRadio * 788), 0, 0);
        levelFrames[6].setLayoutParams(layoutParams6);

        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) levelFrames[7]
                .getLayoutParams();
        layoutParams7.setMargins((int) (widthRadio * 275),
                (int) (heightRadio * 839), 0, 0);
        levelFrames[7].setLayoutParams(layoutParams7);

        //设置结果偏移量
        int imgPasing1 = (levelBtns[0].getWidth() - levelImgs[0].getWidth()) / 2;
        int imgPasingH1 = (levelBtns[0].getHeight() - levelImgs[0].getHeight()) / 2;
        // Each image's margin is its frame's scaled margin plus half the size difference to the
        // button, which centres the image over the button: a 100-wide button and a 60-wide image
        // give an extra (100 - 60) / 2 = 20.
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) levelImgs[0].getLayoutParams();
        param1.setMargins(imgPasing1 + (int) (widthRadio * 280), imgPasingH1 + (int) (heightRadio * 77), 0, 0);
        levelImgs[0].setLayoutParams(param1);


        int imgPasing2 = (levelBtns[1].getWidth() - levelImgs[1].getWidth()) / 2;
        int imgPasingH2 = (levelBtns[1].getHeight() - levelImgs[1].getHeight()) / 2;
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) levelImgs[1].getLayoutParams();
        param2.setMargins(imgPasing2 + (int) (widthRadio * 514), imgPasingH2 + (int) (heightRadio * 112), 0, 0);
        levelImgs[1].setLayoutParams(param2);

        int imgPasing3 = (levelBtns[2].getWidth() - levelImgs[2].getWidth()) / 2;
        int imgPasingH3 = (levelBtns[2].getHeight() - levelImgs[2].getHeight()) / 2;
        RelativeLayout.LayoutParams param3 = (RelativeLayout.LayoutParams) levelImgs[2].getLayoutParams();
        param3.setMargins(imgPasing3 + (int) (widthRadio * 546), imgPasingH3 + (int) (heightRadio * 322), 0, 0);
        levelImgs[2].setLayoutParams(param3);

        int imgPasing4 = (levelBtns[3].getWidth() - levelImgs[3].getWidth()) / 2;
        int imgPasingH4 = (levelBtns[3].getHeight() - levelImgs[3].getHeight()) / 2;
        RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) levelImgs[3].getLayoutParams();
        param4.setMargins(imgPasing4 + (int) (widthRadio * 282), imgPasingH4 + (int) (heightRadio * 290), 0, 0);
        levelImgs[3].setLayoutParams(param4);

        int imgPasing5 = (levelBtns[4].getWidth() - levelImgs[4].getWidth()) / 2;
        int imgPasingH5 = (levelBtns[4].getHeight() - levelImgs[4].getHeight()) / 2;
        RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) levelImgs[4].getLayoutParams();
        param5.setMargins(imgPasing5 + (int) (widthRadio * 378), imgPasingH5 + (int) (heightRadio * 454), 0, 0);
        levelImgs[4].setLayoutParams(param5);

        int imgPasing6 = (levelBtns[5].getWidth() - levelImgs[5].getWidth()) / 2;
        int imgPasingH6 = (levelBtns[5].getHeight() - levelImgs[5].getHeight()) / 2;
        RelativeLayout.LayoutParams param6 = (RelativeLayout.LayoutParams) levelImgs[5].getLayoutParams();
        param6.setMargins(imgPasing6 + (int) (widthRadio * 380), imgPasingH6 + (int) (heightRadio * 640), 0, 0);
        levelImgs[5].setLayoutParams(param6);

        int imgPasing7 = (levelBtns[6].getWidth() - levelImgs[6].getWidth()) / 2;
        int imgPasingH7 = (levelBtns[6].getHeight() - levelImgs[6].getHeight()) / 2;
        RelativeLayout.LayoutParams param7 = (RelativeLayout.LayoutParams) levelImgs[6].getLayoutParams();
        param7.setMargins(imgPasing7 + (int) (widthRadio * 510), imgPasingH7 + (int) (heightRadio * 788), 0, 0);
        levelImgs[6].setLayoutParams(param7);

        int imgPasing8 = (levelBtns[7].getWidth() - levelImgs[7].getWidth()) / 2;
        int imgPasingH8 = (levelBtns[7].getHeight() - levelImgs[7].getHeight()) / 2;
        RelativeLayout.LayoutParams param8 = (RelativeLayout.LayoutParams) levelImgs[7].getLayoutParams();
        param8.setMargins(imgPasing8 + (int) (widthRadio * 275), imgPasingH8 + (int) (heightRadio * 839), 0, 0);
        levelImgs[7].setLayoutParams(param8);

    }

    /**
     * Reads progress and level records for game type 3 and styles each level: below the current
     * level as completed with a medal, equal to it as in progress, above it as disabled. Levels
     * with no record keep the state the layout gives them. currentProgress is read without a null
     * check here, in onActivityResult and in onClick, so getProgress must return a record.
     */
    private void loadProgress() {
        progressDao = GameProgressManager.getInstance(context);
        resultDao = GameLevelManager.getInstance(context);
        currentProgress = progressDao.getProgress((long) 3);
        // A null list leaves every button as the layout defines it.
        List<LevelRecord> levels = resultDao.getLevelsByType(3);
        if (levels != null) {
            for (int i = 0; i < levels.size(); i++) {
                int curLevelId = levels.get(i).getLevel();
                // The level id is used directly as a 1-based index, so it must lie between 1 and
                // 8.
                if (curLevelId < currentProgress.getCurLevel()) {
                    int max = levels.get(i).getTotal();
                    int cur = levels.get(i).getBest();
                    // Float division, so a total of 0 throws nothing: a positive best gives
                    // Infinity and a gold medal, and 0 / 0 gives NaN, which passes no test.
                    float percent = (float) cur / max;
                    levelBtns[curLevelId - 1].setBackgroundResource(R.drawable.level_ok_bg_selector);
                    levelBtns[curLevelId - 1].setText("");
                    levelImgs[curLevelId - 1].setVisibility(View.VISIBLE);
                    // Medal tiers: 0.9 and up gold, 0.7 and up silver, 0.5 and up copper; below
                    // 0.5 the image is made visible but no resource is set here.
                    if (percent >= 0.9F) {
                        levelImgs[curLevelId - 1].setImageResource(R.drawable.golden);
                    } else if (percent >= 0.7F) {
                        levelImgs[curLevelId - 1].setImageResource(R.drawable.silver);
                    } else if (percent >= 0.5F) {
                        levelImgs[curLevelId - 1].setImageResource(R.drawable.copper);
                    }
                } else if (curLevelId == currentProgress.getCurLevel()) {
                    // The open level stays enabled with the in-progress background and no medal.
                    levelBtns[curLevelId - 1].setBackgroundResource(R.drawable.level_ing_bg_selector);
                    levelImgs[curLevelId - 1].setVisibility(View.INVISIBLE);
                } else {
                    // Levels past the open one cannot be clicked until onActivityResult unlocks
                    // them.
                    levelBtns[curLevelId - 1].setEnabled(false);
                    levelImgs[curLevelId - 1].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Handles every returned run whatever the request or result code: updates progress, keeps the
     * best score, saves the level record and animates the medal. Playing the open level counts as
     * passing it whatever the score.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A run that ends without returning an intent changes nothing.
        if (data == null) {
            return;
        }
        // Missing extras default to level 1 and 0 right answers.
        int level = data.getIntExtra("level", 1);
        int rightNum = data.getIntExtra("rightNum", 0);
        // Logged with -1 defaults, so a missing extra shows as -1 in the log rather than as the
        // defaults used above.
        Logger.log(data.getIntExtra("level", -1) + ":" + data.getIntExtra("rightNum", -1));

        // 通关
        if (level == currentProgress.getCurLevel()) {
            // Index level is the next level's slot, so after level 3 slot 3 (level 4) is unlocked;
            // after level 8 there is none.
            if (level < 8) {
                levelBtns[level].setBackgroundResource(R.drawable.level_ing_bg_selector);
                levelBtns[level].setEnabled(true);
            }
            // Finishing level 8 sets the current level to 9, which onClick maps back to 8.
            currentProgress.setCurLevel(level + 1);
            progressDao.saveProgress(currentProgress);
        } else if (level < currentProgress.getCurLevel()) {
            // A replay of an earlier level: the score kept is the higher of the stored best and
            // this run.
            LevelRecord pastLevel = resultDao.getLevel(3, level);

            // With no stored record for the replayed level, nothing is saved or shown.
            if (pastLevel == null) {
                return;
            } else if (pastLevel.getBest() > rightNum) {
                rightNum = pastLevel.getBest();
            }
        }
        // Every run is scored out of 10, whatever total the stored record had.
        int totalNum = 10;
        LevelRecord record = new LevelRecord(3,
                level, totalNum, rightNum);
        resultDao.updateLevel(record);
        // Same tiers as loadProgress: 8 right gives 0.8 and a silver medal, 9 or 10 gold, 5 to 6
        // copper.
        float percent = (float) rightNum / (float) totalNum;
        levelBtns[level - 1].setBackgroundResource(R.drawable.level_ok_bg_selector);
        levelBtns[level - 1].setText("");
        levelImgs[level - 1].setVisibility(View.VISIBLE);
        if (percent >= 0.9F) {
            levelImgs[level - 1].setImageResource(R.drawable.golden);
        } else if (percent >= 0.7F) {
            levelImgs[level - 1].setImageResource(R.drawable.silver);
        } else if (percent >= 0.5F) {
            levelImgs[level - 1].setImageResource(R.drawable.copper);
        }
        // The zoom animation plays after every result, including replays that did not raise the
        // best score.
        levelImgs[level - 1].startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.cup_zoom));
    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and the arrays must
     * exist before loadProgress fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_level_layout);
        initViews();
        loadProgress();
    }

    /**
     * The back image closes the screen and the right text opens ExplainActivity for game type 3;
     * any other clicked view starts ListenActivity for a level.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.left_img) {
            finish();
        } else if (view.getId() == R.id.right_tv) {
            Intent toP = new Intent(this, ExplainActivity.class);
            toP.putExtra("gameType", 3);
            startActivity(toP);
        } else {
            // The default target (used by the start button) is the open level. A level of 9 is
            // clamped to 8, because there is no ninth level.
            int curLevel = currentProgress.getCurLevel();
            int currentUnReadLevel = 1;
            if (curLevel == 9) {
                currentUnReadLevel = 8;
            } else {
                currentUnReadLevel = curLevel;
            }
            // A level button overrides the default with its own number; the start button matches
            // no case and keeps the default.
            switch (view.getId()) {
                case R.id.level1_btn:
                    currentUnReadLevel = 1;
                    break;
                case R.id.level2_btn:
                    currentUnReadLevel = 2;
                    break;
                case R.id.level3_btn:
                    currentUnReadLevel = 3;
                    break;
                case R.id.level4_btn:
                    currentUnReadLevel = 4;
                    break;
                case R.id.level5_btn:
                    currentUnReadLevel = 5;
                    break;
                case R.id.level6_btn:
                    currentUnReadLevel = 6;
                    break;
                case R.id.level7_btn:
                    currentUnReadLevel = 7;
                    break;
                case R.id.level8_btn:
                    currentUnReadLevel = 8;
                    break;
            }
            Intent detailLevelIntent = new Intent(this, ListenActivity.class);
            detailLevelIntent.putExtra("level", currentUnReadLevel);
            // Request code 0 is not checked; onActivityResult treats every returned intent as a
            // result from ListenActivity.
            startActivityForResult(detailLevelIntent, 0);

        }
    }
}
