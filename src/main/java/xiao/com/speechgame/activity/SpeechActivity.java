/*
 * Base activity for the speech games. It loads six sound effects, builds the speech recognizer,
 * turns recognizer callbacks into numbered Handler messages, shows loading, exit and result
 * dialogs, and uploads SpeechRecord data on a thread pool. The handler, record, volume views and
 * totalCount are never assigned here and must be set before the methods that use them run.
 * Callbacks only post messages (1 results, 2 error, 5 partial results, 6 quiet quit, 7 end of
 * speech, 10 volume), and scheduleNext posts message 9 after two seconds.
 */
package xiao.com.speechgame.activity;

import com.evrovan.udp.httprequest.core.HttpRequest;
import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyAlertDialog;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyLoadingDialog;
import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.listener.OutsideCallListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import xiao.com.speechgame.R;
import xiao.com.speechgame.db.SpeechRecord;
import xiao.com.speechgame.prefs.DeviceId;
import xiao.com.speechgame.util.Logger;
import xiao.com.speechgame.util.RandomUtils;
import xiao.com.speechgame.util.StorageUtils;
import xiao.com.speechgame.util.ToastUtils;

public class SpeechActivity extends BarActivity implements OutsideCallListener {

	/**
	 * resetCounters gives this record a new rid and serial number 0, so the record must be
	 * assigned before resetCounters is called.
	 */
	protected SpeechRecord record;
	protected List results = new ArrayList();
	/**
	 * rightCount is divided by totalCount in showResultDialog to decide pass or fail.
	 */
	protected int rightCount = 0;
	protected int skipCount = 0;
	protected int partCount = 0;
	protected Context context;

	protected int totalCount;
	protected int sessionIndex;

	protected CoreControl recognizer;
	private String uid;
	protected Object lock = new Object();

	protected enum RecognitionState {
		DEFAULT, SPEECH_DOWN, SPEECH_UP, SPEECH_CANCEL;
	}

	protected RecognitionState state = RecognitionState.DEFAULT;

	/**
	 * Maps keys 1..6 to SoundPool sample ids; playSound takes one of these keys, not a raw
	 * resource id.
	 */
	public Map soundIds;
	protected SoundPool soundPool;
	protected Handler handler;
	private ExecutorService executor;

	protected NiftyLoadingDialog loadingDialog;
	protected NiftyAlertDialog exitDialog;
	protected NiftyAlertDialog resultDialog;

