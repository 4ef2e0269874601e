/*
 * Holds one shared record of the host app and device: its package name, the launcher package,
 * screen size, Android level and the push settings read from the application's manifest meta-data.
 * Callers get the single object from getInstance and must call init with a Context before the
 * getters return real values. Until init runs, the getters return the field defaults declared
 * below.
 */
package com.evrovan.udp.push.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evrovan.udp.push.util.Utils;

public class CommonInfo {

	private static CommonInfo sAppInfo = null;

	/**
	 * 应用的包名
	 */
	private String appPackageName = "";

	/**
	 * 桌面应用的包名
	 */
	private String launcherPackageName = "";

	/**
	 * 应用在推送平台注册的App id，该信息从mainfest的meta中获取
	 */
	private int appId = -1;

	/**
	 * 推送SDK版本，该信息从mainfest的meta中获取
	 */
	private float pushSDKVersion = -1;

	/**
	 * 应用在推送平台注册的App key，该信息从mainfest的meta中获取
	 */
	private String appKey = "";

	/**
	 * 默认开启或者关闭推送功能，该信息从mainfest的meta中获取
	 */
	private boolean isPushEnable = true;

	/**
	 * 分包名,该信息从mainfest的meta中获取
	 */
	private String channel = "-1";

	/**
	 * 主动访问的开关，该信息从mainfest的meta中获取
	 */
	private boolean isActive = true;

	/**
	 * 默认是否开启自动上传信息开关，该信息从mainfest的meta中获取
	 */
	private boolean isDeviceInfoEnable = true;

	/**
	 * 设备的Android 版本
	 */
	private int androidSDK;

	/**
	 * 屏幕分辨率
	 */
	private int heigthPixel;

	/**
	 * 屏幕分辨率
	 */
	private int widthPixel;

	private Context context;

	/**
	 * Creates the object on the first call, and the lock makes racing first calls share it.
	 * Because init is a separate step, the object returned may still hold only defaults.
	 */
	public static synchronized CommonInfo getInstance() {
		if (sAppInfo == null) {
			sAppInfo = new CommonInfo();
		}
		return sAppInfo;
	}

	public int getAndroidSDK() {
		return androidSDK;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public String getChannel() {
		return channel;
	}

	public int getHeigthPixel() {
		return heigthPixel;
	}

	public String getLauncherPackageName() {
		return launcherPackageName;
	}

	public float getPushSDKVersion() {
		return pushSDKVersion;
	}

	public int getWidthPixel() {
		return widthPixel;
	}

	/**
	 * A null context is ignored and every field keeps its value. A repeat call overwrites the
	 * fields, and the context is stored exactly as given.
	 */
	public void init(Context context) {
		if (context != null) {
			this.context = context;
			androidSDK = Build.VERSION.SDK_INT;
			// Screen size and SDK level are set before the try, so they are kept even if the
			// package lookup below fails.
			DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
			widthPixel = dm.widthPixels;
			heigthPixel = dm.heightPixels;
			try {
				appPackageName = this.context.getApplicationContext().getPackageName();
				launcherPackageName = Utils.getLauncherPackageName(this.context);
				// appPackageName must already be set because it is the lookup key. If this throws,
				// the meta-data fields keep their previous values.
				ApplicationInfo appInfo = this.context.getPackageManager().getApplicationInfo(appPackageName,
						PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					// Missing keys replace the declared defaults. appId becomes 0 rather than -1,
					// pushSDKVersion becomes 0.0, and appKey and channel become null, while the
					// three flags fall back to true.
					appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0);
					pushSDKVersion = appInfo.metaData.getFloat(Constants4Inner.META_SDK_VERSION);
					appKey = appInfo.metaData.getString(Constants4Inner.META_APP_KEY);
					channel = appInfo.metaData.getString(Constants4Inner.META_CHANNEL);
					isActive = appInfo.metaData.getBoolean(Constants4Inner.META_ACTIVE_ENABLE, true);
					isPushEnable = appInfo.metaData.getBoolean(Constants4Inner.META_ENABLE, true);
					isDeviceInfoEnable = appInfo.metaData.getBoolean(Constants4Inner.META_DEVICE_INFO, true);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private CommonInfo() {

	}

	public Context getContext() {
		return context;
	}

	public boolean isActive() {
		return this.isActive;
	}

	public boolean isDeviceInfoEnable() {
		return this.isDeviceInfoEnable;
	}

	public boolean isPushEnable() {
		return this.isPushEnable;
	}
}
