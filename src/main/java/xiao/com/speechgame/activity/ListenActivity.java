/*
 * Runs one level of the listening game. onCreate sets up the views, a Handler, a speech record and
 * the level's words; it preloads a sound for each word into soundPool and plays the current one.
 * checkAnswer scores a spoken answer locally against the accepted spellings, and otherwise submits
 * the record with recognizerListener for a server verdict. handleRecognitionResult turns a
 * status-and-body Message into a point, a replay, or a move to the next word after a fourth failed
 * attempt. After the last word, nextWord shows a result dialog whose buttons return the score,
 * quit or restart.
 */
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

import xiao.com.speechgame.R;
import xiao.com.speechgame.model.ServerResponse;
import xiao.com.speechgame.db.HistoryRecord;
import xiao.com.speechgame.db.SpeechRecord;
import xiao.com.speechgame.db.manager.RecordManager;
import xiao.com.speechgame.db.manager.ResourceManager;
import xiao.com.speechgame.util.Logger;
import xiao.com.speechgame.util.ResourceUtils;
import xiao.com.speechgame.util.ToastUtils;

public class ListenActivity extends SpeechActivity implements View.OnClickListener {

    private Button recognitionBtn;
    private Button playSoundBtn;
    private TextView wordTv;

    TextView resultTv;
    TextView feedbackTv;
    private TextView rightNumTv;
    /** Debug日志 */
    private ScrollView logScroll;

    /**
     * Maps lowercased word file names, with "1" added for long, class and throw, to soundPool
     * sample ids; loadWords fills it and playWord reads it.
     */
    Map wordSoundIds;

    String tag = ListenActivity.class.getSimpleName();
    /**
     * Counts playWord calls for the current word; nextWord resets it to 0.
     */
    private int playCount = 0;

    private View.OnTouchListener recognitionTouchListener = new ListenTouchListener(this);

    //识别结果回调
    private HttpRequestCallback recognizerListener = new ListenSpeechCallback(this);


    private View.OnClickListener backClickListener = new ListenCancelListener(this);

    /**
     * arg1 holds the response status and obj the body text; the loading indicator is hidden
     * whatever the outcome.
     */
    void handleRecognitionResult(Message msg) {
        int status = msg.arg1;
        String response = (String) msg.obj;
        hideLoading();
        if (status == 200) {
            ServerResponse resp = ServerResponse.parse(response);
            // The code is compared case-insensitively, so "ok" also counts as right.
            if ("OK".equalsIgnoreCase(resp.getCode())) {
                rightCount++;
                updateRightNum();
                playSound(4);

                scheduleNext();
            } else {
                feedbackTv.setText("pp:"+response);
                // checkAnswer adds 1 to serialNo before submitting, so 4 means this was the fourth
                // attempt, e.g. 2 gives sound 5 and a replay after 1 s, while 4 gives sound 6, a
                // toast and the next word.
                if (record.getSerialNo() >= 4) {//4次机会
                    playSound(6);
                    ToastUtils.showShortToast(context, "很遗憾，4次机会已用完");
                    scheduleNext();
                } else {
                    playSound(5);
                    playWord(true);
                }
            }
        } else {
            //200以外的，缓存记录
            RecordManager.getInstance(context).addRecord(record);
        }
    }

    /**
     * The dialog is dismissed first; ok returns result code 0 with "level" and "rightNum" extras,
     * over just finishes, and the third choice replays the level.
     */
    private void handleResultButton(View v) {
        resultDialog.dismiss();
        if (v.getId() == R.id.level_ok_btn) { //闯关成功
            Intent data = new Intent();
            data.putExtra("level", sessionIndex);
            data.putExtra("rightNum",rightCount);
            logEvent(tag, "success."+sessionIndex+"."+rightCount);
            setResult(0, data);
            finish();
        } else if (v.getId() == R.id.level_over_btn) {//放弃闯关
            logEvent(tag, "fail."+sessionIndex+"."+rightCount);
            finish();
        } else {//重新闯关
            logEvent(tag, "again."+sessionIndex+"."+rightCount);
            super.resetCounters();
            // Setting -1 lets nextWord step to index 0, so the level restarts from the first word
            // of the same chosen list.
            skipCount = -1;
            updateRightNum();
            nextWord();
        }
    }

