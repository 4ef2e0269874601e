/*
 * Collects the shared string keys, action names, endpoint addresses and numeric settings that the
 * push code passes between components and to its servers. Control-command names are grouped in
 * nested interfaces by module. Every value is a compile-time constant, so Java copies it into each
 * class that reads it, and an edit only takes effect in classes rebuilt after the change.
 */
package com.evrovan.udp.push.common;

public class Constants {
	/**
	 * 测试开关
	 */
	public static final boolean IS_DEVELOP = false;

	/**
	 * 调试开关
	 */
	public static final boolean DEBUG = false;

	/**
	 * 用于过滤完整内容的TAG
	 */
	public static final String TAG = "TAG";

	/**
	 * Kept as a string, while CommonInfo reads its manifest SDK version as a float, so any
	 * comparison between the two needs a conversion.
	 */
	public static final String SDK_VERSION = "3.9";

	public static final int SDK_AGREEMENT_VERSION = 1;
	public static final String ENCRYPT_VERSION = "1.0";

	/**
	 * All action names share one dotted prefix. Matching is by the exact full string, so changing
	 * the prefix changes every action at once.
	 */
	public static final String ACTION_BIND_RECEIVE = "com.evrovan.pushservice.action.bind.RECEIVE";

	public static final String ACTION_COMMAND = "com.evrovan.pushservice.action.COMMAND";

	public static final String ACTION_MESSAGE_CLICK = "com.evrovan.pushservice.action.message.CLICK";

	public static final String ACTION_MESSAGE_RECEIVE = "com.evrovan.pushservice.action.message.RECEIVE";

	public static final String ACTION_METHOD = "com.evrovan.pushservice.action.METHOD";

	public static final String ACTION_NOTIFICATION_CLICK = "com.evrovan.pushservice.action.notification.CLICK";

	/**
	 * Each SHOW and CLICK action has an _ACK partner with the same stem, and the two must stay
	 * distinct.
	 */
	public static final String ACTION_NOTIFICATION_CLICK_ACK = "com.evrovan.pushservice.action.notification.CLICK_ACK";

	public static final String ACTION_NOTIFICATION_SHOW = "com.evrovan.pushservice.action.notification.SHOW";

	public static final String ACTION_NOTIFICATION_SHOW_ACK = "com.evrovan.pushservice.action.notification.SHOW_ACK";

	public static final String ACTION_PAYLOAD_CLICK = "com.evrovan.pushservice.action.payload.CLICK";

	public static final String ACTION_PAYLOAD_CLICK_ACK = "com.evrovan.pushservice.action.payload.CLICK_ACK";

	/**
	 * These two state actions end in lowercase, unlike the others, and pair with EXPEND_STATE_CONN
	 * and EXPEND_STATE_UNCONN below.
	 */
	public static final String ACTION_PUSH_STATE_UNCONN = "com.evrovan.pushservice.action.pushstate.unconn";

	public static final String ACTION_PUSH_STATE_CONN = "com.evrovan.pushservice.action.pushstate.conn";
	
	
	public static final String ACTION_RESTART_PUSH = "com.evrovan.pushservice.action.RESTART_PUSH";

	public static final String COMMAND_LBS_START = "lbs_start";

	public static final String COMMAND_LBS_STOP = "lbs_stop";

	/**
	 * Extra keys are plain strings. Several of them equal keys in Constants4Inner: EXTRA_CHANNEL
	 * matches META_CHANNEL, EXTRA_SDK_VERSION matches PARAM_SDK_VERSION, and EXTRA_TITLE,
	 * EXTRA_TEXT, EXTRA_URL and EXTRA_CLEARABLE match the DATA_ keys. Because of this, a value
	 * read under one name can be written under the other.
	 */
	public static final String EXTRA_APP_ID = "app_id";

	public static final String EXTRA_APP_KEY = "app_key";

	public static final String EXTRA_APP_VERSION = "app_version";

	public static final String EXTRA_CHANNEL = "sg_push_channel";

	public static final String EXTRA_CLEARABLE = "clearable";

	public static final String EXTRA_CLIENT_ID = "clientid";

	/**
	 * Has the same value as ICtrCommand.COMMAND, so both names address one key.
	 */
	public static final String EXTRA_COMMAND = "command";

	public static final String EXTRA_DATA = "data";

	public static final String EXTRA_ISDIRECT = "direct_connect";

	public static final String EXTRA_MESSAGE_ID = "message_id";

	public static final String EXTRA_MESSAGE_KEY = "message_key";

	public static final String EXTRA_MESSAGE_SEND_TIMES = "send_times";

	public static final String EXTRA_METHOD = "method";

	public static final String EXTRA_MSG = "msg";

	public static final String EXTRA_PACKAGE = "package";

	public static final String EXTRA_PAYLOAD = "payload";

	public static final String EXTRA_PUSH_SERVICE_CLASS_NAME = "push_service_name";

	public static final String EXTRA_PUSH_SERVICE_PACKAGE = "push_service_package";

	public static final String EXTRA_SDK_VERSION = "sdk_version";

	/**
	 * Has a separate key from EXTRA_SDK_VERSION, so a recorded version and a current one can be
	 * held side by side.
	 */
	public static final String EXTRA_SDK_VERSION_RECORD = "record_sdk_version";

	public static final String EXTRA_TEXT = "text";

	public static final String EXTRA_TITLE = "title";

	public static final String EXTRA_URL = "url";

	public static final String EXTRA_WITH_INITIALIZE = "with_initialize";

