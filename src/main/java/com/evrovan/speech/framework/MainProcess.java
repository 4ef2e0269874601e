/*
 * Runs one speech-recognition session on its own looper thread. The recording and preprocessing
 * tasks post raw PCM and speex-encoded audio back to this thread as messages, and the speex bytes
 * are cut into fixed-size packages that go out as HandleHTTPRequestTask jobs on a thread pool.
 * Readiness, volume, partial and final results, errors and quiet exits are passed to the
 * CoreControl listener. Before speex data arrives, setNetType, setRealPackageSize and
 * setMaxAbsSequenceNo must run in that order, followed by setVoiceContent. MSG_QUIT tears
 * everything down and ends the loop that run() started.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evrovan.speech.service.AudioTask;
import com.evrovan.speech.service.HandleHTTPRequestTask;
import com.evrovan.speech.service.NetworkService;
import com.evrovan.speech.service.PreprocessTask;
import com.evrovan.speech.settings.INetworkType;
import com.evrovan.speech.settings.ISampleRate;
import com.evrovan.speech.settings.ISettingUtils;
import com.evrovan.speech.utils.DecodeSpeech;
import com.evrovan.speech.utils.GetScookie;
import com.sohu.inputmethod.voice.encrypt.EncryptIMEInterface;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainProcess implements INetworkType, ISampleRate, ISettingUtils, Runnable {

	private static final String TAG = "Main Process";

	public static final String TAG_ERROR_NO = "ERROR_NO";
	
	private AudioTask audioTask;

	private Handler preprocessTaskHandler = null;

	private Handler mLocalHandler;

	/**
	 * channel
	 */
	private boolean mIsMonoChannel = false;

	/* sample rate settings */
	private int mSampleRateSet;
	
	/* frequency */
	private int mFrequencySet;
	private String typeNo;
	
	/**
	 * preprocess the voice stream
	 */
	private PreprocessTask preprocessTask;
	
	// The thread pool to execute HTTP tasks
	private ExecutorService mThreadPool = null;

	private CoreControl mCore = null;

	private boolean audioEnd = false;

	private int mPress = 0;

	private int mApplication = 0;

	private int mGender = 0;

	private int mAge = 0;

	private String area;

	private String baseNo;

	private String startTime;

	private String resultAmount;

	private String cancel;

	/**
	 * Holds the bytes of a package that is still being filled between speex messages; voiceLength
	 * counts the valid ones. It stays null until setVoiceContent allocates realPackageSize bytes.
	 */
	private byte[] voiceContent;

	private int voiceLength;
	
	/**
	 * Collects the first two wifi packages so they go out as one request; 3000 bytes fits exactly
	 * two packages of 1500.
	 */
	private byte[] firstVoiceContent;

	/**
	 * Counts the packages cut from the speex stream so far; the value feeds the sequence numbers
	 * and is checked against maxAbsSequenceNo.
	 */
	private int packageNum;

	private int httpStatus = 0;

	private int readTimeout = 0;
	
	private String netType;
	
	private Context mContext;

	private TelephonyManager tManager;
	
	private ConnectivityManager mConnectivityManager;
	
	private NetworkService ns;

	/**
	 * MSG_RECEIVE_RESULT is delivered only while this is true; run sets it, and handleCancelListen
	 * and endAllTasks clear it.
	 */
	private boolean receiveResult = false;
	
	/**
	 * Gates handleLocalMessage, which drops every message while this is false.
	 */
	private boolean isThreadRunning = false;
	
	private boolean isAutoStop;
	
	/* scookie */
	private String scookieHead;
	private String encScookie;
	
	private int apiVersion;
	private String imeiNo;
	
	/* per-package speech decoders */
	private DecodeSpeech[] eachCombinedContent;
	
	private boolean voiceEnd = false;
	
	/**
	 * Set once handleReceiveRawData sees voiceEnd, so handleLocalMessage ignores later raw PCM
	 * messages.
	 */
	private boolean rejectVoiceRawData = false;
	
	/**
	 * Set once the last speex package is queued; from then on both speex and raw voice messages
	 * are dropped.
	 */
	private boolean rejectVoiceSpeexData = false;
	
	/* hit results, preparing for wifi */
	private boolean hasResult;
	private int finalAbsSequenceNo;
	/**
	 * Package limits: 30 packages of 3000 bytes by default, or 59 of 1500 after the wifi setters
	 * run. handleLocalMessage also compares realPackageSize with 3000 to choose the speex path.
	 */
	private int maxAbsSequenceNo = 30;
	private int realPackageSize = 3000;
	private int stopFlag = 1; // default
	
	private int fakeFlag = 0;
	
	/* message type */
	public static final int MSG_START_LISTEN = 0;
	public static final int MSG_READY_FOR_SPEECH = 1;
	public static final int MSG_BEGIN_OF_SPEECH = 2;
	public static final int MSG_CANCEL_LISTEN = 3;
	public static final int MSG_RECEIVE_RAW_VOICE = 4;
	public static final int MSG_RECEIVE_SPEEX_VOICE = 5;
	public static final int MSG_RECEIVE_RESULT = 6;
	public static final int MSG_ERROR = 7;
	public static final int MSG_QUIT = 8;
	public static final int MSG_RECEIVE_PART_RESULT = 9;
	public static final int MSG_QUIT_QUIETLY = 10;
	
	private boolean isConstructed = false;
	/**
	 * Holds the highest positive number passed to setLatestSequenceNo, or the first negative one;
	 * handleError and constructLastPackage read it.
	 */
	private int latestSequenceNo = 0;
	private int wantedAbsSequenceNo = 1;
	
	private EncryptIMEInterface encInterface = null;
	/**
	 * Output buffer that encryptSource fills in setEncScookie.
	 */
	private byte[] encScookieBytes = new byte[1025];
	
	public MainProcess(CoreControl cc, int area, int resultAmount, int cancel, int press,
			int app, int gender, int age, int nChannel, int freq, String baseNo,
			Context context, TelephonyManager tManager,
			ConnectivityManager connectivityManager,
			boolean isAutoStop, boolean oldAPI) {

		mCore = cc;
		
		// An nChannel of 0 means mono; any other value gives the stereo flag used by AudioTask and
		// typeNo.
		mIsMonoChannel = nChannel == 0;
		
		/* the frequency, for audio task */
		mFrequencySet = freq;
		
		mContext = context;	
		this.tManager = tManager;
		this.mConnectivityManager = connectivityManager;
		
		ns = new NetworkService(this.tManager, this.mConnectivityManager, this.mContext);
		
		this.isAutoStop = isAutoStop;
		
		/* API version */
		if (oldAPI)
			this.apiVersion = 1050;
		else
			this.apiVersion = 4700;
		
		/* phone settings */
		imeiNo = ns.getPhoneIMEI();
		
		/* whether we use fake IMEI */
		fakeFlag = ns.getFakeFlag();

		// The audio and preprocess tasks must exist before run, which hands them the looper
		// handler.
		initThreads();

		/* fixed parms for all phrases */
		this.mPress = press;
		this.mApplication = app;
		this.mGender = gender;
		this.mAge = age;
		
		// typeNo uses mSampleRateSet as it stands at this point; a later setmSampleRateSet does
		// not rebuild it.
		this.setTypeNo(press, app, gender, age, mIsMonoChannel, mSampleRateSet);

		/* the area code where user is */
		this.area = Integer.toString(area, 10);

		this.baseNo = baseNo;
		
		/* start time */
		startTime = String.valueOf(System.currentTimeMillis());
		
		this.resultAmount = Integer.toString(resultAmount, 10);// amount of candidate
		this.cancel = Integer.toString(cancel, 10);

		/* start setting */
		this.voiceLength = 0;
		
		firstVoiceContent = new byte[3000];
		Arrays.fill(firstVoiceContent, (byte) 0);

		this.packageNum = 0;

		isThreadRunning = false;

		this.httpStatus = 0;
		
		scookieHead = GetScookie.getScookie(mContext, tManager, mConnectivityManager);
		
		// setEncScookie uses this interface, and destory releases it.
		encInterface = EncryptIMEInterface.getInterface();
	}

	/**
	 * mark the end of speech and notify the listener
	 */
	public void stopListening() {
		// Repeated calls return early, so onEndOfSpeech fires at most once. stopRecordTask and
		// endAllTasks set voiceEnd without notifying, which also suppresses this callback.
		if (voiceEnd)
			return;
		
		voiceEnd = true;

		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onEndOfSpeech();
		}
	}
	
	private void constructLastPackage() {
		// Sends a closing request numbered one past the newest sequence number and negated
		// (latestSequenceNo 7 gives -8). It carries 60 zero bytes and runs on a new thread, not on
		// the pool.
		if (latestSequenceNo > 0) {
			byte[] fullContent = new byte[60];
			Arrays.fill(fullContent, (byte) 0);
			
			Thread constructTask = new Thread(new HandleHTTPRequestTask(
					imeiNo, typeNo, area, baseNo, startTime,
					- (latestSequenceNo + 1), 60, 
					resultAmount, cancel, fullContent, true, this, 0));
			constructTask.start();
		}
	}

	/**
	 * Final results end the session: MSG_QUIT is queued after the listener receives them.
	 */
	private void handleReceiveResults(List results) {
		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onResults(results);
		}
		
		// quit message
		mLocalHandler.obtainMessage(MSG_QUIT).sendToTarget();
	}

	private void handleReceivePartResults(List results) {
		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onPartResults(results);
		}
	}

	private void handleCancelListen() {
		/* clear up */
		receiveResult = false;
		// Results already queued are removed, and the cleared receiveResult also blocks any that
		// are posted later.
		mLocalHandler.removeMessages(MSG_RECEIVE_RESULT);
		mLocalHandler.obtainMessage(MSG_QUIT).sendToTarget();
	}

	private void handleQuitQuietly(int status) {
		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onQuitQuietly(status);
		}
		
		// quit message
		mLocalHandler.obtainMessage(MSG_QUIT).sendToTarget();
	}
	
	/**
	 * A speech timeout after setIsConstructed(true) sends a closing package instead of reporting. If
	 * latestSequenceNo is not positive, there is no package to close, so the error is reported.
	 */
	private void handleError(int error) {
		if (this.isConstructed) {
			// This path posts no MSG_QUIT, so the loop keeps running after the closing package is
			// sent.
			if (error == CoreControl.ERROR_SPEECH_TIMEOUT && latestSequenceNo > 0) {
				constructLastPackage();
				return;
			}
		}
		
		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onError(error);
		}
		
		// quit message
		mLocalHandler.obtainMessage(MSG_QUIT).sendToTarget();
	}

	/**
	 * get voice data and pass to PreprocessTask
	 */
	private void handleReceiveRawData(int sequenceNo, short[] pcmData) {
		// The chunk that first sees voiceEnd is still forwarded, with a negated sequence number,
		// so the preprocess task learns where the input ends; handleLocalMessage drops the raw
		// messages that follow.
		if (voiceEnd)
			rejectVoiceRawData = true;

		/* 1. send rms */
		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onBufferReceived(pcmData);

			// get rms and send
			mCore.getRecognizingListener().onRmsChanged(getRMSdB(pcmData));
		}

		/* 2. preprocess */
		if (preprocessTaskHandler != null && preprocessTask.isThreadRunning()) {
			Message nextMsg = preprocessTaskHandler
					.obtainMessage(PreprocessTask.MSG_PCM);

			if (sequenceNo > 0 && voiceEnd)
				nextMsg.arg1 = -sequenceNo;
			else
				nextMsg.arg1 = sequenceNo;
			
			nextMsg.obj = pcmData;
			
			nextMsg.sendToTarget();
		}
	}

	private synchronized void handleReceiveSpeexData(int sequenceNo, byte[] voice) {
		if (rejectVoiceSpeexData)
			return;

		// st is the read offset into voice. Each loop pass builds one package from the voiceLength
		// cached bytes plus realPackageSize - voiceLength new ones. Example with 3000-byte
		// packages, 1000 bytes cached and 5500 arriving: package 1 takes 1000 + 2000 (st becomes
		// 2000), package 2 takes 3000 (st becomes 5000), and the last 500 bytes are cached.
		int st = 0;
		// note that: when rejectVoiceData is true, we should not run the following codes.
		while ((voiceLength + voice.length - st >= realPackageSize)) {
																			 
			packageNum++;
			
			// Package numbers in this loop stop at maxAbsSequenceNo - 1 (29 by default). Beyond
			// that the bytes are dropped without caching, and packageNum is restored.
			if (packageNum > maxAbsSequenceNo - 1) {
				packageNum--;
				return;
			}
			
			/* Request to the last one */
			if (packageNum == maxAbsSequenceNo - 1 && sequenceNo > 0)
				sequenceNo = 0 - sequenceNo;

			// A package is final, with a negative number, only when the input is final and ends
			// exactly at its boundary. Forcing sequenceNo negative at the capped package therefore
			// makes that package final only on an exact fit.
			int absSequenceNo;
			boolean isLast;
			if (sequenceNo < 0 && (voiceLength + voice.length - st == realPackageSize))
				isLast = true;
			else
				isLast = false;
			
			absSequenceNo = isLast ? -packageNum : packageNum;
			
			if (isLast)
				rejectVoiceSpeexData = true;
			
			byte[] fullContent = new byte[realPackageSize];

			System.arraycopy(voiceContent, 0, fullContent, 0, voiceLength);
			System.arraycopy(voice, st, fullContent, voiceLength, realPackageSize
					- voiceLength);
			
			HandleHTTPRequestTask httpRequestTask = new HandleHTTPRequestTask(
					imeiNo, typeNo, area, baseNo, startTime, absSequenceNo,
					realPackageSize, resultAmount, cancel, fullContent,
					false, this, 0);
			
			mThreadPool.execute(httpRequestTask);
			
			HandleHTTPRequestTask refreshHttpRequestTask = null;
			
			// try to make a supplement for it
			if (isLast) {
				refreshHttpRequestTask = new HandleHTTPRequestTask(
						imeiNo, typeNo, area, baseNo, startTime, absSequenceNo,
						realPackageSize, resultAmount, cancel, fullContent,
						false, this, 1);
				
				mThreadPool.execute(refreshHttpRequestTask);
			}

			// Only the first package of a call draws on the cache, so once st has advanced the
			// cache is empty.
			st = st + realPackageSize - voiceLength;
			voiceLength = 0;
		}

		// cache the remaining bytes until the next package is full
		System.arraycopy(voice, st, voiceContent, voiceLength, voice.length - st);

		voiceLength = voiceLength + voice.length - st;

		// When the input is final and a partial package remains, the remainder goes out as
		// -packageNum, once with final argument 0 and once with 1, and no further speex data is
		// accepted. Example: 500 bytes left after package 2 are sent as -3.
		if (voiceLength != 0 && sequenceNo < 0) {
			rejectVoiceSpeexData = true;
			if (voiceLength > realPackageSize) {
				voiceLength = realPackageSize;
			}
			
			byte[] fullContent = new byte[voiceLength];
			System.arraycopy(voiceContent, 0, fullContent, 0, voiceLength);

			if (packageNum <= maxAbsSequenceNo - 1)
				packageNum++;
			
			HandleHTTPRequestTask httpRequestTask_1 = new HandleHTTPRequestTask(
					imeiNo, typeNo, area, baseNo, startTime, -packageNum,
					voiceLength, resultAmount, cancel, fullContent, false,
					this, 0);
			mThreadPool.execute(httpRequestTask_1);
			
			// refresh
			HandleHTTPRequestTask refreshHttpRequestTask_1 = new HandleHTTPRequestTask(
					imeiNo, typeNo, area, baseNo, startTime, -packageNum,
					voiceLength, resultAmount, cancel, fullContent, false,
					this, 1);
			mThreadPool.execute(refreshHttpRequestTask_1);

			voiceLength = 0;
		}
	}
	
	// the prior one is used for 3G net, below is used for Wifi
	private synchronized void handleReceiveSpeexDataForWifi(int sequenceNo, byte[] voice) {
		if (rejectVoiceSpeexData)
			return;

		byte[] contextContent;
		int st = 0;
		int bytesOfHTTP_0 = 0;
		int absSequenceNo = 0;
		// note that: when rejectVoiceData is true, we should not run the following codes.
		while ((voiceLength + voice.length - st >= realPackageSize)) {
			packageNum++;
			
			// Here the cap is maxAbsSequenceNo itself (59 on wifi), so the renumbered sequence
			// reaches at most 58.
			if (packageNum > maxAbsSequenceNo) {
				packageNum--;
				return;
			}
			
			/* Request to the last one */
			if (packageNum == maxAbsSequenceNo && sequenceNo > 0) {
				sequenceNo = 0 - sequenceNo;
			}

			boolean isLast;
			if (sequenceNo < 0 && (voiceLength + voice.length - st == realPackageSize))
				isLast = true;
			else
				isLast = false;
			
			if (isLast) {
				rejectVoiceSpeexData = true;
			}

			if (packageNum > 2) {
				absSequenceNo = packageNum - 1;
				
				byte[] fullContent = new byte[realPackageSize];
				
				System.arraycopy(voiceContent, 0, fullContent, 0, voiceLength);
				System.arraycopy(voice, st, fullContent, voiceLength, realPackageSize
						- voiceLength);
				
				HandleHTTPRequestTask httpRequestTask =
						new HandleHTTPRequestTask(imeiNo, typeNo, area,
								baseNo, startTime, isLast ? -absSequenceNo
										: absSequenceNo, realPackageSize,
								resultAmount, cancel, fullContent, false, this,
								0);

				mThreadPool.execute(httpRequestTask);
				
				HandleHTTPRequestTask refreshHttpRequestTask = null;
				
				if (isLast) {
					refreshHttpRequestTask =
							new HandleHTTPRequestTask(imeiNo, typeNo, area,
									baseNo, startTime, isLast ? -absSequenceNo
											: absSequenceNo, realPackageSize,
									resultAmount, cancel, fullContent, false, this,
									1);
					
					mThreadPool.execute(refreshHttpRequestTask);
				}
				
			} else {
				// the first two packages are merged into one request
				if (isLast || packageNum == 2) {
					// If package 1 is already final it goes out alone with 1500 bytes; otherwise
					// package 2 triggers one combined request of 3000 bytes.
					absSequenceNo = 1;
					bytesOfHTTP_0 = packageNum * realPackageSize;
				}
				
				// The offset (packageNum - 1) * realPackageSize puts package 1 at 0 and package 2
				// at 1500; the 3000-byte buffer holds both only at the wifi size.
				System.arraycopy(voiceContent, 0, firstVoiceContent, (packageNum - 1) * realPackageSize, voiceLength);
				System.arraycopy(voice, st, firstVoiceContent, (packageNum - 1) * realPackageSize + voiceLength,
						realPackageSize - voiceLength);
				
				// A non-final package 1 is only buffered, because absSequenceNo is still 0 at that
				// point.
				if (absSequenceNo == 1) {
					HandleHTTPRequestTask httpRequestTask =
							new HandleHTTPRequestTask(imeiNo, typeNo, area,
									baseNo, startTime, isLast ? -absSequenceNo
											: absSequenceNo, bytesOfHTTP_0,
									resultAmount, cancel, firstVoiceContent, false,
									this, 0);
					
					mThreadPool.execute(httpRequestTask);
					
					HandleHTTPRequestTask refreshHttpRequestTask = null;
					if (isLast) {
						refreshHttpRequestTask =
								new HandleHTTPRequestTask(imeiNo, typeNo, area,
										baseNo, startTime, isLast ? -absSequenceNo
												: absSequenceNo, bytesOfHTTP_0,
										resultAmount, cancel, firstVoiceContent, false,
										this, 1);
						
						mThreadPool.execute(refreshHttpRequestTask);
					}
				}
			}

			st = st + realPackageSize - voiceLength;
			voiceLength = 0;
		}

		// cache the remaining bytes until the next package is full
		System.arraycopy(voice, st, voiceContent, voiceLength, voice.length - st);

		voiceLength = voiceLength + voice.length - st;

		// Example for the tail: package 1 is buffered and 700 bytes remain on final input, so
		// packageNum becomes 2, the tail lands at offset 1500, and -1 is sent with 2200 bytes. If
		// packageNum reaches 4 instead, the tail is sent alone as -3.
		if (voiceLength != 0 && sequenceNo < 0) {
			rejectVoiceSpeexData = true;
			
			if (voiceLength > realPackageSize)
				voiceLength = realPackageSize;
			
			if (packageNum <= maxAbsSequenceNo) 
				packageNum++;
			
			if (packageNum > 2) {
				contextContent = new byte[voiceLength];
				
				System.arraycopy(voiceContent, 0, contextContent, 0, voiceLength);
				absSequenceNo = packageNum - 1;
				bytesOfHTTP_0 = voiceLength;
			} else {
				System.arraycopy(voiceContent, 0, firstVoiceContent, (packageNum - 1) * realPackageSize,
						voiceLength);
				contextContent = firstVoiceContent;
				absSequenceNo = 1;
				bytesOfHTTP_0 = (packageNum - 1) * realPackageSize + voiceLength;
			}
			
			HandleHTTPRequestTask httpRequestTask =
					new HandleHTTPRequestTask(imeiNo, typeNo, area, baseNo,
							startTime, -absSequenceNo, bytesOfHTTP_0,
							resultAmount, cancel, contextContent, false, this,
							0);

			mThreadPool.execute(httpRequestTask);
			
			// refresh
			HandleHTTPRequestTask refreshHttpRequestTask =
					new HandleHTTPRequestTask(imeiNo, typeNo, area, baseNo,
							startTime, -absSequenceNo, bytesOfHTTP_0,
							resultAmount, cancel, contextContent, false, this,
							1);
			
			mThreadPool.execute(refreshHttpRequestTask);

			voiceLength = 0;
		}
	}

	/**
	 * maps the average pseudo level of the samples onto a dB-like scale
	 */
	private float getRMSdB(short[] pcmData) {
		double sum = 0.0;

		double amplitude;
		double psudoDB;
		
		final double refDB = 20;
		final double refSize = 20000;
		final double refSource = 200;

		final double slope = 1.1123;
		final double offset = -219.7438;
		final double quadFactor = 2.5e-05;

		// The two branches meet near 1 at amplitude 200: 2.5e-5 * 200 * 200 = 1, and ln(1.1123 *
		// 200 - 219.7438) = ln(2.72), which is about 1. scale is 20 / ln(22026), about 2, so a
		// block of samples at 20000 or more yields about 20.
		final double scale = refDB / Math.log(refSize * slope + offset);

		for (int j = 0; j < pcmData.length; j++) {
			amplitude = Math.abs(pcmData[j]);

			if (amplitude > refSize)
				amplitude = refSize;

			// quadratic below refSource, logarithmic above
			psudoDB = (amplitude < refSource) ? amplitude * (quadFactor * amplitude)
					: Math.log(amplitude * slope + offset);

			sum = sum + psudoDB;
		}

		// For an empty array this divides 0 by 0 and returns NaN.
		return (float) (sum / pcmData.length * scale);
	}

	private void handleBeginOfSpeech() {
		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onBeginningOfSpeech();
		}
	}

	final void handleLocalMessage(Message msg) {
		// Once MSG_QUIT has cleared the flag, anything still queued is ignored.
		if (!isThreadRunning)
			return;
		
		switch (msg.what) {
		case MSG_START_LISTEN:
			handleStartListening();
			break;
		case MSG_READY_FOR_SPEECH:
			handleReadyForSpeech();
			break;
		case MSG_BEGIN_OF_SPEECH:
			handleBeginOfSpeech();
			break;
		case MSG_CANCEL_LISTEN:
			handleCancelListen();
			break;
		case MSG_RECEIVE_RAW_VOICE:
			if (rejectVoiceRawData || rejectVoiceSpeexData)
				return;
			
			if (msg.obj != null)
				handleReceiveRawData(msg.arg1, (short[]) msg.obj);
			break;
		case MSG_RECEIVE_SPEEX_VOICE:
			if (rejectVoiceSpeexData)
				return;

			byte[] speexData = (byte[]) msg.obj;
			if (speexData != null) {
				// 3000 is the default package size; any other size, such as 1500 after
				// setRealPackageSize on wifi, takes the wifi path.
				if (realPackageSize == 3000) {
					handleReceiveSpeexData(msg.arg1, speexData);
				} else {
					handleReceiveSpeexDataForWifi(msg.arg1, speexData);
				}
			}
			break;
		case MSG_RECEIVE_RESULT:
			if (receiveResult) {
				handleReceiveResults((List) msg.obj);
			}
			break;
		case MSG_QUIT:
			// Teardown runs before the looper quits, and quitting lets Looper.loop in run return.
			isThreadRunning = false;
			destory();
			Looper.myLooper().quit();
			break;
		case MSG_RECEIVE_PART_RESULT:
			handleReceivePartResults((List) msg.obj);
			break;
		case MSG_QUIT_QUIETLY:
			handleQuitQuietly(msg.arg1);
			break;
		case MSG_ERROR:
			handleError(msg.arg1);
			break;
		default:
			break;
		}
	}

	private void handleReadyForSpeech() {
		if (mCore.getRecognizingListener() != null) {
			mCore.getRecognizingListener().onReadyForSpeech(null);
		}
	}

	/**
	 * init and start the task
	 */
	private void handleStartListening() {
		startListening();
		
		Thread scookieSender = new Thread(new HandleHTTPRequestTask(
				imeiNo, typeNo, area, baseNo, startTime,
				0, /* flag of scookie */
				0, resultAmount, cancel, null, true, this, 0));
		
		scookieSender.start();
	}

	private void startListening() {
		// destory nulls these objects, so a restart recreates all of them if any one is missing.
		if (audioTask == null || preprocessTask == null
				|| mThreadPool == null) {
			initThreads();
		}

		// start listening
		startRecordAndPreprocessTask();
	}

	private void initThreads() {
		/**
		 * realtime record voice
		 */
		audioTask = new AudioTask(mFrequencySet, tManager, mIsMonoChannel, this, mConnectivityManager, mContext);

		/**
		 * encode WAV to speex
		 */
		preprocessTask = new PreprocessTask(mSampleRateSet, this);
		
		/* fixed pool of 8 threads for the HTTP tasks */
		mThreadPool = Executors.newFixedThreadPool(8);
	}

	private void startRecordAndPreprocessTask() {
		new Thread(audioTask).start(); /* record task */
		new Thread(preprocessTask).start();
	}

	
	/* marks the end of the voice input */
	public void stopRecordTask() {
		voiceEnd = true;
	}

	private void endAllTasks() {
		voiceEnd = true;
		rejectVoiceSpeexData = true;
		rejectVoiceRawData = true;
		receiveResult = false;
		
		// Pending audio is dropped and a stop is posted, but only while the preprocess
		// thread still runs.
		if (preprocessTaskHandler != null && preprocessTask.isThreadRunning()) {
			preprocessTaskHandler.removeMessages(PreprocessTask.MSG_PCM);
			if (!preprocessTaskHandler.hasMessages(PreprocessTask.MSG_PCM)) {
				preprocessTaskHandler.obtainMessage(PreprocessTask.MSG_STOP)
					.sendToTarget();
			}
		}
	}

	/**
	 * Stops recording first, then drops pending PCM and tells the preprocess task to stop, then
	 * interrupts the HTTP jobs through shutdownNow, and finally releases the encryption interface.
	 */
	private void destory() {
		if (audioTask != null) {
			stopRecordTask();
			audioTask.destory();
			audioTask = null;
		}

		if (preprocessTask != null) {
			endAllTasks();
			preprocessTask = null;
		}

		if (mThreadPool != null) {
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
		
		if (encInterface != null)
			encInterface.destroy();

		if (mCore.getRecognizingListener() != null) {
		}
	}
	
	/**
	 * this handler:
	 * 1. accepts messages
	 * 2. handles actions
	 * 3. puts network task into the thread pool
	 * 
	 */
	@Override
	public void run() {
		// Both flags are set before the looper starts, so handleLocalMessage does not drop the
		// first messages.
		receiveResult = true;
		isThreadRunning = true;
		
		/*
		 * Create a Handler binding with this thread
		 * also creates a message looper
		 */
		Looper.prepare();
		// The handler is bound to this thread's looper and given to CoreControl and both tasks
		// before MSG_START_LISTEN is queued, so whatever they post is handled on this thread.
		// Looper.prepare throws if this thread already has a looper.
		mLocalHandler = new MainProcessHandler(this, Looper.myLooper());
		
		/* 
		 * set this handler to the mainProcessHandler
		 * of CoreControl
		 */
		mCore.setMainProcessHandler(mLocalHandler);
		
		/* add this handler to AudioTask */
		audioTask.setmMainProcessHandler(mLocalHandler);
		preprocessTask.setmMainProcessHandler(mLocalHandler);

		/* start listening */
		mLocalHandler.obtainMessage(MSG_START_LISTEN).sendToTarget();
		
		// Blocks until MSG_QUIT calls quit on this looper.
		Looper.loop();
	}
	

	public void setPreprocessHandler(Handler h) {
		this.preprocessTaskHandler = h;
	}

	public Handler getmLocalHandler() {
		return mLocalHandler;
	}

	public void setmLocalHandler(Handler mLocalHandler) {
		this.mLocalHandler = mLocalHandler;
	}

	public boolean isAudioEnd() {
		return audioEnd;
	}

	public void setThreadRunning(boolean threadRunning) {
		this.isThreadRunning = threadRunning;
	}
	
	
	/* Release the AudioRecord's resources. */
	public void releaseAudioRecorder() {
		if (audioTask != null) {
			audioTask.releaseAudioRecorder();
		}
	}

	public boolean isThreadRunning() {
		return isThreadRunning;
	}
		
	public boolean isAutoStop() {
		return isAutoStop;
	}

	public void setAutoStop(boolean isAutoStop) {
		this.isAutoStop = isAutoStop;
	}
	
	public String getEncScookie() {
		return encScookie;
	}
	
	/**
	 * @see EncryptIMEInterface
	 * @see GetScookie
	 */
	public void setEncScookie() {
		// encryptSource fills the 1025-byte buffer and returns a length; the buffer is decoded
		// with the platform charset and cut to that many characters.
		final String wholeScookie = GetScookie.getWholeScookie(scookieHead);
		
		/* encrypt the scookie */
		int dest_len = encInterface.encryptSource(wholeScookie.getBytes(), 
				encScookieBytes);
		
		encScookie = new String(encScookieBytes).substring(0, dest_len);
	}
	
	public int getApiVersion() {
		return apiVersion;
	}

	public String getImeiNo() {
		return imeiNo;
	}
	
	public DecodeSpeech[] getEachCombinedContent() {
		return eachCombinedContent;
	}

	public void setEachCombinedContent() {
		// Call this after setMaxAbsSequenceNo. It creates one decoder per possible package, each
		// sized for maxAbsSequenceNo: 30 of size 30 by default, or 59 of size 59 on wifi.
		eachCombinedContent = new DecodeSpeech[maxAbsSequenceNo];
		
		for (int i = 0; i < maxAbsSequenceNo; i++)
			eachCombinedContent[i] = new DecodeSpeech(maxAbsSequenceNo);
	}
	
	public boolean getVoiceEnd() {
		return voiceEnd;
	}

	public boolean isHasResult() {
		return hasResult;		
	}

	public void setHasResult(boolean hasResult) {
		this.hasResult = hasResult;
	}
	
	public int getFinalAbsSequenceNo() {
		return finalAbsSequenceNo;
	}
	
	public void setFinalAbsSequenceNo(int finalAbsSequenceNo) {
		this.finalAbsSequenceNo = finalAbsSequenceNo;
	}

	public int getMaxAbsSequenceNo() {
		return maxAbsSequenceNo;
	}
	
	public void setMaxAbsSequenceNo() {
		// netType must be set first, because a null value throws here; any value other than wifi
		// keeps 30.
		if (netType.equals("wifi"))
			this.maxAbsSequenceNo = 59;
	}
	
	// prepare for wifi configuration
	public int getRealPackageSize() {
		return realPackageSize;
	}
	
	public void setRealPackageSize() {
		// Any value other than wifi keeps 3000. setVoiceContent sizes its buffer from this value,
		// so it must run afterwards.
		if (netType.equals("wifi"))
			this.realPackageSize = 1500;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public int getStopFlag() {
		return stopFlag;
	}

	public void setStopFlag(int stopFlag) {
		this.stopFlag = stopFlag;
	}

	public int getFakeFlag() {
		return fakeFlag;
	}


	public int getmSampleRateSet() {
		return mSampleRateSet;
	}

	public void setmSampleRateSet(int mSampleRateSet) {
		this.mSampleRateSet = mSampleRateSet;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setTypeNo(int press, int app, int gender, int age, boolean isMonoChannel,
			int sampleRateSet) {
		int channelValue;
		if (isMonoChannel) 
			channelValue = 0;
		else 
			channelValue = 1;
		
		// The fields are packed at these bit offsets: press at 14, app at 9, channel at 6, sample
		// rate at 5, gender at 3 and age at 0. They are ORed unmasked, so each field stays in its
		// own slot only if it fits. Example: press 1, app 2, mono, rate 1, gender 1, age 2 gives
		// 16384 + 1024 + 32 + 8 + 2 = 17450.
		this.typeNo = Integer.toString(press << 14 | app << 9 | channelValue << 6 | 
				sampleRateSet << 5 | gender << 3 | age, 10);
	}
	
	public void setVoiceContent() {
		// This is also the cache for leftover speex bytes, so it must be reallocated after
		// realPackageSize changes.
		voiceContent = new byte[realPackageSize];
		Arrays.fill(voiceContent, (byte) 0);
	}
	
	public void setIsConstructed(boolean isConstructed) {
		this.isConstructed = isConstructed;
	}

	
	/**
	 * This wrapper is safe to invoke, support multi-threads
	 * @see HandleHTTPRequestTask
	 */
	public synchronized void setLatestSequenceNo(int latestSequenceNo) {
		// Keeps the largest positive value until the first negative arrives, and then freezes.
		// Example: 3, 5, 4 leaves 5; -6 then stores -6, and a later 7 is ignored. After that,
		// handleError reports errors instead of sending a closing package.
		if (latestSequenceNo > 0 && this.latestSequenceNo >= 0) {
			if (this.latestSequenceNo < latestSequenceNo)
				this.latestSequenceNo = latestSequenceNo;
		} else if (latestSequenceNo < 0 && this.latestSequenceNo >= 0)
				this.latestSequenceNo = latestSequenceNo;
	}
	
	/**
	 * @see HandleHTTPRequestTask
	 */
	public int getWantedAbsSequenceNo() {
		return wantedAbsSequenceNo;
	}

	/**
	 * @see HandleHTTPRequestTask
	 */
	public void setWantedAbsSequenceNo(int wantedAbsSequenceNo) {
		this.wantedAbsSequenceNo = wantedAbsSequenceNo;
	}
	
	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}

	
	public int getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(int status) {
		// Status 0 gives 8000, status 2 or 3 gives 9000, and any other status, including 1, gives
		// 10000.
		switch (status) {
		case 0:
			readTimeout = 8000;
			break;
		case 2:
		case 3:
			readTimeout = 9000;
			break;
		default:
			readTimeout = 10000;
		}
	}
}