    private void playWord(boolean isHeader) {
        if (playCount++ == 3) {
            // The post-increment test is true only on the fourth play of a word (playCount 3
            // before the call), which reveals the word with underscores as spaces; the text stays
            // until nextWord clears it.
            wordTv.setText(((HistoryRecord) results.get(skipCount)).getWord().replaceAll("_", " "));
        }

        // Builds the key exactly as loadWords does; any difference would miss the entry in
        // wordSoundIds.
        String fileName = ((HistoryRecord) results.get(skipCount)).getWord().toLowerCase();
        // sounds for Java keywords are stored with a "1" suffix
        if (fileName.equals("long") || fileName.equals("class") || fileName.equals("throw")) {
            fileName += "1";
        }
        // A word with no loaded sound only logs, so nothing is heard.
        if (wordSoundIds.containsKey(fileName)) {
            Logger.log("word=" + wordSoundIds.get(fileName));
            if (isHeader) {
                // isHeader waits 1000 ms through a Handler on the calling thread; otherwise it
                // plays at once at full left and right volume, priority 0, no loop, normal rate.
                new Handler().postDelayed(new ListenSoundRunnable(this, fileName), 1000);
            } else {
                soundPool.play((Integer) wordSoundIds.get(fileName), 1, 1, 0, 0, 1);
            }
        } else {
            Logger.log("playSound error");
        }
    }

    void checkAnswer(List<List<String>> resultList) {
        // Ignores answers when no word is current, e.g. skipCount -1, or after the last index.
        if (skipCount < 0 || skipCount >= results.size()) return;

        // All recognized candidates are stored as a JSON array of arrays in the record, whether or
        // not they match.
        String resultJson = new JSONArray(resultList).toString();

        // Answers like "colour,color" accept either spelling; the word's candidate lists are
        // searched in order.
        String words[] = ((HistoryRecord) results.get(skipCount)).getAnswers().split(",");
        record.setRid(((HistoryRecord) results.get(skipCount)).getWord());
        record.setTimestamp(recognizer.getStartTime());
        // serialNo counts attempts on the current word; nextWord resets it to 0.
        record.setSerialNo(record.getSerialNo() + 1);

        record.setDetectionRes(resultJson);

        // Each break stops its loop once match is set, so the search ends at the first hit.
        boolean match = false;
        for (int i = 0; i < resultList.size(); i++) {
            List<String> list = resultList.get(i);
            for (int j = 0; j < list.size(); j++) {
                for (int k = 0; k < words.length; k++) {
                    // Matches when any recognized candidate is one of the accepted spellings in
                    // the comma-separated answers.
                    if (words[k].equals(list.get(j))) {
                        match = true;
                    }
                    if (match) break;
                }
                if (match) break;
            }
            if (match) break;
        }

        if (match) {
            rightCount++;
            updateRightNum();
            hideLoading();
            playSound(4);
            // On a local match the record is submitted with no callback and the game moves on
            // without waiting for the server.
            submitRecord(record, null);
            scheduleNext();
        } else {
            // Without a local match, recognizerListener receives the server's reply for this
            // attempt.
            submitRecord(record, recognizerListener);
        }
    }


    private void initSounds() {
        context = this;

        barLayout.setBackgroundResource(R.color.listen_bar);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.back_selector);
        rightTv.setText(getString(R.string.skip));

        recognitionBtn = (Button) findViewById(R.id.recognition_btn);
        playSoundBtn = (Button) findViewById(R.id.play_sound_btn);
        wordTv = (TextView) findViewById(R.id.word_tv);
        resultTv = (TextView) findViewById(R.id.result_tv);
        feedbackTv = (TextView) findViewById(R.id.result1_tv);
        logScroll = (ScrollView) findViewById(R.id.log_sv);
        rightNumTv = (TextView) findViewById(R.id.right_num_tv);
        volumeLayout = (LinearLayout) findViewById(R.id.voice_rcd_ll);
        volumeImage = (ImageView) findViewById(R.id.volume_img);
        rightTv.setVisibility(View.VISIBLE);

