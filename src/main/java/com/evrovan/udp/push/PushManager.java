/*
 * Static entry point that lets a host app drive a push service running in its own or another
 * installed package. Most calls read the app id and key from the host's manifest metadata, record
 * the app id in the push settings preferences, and put the call's parameters as extras on a METHOD
 * or COMMAND intent. startPushService copies those extras onto a new intent for each package from
 * Utils.getHighestServiceInfo and starts PushService there. Tag calls go to the LabelManager
 * singleton, which initialize(Context, String) sets up with the context. Notification and LBS
 * settings are read and written through PreferencesUtil.
 */
package com.evrovan.udp.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.push.common.Constants4Inner;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.label.LabelManager;
import com.evrovan.udp.push.util.Base64;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.ArrayList;

/**
 * PushService客户端与服务端交互接口
 */
public class PushManager {
	/**
	 * Throttle window in milliseconds (10,000 = 10 s), shared by active and inActive; each method
	 * keeps its own next-allowed time in preferences.
	 */
	private static final int ACTIVE_INTERVAL = 10 * 1000;
 
    /**
     * Channel set by initialize(Context, String) and sent with each bind request; it is static, so
     * later bindPushService calls reuse it.
     */
    private static String channel = "";
	/**
     * 激活push service
     */
    public static void active(Context context) {
        if (context == null) {
            return;
        }

        // The stored value is the earliest time the next activation may be sent, not the time of
        // the last call. Example: a call at t=1000 stores 11000; a call at 5000 returns without
        // sending; a call at 11000 or later sends again and stores at least 21000. Zero means
        // nothing has been stored yet.
        long preTime = PreferencesUtil.getActiveTime(context);
        long currentTime = System.currentTimeMillis();
        if (preTime == 0 || currentTime >= preTime) {
            // The deadline is written before the service call, so a call that then returns early
            // or fails in the try block still uses up the window.
            PreferencesUtil.putActiveTime(context, currentTime + ACTIVE_INTERVAL);
        } else {
            return;
        }

        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // The host app's manifest meta-data supplies the app id and key; without a meta-data
            // bundle nothing is recorded or sent.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return;
            }