	protected LinearLayout volumeLayout;
	protected ImageView volumeImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSounds();
	}

	/**
	 * 初始化上下文、线程池和声音
	 */
	private void initSounds() {
		context = this;
		uid = DeviceId.getDeviceUuid(context);
		executor = Executors.newCachedThreadPool();
		soundIds = new HashMap();
		// At most 20 streams can play at once.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);

		// SoundPool loads samples asynchronously, so the listener is attached before the load
		// calls to catch every completion.
		soundPool
				.setOnLoadCompleteListener(new SpeechLoadCompleteListener(this));

		// Keys follow the resource names: 1 level start, 2 level ok, 3 level fail, 4 topic ok, 5
		// topic fail, 6 topic skip.
		soundIds.put(1, soundPool.load(context, R.raw.level_start, 1));
		soundIds.put(2, soundPool.load(context, R.raw.level_ok, 1));
		soundIds.put(3, soundPool.load(context, R.raw.level_fail, 1));
		soundIds.put(4, soundPool.load(context, R.raw.topic_ok, 1));
		soundIds.put(5, soundPool.load(context, R.raw.topic_fail, 1));
		soundIds.put(6, soundPool.load(context, R.raw.topic_skip, 1));
	}

	/**
	 * 从题目中随机选取10道
	 */
	protected List pickRandom(List topics) {
		List list = new ArrayList();
		// Each sampled index, drawn between 0 and size - 1, is mapped to its topic; the returned
		// list is as long as the sample array.
		int[] samples = RandomUtils.randomSample(0, topics.size() - 1, 10);
		for (int i = 0; i < samples.length; i++) {
			list.add(topics.get(samples[i]));
		}
		return list;
	}

	/**
	 * 显示加载框
	 */
	protected void initViews() {
		// The null check keeps repeated calls from stacking dialogs; hideLoading clears the field
		// so the next call shows the dialog again.
		if (loadingDialog == null) {
			loadingDialog = new NiftyLoadingDialog(context).withMessage(
					getString(R.string.recognitioning)).isCancelable(false);
			loadingDialog.show();
		}
	}

	/**
	 * 创建语音识别器
	 */
	protected void createRecognizer(int engType) {
		// The engine type comes from the caller; every other argument is fixed, including the
		// external storage path.
		recognizer = new CoreControl(engType,
				5,
				0,
				1,
				4,
				0,
				0,
				0,
				2,
				"",
				context,
				true,
				StorageUtils.getExternalStoragePath(), false);
	}

	/**
	 * 展示作答结果
	 */
	public void showResultDialog(View.OnClickListener listener) {
		resultDialog = new NiftyAlertDialog(context);
		View resultView = null;
		// A level passes at half or more. For example, 5 of 10 gives 0.5 and passes, while 4 of 10
		// fails. When totalCount is 0 the level fails without dividing.
		if (totalCount != 0
				&& (((float) rightCount) / totalCount) >= 0.50f) {
			playSound(2);
			resultView = LayoutInflater.from(context).inflate(
					R.layout.level_ok, null);
			// On a pass the listener is set on one button, on a fail on two, so the caller must
			// tell them apart by view id.
			resultView.findViewById(R.id.level_ok_btn)
					.setOnClickListener(listener);
		} else {
			playSound(3);
			resultView = LayoutInflater.from(context).inflate(
					R.layout.level_fail, null);
			resultView.findViewById(R.id.level_again_btn).setOnClickListener(
					listener);
			resultView.findViewById(R.id.level_over_btn).setOnClickListener(
					listener);
		}

		resultDialog.withTitle(null).withMessage(null)
				.withDuration(300)
				.withEffect(Effectstype.Fliph)
				.setCustomView(resultView).isCancelable(false).show();
	}

	protected void submitRecord(SpeechRecord record,
			HttpRequestCallback callback) {
		// Each upload runs on the cached pool instead of the calling thread; a null callback makes
		// QueryTask use its own default.
		executor.submit(new QueryTask(record, callback));
	}

	/**
	 * 隐藏加载框
	 */
	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 播放声音
	 */
	protected void playSound(int soundResId) {
		// A key outside 1..6 makes get return null, and unboxing that null throws a
		// NullPointerException.
		soundPool.play((Integer) soundIds.get(soundResId), 1, 1, 0, 0, 1);
	}

	/**
	 * 退出关卡
	 */
	protected void showExitDialog(View.OnClickListener listener) {
		exitDialog = new NiftyAlertDialog(context);
		// Button 1 (cancel) is handled by SpeechCancelListener; button 2 (confirm) runs the
		// caller's listener.
		exitDialog.withTitle("退出").withMessage("确定退出吗?")
				.withStyle(4).isCancelable(false)
				.isCancelableOnTouchOutside(false).withDuration(300)
				.withEffect(Effectstype.ModalIn)
				.withButtonTexts("取消", "确定")
				.setButton1Click(new SpeechCancelListener(this))
				.setButton2Click(listener).show();
	}

	/**
	 * 重置关卡参数
	 */
	protected void resetCounters() {
		rightCount = 0;
		skipCount = 0;
		partCount = 0;

		// A fresh rid per run groups that run's uploads, and the serial number restarts at 0.
		record.setRid(UUID.randomUUID().toString());
		record.setSerialNo(0);
	}

	/**
	 * 更新音量显示
	 */
	protected void updateVolumeImage(int volumn) {
		if (volumeImage == null) {
			return;
		}

		// Values above 21 have no case and leave the current image unchanged.
		switch (volumn) {
		// Each band of three values picks one of seven images; for example, 11 shows amp4.
		// Negative values also reach default and leave the image unchanged.
		case 0:
		case 1:
		case 2:
		case 3:
			volumeImage.setImageResource(R.drawable.amp1);
			break;
		case 4:
		case 5:
		case 6:
			volumeImage.setImageResource(R.drawable.amp2);
			break;
		case 7:
		case 8:
		case 9:
			volumeImage.setImageResource(R.drawable.amp3);
			break;
		case 10:
		case 11:
		case 12:
			volumeImage.setImageResource(R.drawable.amp4);
			break;
		case 13:
		case 14:
		case 15:
			volumeImage.setImageResource(R.drawable.amp5);
			break;
		case 16:
		case 17:
		case 18:
			volumeImage.setImageResource(R.drawable.amp6);
			break;
		case 19:
		case 20:
		case 21:
			volumeImage.setImageResource(R.drawable.amp7);
			break;
		default:
			break;
		}
	}

	/**
	 * 下一个提交延时
	 */
	protected void scheduleNext() {
		// The handler must be assigned before this is called.
		handler.sendEmptyMessageDelayed(9, 2000L);
	}

	/**
	 * Counts type-0 errors across the activity's lifetime; other error types do not reset it.
	 */
	private int errorCount = 0;

	/**
	 * 展示错误提示
	 */
	protected void showErrorTip(int errorType) {
		if (errorType == 11) {
			ToastUtils.showShortToast(context, "网络不可用，请检查网络");
		} else if (errorType == 6) {
			ToastUtils.showShortToast(context, "未检测到有效语音");
		} else if (errorType == 0) {
			// 连续出现两次才提示
			errorCount++;
			// The first type-0 error is silent; the second shows the toast and resets the count to
			// 0.
			if (errorCount == 2) {
				errorCount = 0;
				ToastUtils.showShortToast(context, "输入语音错误");
			}
		}
	}

	/**
	 * 开始语音识别
	 */
	protected void startRecognition() {
		// The listener is set before startListening, so the earliest callbacks already reach this
		// activity.
		recognizer.setRecognizingListener(this);
		recognizer.startListening();

		// Each new listening session starts from the lowest volume image.
		volumeImage.setImageResource(R.drawable.amp1);
		volumeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 结束语音识别
	 */
	protected void stopRecognition() {
		recognizer.stopListening();
		volumeLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBeginningOfSpeech() {

	}

	@Override
	public void onBufferReceived(short[] buffer) {

	}

	@Override
	public void onClientChoose(int arg0, int arg1) {

	}

	@Override
	public void onClientClick(int arg0) {

	}

	@Override
	public void onClientUpdate(int arg0, int arg1) {

	}

	@Override
	public void onEndOfSpeech() {
		// Like the other callbacks, this only posts a message, so any view work happens in the
		// handler.
		handler.sendEmptyMessage(7);
		Logger.log("onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
		Logger.log("onError");
		Message msg = handler.obtainMessage(2);
		// The error code is boxed into msg.obj for the handler to unpack.
		msg.obj = error;
		msg.sendToTarget();
	}

	@Override
	public void onPartResults(List results) {
		Logger.log("onPartResults");
		Message msg = handler.obtainMessage(5);
		msg.obj = results;
		msg.sendToTarget();
	}

	@Override
	public void onQuitQuietly(int reason) {
		Logger.log("onQuitQuietly");
		Message msg = handler.obtainMessage(6);
		msg.obj = reason;
		msg.sendToTarget();
	}

	@Override
	public void onReadyForSpeech(Bundle arg0) {

	}

	@Override
	public void onResults(List results) {
		Logger.log("onResults");
		Message msg = handler.obtainMessage(1);
		msg.obj = results;
		msg.sendToTarget();
	}

	@Override
	public void onRmsChanged(float rmsdB) {
		Message msg = handler.obtainMessage(10);
		// The level is truncated toward zero, so 12.7 becomes 12, which falls in the 10-12 band of
		// updateVolumeImage.
		msg.obj = (int) rmsdB;
		msg.sendToTarget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the pool frees every loaded sample; playSound must not be called after this.
		soundPool.release();
	}

	class QueryTask implements Runnable {
		final SpeechActivity activity = SpeechActivity.this;
		SpeechRecord record;
		/**
		 * SpeechResultCallback is the default, replaced only when the constructor receives a
		 * non-null callback.
		 */
		private HttpRequestCallback callback = new SpeechResultCallback(this);

		public QueryTask(SpeechRecord record, HttpRequestCallback callback) {
			this.record = record;
			if (callback != null) {
				this.callback = callback;
			}
		}

		@Override
		public void run() {
			HttpRequest request = new HttpRequest(1, 11,
					"http://speech-api.example/query", callback);
			// uid is read in initSounds, so onCreate must have run before any task executes.
			request.addParamsText("uid", uid);
			request.addParamsText("game_type", "" + record.getGameType());
			request.addParamsText("rid", record.getRid());
			request.addParamsText("rid_flag", record.getRidFlag());
			request.addParamsText("serial_no", "" + record.getSerialNo());
			request.addParamsText("detection_res", record.getDetectionRes());
			// The IMEI comes from the recognizer, so createRecognizer must have run before
			// submitRecord.
			request.addParamsText("imei_no", recognizer.getImeiNo());
			request.addParamsText("timestamp", record.getTimestamp());
			request.execute();
		}

	}
}