        rightTv.setOnClickListener(this);
        leftImg.setOnClickListener(this);
        playSoundBtn.setOnClickListener(this);
        recognitionBtn.setOnTouchListener(recognitionTouchListener);
    }

    /**
     * createRecognizer runs before anything else here; the record gets game type 3, a fresh
     * ridFlag and attempt 0.
     */
    private void initData() {
        createRecognizer(0);

        wordSoundIds = new HashMap<String, Integer>();
        sessionIndex = getIntent().getIntExtra("level", 1);
        logEvent(tag, "startup."+sessionIndex);
        if (Logger.debugEnabled) {
            logScroll.setVisibility(View.VISIBLE);
        }
        record = new SpeechRecord();
        record.setGameType(3);
        // A new ridFlag is made for each word in nextWord, so all attempts on one word share one
        // id.
        record.setRidFlag(UUID.randomUUID().toString());
        record.setSerialNo(0);
        updateRightNum();

    }

    private void initHandler() {
        handler = new Handler(new ListenHandlerCallback(this));
    }

    /**
     * The title starts at word 1 of 10; nextWord later builds it from totalCount.
     */
    private void loadWords() {
        titleTv.setText("第" + sessionIndex + "关(1/10)");

        List<HistoryRecord> list = ResourceManager.getInstance(context).getResources(3, sessionIndex);
        if (list != null && list.size() > 0) {
            results = pickRandom(list);
            Logger.log(results.toString());
            totalCount = results.size();
            for (int i = 0; i < totalCount; i++) {
                String fileName = ((HistoryRecord) results.get(i)).getWord().toLowerCase();
                if (fileName.equals("long") || fileName.equals("class") || fileName.equals("throw")) {
                    fileName += "1";
                }
                // An id of 0 means no raw sound has that name, so the name is shown in a toast and
                // the word gets no map entry.
                int id = ResourceUtils.getRawId(context, fileName);
                if (id != 0) {
                    wordSoundIds.put(fileName, soundPool.load(context, id, 1));
                } else {
                    ToastUtils.showLongToast(context, fileName);
                }
            }
        } else {
            Logger.log("generateResource error");
        }
        playWord(true);
    }

    /**
     * With totalCount 10 and skipCount 8 it moves to index 9 and shows (10/10); from 9 it opens
     * the result dialog instead.
     */
    final void nextWord() {
        if (skipCount < totalCount - 1) {
            skipCount++;
            titleTv.setText("第" + sessionIndex + "关(" + (skipCount + 1) + "/" + totalCount + ")");
            record.setRidFlag(UUID.randomUUID().toString());
            record.setSerialNo(0);
            playCount = 0;
            // Playback starts before the text fields are cleared; the first play is delayed 1 s.
            playWord(true);
            wordTv.setText("");
            resultTv.setText("");
            feedbackTv.setText("");
        } else { //闯关结束
            showResultDialog(this);

        }
    }

    private void updateRightNum() {
        // The ratio is always taken over 10, e.g. 7 right answers give 0.7.
        float ratio = (float) rightCount / 10;
        if (ratio >= 0.9f) {
            rightNumTv.setText("答对题数:" + rightCount);
        } else if (ratio >= 0.7f) {
            rightNumTv.setText("答对题数:" + rightCount);
        } else if (ratio >= 0.5f) {
            rightNumTv.setText("答对题数:" + rightCount);
        } else {
            rightNumTv.setText("答对题数:" + rightCount);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog(backClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img: //返回按钮
                showExitDialog(backClickListener);
                break;
            case R.id.right_tv: //跳过
                nextWord();
                break;
            // Replays the word at once, without the 1 s delay.
            case R.id.play_sound_btn:
                playWord(false);
                break;
            // These ids belong to the result dialog's buttons, which this activity handles because
            // showResultDialog receives it.
            case R.id.level_ok_btn:
            case R.id.level_again_btn:
            case R.id.level_over_btn:
                handleResultButton(v);
                break;
        }
    }

    /**
     * Order matters: initSounds finds the views that initData uses, initData creates the sound
     * map, record and sessionIndex, and loadWords needs all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listen_layout);

        initSounds();
        initHandler();
        initData();

        loadWords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