	/**
	 * A connected state is 1 and an unconnected state is 0, so code that tests the value treats
	 * these as a two-valued flag.
	 */
	public static final int EXPEND_STATE_CONN = 1;

	public static final int EXPEND_STATE_UNCONN = 0;

	/**
	 * Every public endpoint below spells out its host in full rather than building on these bases.
	 * Moving a host therefore means editing each constant that contains it.
	 */
	private static final String HTTP_BASIC = "http://config.push-service.example/";

	private static final String HTTP_DEV = "http://10.11.206.68:8090/";

	private static final String HTTP_LABEL_URL = "http://config.push-service.example/internal/tag/custom/";

	private static final String HTTP_PULL = "http://pull.push-service.example/";

	private static final String HTTP_TEST_BASIC = "http://203.0.113.131/";

	public static final String HTTP_COMMON_LOG = "http://pull.push-service.example/report/push_operation.do";

	public static final String HTTP_ERROR_LOG = "http://pull.push-service.example/report/log.do";

	public static final String HTTP_REPORT_LBS_INFO = "http://pull.push-service.example/report/consumption";

	public static final String HTTP_PUSH_SERVER = "http://config.push-service.example/config/pushserver.do";

	public static final String HTTP_REQUEST_DYNAMIC_CONFIG_URL = "http://10.11.206.68:8090/config/sdk";

	public static final String HTTP_REQUEST_NET_DETECTION_URL = "http://pull.push-service.example/report/network";

	public static final String HTTP_REQUEST_PIC_URL = "http://pull.push-service.example/pull/img/real-url";

	/**
	 * The four label operations and the two list calls each differ only in their last path segment
	 * under the same label path.
	 */
	public static final String HTTP_REQUEST_ADD_LABEL_URL = "http://config.push-service.example/internal/tag/custom/add";

	public static final String HTTP_REQUEST_REMOVE_LABEL_URL = "http://config.push-service.example/internal/tag/custom/remove";

	public static final String HTTP_REQUEST_CLEAR_LABEL_URL = "http://config.push-service.example/internal/tag/custom/clear";

	public static final String HTTP_REQUEST_LIST_APP_LABEL_URL = "http://config.push-service.example/internal/tag/custom/list";

	public static final String HTTP_REQUEST_LIST_USER_LABEL_URL = "http://config.push-service.example/internal/tag/custom/get";

	public static final String HTTP_REPORT_LOG = "http://pull.push-service.example/report/device_info";

	/**
	 * Method names are dispatched by exact string. Each value here must stay unique, or two
	 * methods would share one branch.
	 */
	public static final String METHOD_ACTIVITY = "activity";

	public static final String METHOD_BIND_PUSH = "bind_push";

	public static final String METHOD_CONNECTIVITY_CHANGE = "connectivity_change";

	public static final String METHOD_IN_ACTIVITY = "in_activity";

	public static final String METHOD_SEND_MSG_TO_SERVER = "send_msg_to_server";

	public static final String METHOD_START_PUSH = "start_push";

	public static final String METHOD_STOP_PUSH = "stop_push";

	public static final String METHOD_TEMP = "temp";

	public static final String METHOD_UNBIND_PUSH = "unbind_push";

	/**
	 * Numeric codes are compared by value, so they must stay distinct from each other.
	 */
	public static final int LOGIN_CODE_SLEEP = 1017;

	public static final int CODE_IMEI_ERROR = 1018;

	/**
	 * Fields declared in an interface are implicitly public, static and final, so these nested
	 * interfaces act purely as namespaces. MSG_APPID has the same "1" value as
	 * Constants4Inner.APPID_PUSHSERVICE and MSG_TYPE_COMMON.
	 */
	public interface ICtrCommand {
		public static final String COMMAND = "command";

		public static final String HTTP = "http";

		public static final String MODEL = "model";

		public static final String MSG_APPID = "1";

		public static final String PAYLOD_APPID = "appid";

		public static final String TASKID = "taskId";

		public static final String TCP = "tcp";

		/**
		 * Commands for the module named by MODE_VALUE. Most of them come as start and stop pairs,
		 * while network detection has only a single command.
		 */
		public interface CORE {
			public static final String COMMAND_ACTIVE_START = "active_start";

			public static final String COMMAND_ACTIVE_STOP = "active_stop";

			public static final String COMMAND_COMMLOG_START = "commlog_start";

			public static final String COMMAND_COMMLOG_STOP = "commlog_stop";

			public static final String COMMAND_ERROLOG_START = "errolog_start";

			public static final String COMMAND_ERROLOG_STOP = "errolog_stop";

			public static final String COMMAND_NET_DETECTION_START = "net_detect";

			public static final String COMMAND_REPORT_START = "report_start";

			public static final String COMMAND_REPORT_STOP = "report_stop";

			public static final String MODE_VALUE = "push_core";
		}

		/**
		 * Commands and limits for the module named by MODE_VALUE. The two intervals share the same
		 * unit, and REPORT_INTERVAL is the longer one (300000 against 180000).
		 */
		public interface Lbs {
			public static final String COMMAND_START = "start";

			public static final String COMMAND_STOP = "stop";

			public static final String MODE_VALUE = "collect_map_lbs";

			public static final String SDK_STATE = "map_sdk_state";

			public static final long TRY_REPORT_INTERVAL = 180000;

			public static final long REPORT_INTERVAL = 300000;

			public static final int MAX_UPLOAD_BYTE_BY_3G = 200;

		}
	}
}
