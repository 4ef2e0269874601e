/*
 * Decides whether this app should run the shared push service among all installed apps that answer
 * the push broadcast action, and lists or resolves those apps. checkAppConfig requires the
 * manifest permissions and an exported, enabled PushService. getPushServicePriority turns that
 * into a score from the SdkVersion meta-data plus a bonus for system apps, or -1 when the config
 * check fails. shouldStopSelf caches the local score in the push settings preferences, then reads
 * each peer's preferences through a package context and yields to an enabled peer with a higher
 * score or, on a tie, a higher package-name hash. findPackageByAppid fills PushSDK's
 * appid-to-package map as it scans.
 */
package com.evrovan.udp.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.PushService;
import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.common.Constants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PushSDKUtil {
	/**
	 * Every one of these must appear among the app's requested permissions for checkAppPermission
	 * to pass; their order does not matter.
	 */
	private static final String[] permissions = new String[] {
			"android.permission.INTERNET",
			"android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_NETWORK_STATE",
			"android.permission.RECEIVE_BOOT_COMPLETED",
			"android.permission.VIBRATE",
			"android.permission.WRITE_SETTINGS",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.GET_TASKS" };

	/**
	 * The score starts at 1, adds ten times the SdkVersion float truncated to long, and adds 1
	 * more for a system app; e.g. SdkVersion 2.5 on a system app gives 1 + 25 + 1 = 27. A missing
	 * SdkVersion key reads as 0. On an exception the error is logged and the score built so far is
	 * returned.
	 */
	private static long calculatePriority(Context context) {
		if (context == null) {
			return 1l;
		}
		long priority = 1l;
		try {
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				float metaVal = appInfo.metaData
						.getFloat("SdkVersion");
				priority += (long) (10 * metaVal);
			}
			if (isSystemApp(context, packageName)) {
				priority++;
			}
		} catch (Exception e) {
			LogUtil.logNative(context, LogUtil.getLogMsg(
					0,
					"PushSDKUtil.calculatePriority()_is_error!!!"));
			e.printStackTrace();
		}
		return priority;
	}

	private static boolean checkAppAction(Context context) {
		if (context == null) {
			return false;
		}
		return true;
	}

	/**
	 * The checks short-circuit in order: permissions, then the context check, then the service, so
	 * the first false skips the rest.
	 */
	public static boolean checkAppConfig(Context context) {
		if (context == null) {
			return false;
		}
		boolean canRunPush = true;
		canRunPush = canRunPush && checkAppPermission(context);
		canRunPush = canRunPush && checkAppAction(context);
		canRunPush = canRunPush && checkAppService(context);
		return canRunPush;
	}

	/**
	 * Reads the manifest's requested permissions. The result is false when the package lists none,
	 * when any required permission is missing, or when the lookup throws.
	 */
	private static boolean checkAppPermission(Context context) {
		if (context == null) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] pkginfPermission = info.requestedPermissions;
			if (pkginfPermission != null) {
				for (int i = 0; i < permissions.length; i++) {
					if (!isPermissionInArr(permissions[i], pkginfPermission)) {
						return false;
					}
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Only the first declared service whose class name is PushService is examined, and it must be
	 * both exported and enabled. No such service, no services at all, or an exception all give
	 * false.
	 */
	private static boolean checkAppService(Context context) {
		if (context == null) {
			return false;
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES);
			ServiceInfo[] pkgInfoServices = info.services;
			if (pkgInfoServices != null) {
				for (int i = 0; i < pkgInfoServices.length; i++) {
					if (PushService.class.getName().equals(
							pkgInfoServices[i].name)) {
						if (pkgInfoServices[i].exported
								&& pkgInfoServices[i].enabled) {
							return true;
						} else {
							return false;
						}
					}
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Wipes every key in the bind preference file, not one app's entry; commit writes
	 * synchronously.
	 */
	public static void clearAllAppBindStatus(Context context) {
		SharedPreferences pref = PreferencesUtil.getPreferences(context,
				Constants4Inner.PREFERENCE_PUSH_SETTING_BIND);
		pref.edit().clear().commit();
	}

	/**
	 * Orders two strings by hashCode alone and returns 1, 0 or -1. A null first argument gives -1
	 * even when the second is also null.
	 */
	private static int compareHashCode(String o1, String o2) {
		int ret = -1;
		if (o1 == null) {
			return ret;
		}
		if (o2 == null) {
			return 1;
		}
		int hashCode1 = o1.hashCode();
		int hashCode2 = o2.hashCode();
		if (hashCode1 > hashCode2) {
			ret = 1;
		} else if (hashCode1 == hashCode2) {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Reads each push app's appid from its own push settings preferences. If that is empty, the
	 * integer meta-data is used with a default of 0, so an app with neither reports "0". Returns
	 * the last matching package, or null. Each appid seen is added to PushSDK's app map unless
	 * already present, so the first package found keeps the entry. An exception ends the scan and
	 * returns any match found so far.
	 */
	public static String findPackageByAppid(String appid, Context context) {
		if (TextUtils.isEmpty(appid) || context == null) {
			return null;
		}
		List pushApps = getAllPushApps(context);
		if (pushApps == null) {
			return null;
		}
		String ret = null;
		Iterator iterator = pushApps.iterator();
		HashMap appMap = PushSDK.getInstantce(context).getAppMap();
		try {
			while (iterator.hasNext()) {
				ResolveInfo ri = (ResolveInfo) iterator.next();
				if (ri != null) {
					String pkg = ri.activityInfo.packageName;
					// CONTEXT_IGNORE_SECURITY lets a context be created for another package so its
					// preference file can be opened here.
					Context pkgContext = context.createPackageContext(pkg,
							Context.CONTEXT_IGNORE_SECURITY);
					if (pkgContext != null) {
						SharedPreferences pref = PreferencesUtil
								.getPreferences(pkgContext, pkg,
										Constants4Inner.PREFERENCE_PUSH_SETTING);
						String pkgAppid = pref.getString(Constants4Inner.PARAM_APPID, null);
						if (TextUtils.isEmpty(pkgAppid)) {
							ApplicationInfo ai = pkgContext.getPackageManager()
									.getApplicationInfo(pkg,
											PackageManager.GET_META_DATA);
							int appidInt = ai.metaData == null ? 0 : ai.metaData.getInt(Constants4Inner.META_APP_ID, 0);
							pkgAppid = Integer.toString(appidInt);
						}
						if (!TextUtils.isEmpty(pkgAppid)) {
							if (pkgAppid.equals(appid)) {
								ret = pkg;
							}
							if (!appMap.containsKey(pkgAppid)) {
								appMap.put(pkgAppid, pkg);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Joins all push app package names with commas, drops the trailing comma and encrypts the
	 * result with the built-in public key. With no apps the empty string is returned unencrypted;
	 * encryption errors can yield null.
	 */
	public static String getAllPushAppPackages(Context context) {
		if (context == null) {
			return null;
		}
		String ret = null;
		List pushApps = getAllPushApps(context);
		if (pushApps == null) {
			return null;
		}
		ret = "";
		Iterator iterator = pushApps.iterator();
		while (iterator.hasNext()) {
			ResolveInfo ri = (ResolveInfo) iterator.next();
			if (ri != null) {
				String pkg = ri.activityInfo.packageName;
				ret = ret + pkg + ",";
			}
		}
		if (ret != null && ret.length() > 1) {
			ret = ret.substring(0, ret.length() - 1);
			ret = RSACoder.encryptByPublicKey(ret.getBytes(),
					RSACoder.PUBLIC_KEY);
		}
		return ret;
	}

	/**
	 * A push app is any package with a broadcast receiver matching the push action intent; flags 0
	 * adds no filtering. The list can include this app itself.
	 */
	public static List getAllPushApps(Context context) {
		if (context == null) {
			return null;
		}
		Intent intent = new Intent(Constants.ACTION_METHOD);
		PackageManager pm = context.getPackageManager();
		return pm.queryBroadcastReceivers(intent, 0);
	}

	/**
	 * Returns 0 for a null context, -1 when the config check fails, and otherwise
	 * calculatePriority's score.
	 */
	public static long getPushServicePriority(Context context) {
		if (context == null) {
			return 0l;
		}
		long priority = -1;
		if (checkAppConfig(context)) {
			priority = calculatePriority(context);
		}
		return priority;
	}

	/**
	 * Linear search; a null array or an empty name never matches.
	 */
	private static boolean isPermissionInArr(String permissionName,
			String[] pkgInfoPermission) {
		if (pkgInfoPermission == null || TextUtils.isEmpty(permissionName)) {
			return false;
		}
		for (int i = 0; i < pkgInfoPermission.length; i++) {
			if (permissionName.equals(pkgInfoPermission[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the installed package carries FLAG_SYSTEM; a failed lookup counts as not
	 * system.
	 */
	private static boolean isSystemApp(Context context, String pkg) {
		if (context == null || TextUtils.isEmpty(pkg)) {
			return false;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(pkg, 0);
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns true when this app should stop its push service. The local score is computed once
	 * and cached under "priority". Only 0 triggers recomputation, so a stored -1 stays cached.
	 */
	public static boolean shouldStopSelf(Context context) {
		if (context == null) {
			return true;
		}
		boolean ret = true;
		try {
			SharedPreferences preferences = PreferencesUtil.getPreferences(
					context, Constants4Inner.PREFERENCE_PUSH_SETTING);
			long localPriority = preferences.getLong("priority", 0L);
			int localPackageHashCode = context.getPackageName().hashCode();
			if (localPriority == 0L) {
				localPriority = getPushServicePriority(context);
				preferences.edit().putLong("priority", localPriority).commit();
			}
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// The enable meta-data picks the default for the preference switch. When enabled by
			// default, the service stops only if the switch was turned off; otherwise it stops
			// unless the switch was turned on. Without meta-data this check is skipped.
			if (appInfo != null && appInfo.metaData != null) {
				if (appInfo.metaData.getBoolean(Constants4Inner.META_ENABLE,
						true)) {
					if (!preferences.getBoolean(Constants4Inner.PARAM_PUSH_ENABLE, true)) {
						return true;
					}
				} else if (!preferences.getBoolean(Constants4Inner.PARAM_PUSH_ENABLE, false)) {
					return true;
				}
			}
			List pushApps = getAllPushApps(context);
			if (pushApps == null) {
				return true;
			}
			// A single push app, normally this one, has no rival, so it keeps running.
			if (pushApps == null || pushApps.size() <= 1) {
				return false;
			}
			Iterator iterator = pushApps.iterator();
			while (iterator.hasNext()) {
				ResolveInfo ri = (ResolveInfo) iterator.next();
				String otherPkg = ri.activityInfo.packageName;
				// Peers are checked in list order and the first that outranks this app decides.
				// This app's own entry is skipped.
				if (!context.getPackageName().equals(otherPkg)) {
					Context otherContext = context.createPackageContext(
							otherPkg, Context.CONTEXT_IGNORE_SECURITY);
					if (otherContext != null) {
						SharedPreferences otherPreferences = PreferencesUtil
								.getPreferences(otherContext,
										Constants4Inner.PREFERENCE_PUSH_SETTING);
						appInfo = otherContext.getPackageManager()
								.getApplicationInfo(otherContext.getPackageName(),
										PackageManager.GET_META_DATA);
						// A peer with no meta-data always counts. Otherwise its
						// push_service_enabled preference decides, and its
						// PushServiceEnabledDefault meta-data sets that preference's default.
						if ((appInfo != null)
								&& ((appInfo.metaData == null)
										|| (appInfo.metaData
												.getBoolean(
														"PushServiceEnabledDefault",
														true) ? otherPreferences
												.getBoolean(
														"push_service_enabled",
														true)
										: otherPreferences
												.getBoolean(
														"push_service_enabled",
														false)))) {
							long otherPriority = otherPreferences.getLong(
									"priority", 0L);
							// The peer's missing score is computed here but not written back to
							// its preferences.
							if (otherPriority == 0L) {
								otherPriority = getPushServicePriority(otherContext);
							}
							if (otherPriority > localPriority) {
								LogUtil.logNative(context,
										LogUtil.getLogMsg(1,
												"localPriority="
														+ localPriority
														+ ";otherPackageName="
														+ otherPkg
														+ ",otherPriority="
														+ otherPriority));
								return true;
							}
							// Equal scores fall back to package-name hash codes. E.g. both scores
							// 27 and the peer's hash is larger: this app stops.
							if (otherPriority == localPriority) {
								int otherHashCode = otherPkg.hashCode();
								if (otherHashCode > localPackageHashCode) {
									LogUtil.logNative(context,
											LogUtil.getLogMsg(1,
													"localPriority="
															+ localPriority
															+ ";otherPackageName="
															+ otherPkg
															+ ",otherPriority="
															+ otherPriority));
									return true;
								}
								if (otherHashCode == localPackageHashCode) {
									// Tie-break by comparing package name segments from the end
									String[] otherSplit = otherPkg.split("\\.");
									String[] localSplit = context
											.getPackageName().split("\\.");
									int otherSplitLen = otherSplit.length;
									int localSplitLen = localSplit.length;
									int minSplitLen = otherSplitLen >= localSplitLen ? localSplitLen
											: otherSplitLen;
									// The first segment pair with unequal hashes decides. This app
									// stops only if the peer's segment hash is larger; all-equal
									// segments keep it running.
									for (int i = 0; i < minSplitLen; i++) {
										int compareResult = compareHashCode(
												otherSplit[otherSplitLen - i
														- 1],
												localSplit[localSplitLen - i
														- 1]);
										if (compareResult == 1) {
											return true;
										}
										if (compareResult != 0) {
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a peer package that cannot be opened, makes this app stop.
			e.printStackTrace();
			return true;
		}
		return false;
	}
}
