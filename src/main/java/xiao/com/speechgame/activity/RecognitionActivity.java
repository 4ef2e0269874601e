/*
 * A word-recognition game screen that loads a level's words, shows each word's pictures, plays its
 * sound and checks spoken answers. onCreate runs initSounds, then initData, then loadLevel; each
 * step uses views or fields set by the one before it. showCurrentWord draws one or four pictures
 * with staggered flip animations and starts a BitmapLoadTask that builds reflected bitmaps for the
 * gallery on a background thread. checkAnswer counts a right answer at once when a recognition
 * candidate matches the word; otherwise it submits the record, and handleResult later reads the
 * server reply. skipCount indexes the current word in results, and the methods that read results
 * check it against the list size first.
 */
package xiao.com.speechgame.activity;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;


import xiao.com.speechgame.R;
import xiao.com.speechgame.adapter.GalleryImageAdapter;
import xiao.com.speechgame.model.ServerResponse;
import xiao.com.speechgame.db.HistoryRecord;
import xiao.com.speechgame.db.SpeechRecord;
import xiao.com.speechgame.db.manager.RecordManager;
import xiao.com.speechgame.db.manager.ResourceManager;
import xiao.com.speechgame.util.BitmapUtils;
import xiao.com.speechgame.util.Logger;
import xiao.com.speechgame.util.ResourceUtils;
import xiao.com.speechgame.util.ToastUtils;
import xiao.com.speechgame.widget.GalleryFlow;
import xiao.com.speechgame.widget.Rotate3dAnimation;

/**
 * 识别游戏
 *
 */
