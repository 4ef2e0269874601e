/*
 * Runs the push connection as a started Android service. On each creation it resets the stored
 * connected flag to false, installs the exception handler once per process and initialises
 * PushSDK, stopping itself if that initialisation reports failure. Every start intent is handed to
 * PushSDK.doOnStart, whose result picks between staying sticky and stopping. On destruction it
 * stops the location and activity statistics managers, recycles the connection handler and then
 * ends its own process.
 */
package com.evrovan.udp.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.exception.ExceptionHandler;
import com.evrovan.udp.push.statistics.ActiveManager;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.PreferencesUtil;

public class PushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so callers reach this service only through startService
		// intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化Common
		CommonInfo.getInstance().init(this);

		// 初始化应用的配置信息
		PreferencesUtil.getPreferences(getApplicationContext(), Constants4Inner.PREFERENCE_PUSH_SETTING).edit()
				.putBoolean(Constants4Inner.PARAM_IS_CONNECTED, false).commit();

		// 异常处理
		ExceptionHandler handler = ExceptionHandler.getInstance(this);
		// The handler instance comes from getInstance, so the guard keeps a later onCreate in the
		// same process from initialising it a second time.
		if (!handler.isInited()) {
			handler.init();
		}
		
		// 初始化
		try {
			// A false result stops the service, while an exception is only printed and leaves the
			// service running.
			if (!PushSDK.getInstantce(getApplicationContext()).init()) {
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		
		try {
			LbsManager.getInstance().stop(false);
			
			ActiveManager.getInstance(this).onStop(false);
			
			ConnectionManager.getInstantce(this).recycleHandler();
			
			// Ending the process here is why the statistics managers and connection handler are
			// stopped first, inside the same try block.
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean ret = false;
		try {
			ret = PushSDK.getInstantce(this).doOnStart(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// ret also stays false when doOnStart throws, so any failure stops the service with
		// START_NOT_STICKY and the system does not restart it. On success START_STICKY asks the
		// system to recreate it after it is killed.
		if(!ret){
			this.stopSelf();
			return Service.START_NOT_STICKY;
		}
		return Service.START_STICKY;
	}

}
