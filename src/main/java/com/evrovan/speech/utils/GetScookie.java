/*
 * Builds an identification string of key=value pairs joined by & from app, device, SIM and network
 * details. getScookie stores the Context and system managers in static fields that the other
 * getters read, so it must run first; getVersionName, getSysResolution and getAndroidID use
 * mContext directly. getWholeScookie appends a fresh random ID to a string built earlier. System
 * properties are read by reflection on android.os.SystemProperties, and the lookup is cached after
 * it first succeeds.
 */
package com.evrovan.speech.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evrovan.speech.settings.ISettingUtils;

import java.lang.reflect.Method;

/**
 * Class Info: 获取Scookie
 */
public class GetScookie implements ISettingUtils {
	private static final String TAG = "GetScookie";
	public static void LOGD(String msg){
		if(DEBUG)android.util.Log.e(TAG, msg);
	}
	private static final boolean DEBUG = false;
	
	private static Context mContext = null;
	private static TelephonyManager mTelephonyManager = null;
	private static ConnectivityManager mConnectivityManager = null;
	
	private static Class<?> mClassType = null;
	private static Method mGetIntMethod = null;
	
	/**
	 * Returns def unchanged when the reflective lookup failed or the call throws; the exception is
	 * printed, not rethrown.
	 */
	public static int getInt(String key, int def){
		getSdkVersionInit();
		
		try {
			def = (Integer) mGetIntMethod.invoke(mClassType, key, def);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return def;
	}
	
	private static void getSdkVersionInit(){
		try {
			// If Class.forName fails, mClassType stays null and the lookup is tried again on the
			// next call.
			if(mClassType == null){
				mClassType = Class.forName("android.os.SystemProperties");
				mGetIntMethod = mClassType.getDeclaredMethod("getInt", new Class<?>[]{String.class, int.class});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * True for null and for the empty string, as well as when every character equals c.
	 */
	public static boolean isSameChar(String str, char c){
		boolean bSame = true;
		if(str != null){
			int len = str.length();
			for(int i = 0; i < len; i++)
				if(str.charAt(i) != c){
					bSame = false;
					break;
				}
		}
		
		return bSame;
	}
	
	/**
	 * Milliseconds since the epoch followed by 0 to 9999 without zero padding, so the length
	 * varies.
	 */
	public static String getRandomID(){
		int s = (int) (Math.random() * 10000.0);
		return String.valueOf(System.currentTimeMillis()) + String.valueOf(s);
	}
	
	public static String getVersionName(){
		String versionName = null;
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LOGD(e.toString());
		}
		return versionName;
	}
	
	public static String getChannelFirstInstalled(){
		String channel = "";

		return channel;
	}
	
	/**
	 * 0 without a ConnectivityManager, -1 when no network is active, else the active network's
	 * type constant.
	 */
	public static int getNetworkType(){
		int cType = 0; //No Network

		if(mConnectivityManager != null){
			if(mConnectivityManager.getActiveNetworkInfo() != null){
				cType = mConnectivityManager.getActiveNetworkInfo().getType();
			}
			else {
				cType = -1;
				LOGD("getNetworkType error!!!");
			}
		}
		
		return cType;
	}
	
	/**
	 * Swapping the fields in landscape gives the same order as in portrait.
	 */
	public static String getSysResolution() {
		String sysResolution = "";
		Configuration myConfiguration = mContext.getResources().getConfiguration();
		DisplayMetrics display = mContext.getResources().getDisplayMetrics();
		
		if (myConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE)
			sysResolution = Integer.toString(display.heightPixels) + "x" + Integer.toString(display.widthPixels);
		else	
			sysResolution = Integer.toString(display.widthPixels) + "x" + Integer.toString(display.heightPixels);
		
		return sysResolution;
	}
	
	public static int getSdkVersion(){
		return getInt("ro.build.version.sdk", -1);
	}
	
	public static String getPhoneType(){
		return Build.MODEL;
	}
	
	public static String getNetworkProtocolVersion(){
		return "2";
	}
	
	public static String getAndroidID(){
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Falls back in order: the device ID; the Android ID when that ID is all zeros; with no device
	 * ID, the Wi-Fi MAC address if connection info exists, else the Android ID.
	 */
	public static String getIMEI(){
		String imei = null;
		if(mTelephonyManager != null)
			imei = mTelephonyManager.getDeviceId();
		
		if(imei != null){
			if(isSameChar(imei, '0')){
				imei = getAndroidID();
			}
		}
		else{
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null){
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				
				if(wifiInfo != null){
					return wifiInfo.getMacAddress();
				}
			}
			
			imei = getAndroidID();
		}
		
		return imei;
	}
	
	public static String getIMSI(){
		
		String imsi = null;
		if(mTelephonyManager != null)
			imsi = mTelephonyManager.getSubscriberId();
		
		
		if(imsi != null){
			return imsi;
		}else{
			// Without a subscriber ID a fixed string is returned.
			return "310260000000000";
		}
		
		
	}
	
	public static String getChannel(){
		String channel = "";

		return channel;
	}
	
	/**
	 * The LOGD arguments are built even when DEBUG is false, so each getter runs here and again in
	 * the concatenation below; the d field is left empty.
	 */
	public static String getScookie(Context context, TelephonyManager telephonyManager, ConnectivityManager connectivityManager){
		mContext = context;
		mTelephonyManager = telephonyManager;
		mConnectivityManager = connectivityManager;
		
		LOGD("versionName:" + getVersionName());
		LOGD("sdkVersion:" + getSdkVersion());
		LOGD("sysResolution:" + getSysResolution());
		LOGD("phoneType:" + getPhoneType());
		LOGD("channel:" + getChannel());
		LOGD("imei:" + getIMEI());
		LOGD("imsi:" + getIMSI());
		LOGD("channelFirstInstalled:" + getChannelFirstInstalled());
		LOGD("networkType:" + getNetworkType());
		LOGD("randomID:" + getRandomID());
		
		String scookie = 	"a=" + getNetworkProtocolVersion() + 
							"&b=" + context.getPackageName() + 
							"&c=" + getVersionName() + 
							"&d=" + 
							"&e=" + "Android" + 
							"&f=" + getSdkVersion() + 
							"&g=" + "zh_CN" + 
							"&h=" + getSysResolution() + 
							"&i=" + getPhoneType() + 
							"&j=" + getChannel() + 
							"&k=" + getIMEI() + 
							"&l=" + getIMSI() + 
							"&m=" + "460" + 
							"&n=" + "00" + 
							"&o=" + getChannelFirstInstalled() + 
							"&p=" + getNetworkType();
	
		return scookie;
	}
	
	/**
	 * Returns an empty string for null input.
	 */
	public static String getWholeScookie(String scookie){
		if(scookie != null){
			return scookie + "&r=" + getRandomID();
		}
		else{
			return "";
		}
	}
}
