/*
 * Gives an app one handle for speech recognition. The constructor stores the recognition settings,
 * looks up the telephony and connectivity services, and sets the error-audio directory that is
 * shared across the process. startListening reports a missing network straight to the listener;
 * otherwise it builds a new MainProcess from the stored settings and runs it on its own thread.
 * stopListening, stopRecordTask, cancelListening and destroy act only on the most recent
 * MainProcess: cancel and destroy post messages to its local handler, while stopListening and
 * stopRecordTask call it directly. Setting the listener before startListening is needed, because
 * the no-network path calls it at once.
 */
package com.evrovan.speech.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evrovan.speech.listener.OutsideCallListener;
import com.evrovan.speech.service.NetworkService;
import com.evrovan.speech.settings.ISettingUtils;
import com.evrovan.speech.utils.CommonUtils;

/**
 * SDK控制接口管理类
 *
 */
public class CoreControl implements ISettingUtils {

	/**
	 * ctx is used at once to look up system services, so it must not be null.
	 */
	public CoreControl(int area, int resultAmount, int cancel, int press,
					   int application, int gender, int age, int channelType,
					   int frequencySet, String baseNo, Context ctx,
					   boolean isAutoStop, String networkAudioErrDir, boolean isContinuous) {
		this.area = area;
		this.resultAmount = resultAmount;
		this.cancel = cancel;
		this.press = press;
		this.application = application;
		this.gender = gender;
		this.age = age;
		this.channelType = channelType;
		this.frequencySet = frequencySet;
		this.baseNo = baseNo;
		mCtx = ctx;
		tManager = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The directory path is static, so only the first instance to set it has an effect, and
		// later directory arguments are ignored.
		if(CommonUtils.sNetworkAudioErrFilePath == null)
			CommonUtils.setDirPathForNetworkAudioErrFile(networkAudioErrDir, mCtx.getPackageName());

		if(CommonUtils.sNetworkAudioErrFilePath == null){
			// Toast.makeText needs a thread with a Looper, so this constructor can throw if it
			// runs on a plain background thread while the path is still null.
			Toast.makeText(mCtx, "Please set network_audio_err_file_dir", Toast.LENGTH_SHORT).show();
		}

		this.isAutoStop = isAutoStop;
		this.isContinuous = isContinuous;
	}

	// 录音接口类
	private MainProcess mainProcess;
	private Context mCtx;
	private OutsideCallListener recognizingListener; // 结果返回接口，业务逻辑实现类
	private Handler mMainProcessHandler; // 主控线程句柄指针
	private TelephonyManager tManager; // 获取设备信息的类
	private ConnectivityManager mConnectivityManager;
	// SDK参数配置
	private int area;
	private int resultAmount;
	private int cancel;
	private int press;
	private int application;
	private int gender;
	private int age;
	private int channelType;
	private int frequencySet;
	private String baseNo;
	private boolean isAutoStop;
	private boolean isContinuous;

	/**
	 * These codes are passed to OutsideCallListener.onError. Within this class, only
	 * ERROR_NETWORK_UNAVAILABLE is raised.
	 */
	public static final int ERROR_NETWORK_TIMEOUT = 1; // 网络接入超时
	public static final int ERROR_NETWORK_STATUS_CODE = 2; // 服务器返回错误状态
	public static final int ERROR_AUDIO = 3; // 录音错误
	public static final int ERROR_SERVER = 4; // 服务器错误
	public static final int ERROR_CLIENT = 5; // 客户端错误
	public static final int ERROR_SPEECH_TIMEOUT = 6; // 语音超时
	public static final int ERROR_NO_MATCH = 7; // 未能匹配
	public static final int ERROR_RECOGNIZER_BUSY = 8; // 语音识别器忙,无法对当前请求进行语音识别
	public static final int ERROR_INSUFFICIENT_PERMISSIONS = 9; // 执行当前请求所需的权限不足
	public static final int ERROR_PREPROCESS = 10; // preprocess 问题
	public static final int ERROR_NETWORK_UNAVAILABLE = 11; // 无可用网络
	public static final int ERROR_NETWORK_PROTOCOL = 12; // HTTP 协议错误
	public static final int ERROR_NETWORK_IO = 13; // 输入输出 IO 错误
	public static final int ERROR_NETWORK_CONN = 14; // 创建网络连接失败
	public static final int ERROR_AUDIO_FORBIDDEN = 15; // 录音被禁止