public class RecognitionActivity extends SpeechActivity implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Used both as the log tag and as the prefix of every logEvent name, such as
     * "RecognitionActivity" with "success.3.8".
     */
    String TAG = RecognitionActivity.class.getSimpleName();
    //幻灯控件
    private GalleryFlow gallery;
    /**
     * Gallery adapter; it receives shownBitmaps once a preloading task finishes, and
     * releaseResources detaches it with null before the bitmaps are recycled.
     */
    private GalleryImageAdapter imageAdapter;
    /**
     * Reflected bitmaps added by a BitmapLoadTask started with true; they are recycled and cleared
     * only in releaseResources.
     */
    private List<Bitmap> shownBitmaps;
    private List<Bitmap> hiddenBitmaps;

    private TextView wordText;
    private TextView rightNumText;
    TextView resultText;
    TextView result1Text;

    private ScrollView logScroll;
    private Button recognitionButton;

    private BitmapLoadTask bitmapLoadTask;
    /**
     * Maps a lowercase word, with "1" appended for long, class and throw, to the id that
     * soundPool.load returned for it; playWordSound reads it with the same key.
     */
    private Map soundIds2;

    //单张图片和四张图片的布局
    private LinearLayout singleImgLayout;//单张图片布局
    private LinearLayout multiImgLayout;//4张图片布局
    private ImageView singleImg;//单张图片
    private ImageView img1;//4张图片之一
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;

    /**
     * Touch listener of the recognition button, built with this activity.
     */
    private View.OnTouchListener touchListener = new RecognitionTouchListener(this);

    /**
     * Given to submitRecord only when checkAnswer finds no local match; a local match passes null
     * instead.
     */
    private HttpRequestCallback recognizerCallback = new RecognitionSpeechCallback(this);

    /*
    * 返回时退出对话框的点击监听
    * */
    private View.OnClickListener backClickListener = new RecognitionCancelListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recognition_layout);
        //设置标题栏背景颜色、标题栏内容等
        initSounds();
        // initData must follow initSounds because it sets the adapter on the gallery view found
        // there, and loadLevel needs soundIds2 and record from initData.
        initHandler();//用于处理各种事件
        initData();
        loadLevel();
    }

    /*
    * 识别语音的handler
    * */
    private void initHandler() {
        // Stored in the handler field and built around RecognitionHandlerCallback with this
        // activity.
        handler = new Handler(new RecognitionHandlerCallback(this));
    }

    @SuppressWarnings("unchecked")
    void checkAnswer(List srcResult) {
        // Ignores results that arrive when no word is current, for example after the word list
        // failed to load.
        if (skipCount < 0 || skipCount >= results.size()) {
            return;
        }
        // The nested candidate lists are stored as JSON text in the record's detection result.
        String path = new JSONArray(srcResult).toString();
        String word = ((HistoryRecord) results.get(skipCount)).getWord();//这层的题目

        // Underscores are removed so multi-word answers compare with space-free candidates:
        // "ice_cream" becomes "icecream".
        word = word.replaceAll("_", "");
        record.setRid(word);
        record.setTimestamp(recognizer.getStartTime());//开始识别的时间
        // The serial number counts attempts on the current word; handleResult ends the word once
        // it reaches 4, and nextWord resets it to 0.
        record.setSerialNo(record.getSerialNo() + 1);
        record.setDetectionRes(path);

        // srcResult is a list of candidate lists. Each candidate has its spaces removed and is
        // compared case-insensitively, so "Ice Cream" matches the word "ice_cream".
        for (int i = 0; i < srcResult.size(); i++) {
            List<String> result = (List<String>) srcResult.get(i);
            for (int j = 0; j < result.size(); j++) {
                String reStr = result.get(j);
                reStr = reStr.replaceAll(" ", "");
                if (reStr.equalsIgnoreCase(word)) {
                    rightCount++;
                    updateRightNum();
                    hideLoading();
                    playSound(4);
                    //回写记录
                    submitRecord(record, null);

                    // Returning here prevents the second submitRecord below, so a matched attempt
                    // is submitted only once.
                    scheduleNext();
                    return;
                }
            }
        }
        //没有匹配，提交记录，由回调处理结果
        submitRecord(record, recognizerCallback);
    }

    /*
    * 图片翻转并淡入的动画，按序号依次延迟300ms开始
    * */
    private AnimationSet createFlipAnimation(int index) {
        Rotate3dAnimation flip1 = new Rotate3dAnimation(Animation.RELATIVE_TO_SELF,
                180f,
                360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        AnimationSet flipAnim = new AnimationSet(true);
        // Sets the duration of the set, so the flip and the fade each run for 300 ms.
        flipAnim.setDuration(300L);
        flipAnim.addAnimation(flip1);
        flipAnim.addAnimation(alpha);
        // Index 3 starts after 900 ms and ends at 1200 ms, so four pictures appear one after
        // another.
        flipAnim.setStartOffset(index * 300);//第index张延迟index*300ms开始
        return flipAnim;
    }

    private void initSounds() {
        this.context = RecognitionActivity.this;
        barLayout.setBackgroundResource(R.color.recognition_bar);
        leftImg.setVisibility(View.VISIBLE);
        leftImg.setImageResource(R.drawable.back_selector);//左边的返回标志
        // Placeholder only; showCurrentWord replaces it with the level and the word position.
        titleTv.setText("1/10");//顶部标题栏内容——1/10
        rightTv.setText(getString(R.string.skip));//跳过
        recognitionButton = (Button) findViewById(R.id.recognition_btn);

        wordText = (TextView) findViewById(R.id.word_tv);//单词名字
        resultText = (TextView) findViewById(R.id.result_tv);
        result1Text = (TextView) findViewById(R.id.result1_tv);
        logScroll = (ScrollView) findViewById(R.id.log_sv);
        rightNumText = (TextView) findViewById(R.id.right_num_tv);

        volumeLayout = (LinearLayout) findViewById(R.id.voice_rcd_ll);
        volumeImage = (ImageView) findViewById(R.id.volume_img);

        singleImgLayout = (LinearLayout) findViewById(R.id.single_img_ll);
        multiImgLayout = (LinearLayout) findViewById(R.id.multi_img_ll);
        singleImg = (ImageView) findViewById(R.id.single_img);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);

        findViewById(R.id.say_img).setOnClickListener(this);
        singleImg.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);

        // A long press on any picture plays the word's sound, and a short press shows its text.
        singleImg.setOnLongClickListener(this);
        img1.setOnLongClickListener(this);
        img2.setOnLongClickListener(this);
        img3.setOnLongClickListener(this);
        img4.setOnLongClickListener(this);

        rightTv.setVisibility(View.VISIBLE);

        gallery = (GalleryFlow) findViewById(R.id.gallery_flow);
        gallery.setOnItemClickListener(this);

        rightTv.setOnClickListener(this);//“跳过”按钮
        leftImg.setOnClickListener(this);

        // The recognition button is driven by touch events rather than clicks.
        recognitionButton.setOnTouchListener(touchListener);//识别按钮的触摸监听
    }

    private void initData() {
        //初始化语音识别
        createRecognizer(2);//当前游戏类型

        // Filled by loadLevel and read by playWordSound.
        soundIds2 = new HashMap();
        // The level number comes from the starting intent and falls back to 1.
        sessionIndex = getIntent().getIntExtra("level", 1);//关卡号
        logEvent(TAG, "startup." + sessionIndex);

        shownBitmaps = new ArrayList<Bitmap>();
        hiddenBitmaps = new ArrayList<Bitmap>();
        imageAdapter = new GalleryImageAdapter(context);
        gallery.setAdapter(imageAdapter);
        // The log scroll view is shown only when debug logging is enabled.
        if (Logger.debugEnabled) {
            logScroll.setVisibility(View.VISIBLE);
        }
        record = new SpeechRecord();
        // Game type 2 matches createRecognizer(2) and the resource query in loadLevel.
        record.setGameType(2);
        // A random rid flag groups all attempts on one word; nextWord gives each new word a new
        // one.
        record.setRidFlag(UUID.randomUUID().toString());
        record.setSerialNo(0);

        updateRightNum();
    }


    private void loadLevel() {
        // When this returns null or an empty list nothing is loaded or shown, and the title keeps
        // its placeholder.
        List<HistoryRecord> examsList = ResourceManager.getInstance(context).getResources(2, sessionIndex);
        if (examsList != null && examsList.size() > 0) {
            results = pickRandom(examsList);
            Logger.log(results.toString());
            totalCount = results.size();
            int resId;
            String word;
            for (int i = 0; i < totalCount; i++) {
                word = ((HistoryRecord) results.get(i)).getWord().toLowerCase();
                // Raw resource names can't be Java keywords, so these three words look up "long1",
                // "class1" and "throw1".
                if (word.equals("long") || word.equals("class") || word.equals("throw")) {
                    word += "1";//资源名不能用Java关键字，加后缀1
                }
                // A result of 0 means the raw resource is missing; the word is then shown in a
                // toast and gets no sound.
                resId = ResourceUtils.getRawId(context, word);
                if (resId != 0) {//找到对应的声音资源
                    soundIds2.put(word, soundPool.load(context, resId, 1));
                } else {
                    ToastUtils.showLongToast(context, word);
                }
            }
            showCurrentWord();
        }
    }

    /**
     * 展示当前关的关卡图片文字，并开始播放一次动画
     */
    private void showCurrentWord() {
        // the gallery gets this word's pictures with their reflections
        bitmapLoadTask = new BitmapLoadTask();
        // The task loads pictures for results[partCount], advancing partCount each run, while the
        // title below uses skipCount.
        bitmapLoadTask.execute(true);
        // For level 3, skipCount 0 and 10 words the title reads "第3关(1/10)".
        titleTv.setText("第" + sessionIndex + "关" + "(" + (skipCount + 1) + "/" + totalCount + ")");
        wordText.setText("");
        resultText.setText("");
        result1Text.setText("");
        updateRightNum();//更新答对题数

        // Pictures are named word_0 to word_9, and the loop stops at the first missing one. For
        // "cat" with cat_0 to cat_3 it breaks at i = 4 and shows the four-picture layout. It
        // breaks at i = 1 for the single-picture layout. A break at any other index only shows a
        // toast, and if all ten exist nothing is shown.
        String title = ((HistoryRecord) results.get(skipCount)).getWord().toLowerCase();
        List<Integer> resIds = new ArrayList<>();//这一题的图片资源列表
        for (int i = 0; i < 10; i++) {
            int resId = ResourceUtils.getDrawableId(context, title + "_" + i);//按 标题_序号 命名的图片，最多10张
            if (resId == 0) {
                if (i == 1) {
                    img1.setImageBitmap(null);
                    img2.setImageBitmap(null);
                    img3.setImageBitmap(null);
                    img4.setImageBitmap(null);

                    multiImgLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                    //只有一张图片时，显示单张图片并播放翻转动画
                    singleImg.setImageResource(resIds.get(0));
                    singleImg.startAnimation(createFlipAnimation(0));

                    singleImgLayout.setBackgroundResource(R.drawable.pic_bg1);
                } else if (i == 4) {
                    singleImg.setImageBitmap(null);
                    singleImgLayout.setBackgroundResource(getResources().getColor(android.R.color.transparent));
                    //四张图片依次播放，每张比上一张晚300ms
                    img1.setImageResource(resIds.get(0));
                    img1.startAnimation(createFlipAnimation(0));//idx=0的，offset = 0
                    img2.setImageResource(resIds.get(1));
                    img2.startAnimation(createFlipAnimation(1));
                    img3.setImageResource(resIds.get(2));
                    img3.startAnimation(createFlipAnimation(2));
                    img4.setImageResource(resIds.get(3));
                    img4.startAnimation(createFlipAnimation(3));
                    multiImgLayout.setBackgroundResource(R.drawable.pic_bg1);
                } else {
                    ToastUtils.showLongToast(context, title);
                }
                break;
            } else {
                resIds.add(resId);
            }
        }
    }

    /**
     * 显示答对题数
     *
     */
    private void updateRightNum() {
        float accuracy = rightCount / 10.0F;
        if (accuracy >= 0.9F) {
            rightNumText.setText("答对题数:" + rightCount);
        } else if (accuracy >= 0.7F) {
            rightNumText.setText("答对题数:" + rightCount);
        } else if (accuracy >= 0.5F) {
            rightNumText.setText("答对题数:" + rightCount);
        } else {
            rightNumText.setText("答对题数:" + rightCount);
        }
    }


    private void playWordSound() {

        // Guards the same index range as checkAnswer.
        if (skipCount < 0 || skipCount >= results.size()) {
            return;
        }
        String title = ((HistoryRecord) this.results.get(this.skipCount)).getWord().toLowerCase();
        // Uses the same key as loadLevel so that the three keyword words find their sound ids.
        if (title.equals("long") || title.equals("class") || title.equals("throw")) {
            title += "1";//与加载时的资源名保持一致
        }

        Integer id = (Integer) this.soundIds2.get(title);
        // The id is null when the raw resource was missing at load time; then nothing plays.
        if (id != null) {
            // Plays at full volume on both channels, with priority 0, no loop and normal rate.
            soundPool.play(id, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    /**
     * 跳到下一题，最后一题之后显示结果对话框
     */
    final void nextWord() {
        // While a picture task is still running, the skip is refused and only logged, so two tasks
        // never share partCount.
        if (bitmapLoadTask == null || !bitmapLoadTask.isRunning) {
            // With 10 words, skipCount 9 is the last one, so the next skip shows the result dialog
            // instead.
            if (skipCount < (totalCount - 1)) {
                skipCount++;
                showCurrentWord();//放动画
                // Each word gets a fresh rid flag UUID and zero attempts, so records of different
                // words are kept apart.
                record.setRidFlag(UUID.randomUUID().toString());
                record.setSerialNo(0);
            } else {
                showResultDialog(this);
            }
        } else {
            Logger.log("BitmapLoadTask is runing");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                showExitDialog(backClickListener);
                break;
            case R.id.right_tv:
                nextWord();//跳过
                break;
            // The result dialog's buttons use this activity as their click listener, so their ids
            // are handled here too.
            case R.id.level_again_btn: // 重新开始
            case R.id.level_over_btn:
            case R.id.level_ok_btn: // 选择其他关卡
                handleLevelButton(v);//结果对话框的按钮
                break;
            case R.id.single_img:
            case R.id.img1:
            case R.id.img2:
            case R.id.img3:
            case R.id.img4:
                speakWord();
                break;
            default:
                break;
        }
    }

    private void speakWord() {
        if (skipCount < 0 || skipCount >= results.size()) {
            return;
        }
        String title = ((HistoryRecord) results.get(skipCount)).getWord();
        // Shows "ice_cream" as "ice cream".
        wordText.setText(title.replaceAll("_", " "));//下划线替换成空格
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running picture task and recycles every bitmap this screen built.
        releaseResources();
    }

    @Override
    public boolean onLongClick(View v) {
        playWordSound();
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        speakWord();
    }

    /**
     * 处理结果对话框的按钮
     *
     * @param view 被点击的按钮
     */
    private void handleLevelButton(View view) {
        // The dialog is dismissed before any of the three buttons is handled.
        resultDialog.dismiss();
        if (view.getId() == R.id.level_ok_btn) {
            Intent intent = new Intent();
            intent.putExtra("level", sessionIndex);
            intent.putExtra("rightNum", rightCount);
            logEvent(TAG, "success." + sessionIndex + "." + rightCount);

            // The level number and right count go back to the caller in the result intent.
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (view.getId() == R.id.level_over_btn) {
            logEvent(TAG, "fail." + sessionIndex + "." + rightCount);
            finish();
        } else {//重新开始本关
            logEvent(TAG, "again." + sessionIndex + "." + rightCount);
            // Counters are reset, then the right count and current word are redrawn for the
            // replay.
            super.resetCounters();
            updateRightNum();
            showCurrentWord();
        }
    }

    void handleResult(Message message) {
        // arg1 carries the HTTP status and obj carries the response body as a string.
        int status = message.arg1;

        String result = (String) message.obj;
        hideLoading();
        if (status == 200) {
            ServerResponse serverRest = ServerResponse.parse(result);
            // Only an "OK" code, in any case, counts as a right answer.
            if ("OK".equalsIgnoreCase(serverRest.getCode())) {
                rightCount++;
                updateRightNum();
                playSound(4);
                scheduleNext();
            } else {
                // The raw reply is written with a "pp:" prefix for inspection.
                result1Text.setText("pp:" + result);
                // checkAnswer has already counted this attempt, so the fourth failure gives 4
                // here; the word then ends with sound 6, while sound 5 invites another try.
                if (record.getSerialNo() >= 4) {
                    playSound(6);
                    ToastUtils.showShortToast(context, "很遗憾，4次机会已用完");
                    scheduleNext();
                } else {
                    playSound(5);
                }
            }
        } else {
            //提交失败时保存记录
            RecordManager.getInstance(context).addRecord(record);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog(backClickListener);
    }

    //释放资源
    private void releaseResources() {
        // A running task is cancelled so it stops adding bitmaps while they are being recycled.
        if (bitmapLoadTask != null && bitmapLoadTask.isRunning) {
            bitmapLoadTask.cancel(true);
        }

        // Detaching the images first keeps the gallery from drawing recycled bitmaps.
        imageAdapter.setImages(null);
        if (shownBitmaps != null && shownBitmaps.size() > 0) {
            for (int i = 0; i < shownBitmaps.size(); i++) {
                Bitmap bitmap = shownBitmaps.get(i);
                bitmap.recycle();
            }
            shownBitmaps.clear();
        }
        if (hiddenBitmaps != null && hiddenBitmaps.size() > 0) {
            for (int i = 0; i < hiddenBitmaps.size(); i++) {
                Bitmap bitmap = hiddenBitmaps.get(i);
                bitmap.recycle();
            }
            hiddenBitmaps.clear();
        }
        // Asks the VM to collect the released bitmap memory.
        System.gc();
    }

    //预加载关卡图片的倒影位图
    class BitmapLoadTask extends AsyncTask<Boolean, Integer, Void> {
        /**
         * Set on the background thread when loading starts and cleared in onBitmapsLoaded;
         * nextWord and releaseResources read it.
         */
        public boolean isRunning;
        /**
         * Selects the list the bitmaps go to, and whether the adapter gets them when loading ends.
         */
        private boolean preload;

        @Override
        protected Void doInBackground(Boolean... params) {
            return loadBitmaps(params);
        }

        protected Void loadBitmaps(Boolean... params) {
            this.isRunning = true;
            this.preload = params[0];
            // Stops when every word has already had its pictures loaded.
            if (partCount >= results.size()) {
                return null;
            }

            HistoryRecord exams;//关卡题目
            // partCount is read and advanced under lock so two tasks never take the same word.
            synchronized (lock) {
                exams = (HistoryRecord) results.get(partCount++);
            }
            String sndFile = exams.getWord().toLowerCase();//图片名前缀
            Bitmap bitmap;

            // getPictures caps how many images are loaded. The first missing image ends loading
            // early.
            for (int i = 0; i < exams.getPictures(); i++) {
                int resId = ResourceUtils.getDrawableId(context, sndFile + "_" + i);
                if (resId == 0) {
                    Logger.log("pic num=" + i);
                    return null;
                }
                // A null reflected bitmap is skipped, and loading continues with the next index.
                bitmap = BitmapUtils.createReflectedBitmap(context, resId);
                if (bitmap != null) {
                    if (preload) {
                        shownBitmaps.add(bitmap);
                    } else {
                        hiddenBitmaps.add(bitmap);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onBitmapsLoaded(result);
        }

        protected void onBitmapsLoaded(Void result) {
            // Runs on the main thread, so only the preloading run hands its list to the gallery
            // adapter.
            if (preload) {
                imageAdapter.setImages(shownBitmaps);
            }
            this.isRunning = false;
        }
    }

}
