/*
 * Helpers for a push SDK that find installed apps answering one broadcast action, read each app's
 * push settings through a package context, and use those settings to dump diagnostics, choose
 * which app hosts the push service, and check connection and enable state. getConfigInfo and
 * getHighestServiceInfo find candidates with queryBroadcastReceivers. getPushServicePackage and
 * isPushConnected instead use running services found by getServiceInfo. Another app's preferences
 * are read by calling createPackageContext and then PreferencesUtil.getPreferences with the
 * push-setting file name. isPushEnable and pushIsDisable share one enable rule, in which a
 * manifest meta-data flag picks the default for the stored enable preference.
 */
package com.evrovan.udp.push.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * Returns true only when the string has exactly two dot-separated parts and equals
	 * Constants.SDK_VERSION exactly. A null string returns false.
	 */
	public static boolean checkSdkVersionFormat(String sdkVersion) {
		if(sdkVersion == null) {
			return false;
		}
		String[] parts = sdkVersion.split("\\.");
		// 校验版本 3.9
		return parts.length == 2 && Constants.SDK_VERSION.equals(sdkVersion);
	}
		
	/**
	 * Orders two strings by String.hashCode, not by text, and returns 1, 0 or -1. A null source
	 * gives -1 even when the target is also null, and a null target with a non-null source gives
	 * 1. Example: "a" (hash 97) against "b" (hash 98) gives -1.
	 */
	private static int compareHashCode(String srcStr, String aimStr) {
		if (srcStr != null) {
			if (aimStr != null) {
				int srcLength = srcStr.hashCode();
				int aimLength = aimStr.hashCode();
				if (srcLength > aimLength) {
					return 1;
				} else if (srcLength == aimLength) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return 1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Builds a readable dump of the push settings of each package that has a receiver for
	 * Constants.ACTION_METHOD, one block per package under a dashed header line. The result is
	 * List.toString of the lines, so it is wrapped in brackets and entries are joined by ", ",
	 * each ending with a newline. It returns null for a null context, a null query result or any
	 * exception.
	 */
	public static String getConfigInfo(Context pContext) {
		
		if (pContext == null) {
			return null;
		}

		try {
			List<String> infoList = new ArrayList<String>();
			Intent intent = new Intent();
			intent.setAction(Constants.ACTION_METHOD);
			PackageManager pm = pContext.getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, 0);
			if (resolveInfos != null) {
				for (int index = 0; index < resolveInfos.size(); ++index) {
					String pkgName = resolveInfos.get(index).activityInfo.packageName;
					Context pkgContext = null;
					try {
						pkgContext = pContext.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// A package whose context can't be created is left out of the dump.
					if (pkgContext == null) {
						continue;
					}
					// Opens the push-setting preferences that belong to pkgName, read through that
					// package's own context.
					SharedPreferences sp = PreferencesUtil.getPreferences(pkgContext, pkgName, Constants4Inner.PREFERENCE_PUSH_SETTING);
					infoList.add("--------" + pkgName + "--------\n");

					infoList.add("IP = " + sp.getString(Constants4Inner.PARAM_PUSH_IP, "") + ":"
							+ sp.getString(Constants4Inner.PARAM_PUSH_PORT, "") + "\n");
					infoList.add("is_connected = " + sp.getBoolean(Constants4Inner.PARAM_IS_CONNECTED, false) + "\n");
					infoList.add("active_enable = " + sp.getBoolean(Constants4Inner.PARAM_ACTIVE_ENABLE, false) + "\n");

					infoList.add("map_sdk_state = " + sp.getBoolean("map_sdk_state", false) + "\n");

					infoList.add("noti_ring = " + sp.getBoolean(Constants4Inner.PARAM_NOTI_RING, true) + "\n");

					infoList.add("noti_vibrate = " + sp.getBoolean(Constants4Inner.PARAM_NOTI_VIBRATE, true) + "\n");
					
					infoList.add("commlog_upload_flag = " + sp.getBoolean(Constants4Inner.PARAM_COMMLOG_UPLOAD_ENABLE, false) + "\n");
					
					long timeInfo;
					timeInfo = sp.getLong(Constants4Inner.PARAM_LAST_CONNECT_TIME, 0);
					// A stored time of 0 means unset and prints as the raw 0, while any other
					// value is formatted by TimeUtil.getTime. The Object cast gives both branches
					// of the conditional one type.
					infoList.add("last_connect_time = " + ((timeInfo == 0) ? (Object) timeInfo : TimeUtil.getTime(timeInfo)) + "\n");
					
					timeInfo = sp.getLong(Constants4Inner.PARAM_NEXT_CONNECT_TIME, 0);
					infoList.add("next_connext_time = " + ((timeInfo == 0) ? (Object) timeInfo : TimeUtil.getTime(timeInfo)) + "\n");
										
					infoList.add("wifi_nums = " + sp.getInt(Constants4Inner.PARAM_WIFI_CONNECT_NUMS, 0) + "\n");
					infoList.add("mobile_nums = " + sp.getInt(Constants4Inner.PARAM_MOBILE_CONNECT_NUMS, 0) + "\n");
					// This is the same "priority" key that getHighestServiceInfo ranks on.
					infoList.add("priority = " + sp.getLong("priority", 0) + "\n");
					
					timeInfo = sp.getLong(Constants4Inner.PARAM_NEXT_LBS_REPORT_TIME, 0);
					infoList.add("next_lbs_report_time = " + ((timeInfo == 0) ? (Object) timeInfo : TimeUtil.getTime(timeInfo)) + "\n");
				}
				// Reached only when the query returned a list; an empty list yields "[]".
				return infoList.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Picks which package should host the push service among the receivers of
	 * Constants.ACTION_METHOD. Packages whose stored priority is 0 are all collected as they are.
	 * The rest are dropped if pushIsDisable says so, and the highest priority among them wins.
	 * After a non-null query, the winner is appended unless already present. If no package ranked,
	 * the empty starting name is appended.
	 */
	public static ArrayList getHighestServiceInfo(Context context) {
		ArrayList list = new ArrayList();
		String pushServicePkgName = "";
		// Starting value for the best priority seen, so any enabled package whose stored priority
		// is above -2 and not 0 replaces the empty starting name.
		long priority = -2;
		if (context == null) {
			return list;
		}
		Intent intent = new Intent();
		intent.setAction(Constants.ACTION_METHOD);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intent, 0);
		if (resolveInfos == null) {
			return list;
		}
		try {
			for (int index = 0; index < resolveInfos.size(); ++index) {
				SharedPreferences sp = null;
				String pkgName = resolveInfos.get(index).activityInfo.packageName;

				Context pkgContext = null;
				try {
					pkgContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (pkgContext != null) {
					sp = PreferencesUtil.getPreferences(pkgContext, pkgName, Constants4Inner.PREFERENCE_PUSH_SETTING);
				} else {
					continue;
				}

				// A priority of 0, which is also the default when the key is missing, sends the
				// package straight to the result without the enable check or ranking.
				final long tmpPriority = sp.getLong("priority", 0);

				if (tmpPriority == 0) {
					list.add(pkgName);
					continue;
				}
				// pushIsDisable gets the other package's context and preferences, so the check
				// uses that package's meta-data and stored enable flag.
				if (pushIsDisable(pkgContext, sp)) {
					continue;
				}
				if (tmpPriority > priority) {
					priority = tmpPriority;
					pushServicePkgName = pkgName;
				} else if (tmpPriority == priority) {
					// Equal priorities fall back to the larger package-name hashCode. Because
					// hashCodes can be negative, this is neither alphabetical nor length order.
					int hashCode = pkgName.hashCode();
					int priHashCode = pushServicePkgName.hashCode();
					if (hashCode > priHashCode) {
						priority = tmpPriority;
						pushServicePkgName = pkgName;
					} else if (hashCode == priHashCode) {
						// 从包名最后一段开始逐段比较 hashCode
						String[] curTemp = pkgName.split("\\.");
						String[] preTemp = pushServicePkgName.split("\\.");
						int curTempLen = curTemp.length;
						int preTempLen = preTemp.length;
						int tempLength = curTempLen <= preTempLen ? curTempLen : preTempLen;
						// Walks up to the shorter segment count, so both arrays stay in range.
						for (int i = 0; i < tempLength; i++) {
							// Segments are compared from the end, so "a.x.c" against "b.y.c"
							// compares "c" and then "x" with "y". The first segment that differs
							// decides: a larger one makes this package the winner and a smaller
							// one stops the loop.
							int tmpFlag = compareHashCode(curTemp[curTempLen - 1 - i], preTemp[preTempLen - 1 - i]);
							if (tmpFlag == 1) {
								priority = tmpPriority;
								pushServicePkgName = pkgName;
							} else if (tmpFlag == 0) {
								continue;
							} else {
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Adds the ranked winner only when it is not already among the zero-priority names, so the
		// list has no duplicate of it.
		boolean isAppend = true;

		for (int index = 0; index < list.size(); ++index) {
			if (pushServicePkgName.equals(list.get(index))) {
				isAppend = false;
			}
		}

		if (isAppend) {
			list.add(pushServicePkgName);
		}

		return list;
	}

	/**
	 * Resolves the default home-screen activity and returns its package. It returns "" for a null
	 * context, no match, or a result in the "android" package, which the platform gives when no
	 * single default is set.
	 */
	public static String getLauncherPackageName(Context pContext) {
		if (pContext == null) {
			return "";
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = pContext.getPackageManager().resolveActivity(intent, 0);
		if (resolveInfo == null || resolveInfo.activityInfo == null) {
			return "";
		}
		String packageName = resolveInfo.activityInfo.packageName;
		if ("android".equals(packageName)) {
			packageName = "";
		}
		return packageName;
	}

	/**
	 * Returns the first package from getServiceInfo whose stored is-connected flag is true. It
	 * returns "" when none is connected, for a null context, or on any exception. A
	 * createPackageContext failure for one package therefore ends the search for all of them.
	 */
	public static String getPushServicePackage(Context pContext) {
		if (pContext == null) {
			return "";
		}

		try {
			List pkgNames = getServiceInfo(pContext);
			if ((pkgNames == null) || (pkgNames.size() == 0)) {
				return "";
			}

			for (int index = 0; index < pkgNames.size(); ++index) {
				Context pkgContext = pContext.createPackageContext((String) pkgNames.get(index), Context.CONTEXT_IGNORE_SECURITY);
				if (pkgContext != null) {
					SharedPreferences sp = PreferencesUtil.getPreferences(pkgContext, (String) pkgNames.get(index), Constants4Inner.PREFERENCE_PUSH_SETTING);
					if (sp.getBoolean(Constants4Inner.PARAM_IS_CONNECTED, false)) {
						return (String) pkgNames.get(index);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the package of the top activity in the most recent task, asking getRunningTasks for
	 * one entry. It returns null for a null context, a null list, no top activity, or any
	 * exception.
	 */
	public static String getRunningAppPackage(Context pContext) {

		if (pContext == null) {
			return null;
		}
		try {
			ActivityManager am = (ActivityManager)pContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
			if (taskList == null) {
				return null;
			}

			ComponentName topActivity = taskList.get(0).topActivity;
			if (topActivity != null) {
				return topActivity.getPackageName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects packages of running services, at most 100 of them, whose process name contains
	 * "push_service". The part before ":" is taken as the package, so "com.x.app:push_service"
	 * gives "com.x.app". A package is kept only when its meta-data has all of appid, appkey and
	 * SdkVersion. A package with two matching services is added twice.
	 */
	private static List getServiceInfo(Context pContext) {
		ArrayList pkgNames = new ArrayList();
		if (pContext == null) {
			return pkgNames;
		}
		try {
			ActivityManager am = (ActivityManager) pContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningServiceInfo> processList = am.getRunningServices(100);
			if (processList == null) {
				return pkgNames;
			}

			for (int index = 0; index < processList.size(); ++index) {
				if (!processList.get(index).process.contains("push_service")) {
					continue;
				}
				String[] temp = processList.get(index).process.split(":");
				String pkgName = temp[0];
				try {
					ApplicationInfo info = pContext.getPackageManager().getApplicationInfo(pkgName, 128);
					// A package with no meta-data is skipped without any log line.
					if (info.metaData != null) {
						boolean isLoggable = info.metaData.containsKey("appid") && info.metaData.containsKey("appkey")
								&& info.metaData.containsKey("SdkVersion");

						if (isLoggable) {
							LogUtil.logNative(pContext, LogUtil.getLogMsg(2, "Utils.getServiceInfo()_sogouApp_has_push!" + pkgName));
							pkgNames.add(pkgName);
						} else {
							LogUtil.logNative(pContext, LogUtil.getLogMsg(2, "Utils.getServiceInfo()_thirdApp_has_push!"));
						}
					}
				} catch (Exception e) {
					LogUtil.logNative(pContext, LogUtil.getLogMsg(0, "Utils.getServiceInfo()_is_error!!!"));
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkgNames;
	}

	// 判断字符串是否为空或者是空字符串
	public static boolean isEmpty(String obj) {
		// Whitespace-only strings also count as empty here, unlike TextUtils.isEmpty used
		// elsewhere in this class.
		if (obj == null || obj.trim().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * True only when pkgName matches a package among the apps returned by
	 * PushSDKUtil.getAllPushApps. A null context, an empty name or a null list gives false.
	 */
	public static boolean isInstallPush(Context pContext, String pkgName) {
		if (pContext == null || TextUtils.isEmpty(pkgName)) {
			return false;
		}
		
		boolean haveFoundPushApp = false;

		List<ResolveInfo> lists = PushSDKUtil.getAllPushApps(pContext);
		if (lists != null) {
			for (ResolveInfo info : lists) {
				if (pkgName.equals(info.activityInfo.packageName)) {
					haveFoundPushApp = true;
					break;
				}
			}
		}

		return haveFoundPushApp;
	}

	/**
	 * A null context, an empty name, or a name with fewer than two dotted segments (such as "abc")
	 * is treated as a launcher. Otherwise the name is compared with the launcher name cached in
	 * CommonInfo, and an empty cached name matches nothing.
	 */
	public static boolean isLauncherApp(Context pContext, String pkgName) {
		// 排除非法字符串
		if (pContext == null || TextUtils.isEmpty(pkgName) || pkgName.split("\\.").length < 2) {
			return true;
		}

		String launcherName = CommonInfo.getInstance().getLauncherPackageName();
		return !TextUtils.isEmpty(launcherName) && launcherName.equals(pkgName);
	}

	/**
	 * Returns whether any running push-service package reports connected, logging each package's
	 * flag. As in getPushServicePackage, a failed package context ends the scan with false.
	 */
	public static boolean isPushConnected(Context pContext) {

		if (pContext == null) {
			return false;
		}
		try {
			List pkgNames = getServiceInfo(pContext);
			if ((pkgNames == null) || (pkgNames.size() == 0)) {
				return false;
			}

			for (int index = 0; index < pkgNames.size(); ++index) {
				Context pkgContext = pContext.createPackageContext((String) pkgNames.get(index), Context.CONTEXT_IGNORE_SECURITY);
				if (pkgContext == null) {
					continue;
				}
				SharedPreferences sp = PreferencesUtil.getPreferences(pkgContext, (String) pkgNames.get(index), Constants4Inner.PREFERENCE_PUSH_SETTING);
				boolean isCon = sp.getBoolean(Constants4Inner.PARAM_IS_CONNECTED, false);
				LogUtil.logNative(pContext, LogUtil.getLogMsg(2, "isPushConnected()---exist---" + (String) pkgNames.get(index) + "--isCon--" + isCon));
				if (isCon) {
					return isCon;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reads this app's own push preferences and manifest meta-data and expects a non-null context.
	 * With no meta-data, or when the package lookup fails, push counts as enabled. Otherwise
	 * META_ENABLE (default true) supplies the default for the stored PARAM_PUSH_ENABLE flag. For
	 * example, meta false with no stored value gives false, while a stored value wins either way.
	 */
	public static boolean isPushEnable(Context pContext) {

		SharedPreferences sp = PreferencesUtil.getPreferences(pContext, Constants4Inner.PREFERENCE_PUSH_SETTING);

		String appPkg = pContext.getApplicationContext().getPackageName();
		ApplicationInfo packageInfo = null;
		try {
			packageInfo = pContext.getPackageManager().getApplicationInfo(appPkg, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null && packageInfo.metaData != null)
		{
			boolean defaultState = packageInfo.metaData.getBoolean(Constants4Inner.META_ENABLE, true);

			boolean pushEnabled = defaultState ? sp.getBoolean(Constants4Inner.PARAM_PUSH_ENABLE, true) : sp.getBoolean(Constants4Inner.PARAM_PUSH_ENABLE, false);

			if (pushEnabled)
			{
				return true;
			}
		}
		else
		{
			return true;
		}

		return false;
	}

	/**
	 * Applies the same enable rule in reverse. Null arguments or absent meta-data count as
	 * disabled, but an exception from the lookup falls through to false. The meta-data comes from
	 * pContext's package while the flag comes from pSp, which may belong to that same package.
	 */
	public static boolean pushIsDisable(Context pContext, SharedPreferences pSp) {
		
		if (pContext == null || pSp == null)
			return true;
		
		try {
			ApplicationInfo packageInfo = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(),
					PackageManager.GET_META_DATA);
			
			if(packageInfo == null)
			{
				return true;
			}
			else
			{
				Bundle metaData = packageInfo.metaData;
				if(metaData == null)
				{
					return true;
				}
				else
				{
					boolean defaultState = packageInfo.metaData.getBoolean(Constants4Inner.META_ENABLE, true);

					boolean pushEnable = defaultState ? pSp.getBoolean(Constants4Inner.PARAM_PUSH_ENABLE, true) : pSp.getBoolean(Constants4Inner.PARAM_PUSH_ENABLE, false);
					if(!pushEnable)
					{
						return true;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
