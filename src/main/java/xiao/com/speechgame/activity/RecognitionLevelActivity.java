/*
 * Shows an eight-level map for the recognition game and colours each level from stored progress.
 * onCreate sets the layout, wires every click to this activity in initViews, then reads progress
 * and level records in loadLevelStates. layoutLevels places each level frame and its trophy image
 * by scaling fixed coordinates to the measured size of the level area, so it only gives correct
 * positions after layout has run. A level click or the start button opens RecognitionActivity for
 * a result. onActivityResult then saves the score, moves progress forward when the current level
 * was played, and shows a trophy. The progress field read at creation is shared by the click and
 * result handlers and is updated in place.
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
 * 语音识别游戏关卡选择界面
 */
public class RecognitionLevelActivity extends BarActivity implements
		View.OnClickListener {

	/**
	 * Tag passed to logEvent so this screen's events can be told apart.
	 */
	private String TAG = RecognitionLevelActivity.class.getSimpleName();

	/**
	 * All three arrays are indexed 0..7 for levels 1..8, so every lookup in this class uses level
	 * - 1.
	 */
	private Button[] levelButtons;
	private ImageView[] levelImages;
	private FrameLayout[] levelFrames;
	private Button startButton;
	private Context context;
	/**
	 * progressDao and recordDao are set in loadLevelStates and reused by onActivityResult to save
	 * progress and scores.
	 */
	private GameProgressManager progressDao;
	private GameLevelManager recordDao;
	/**
	 * curLevel here is the first level not yet passed; it reaches 9 once level 8 is passed, which
	 * onClick maps back to 8.
	 */
	private ProgressRecord progress;

	/**
	 * The measured size of this area drives all the scaling in layoutLevels.
	 */
	RelativeLayout levelLayout;

	/**
	 * 初始化主界面
	 */
	private void initViews() {

		// ===================初始化数据===================
		context = this;
		logEvent(TAG, "startup");

		// ===================初始化界面===================
		// 初始化TitleBar
		barLayout.setBackgroundResource(R.color.recognition_bar);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.back_selector);
		titleTv.setText(getString(R.string.recognition_title));
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("说明");

		// 以下三个数组依次表示1-8关
		levelButtons = new Button[8];
		levelImages = new ImageView[8];
		levelFrames = new FrameLayout[8];

		// These lookups only succeed because onCreate calls setContentView before initViews.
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

		levelImages[0] = (ImageView) findViewById(R.id.level1_img);
		levelImages[1] = (ImageView) findViewById(R.id.level2_img);
		levelImages[2] = (ImageView) findViewById(R.id.level3_img);
		levelImages[3] = (ImageView) findViewById(R.id.level4_img);
		levelImages[4] = (ImageView) findViewById(R.id.level5_img);
		levelImages[5] = (ImageView) findViewById(R.id.level6_img);
		levelImages[6] = (ImageView) findViewById(R.id.level7_img);
		levelImages[7] = (ImageView) findViewById(R.id.level8_img);

		levelFrames[0] = (FrameLayout) findViewById(R.id.level1_fl);
		levelFrames[1] = (FrameLayout) findViewById(R.id.level2_fl);
		levelFrames[2] = (FrameLayout) findViewById(R.id.level3_fl);
		levelFrames[3] = (FrameLayout) findViewById(R.id.level4_fl);
		levelFrames[4] = (FrameLayout) findViewById(R.id.level5_fl);
		levelFrames[5] = (FrameLayout) findViewById(R.id.level6_fl);
		levelFrames[6] = (FrameLayout) findViewById(R.id.level7_fl);
		levelFrames[7] = (FrameLayout) findViewById(R.id.level8_fl);

		// Every level button, the start button and both title bar views share this listener;
		// onClick tells them apart by view id.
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

		// Widths and heights are zero until the first layout pass, so anything that depends on
		// measured sizes must wait for the view tree's global layout callback instead of running
		// here.
		levelLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new RecognitionLevelLayoutListener(this));
	}

	/**
	 * 布局关卡界面
	 */
	final void layoutLevels() {
		// If this runs before layout, both sizes are 0, both ratios become 0 and every margin
		// collapses to 0.
		int widthPixels = levelLayout.getWidth();// 关卡区域宽度
		int heightPixels = levelLayout.getHeight();// 关卡区域高度
		// The hard-coded coordinates are in a 723 x 948 reference grid and are scaled to the real
		// area. For example, an area 1446 wide gives widthRatio 2.0, so level 1's left margin
		// becomes 364 * 2 = 728.
		float widthRatio = ((float) widthPixels) / 723;
		float heightRatio = ((float) heightPixels) / 948;
		// ===================定义关卡FrameLayout的布局===================
		// 第1关
		RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) levelFrames[0]
				.getLayoutParams();
		// Only the left and top margins are set, so each frame's position is its offset from the
		// area's top-left corner; the cast to int truncates the scaled value.
		params0.setMargins((int) (364 * widthRatio), (int) (90 * heightRatio),
				0, 0);
		levelFrames[0].setLayoutParams(params0);

		// 第2关
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) levelFrames[1]
				.getLayoutParams();
		params1.setMargins((int) (438 * widthRatio), (int) (218 * heightRatio),
				0, 0);
		levelFrames[1].setLayoutParams(params1);
		// 第3关
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) levelFrames[2]
				.getLayoutParams();
		params2.setMargins((int) (264 * widthRatio), (int) (332 * heightRatio),
				0, 0);
		levelFrames[2].setLayoutParams(params2);
		// 第4关
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) levelFrames[3]
				.getLayoutParams();
		params3.setMargins((int) (254 * widthRatio), (int) (471 * heightRatio),
				0, 0);
		levelFrames[3].setLayoutParams(params3);
		// 第5关
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) levelFrames[4]
				.getLayoutParams();
		params4.setMargins((int) (518 * widthRatio), (int) (542 * heightRatio),
				0, 0);
		levelFrames[4].setLayoutParams(params4);
		// 第6关
		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) levelFrames[5]
				.getLayoutParams();
		params5.setMargins((int) (356 * widthRatio), (int) (654 * heightRatio),
				0, 0);
		levelFrames[5].setLayoutParams(params5);
		// 第7关
		RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) levelFrames[6]
				.getLayoutParams();
		params6.setMargins((int) (112 * widthRatio), (int) (676 * heightRatio),
				0, 0);
		levelFrames[6].setLayoutParams(params6);
		// 第8关
		RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) levelFrames[7]
				.getLayoutParams();
		params7.setMargins((int) (294 * widthRatio), (int) (793 * heightRatio),
				0, 0);
		levelFrames[7].setLayoutParams(params7);

		// ===================定义关卡奖杯ImageView的布局===================
		int xMargin;
		int yMargin;
		RelativeLayout.LayoutParams layoutParams;
		// 第1关
		xMargin = (levelButtons[0].getWidth() - levelImages[0].getWidth()) / 2;
		yMargin = (levelButtons[0].getHeight() - levelImages[0].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[0]
				.getLayoutParams();
		layoutParams.setMargins((int) (364 * widthRatio) + xMargin,
				(int) (90 * heightRatio) + yMargin, 0, 0);
		levelImages[0].setLayoutParams(layoutParams);

		// 第2关
		xMargin = (levelButtons[1].getWidth() - levelImages[1].getWidth()) / 2;
		yMargin = (levelButtons[1].getHeight() - levelImages[1].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[1]
				.getLayoutParams();
		layoutParams.setMargins((int) (438 * widthRatio) + xMargin,
				(int) (218 * heightRatio) + yMargin, 0, 0);
		levelImages[1].setLayoutParams(layoutParams);

		// 第3关
		xMargin = (levelButtons[2].getWidth() - levelImages[2].getWidth()) / 2;
		yMargin = (levelButtons[2].getHeight() - levelImages[2].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[2]
				.getLayoutParams();
		layoutParams.setMargins((int) (264 * widthRatio) + xMargin,
				(int) (332 * heightRatio) + yMargin, 0, 0);
		levelImages[2].setLayoutParams(layoutParams);

		// 第4关
		xMargin = (levelButtons[3].getWidth() - levelImages[3].getWidth()) / 2;
		yMargin = (levelButtons[3].getHeight() - levelImages[3].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[3]
				.getLayoutParams();
		layoutParams.setMargins((int) (254 * widthRatio) + xMargin,
				(int) (471 * heightRatio) + yMargin, 0, 0);
		levelImages[3].setLayoutParams(layoutParams);

		// 第5关
		xMargin = (levelButtons[4].getWidth() - levelImages[4].getWidth()) / 2;
		yMargin = (levelButtons[4].getHeight() - levelImages[4].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[4]
				.getLayoutParams();
		layoutParams.setMargins((int) (518 * widthRatio) + xMargin,
				(int) (542 * heightRatio) + yMargin, 0, 0);
		levelImages[4].setLayoutParams(layoutParams);

		// 第6关
		xMargin = (levelButtons[5].getWidth() - levelImages[5].getWidth()) / 2;
		yMargin = (levelButtons[5].getHeight() - levelImages[5].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[5]
				.getLayoutParams();
		layoutParams.setMargins((int) (356 * widthRatio) + xMargin,
				(int) (654 * heightRatio) + yMargin, 0, 0);
		levelImages[5].setLayoutParams(layoutParams);

		// 第7关
		xMargin = (levelButtons[6].getWidth() - levelImages[6].getWidth()) / 2;
		yMargin = (levelButtons[6].getHeight() - levelImages[6].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[6]
				.getLayoutParams();
		layoutParams.setMargins((int) (112 * widthRatio) + xMargin,
				(int) (676 * heightRatio) + yMargin, 0, 0);
		levelImages[6].setLayoutParams(layoutParams);

		// 第8关
		xMargin = (levelButtons[7].getWidth() - levelImages[7].getWidth()) / 2;
		yMargin = (levelButtons[7].getHeight() - levelImages[7].getHeight()) / 2;
		layoutParams = (RelativeLayout.LayoutParams) levelImages[7]
				.getLayoutParams();
		layoutParams.setMargins((int) (294 * widthRatio) + xMargin,
				(int) (793 * heightRatio) + yMargin, 0, 0);
		levelImages[7].setLayoutParams(layoutParams);
	}

	/**
	 * 初始化关卡界面--读取数据库，设置关卡背景
	 */
	private void loadLevelStates() {
		// Both managers are fetched through getInstance with this activity as context.
		progressDao = GameProgressManager.getInstance(context);
		recordDao = GameLevelManager.getInstance(context);
		// 初始化游戏进度
		progress = progressDao.getProgress(2L);
		// 初始化关卡状态
		List<LevelRecord> recordList = recordDao.getLevelsByType(2);
		// When the list is null, every button keeps the state the layout file gave it.
		if (recordList != null) {
			for (int i = 0; i < recordList.size(); i++) {
				// Each record is sorted into one of three groups by comparing its level with
				// curLevel; progress must already be loaded, or getCurLevel cannot be called.
				int level = recordList.get(i).getLevel();
				// Levels below progress.getCurLevel() are passed, equal is the one in play, higher
				// are locked.
				if (level < progress.getCurLevel()) { // 已通过的关卡
					// 设置好成绩，背景，奖杯
					int totalScore = recordList.get(i).getTotal();
					int myScore = recordList.get(i).getBest();
					// The score ratio picks the trophy. For example, best 8 of total 10 gives 0.8,
					// which is silver.
					float rank = (float) myScore / (float) totalScore;
					// getLevel is 1-based, so it must lie in 1..8 or the array
					// index fails.
					levelButtons[level - 1]
							.setBackgroundResource(R.drawable.level_ok_bg_selector);
					levelButtons[level - 1].setText("");
					levelImages[level - 1].setVisibility(View.VISIBLE);
					// The thresholds are checked from highest to lowest: 0.9 and up is gold, 0.7
					// is silver, 0.5 is copper. Below 0.5 the image is shown but no trophy
					// drawable is set.
					if (rank >= 0.9f) {
						levelImages[level - 1].setImageResource(R.drawable.golden);
					} else if (rank >= 0.7f) {
						levelImages[level - 1].setImageResource(R.drawable.silver);
					} else if (rank >= 0.5f) {
						levelImages[level - 1].setImageResource(R.drawable.copper);
					}
				} else if (level == progress.getCurLevel()) { // 当前关卡
					levelButtons[level - 1]
							.setBackgroundResource(R.drawable.level_ing_bg_selector);
					// The level in play gets the in-progress background and no trophy.
					levelImages[level - 1].setVisibility(View.INVISIBLE);
				} else { // 未到达关卡
					// A disabled button delivers no clicks, so a locked level cannot be started
					// from the map.
					levelButtons[level - 1].setEnabled(false);
					levelImages[level - 1].setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent leaves progress, records and views unchanged; requestCode and
		// resultCode are not checked.
		if (data != null) {
			// If the extras are missing, the level defaults to 1 and the score to 0.
			int level = data.getIntExtra("level", 1);
			int successTopicsNum = data.getIntExtra("rightNum", 0);
			// The log reads the extras again with -1 defaults, so a missing extra shows as -1
			// rather than as the fallback used above.
			Logger.log(data.getIntExtra("level", -1) + ":"
					+ data.getIntExtra("rightNum", -1));

			// 判断progress是否该修改
			if (level == progress.getCurLevel()) {
				// 该关是自己最大的进度，则解开后面关卡的锁，同时修改总进度
				if (level < 8) {
					// levelButtons[level] is the next level's button, because index = level - 1.
					// For example, finishing level 3 as the current level unlocks index 3 (level
					// 4) and sets curLevel to 4.
					levelButtons[level]
							.setBackgroundResource(R.drawable.level_ing_bg_selector);
					levelButtons[level].setEnabled(true);
				}
				// Progress advances on any returned result, whatever the score; after level 8 it
				// becomes 9.
				progress.setCurLevel(level + 1);
				progressDao.saveProgress(progress);
			} else if (level < progress.getCurLevel()) {
				// 不用修改总进度,由于该关可能是第一次或者第n次玩,所以需要更新成绩,修改图片
				LevelRecord record = recordDao.getLevel(2, level);
				if (record == null) { // 如果获取到的关卡为空，直接返回
					return;
				}
				if (record.getBest() > successTopicsNum) {
					successTopicsNum = record.getBest();
				}
			}
			// The record is written with a fixed total of 10. For the current level, the returned
			// score is written as is; a level above curLevel skips both branches above and is
			// saved the same way.
			recordDao.updateLevel(new LevelRecord(2, level, 10,
					successTopicsNum));

			// The total must stay equal to the 10 written to the record above, or the trophy shown
			// now would differ from the one loadLevelStates shows on the next launch.
			int levelTotalScore = 10; // 总分
			int levelMyScore = successTopicsNum; // 自己的分数
			float rank = (float) levelMyScore / (float) levelTotalScore;
			levelButtons[level - 1].setBackgroundResource(R.drawable.level_ok_bg_selector);
			levelButtons[level - 1].setText("");
			levelImages[level - 1].setVisibility(View.VISIBLE);
			if (rank >= 0.9f) {
				levelImages[level - 1].setImageResource(R.drawable.golden);
			} else if (rank >= 0.7f) {
				levelImages[level - 1].setImageResource(R.drawable.silver);
			} else if (rank >= 0.5f) {
				levelImages[level - 1].setImageResource(R.drawable.copper);
			}
			// The zoom animation runs even when the rank is below 0.5 and no trophy drawable was
			// set.
			levelImages[level - 1].startAnimation(AnimationUtils.loadAnimation(
					this, R.anim.cup_zoom));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_img) { // 返回游戏列表
			finish();
		} else if (v.getId() == R.id.right_tv) {
			Intent intent = new Intent(this, ExplainActivity.class);
			// This game type value is the same 2 used for the progress id and the level records.
			intent.putExtra("gameType", 2);
			startActivity(intent);
		} else {
			// progress must be loaded by loadLevelStates before any click arrives, which
			// onCreate's call order ensures.
			int currentLevel = progress.getCurLevel();
			int chooseLevel; // 选择的关卡
			// 全部通关后进度为9，开始按钮进入第8关
			if (currentLevel == 9) {
				currentLevel = 8;
			}
			switch (v.getId()) {
			case R.id.level1_btn:
				chooseLevel = 1;
				break;
			case R.id.level2_btn:
				chooseLevel = 2;
				break;
			case R.id.level3_btn:
				chooseLevel = 3;
				break;
			case R.id.level4_btn:
				chooseLevel = 4;
				break;
			case R.id.level5_btn:
				chooseLevel = 5;
				break;
			case R.id.level6_btn:
				chooseLevel = 6;
				break;
			case R.id.level7_btn:
				chooseLevel = 7;
				break;
			case R.id.level8_btn:
				chooseLevel = 8;
				break;
			default:
				// The start button falls through to default and opens the current level, or level
				// 8 once everything is passed.
				chooseLevel = currentLevel;
				break;
			}

			Intent intent = new Intent(this, RecognitionActivity.class);
			intent.putExtra("level", chooseLevel);
			// The result comes back through onActivityResult; request code 0 is not checked there.
			this.startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recognition_level_layout);
		initViews();
		loadLevelStates();
	}
}