	// ==============================回调方法实现==============================

	/**
	 * SDK启动监听：无网络时回调错误，否则启动主控线程。
	 */
	public void startListening() {
		if(!NetworkService.isNetworkAvailable(mConnectivityManager)){// 无网络有效链接
			// onError runs on the caller's thread, before any MainProcess is created.
			recognizingListener.onError(ERROR_NETWORK_UNAVAILABLE);
		}else{
			// Each call builds a new MainProcess and replaces the field, so later stop, cancel and
			// destroy calls reach only the newest run.
			mainProcess = new MainProcess(this, area, resultAmount, cancel,
					press, application, gender, age, channelType,
					frequencySet, baseNo, mCtx,
					tManager, mConnectivityManager, isAutoStop, isContinuous);
			try {
				new Thread(mainProcess).start(); // 直接new Thread去运行
			} catch (IllegalThreadStateException itse) {
				itse.printStackTrace();
			}
		}
	}

	/**
	 * 在点击语音按钮后，手指从语音按钮上移开，语音信号采集录音结束后，录音停止后回调的方法
	 */
	public void stopListening() {
		// Does nothing before startListening or after destroy.
		if (mainProcess != null) { // 通知主控线程结束录音
			mainProcess.stopListening();
		}
	}

	/**
	 * SDK销毁
	 */
	public void destroy() {
		/* 首先结束掉子线程 */
		if (mainProcess != null && mainProcess.getmLocalHandler() != null && mainProcess.isThreadRunning()) {
			// Pending messages are cleared first, so the quit is the only message left for the
			// thread to handle.
			mainProcess.getmLocalHandler().removeCallbacksAndMessages(null);
			// The quit is sent only when the thread still reports that it is running.
			Message msg = mainProcess.getmLocalHandler().obtainMessage(MainProcess.MSG_QUIT);
			msg.sendToTarget();
		}
		// Clearing the references makes later stop and cancel calls do nothing, and getStartTime
		// then returns "-1".
		mainProcess = null;
		mMainProcessHandler = null;
		tManager = null;
	}

	// ==============================外部暴露接口==============================

	/**
	 * SDK设置结果返回接口
	 *
	 * @param recognizingListener
	 */
	public void setRecognizingListener(
			OutsideCallListener recognizingListener) {
		this.recognizingListener = recognizingListener;
	}

	// ==============================getter and setter==============================

	/**
	 * SDK设置外部接口回调
	 *
	 * @param mMainProcessHandler
	 */
	public void setMainProcessHandler(Handler mMainProcessHandler) {
		this.mMainProcessHandler = mMainProcessHandler;
	}

	public OutsideCallListener getRecognizingListener() {
		return recognizingListener;
	}

	/**
	 * 接口处理函数
	 */
	public String getStartTime(){
		// "-1" is returned as a string when no run exists.
		return mainProcess != null? mainProcess.getStartTime() : "-1";
	}

	/**
	 * 接口处理函数
	 */
	public String getImeiNo(){
		return mainProcess != null? mainProcess.getImeiNo() : null;
	}

	/**
	 * 通知主控线程结束录音任务
	 */
	@Override
	public void stopRecordTask() {
		// Forwards to MainProcess.stopRecordTask, which is a separate call from stopListening.
		if(mainProcess != null){
			mainProcess.stopRecordTask();
		}
	}

	/**
	 * 手动取消录音
	 */
	@Override
	public void cancelListening() {
		if(mainProcess!= null && mainProcess.getmLocalHandler() != null && mainProcess.isThreadRunning()){
			/* 停止录音 */
			if(!mainProcess.getVoiceEnd()){
				// Recording is stopped first, and then the caller's thread is blocked for one
				// second. Calling this on the UI thread freezes it for that second.
				mainProcess.stopListening();

				/* 自己需要休眠1s钟 */
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			/* 取消请求 */
			if(mainProcess!= null && mainProcess.getmLocalHandler() != null && mainProcess.isThreadRunning()){
				Message msg = mainProcess.getmLocalHandler().obtainMessage(MainProcess.MSG_CANCEL_LISTEN);
				msg.sendToTarget();
			}
		}
	}
}
