package com.evrovan.speech.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.framework.MainProcess;
import com.evrovan.speech.utils.Detectwav;
import com.sohu.inputmethod.voice.encode.SpeexIMEInterface;

import java.util.Arrays;

/**
 * Preprocesses the recorded voice on its own looper thread: finds the speech with Detectwav,
 * encodes it to speex and hands the encoded chunks to the main process in order.
 * <p>
 * Message 0: a chunk of mono PCM (arg1 the chunk number, negative on the last one). Message 1:
 * stop.
 */
public class PreprocessTask implements Runnable {
	public static final int MSG_PCM = 0;
	public static final int MSG_STOP = 1;

	/* detector settings: 25 ms frames moved by 10 ms, judged 5 frames at a time */
	private static final int FRAME_MS = 25;
	private static final int SHIFT_MS = 10;
	private static final int HEAD_PACKS = 10;
	private static final int TAIL_PACKS = 10;
	private static final int FRAMES_PER_PACK = 5;
	private static final double ADJUSTMENT = 0.003;
	private static final double THRESHOLD = 10;
	private static final double MIN_SIGNAL = 20;
	private static final int AVERAGE_NUMBER = 1;
	private static final int MAX_SECONDS = 30;

	private final int mSampleRateSet;
	private final MainProcess mMainProcess;
	private Handler mMainProcessHandler;
	private Handler mHandler;
	/**
	 * Volatile because other threads read it while run() sets and clears it on this thread.
	 */
	private volatile boolean isThreadRunning = false;

	private Detectwav mDetectwav;
	private SpeexIMEInterface mSpeex;
	private int mFrameSize;
	/**
	 * Counts the chunks sent to the main process; the last one goes out negated.
	 */
	private int mSequenceNo = 0;
	/**
	 * Once set, any further PCM is ignored.
	 */
	private boolean mFinished = false;

	public PreprocessTask(int sampleRateSet, MainProcess mainProcess) {
		mSampleRateSet = sampleRateSet;
		mMainProcess = mainProcess;
	}

	public void setmMainProcessHandler(Handler handler) {
		mMainProcessHandler = handler;
	}

	public boolean isThreadRunning() {
		return isThreadRunning;
	}

	@Override
	public void run() {
		// Must come before the Handler is built on Looper.myLooper().
		Looper.prepare();
		// 1 selects 16 kHz and the speex high band; any other value selects 8 kHz and the low
		// band.
		int sampleRate = mSampleRateSet == 1 ? 16000 : 8000;
		// Frame and shift are in samples: 400 and 160 at 16000 Hz, 200 and 80 at 8000 Hz.
		mDetectwav = new Detectwav(16, sampleRate, HEAD_PACKS, TAIL_PACKS,
				sampleRate * FRAME_MS / 1000, sampleRate * SHIFT_MS / 1000, FRAMES_PER_PACK,
				ADJUSTMENT, THRESHOLD, MIN_SIGNAL, AVERAGE_NUMBER, MAX_SECONDS, mMainProcess.isAutoStop());
		mSpeex = SpeexIMEInterface.getInterface();
		mSpeex.open(SpeexIMEInterface.DEFAULT_SPEECH_REC_QUALITY,
				mSampleRateSet == 1 ? SpeexIMEInterface.HIGH_BAND : SpeexIMEInterface.LOW_BAND,
				SpeexIMEInterface.DEFAULT_MULTIMEDIA_QUALITY, SpeexIMEInterface.DEFUALT_MULTIMEDIA_CHANNAL);
		mFrameSize = mSpeex.getEncFrameSizeSpeech();

		mHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_PCM) {
					preprocess(msg.arg1, (short[]) msg.obj);
				} else if (msg.what == MSG_STOP) {
					// quit() drops messages still queued, so chunks sent after the stop are never
					// encoded.
					Looper.myLooper().quit();
				}
			}
		};
		// The handler reaches the main process only after the detector and encoder exist, so no
		// chunk can arrive before it can be processed.
		isThreadRunning = true;
		mMainProcess.setPreprocessHandler(mHandler);
		Looper.loop();

		// Looper.loop() returns after MSG_STOP; the encoder is released on the thread that opened
		// it.
		isThreadRunning = false;
		mSpeex.destroy();
	}

	private void preprocess(int chunkNo, short[] pcm) {
		if (mFinished || pcm == null) {
			return;
		}
		// A negative chunk number marks the recorder's last chunk.
		boolean last = chunkNo < 0;
		Detectwav.detectVadRes res = mDetectwav.detect(pcm, pcm.length);
		if (res.voiceEnded && mMainProcess.isAutoStop()) {
			// the detector heard the end of the speech: stop recording here
			mMainProcess.setStopFlag(0);
			mMainProcess.stopListening();
			last = true;
		}

		short[] speech = mDetectwav.getoutPartWav(mFrameSize);
		if (speech != null && speech.length > 0) {
			byte[] out = new byte[speech.length * 2];
			int size = mSpeex.encodeSpeech(speech, 0, out, speech.length);
			mSequenceNo++;
			// Only the final chunk of a voiced recording is negated; for example, the 4th chunk on
			// the last call goes out as -4.
			sendToMain(MainProcess.MSG_RECEIVE_SPEEX_VOICE, last && res.voiced ? -mSequenceNo : mSequenceNo, Arrays.copyOf(out, size));
		} else if (last && res.voiced && mSequenceNo > 0) {
			// nothing new to encode: an empty last chunk closes the stream
			mSequenceNo++;
			sendToMain(MainProcess.MSG_RECEIVE_SPEEX_VOICE, -mSequenceNo, new byte[0]);
		}

		if (last) {
			mFinished = true;
			if (!res.voiced) {
				// no speech: the main process closes the session (when packages went out) and
				// reports a speech timeout
				mMainProcess.setIsConstructed(mSequenceNo > 0);
				sendToMain(MainProcess.MSG_ERROR, CoreControl.ERROR_SPEECH_TIMEOUT, null);
			}
		}
	}

	private void sendToMain(int what, int arg1, Object obj) {
		// With no handler set, or the main process thread not running, the message is dropped.
		if (mMainProcessHandler != null && mMainProcess.isThreadRunning()) {
			Message msg = mMainProcessHandler.obtainMessage(what);
			msg.arg1 = arg1;
			msg.obj = obj;
			msg.sendToTarget();
		}
	}
}
