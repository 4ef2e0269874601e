/*
 * Lists internal string keys and small integers. These are the notification layout and view names,
 * the notification data fields, the manifest meta-data keys that CommonInfo.init reads, and the
 * file names, preference file names and stored parameter names. There are also three send modes.
 * Nothing here runs; every value is a compile-time constant.
 */
package com.evrovan.udp.push.common;

public class Constants4Inner {

	// 系统内部信息
	public static final String APPID_PUSHSERVICE = "1";

	/**
	 * The values end in an underscore, so a string built from one of them places it ahead of the
	 * rest.
	 */
	public static final String SUFFIX_L = "low_";

	public static final String SUFFIX_M = "middle_";

	public static final String SUFFIX_H = "high_";

	// 推送消息通知布局信息
	public static final String LAYOUT_CUSTOM = "sg_push_custom_notifition";

	public static final String LAYOUT_BIG_PIC = "sg_push_bigpic_notification";

	// 通知栏中的控件id
	public static final String TITLE = "sg_push_title";

	public static final String CONTENT = "sg_push_content";

	public static final String TIME = "sg_push_time";

	public static final String SMALL_ICON = "sg_push_small_icon";

	public static final String BIG_ICON = "sg_push_big_icon";

	public static final String BIG_PIC = "sg_push_big_pic";

	// 各种属性键值
	public static final String DATA_TICKER = "tickerText";

	public static final String CUSTOM_LAYOUT = "custom_layout";

	public static final String DATA_TITLE = "title";

	public static final String DATA_LOGO = "logo";

	public static final String DATA_TEXT = "text";

	public static final String DATA_BIGTEXT = "bigText";

	public static final String DATA_CLEARABLE = "clearable";

	public static final String DATA_ICON_ID = "iconId";

	public static final String DATA_BIGPIC_ID = "bigPicId";

	public static final String DATA_URL = "url";

	public static final String DATA_DISPLAY = "display";

	public static final String DATA_VIBRATE = "vibrate";

	public static final String DATA_RING = "ring";

	public static final String DATA_PRIORITY = "priority";

	public static final String DATA_SOUND = "sound";

	// 通知透明图片
	public static final String DEFAULT_TRANSPARENCY_ICON = "default_transparency";

	// 默认图片
	public static final String DEFAULT_SMALL_ICON = "sg_push_default_small_icon";

	public static final String DEFAULT_BIG_ICON = "sg_push_default_big_icon";
	
	// 静态变量
	public static final String UUID_PREFIX = "PUSHID";

	/**
	 * This is a charset name, so it is passed wherever an API takes an encoding by name.
	 */
	public static final String ENCODING = "UTF-8";
	/**
	 * The META_ keys must match the manifest's meta-data names exactly, including case, as in
	 * "SdkVersion". CommonInfo.init supplies defaults when a key is absent. META_APP_ID has the
	 * same value as PARAM_APPID.
	 */
	public static final String META_APP_ID = "appid";

	public static final String META_APP_KEY = "appkey";

	public static final String META_SDK_VERSION = "SdkVersion";

	public static final String META_ENABLE = "PushServiceEnabledDefault";

	public static final String META_ACTIVE_ENABLE = "sg_push_active_enable";

	public static final String META_DEVICE_INFO = "sg_push_deviceInfo_enable";

	public static final String META_CHANNEL = "sg_push_channel";

	/**
	 * Common messages use "1" and payload messages use "0". A type outside these two values
	 * matches neither.
	 */
	public static final String MSG_TYPE_COMMON = "1";

	public static final String MSG_TYPE_PAYLOAD = "0";

	// 文件名
	public static final String FILE_LOG = "file_log.txt";

	public static final String FILE_UPLOAD = "file_upload.txt";

	// SharedPreferences文件名
	public static final String PREFERENCE_PUSH_SETTING = "push_service_setting";

	public static final String PREFERENCE_PUSH_SETTING_BIND = "push_service_setting_bind";

	// 进程名
	public static final String PROCESS_PUSH = "push_service";

	/**
	 * PARAM_SDK_VERSION has the same value as Constants.EXTRA_SDK_VERSION.
	 */
	public static final String PARAM_SDK_VERSION = "sdk_version";

	public static final String PARAM_APPID = "appid";

	public static final String PARAM_CLIENT_ID = "client_id";
	
	public static final String PARAM_MOBILE_CONNECT_NUMS = "mobile_nums";
	
	public static final String PARAM_WIFI_CONNECT_NUMS = "wifi_nums";

	// 从服务器拉取配置时间
	public static final String PARAM_GET_CONFIG_TIME = "push_server_get_config_time";

	// 上次netwotk变化的时间
	public static final String PARAM_LAST_CONNECT_TIME = "last_connect_time";

	// 上次网络类型
	public static final String PARAM_LAST_NET_TYPE = "last_net_type";

	// 上次连接状态 (是否挂掉)
	public static final String PARAM_IS_CONNECTED = "is_connected";

	// 横幅显示
	public static final String PARAM_NOTI_SHOW = "noti_display";

	// 声音设定
	public static final String PARAM_NOTI_RING = "noti_ring";

	// 震动设定
	public static final String PARAM_NOTI_VIBRATE = "noti_vibrate";

	public static final String PARAM_PUSH_IP = "push_server_ip";

	public static final String PARAM_PUSH_PORT = "push_server_port";

	public static final String PARAM_PUSH_ENABLE = "push_service_enabled";

	// push是否是直连的方式
	public static final String PARAM_IS_DIRECT = "is_direct";

	/**
	 * The stored key is the string value, not the constant's name, so the value must stay as
	 * written to reach data saved earlier.
	 */
	public static final String PARAM_NEXT_CONNECT_TIME = "next_connext_time";

	// 记录上传日志的时间点
	public static final String PARAM_NEXT_LOG_TIME = "next_log_time";

	public static final String PARAM_ACTIVE_ENABLE = "active_enable";

	public static final String PARAM_ACTIVE = "next_active_time";

	public static final String PARAM_INACTIVE = "next_inactive_time";

	public static final String PARAM_NEXT_LBS_REPORT_TIME = "next_lbs_report_time";

	// 一天内数据上传条数
	public static final String PARAM_UPLOAD_COUNTER = "upload_counter";

	// 超过已定条数的计数
	public static final String PARAM_EXCEED_COUNTER = "exceed_counter";

	// 日志收集条数
	public static final String PARAM_COLLECT_COUNTER = "collect_counter";

	// 3G环境下上传数据大小
	public static final String PARAM_UPLOAD_DATA_SUM = "upload_data_sum";

	// 3G环境下日志收集数据大小
	public static final String PARAM_COLLECT_DATA_SUM = "collect_data_sum";

	// 3G环境下一天总上传流量
	public static final String PARAM_UPLOAD_DATA_BY_3G = "upload_data_by_3g";

	public static final String PARAM_COMMLOG_UPLOAD_ENABLE = "commlog_upload_flag";

	public static final String PARAM_COMMLOG_UPLOAD_NEXT_TIME = "commlog_upload_next_time";
	
	public static final String PARAM_ERROLOG_UPLOAD_ENABLE = "errolog_upload_flag";

	/**
	 * The three send modes use distinct values 0 to 2. Code that switches on them needs a branch
	 * for each mode.
	 */
	public static final int SEND_INTENT_UNDIRECT = 0;

	public static final int SEND_INTENT_DIRECT = 1;

	public static final int SEND_INTENT_NO = 2;

}
