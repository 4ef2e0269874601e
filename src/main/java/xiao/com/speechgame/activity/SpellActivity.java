package xiao.com.speechgame.activity;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyAlertDialog;

import org.json.JSONArray;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xiao.com.speechgame.R;
import xiao.com.speechgame.db.HistoryRecord;
import xiao.com.speechgame.db.SpeechRecord;
import xiao.com.speechgame.db.manager.RecordManager;
import xiao.com.speechgame.db.manager.ResourceManager;
import xiao.com.speechgame.model.ServerResponse;
import xiao.com.speechgame.util.Logger;
import xiao.com.speechgame.util.ResourceUtils;
import xiao.com.speechgame.util.ToastUtils;

/**
 * 拼写游戏: 看图片, 按住按钮把单词一个字母一个字母地读出来, 读对的字母依次出现
 */
public class SpellActivity extends SpeechActivity implements View.OnClickListener {
    String tag = SpellActivity.class.getSimpleName();

    int currentLevel;
    String currentWord;
    NiftyAlertDialog cancelDialog;

    TextView resultView;//识别结果
    TextView recognizedView;//服务器反馈
    LinearLayout wordLayout;//已拼出的字母

    private TextView rightNumView;
    private ImageView pictureView;
    private ScrollView logScroll;
    //当前单词已拼出的字母数
    private int typedCount = 0;

    //字母依次打出, 一次一个任务
    private final ExecutorService typing = Executors.newSingleThreadExecutor();

    private View.OnTouchListener touchListener = new SpellTouchListener(this);
    private HttpRequestCallback recognizerCallback = new SpellSpeechCallback(this);
    private View.OnClickListener cancelListener = new CancelClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spell_layout);
        setupViews();
        handler = new Handler(new SpellMessageHandler(this));
        initData();
        loadLevel();
    }

    private void setupViews() {
        barLayout.setBackgroundResource(R.color.speel_bar);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.back_selector);
        rightTv.setText(getString(R.string.skip));
        rightTv.setVisibility(View.VISIBLE);

        resultView = (TextView) findViewById(R.id.result_tv);
        recognizedView = (TextView) findViewById(R.id.result1_tv);
        wordLayout = (LinearLayout) findViewById(R.id.word_ll);
        rightNumView = (TextView) findViewById(R.id.right_num_tv);
        pictureView = (ImageView) findViewById(R.id.single_img);
        logScroll = (ScrollView) findViewById(R.id.log_sv);
        volumeLayout = (LinearLayout) findViewById(R.id.voice_rcd_ll);
        volumeImage = (ImageView) findViewById(R.id.volume_img);

        rightTv.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        ((Button) findViewById(R.id.recognition_btn)).setOnTouchListener(touchListener);
    }

    private void initData() {
        createRecognizer(1);
        currentLevel = getIntent().getIntExtra("level", 1);
        sessionIndex = currentLevel;
        logEvent(tag, "startup." + currentLevel);
        if (Logger.debugEnabled) {
            logScroll.setVisibility(View.VISIBLE);
        }
        record = new SpeechRecord();
        record.setGameType(1);
        record.setRidFlag(UUID.randomUUID().toString());
        record.setSerialNo(0);
        updateRightNum();
    }

    private void loadLevel() {
        List list = ResourceManager.getInstance(context).getResources(1, currentLevel);
        if (list != null && list.size() > 0) {
            results = pickRandom(list);
            totalCount = results.size();
            showCurrentWord();
        }
    }

    private void showCurrentWord() {
        currentWord = ((HistoryRecord) results.get(skipCount)).getWord();
        titleTv.setText("第" + currentLevel + "关(" + (skipCount + 1) + "/" + totalCount + ")");
        typedCount = 0;
        wordLayout.removeAllViews();
        resultView.setText("");
        recognizedView.setText("");
        pictureView.setImageResource(ResourceUtils.getDrawableId(context, currentWord.toLowerCase() + "_0"));
        updateRightNum();
    }

    private void updateRightNum() {
        rightNumView.setText("答对题数:" + rightCount);
    }

    final void nextWord() {
        if (skipCount < totalCount - 1) {
            skipCount++;
            record.setRidFlag(UUID.randomUUID().toString());
            record.setSerialNo(0);
            showCurrentWord();
        } else {
            showResultDialog(this);
        }
    }

    /** 说完: 显示识别中 */
    void onLayoutReady() {
        initViews();
    }

    void resetSpeechState() {
        hideLoading();
    }

    void handleError(int error) {
        showErrorTip(error);
    }

    void handleStatus(int volume) {
        updateVolumeImage(volume);
    }

    /**
     * A candidate that goes on with the word's letters from where the spelling stands is typed
     * in; the word is right once all its letters are typed. Otherwise the server decides.
     */
    void showRecognition(List candidates) {
        if (skipCount < 0 || skipCount >= results.size()) {
            return;
        }
        String letters = currentWord.replaceAll("_", "").toLowerCase();
        record.setRid(currentWord);
        record.setTimestamp(recognizer.getStartTime());
        record.setDetectionRes(new JSONArray(candidates).toString());

        for (int i = 0; i < candidates.size(); i++) {
            List list = (List) candidates.get(i);
            for (int j = 0; j < list.size(); j++) {
                String heard = ((String) list.get(j)).replaceAll(" ", "").toLowerCase();
                if (heard.length() > 0 && letters.startsWith(heard, typedCount)) {
                    int end = typedCount + heard.length();
                    typing.execute(new CharTypingTask(this, typedCount, end, letters));
                    typedCount = end;
                    hideLoading();
                    submitRecord(record, null);
                    if (typedCount == letters.length()) {
                        rightCount++;
                        updateRightNum();
                        playSound(4);
                        // the next word follows once the last letters are typed
                        handler.sendEmptyMessageDelayed(9, 2000L + 300L * heard.length());
                    }
                    return;
                }
            }
        }
        record.setSerialNo(record.getSerialNo() + 1);
        submitRecord(record, recognizerCallback);
    }

    void handleRecognitionResult(Message msg) {
        int status = msg.arg1;
        String response = (String) msg.obj;
        hideLoading();
        if (status == 200) {
            ServerResponse resp = ServerResponse.parse(response);
            if ("OK".equalsIgnoreCase(resp.getCode())) {
                rightCount++;
                updateRightNum();
                playSound(4);
                scheduleNext();
            } else {
                recognizedView.setText("pp:" + response);
                if (record.getSerialNo() >= 4) {//4次机会
                    playSound(6);
                    ToastUtils.showShortToast(context, "很遗憾，4次机会已用完");
                    scheduleNext();
                } else {
                    playSound(5);
                }
            }
        } else {
            RecordManager.getInstance(context).addRecord(record);
        }
    }

    private void showCancelDialog() {
        showExitDialog(cancelListener);
        cancelDialog = exitDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                showCancelDialog();
                break;
            case R.id.right_tv:
                nextWord();//跳过
                break;
            case R.id.level_ok_btn:
                resultDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("level", currentLevel);
                intent.putExtra("rightNum", rightCount);
                logEvent(tag, "success." + currentLevel + "." + rightCount);
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            case R.id.level_over_btn:
                resultDialog.dismiss();
                logEvent(tag, "fail." + currentLevel + "." + rightCount);
                finish();
                break;
            case R.id.level_again_btn:
                resultDialog.dismiss();
                logEvent(tag, "again." + currentLevel + "." + rightCount);
                resetCounters();
                showCurrentWord();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }
}