            // The app id is stored as an int in the manifest and turned into a string; a missing
            // entry becomes "0" rather than null.
            String appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0) + "";
            String appKey = appInfo.metaData.getString(Constants4Inner.META_APP_KEY);

            // The app id is recorded in the push settings before dispatch; commit writes it
            // synchronously.
            SharedPreferences prefs = PreferencesUtil.getPreferences(context, Constants4Inner.PREFERENCE_PUSH_SETTING);
            prefs.edit()
                    .putString(Constants4Inner.PARAM_APPID, appId)
                    .commit();

            Intent activeIntent = createMethodIntent(context);
            activeIntent.putExtra(Constants.EXTRA_METHOD, Constants.METHOD_ACTIVITY);
            activeIntent.putExtra(Constants.EXTRA_PACKAGE, packageName);
            activeIntent.putExtra(Constants.EXTRA_APP_ID, appId);
            activeIntent.putExtra(Constants.EXTRA_APP_KEY, appKey);
            // startPushService rebuilds the intent from a fixed set of extras, so any extra added
            // here must be one it reads, or it is dropped.
            startPushService(context, activeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * 增加用户标签
	 * @param tags
	 * @param isTemp
	 * @param callback
	 */
	public static void addTag(String[] tags , boolean isTemp , HttpRequestCallback callback){
		// Delegates to the LabelManager singleton; the callback receives the server result.
		LabelManager.getInstance().addTag(tags, isTemp, callback);
	}

    /**
     * 读取当前应用的appid和appkey，绑定push推送
     */
    public static void bindPushService(Context context) {
        if (context == null) {
            return;
        }

        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return;
            }

            // The same metadata read and preference write as active, repeated here because
            // bindPushService can also be called on its own after initialize.
            String appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0) + "";
            String appKey = appInfo.metaData.getString(Constants4Inner.META_APP_KEY);

            SharedPreferences prefs = PreferencesUtil.getPreferences(context, Constants4Inner.PREFERENCE_PUSH_SETTING);
            prefs.edit()
                    .putString(Constants4Inner.PARAM_APPID, appId)
                    .commit();

            Intent bindIntent = createMethodIntent(context);
            bindIntent.putExtra(Constants.EXTRA_METHOD, Constants.METHOD_BIND_PUSH);
            bindIntent.putExtra(Constants.EXTRA_APP_ID, appId);
            bindIntent.putExtra(Constants.EXTRA_APP_KEY, appKey);
            bindIntent.putExtra(Constants.EXTRA_APP_VERSION, PhoneUtil.getApplicationVersion(context));
            bindIntent.putExtra(Constants.EXTRA_PACKAGE, packageName);
            bindIntent.putExtra(Constants.EXTRA_SDK_VERSION, Constants.SDK_VERSION);
            // Sends both the SDK version compiled into this jar and the version recorded in
            // preferences.
            bindIntent.putExtra(Constants.EXTRA_SDK_VERSION_RECORD, PreferencesUtil.getSDKVersion(context));
            
            // An empty or null channel is replaced by "channel_null" and written back to the
            // static field, so later binds reuse the substitute.
            if(TextUtils.isEmpty(channel))
            	channel = "channel_null";
            bindIntent.putExtra(Constants.EXTRA_CHANNEL, channel);
            startPushService(context, bindIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * 清除用户本地和远程存储的标签
	 * @param isTemp
	 * @param callback
	 */
	public static void clearTag(boolean isTemp , HttpRequestCallback callback){
		LabelManager.getInstance().clearTag(isTemp, callback);
	}
    
    /**
     * 点击push信息之后，将点击信息反馈到后台
     */
    public static void clickPayload(Context context, String appId, String messageId) {
        if (context == null) {
            return;
        }

        try {
            // A click acknowledgement uses its own action and carries no method extra, so the
            // method extra that startPushService forwards is null.
            Intent clickIntent = new Intent(Constants.ACTION_PAYLOAD_CLICK_ACK);
            clickIntent.putExtra(Constants.EXTRA_APP_ID, appId);
            clickIntent.putExtra(Constants.EXTRA_MESSAGE_ID, messageId);
            startPushService(context, clickIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the COMMAND action intent for LBS start and stop; these go through
     * startPushServiceForTest, which sends the intent itself rather than a copy.
     */
    private static Intent createCommondIntent(Context context) {
        Intent intent = new Intent(Constants.ACTION_COMMAND);

        // FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 (HONEYCOMB_MR1); it lets the intent
        // reach components of applications in the stopped state. setFlags replaces any flags
        // already set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        return intent;
    }

    /**
     * Builds the METHOD action intent for service calls, flagged as createCommondIntent is.
     */
    private static Intent createMethodIntent(Context context) {
        Intent intent = new Intent(Constants.ACTION_METHOD);

        // startPushService copies only the action from this intent, so this flag does not reach
        // the intents it actually sends.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        return intent;
    }

    /**
     * Starts the service with direct connection set, then binds; unlike initialize(Context,
     * String), it leaves the channel and LabelManager untouched.
     */
    public static void directConnect(Context context) {
        initialize(context, true, true);
    }
    
    /**
     * 获取保存在本地客户端id
     */
    public static String getClientId(Context context) {
        return PreferencesUtil.getClientId(context);
    }

    /**
     * 取得当前push服务的config的info信息
     */
    public static String getConfigInfo(Context context) {
        // A null context yields null instead of reaching Utils.
        if (context == null) {
            return null;
        } else {
            return Utils.getConfigInfo(context);
        }
    }

    /**
     * 获得是否收集LBS的开关状态
     */
    public static boolean getLbsCollectState(Context context) {
        // A null context reports the collection switch as off.
        if (context == null) {
            return false;
        } else {
            return PreferencesUtil.getLbsCollectStatus(context);
        }
    }

    /**
     * 取得当前push服务收集lbs的统计信息
     */
    public static String getLbsCollectStatistics(Context context) {
        if (context == null) {
            return null;
        } else {
            return PreferencesUtil.getLbsCollectStatistics(context);
        }
    }

    /**
     * 获取来自push推送的通知是否需要响铃
     */
    public static boolean getNotificationRing(Context context) {
        return PreferencesUtil.getNotificationRingStatus(context);
    }

    /**
     * 来自push推送的通知，是否需要震动
     */
    public static boolean getNotificationVibrate(Context context) {
        return PreferencesUtil.getNotificationVibrateStatus(context);
    }

    /**
     * 取得当前的push sdk的版本号
     */
    public static String getPushSDKVersion() {
        // The constant compared in initialize against the SDK version declared in the manifest.
        return Constants.SDK_VERSION;
    }

    /**
     * 让push service处于非活动的状态
     */
    public static void inActive(Context context) {
        if (context == null) {
            return;
        }

        // The same throttle as active, but with its own stored deadline, so an inActive call right
        // after active is not blocked by it.
        long preTime = PreferencesUtil.getInActiveTime(context);
        long currentTime = System.currentTimeMillis();
        if (preTime == 0 || currentTime >= preTime) {
            PreferencesUtil.putInActiveTime(context, currentTime + ACTIVE_INTERVAL);
        } else {
            return;
        }

        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return;
            }

            String appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0) + "";
            String appKey = appInfo.metaData.getString(Constants4Inner.META_APP_KEY);

            SharedPreferences prefs = PreferencesUtil.getPreferences(context, Constants4Inner.PREFERENCE_PUSH_SETTING);
            prefs.edit()
                    .putString(Constants4Inner.PARAM_APPID, appId)
                    .commit();

            Intent activeIntent = createMethodIntent(context);
            // The only difference from the active payload is the method value.
            activeIntent.putExtra(Constants.EXTRA_METHOD, Constants.METHOD_IN_ACTIVITY);
            activeIntent.putExtra(Constants.EXTRA_PACKAGE, packageName);
            activeIntent.putExtra(Constants.EXTRA_APP_ID, appId);
            activeIntent.putExtra(Constants.EXTRA_APP_KEY, appKey);
            startPushService(context, activeIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化push服务并绑定当前应用
     */
    public static void initialize(Context context , String channel) {
    	// The channel must be stored before the chain below reaches bindPushService, which reads
    	// it.
    	PushManager.channel = channel;
    	LabelManager.getInstance().init(context);
        // isBind is true, so the start request is followed by a bind request; direct connection is
        // off.
        initialize(context, true, false);
    }

    /**
     * Unlike the other senders, a failed metadata lookup does not stop here: appId, appKey and
     * packageName stay null and the start request is still sent.
     */
    static void initialize(Context context, boolean isBind, boolean isDirectConnect) {
        if (context == null) {
            return;
        }

        String appId = null;
        String appKey = null;
        String packageName = null;
        float sdkVersion = 0;
        
        try {
            packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0) + "";
                appKey = appInfo.metaData.getString(Constants4Inner.META_APP_KEY);
                // getFloat returns 0 when the key is missing.
                sdkVersion = appInfo.metaData.getFloat(Constants4Inner.META_SDK_VERSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try{
        	// The manifest value is a float turned into text by String.valueOf, so it matches only
        	// if SDK_VERSION has the same text form; for example, metadata 1.2 gives "1.2", and
        	// missing metadata gives "0.0". A mismatch is only printed and execution continues.
        	if(!Constants.SDK_VERSION.equals(String.valueOf(sdkVersion))){
        		throw new Exception("sdkVersion_in_manifest_isn't_sdkVersion_in_jar! ");
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }

        SharedPreferences prefs = PreferencesUtil.getPreferences(context, Constants4Inner.PREFERENCE_PUSH_SETTING);
        prefs.edit()
                .putString(Constants4Inner.PARAM_APPID, appId)
                .commit();

        Intent activeIntent = createMethodIntent(context);
        activeIntent.putExtra(Constants.EXTRA_METHOD, Constants.METHOD_START_PUSH);
        activeIntent.putExtra(Constants.EXTRA_APP_ID, appId);
        activeIntent.putExtra(Constants.EXTRA_APP_KEY, appKey);
        activeIntent.putExtra(Constants.EXTRA_PACKAGE, packageName);
        activeIntent.putExtra(Constants.EXTRA_ISDIRECT, isDirectConnect);
        startPushService(context, activeIntent);
        // The start request is sent before the bind request; bindPushService repeats the metadata
        // read and preference write on its own.
        if (isBind) {
            bindPushService(context);
        }
    }

    /**
     * 判断push service与server间的链路是否连接
     */
    public static boolean isPushConnected(Context context) {
        // Answers from state held by Utils; no intent is sent.
        return Utils.isPushConnected(context);
    }
    
	/**
	 * 列出该APP所有的标签
	 * @param isTemp
	 * @param callback
	 */
	public static void listAppTag(boolean isTemp ,  HttpRequestCallback callback){
		LabelManager.getInstance().listAppTag(isTemp, callback);
	}
	
	/**
	 * 列出用户的标签
	 * @param isTemp
	 * @param callback
	 */
	public static void listUserTag(boolean isTemp , HttpRequestCallback callback){
		LabelManager.getInstance().listUserTag(isTemp, callback);
	}

    /**
     * 取消对应应用的绑定关系
     */
    static void unBind(Context context, String packageName) {
        if (context == null) {
            return;
        }

        try {
            String pkgName = context.getPackageName();
            // Only acts when asked to unbind a package other than the calling app; passing the
            // app's own package does nothing. Metadata and preferences come from the calling app
            // (pkgName), while the PACKAGE extra names the package being unbound.
            if (!pkgName.equals(packageName)) {
                String appId;
                String appKey;

                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
                if (appInfo == null || appInfo.metaData == null) {
                    return;
                }

                appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0) + "";
                appKey = appInfo.metaData.getString(Constants4Inner.META_APP_KEY);

                // This overload names the package whose push settings are written, here the
                // calling app's own.
                SharedPreferences prefs = PreferencesUtil.getPreferences(context, pkgName, Constants4Inner.PREFERENCE_PUSH_SETTING);
                prefs.edit()
                        .putString(Constants4Inner.PARAM_APPID, appId)
                        .commit();

                Intent unBindIntent = createMethodIntent(context);
                unBindIntent.putExtra(Constants.EXTRA_METHOD, Constants.METHOD_UNBIND_PUSH);
                unBindIntent.putExtra(Constants.EXTRA_PACKAGE, packageName);
                unBindIntent.putExtra(Constants.EXTRA_APP_ID, appId);
                unBindIntent.putExtra(Constants.EXTRA_APP_KEY, appKey);
                startPushService(context, unBindIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除用户某个标签
     * @param tags
     * @param isTemp
     * @param callback
     */
    public static void removeTag(String[] tags , boolean isTemp , HttpRequestCallback callback){
    	LabelManager.getInstance().removeTag(tags, isTemp, callback);
    }
    
    /**
     * 直接向服务器发送内容
     */
    public static void sendMsg(Context context, byte[] data) {
        if (context == null) {
            return;
        }

        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) {
                return;
            }

            String appId = appInfo.metaData.getInt(Constants4Inner.META_APP_ID, 0) + "";
            // The raw bytes are Base64 encoded to travel as a string extra; no app key is sent and
            // the app id is not written to preferences, unlike the other METHOD senders.
            String base64Encode = Base64.encode(data);

            Intent sendMsgIntent = createMethodIntent(context);
            sendMsgIntent.putExtra(Constants.EXTRA_METHOD, Constants.METHOD_SEND_MSG_TO_SERVER);
            sendMsgIntent.putExtra(Constants.EXTRA_APP_ID, appId);
            sendMsgIntent.putExtra(Constants.EXTRA_DATA, base64Encode);
            startPushService(context, sendMsgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 是否让通知栏展现push消息
     */
    public static void setNotificationDisplay(Context context, boolean display) {
        // Writes only the local preference; no intent goes to the service.
        PreferencesUtil.putNotificationDisplayStatus(context, display);
    }

    /**
     * 设置来自push推送的通知，是否需要响铃
     */
    public static void setNotificationRing(Context context, boolean ring) {
        PreferencesUtil.putNotificationRingStatus(context, ring);
    }

    /**
     * 来自push推送的通知，是否需要震动
     */
    public static void setNotificationVibrate(Context context, boolean vibrate) {
        PreferencesUtil.putNotificationVibrateStatus(context, vibrate);
    }

    /**
     * push开关的状态
     */
    public static void setPushServiceEnabled(Context context, boolean isEnabled) {
        // Changes only the local flag; startPushService also clears it when the app configuration
        // check fails.
        PreferencesUtil.putPushServiceEnabledStatus(context, isEnabled);
    }

    /**
     * 开始手机LBS数据收集
     */
    public static void startLbsCollect(Context context) {
        if (context == null) {
            return;
        }

        try {
            Intent lbsStartCollectIntent = createCommondIntent(context);
            lbsStartCollectIntent.putExtra(Constants.EXTRA_COMMAND, Constants.COMMAND_LBS_START);
            // LBS commands go through startPushServiceForTest, so the COMMAND extra reaches the
            // service unchanged rather than being dropped by the copy step in startPushService.
            startPushServiceForTest(context, lbsStartCollectIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传递push service相关的信息
     */
    static void startPushService(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        try {
            // 应用配置检查不通过时，将本地的开关状态设置成false
            if (!PushSDKUtil.checkAppConfig(context)) {
                setPushServiceEnabled(context, false);
            }

            // These defaults apply only without an intent; with one, any extra the caller left out
            // is read back as null, or as false for the boolean.
            String method = "";
            String appId = "";
            String appKey = "";
            String pkg = "";
            boolean isDirectConnect = false;
            String appVersion = "";
            String sdkVersion = "";
            String messageId = "";
            String data = "";
            String recordSDKVersion = "";
            String pushChannel = "";

            if (intent != null) {
                Bundle bundle = intent.getExtras();
                method = bundle.getString(Constants.EXTRA_METHOD);
                appId = bundle.getString(Constants.EXTRA_APP_ID);
                appKey = bundle.getString(Constants.EXTRA_APP_KEY);
                pkg = bundle.getString(Constants.EXTRA_PACKAGE);
                appVersion = bundle.getString(Constants.EXTRA_APP_VERSION);
                sdkVersion = bundle.getString(Constants.EXTRA_SDK_VERSION);
                isDirectConnect = bundle.getBoolean(Constants.EXTRA_ISDIRECT);
                messageId = bundle.getString(Constants.EXTRA_MESSAGE_ID);
                data = bundle.getString(Constants.EXTRA_DATA);
                recordSDKVersion = bundle.getString(Constants.EXTRA_SDK_VERSION_RECORD);
                pushChannel = bundle.getString(Constants.EXTRA_CHANNEL);
            }

            // A list of package names; for each entry an explicit intent targets PushService
            // inside that package, so every listed host gets the request. A null list sends
            // nothing.
            ArrayList<String> highestServiceInfo = Utils.getHighestServiceInfo(context);
            if (highestServiceInfo != null) {
                for (int i = 0; i < highestServiceInfo.size(); i++) {
                    String pushApkPkg = highestServiceInfo.get(i);
                    Intent tmpIntent = new Intent();
                    // Only the action is copied from the caller's intent; its flags and any extras
                    // not listed below are dropped.
                    tmpIntent.setAction(intent.getAction());
                    tmpIntent.setComponent(new ComponentName(pushApkPkg, PushService.class.getName()));
                    tmpIntent.putExtra(Constants.EXTRA_METHOD, method);
                    tmpIntent.putExtra(Constants.EXTRA_APP_ID, appId);
                    tmpIntent.putExtra(Constants.EXTRA_APP_KEY, appKey);
                    tmpIntent.putExtra(Constants.EXTRA_PACKAGE, pkg);
                    tmpIntent.putExtra(Constants.EXTRA_ISDIRECT, isDirectConnect);
                    tmpIntent.putExtra(Constants.EXTRA_APP_VERSION, appVersion);
                    tmpIntent.putExtra(Constants.EXTRA_SDK_VERSION, sdkVersion);
                    tmpIntent.putExtra(Constants.EXTRA_MESSAGE_ID, messageId);
                    tmpIntent.putExtra(Constants.EXTRA_DATA, data);
                    tmpIntent.putExtra(Constants.EXTRA_SDK_VERSION_RECORD, recordSDKVersion);
                    tmpIntent.putExtra(Constants.EXTRA_CHANNEL, pushChannel);
                    // The catch sits outside the loop, so an exception from one send skips the
                    // remaining targets.
                    context.startService(tmpIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the caller's intent itself, setting its component again on each pass, so all of its
     * extras and flags reach every target; a null context or intent sends nothing.
     */
    static void startPushServiceForTest(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        try {
            ArrayList<String> highestServiceInfo = Utils.getHighestServiceInfo(context);
            if (highestServiceInfo != null) {
                for (int i = 0; i < highestServiceInfo.size(); i++) {
                    String pushApkPkg = highestServiceInfo.get(i);
                    intent.setComponent(new ComponentName(pushApkPkg, PushService.class.getName()));
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止手机LBS数据收集
     */
    public static void stopLbsCollect(Context context) {
        if (context == null) {
            return;
        }

        try {
            Intent lbsStopCollectIntent = createCommondIntent(context);
            // Mirrors startLbsCollect with the stop command.
            lbsStopCollectIntent.putExtra(Constants.EXTRA_COMMAND, Constants.COMMAND_LBS_STOP);
            startPushServiceForTest(context, lbsStopCollectIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
