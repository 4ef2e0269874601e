/*
 * Static helpers with no shared state apart from one compiled MAC pattern. mac2Long and long2Mac
 * are inverses for well-formed addresses. newLoopHandler starts a background looper thread that
 * stays alive until closeLoopHandler quits it. getDeviceId tries the telephony ID first and falls
 * back to the Android ID. The reflection helpers return null or -1 instead of throwing.
 */
package com.evrovan.m.android.t.l.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础功能-通用工具类.
 */
public class BaseUtil {

	private static Pattern ptn = Pattern
			.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");

	/**
	 * 结束循环Handler，本功能还是需要注意的，使用之后注意指针赋空来辅助GC回收
	 * 
	 * @param loopHandler
	 */
	public static void closeLoopHandler(Handler loopHandler) {
		// Looper.quit drops any messages still queued, and the looper thread then ends. Messages
		// posted to this handler afterwards are not delivered.
		if (null != loopHandler && null != loopHandler.getLooper()) {
			loopHandler.getLooper().quit();
		}
	}

	/**
	 * 获取设备imei或者androidId
	 * 
	 * @return 返回明文,或者null
	 */
	public static String getDeviceId(Context context) {
		if (context == null) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();

		// 为空认为是有限设备(平板)
		if (BaseUtil.isEmpty(imei)) {
			// 如果为平板,就用AndroidId
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (!BaseUtil.isEmpty(imei)) {
				imei = "ad_" + imei;			// 将UUID成分,不可修改
			} else {
				imei = null;
			}
		}
		return imei;
	}

	/**
	 * 返回字符串UTF8编码的字节数组。
	 * 
	 * @param str
	 * @return
	 */
	public static byte[] getUTF8Bytes(String str) {
		if (str != null) {
			try {
				// "UTF8" is an accepted alias for UTF-8. A null input or an encoding failure gives
				// null.
				return str.getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				//IGNORE
			}
		}
		return null;
	}

	/**
	 * 非空字段检测(单个变量)
	 * 
	 * @param value
	 * @return 返回true认为这个字段是空的，详情需要参考以下代码
	 */
	public static boolean isEmpty(String value) {
		// matches needs the whole string to be whitespace, so "  " counts as empty and " a" does
		// not.
		return value == null || "".equals(value) || value.matches("\\s+");
	}

	/**
	 * 对待连接的字符串集合,在中间间隔插入split(不在两端插入).<br>
	 * 例子：<br>
	 * 入参1：<strong>["23", "34"]</strong> <br>
	 * 入参2：<strong>#</strong> <br>
	 * 返回：<strong>23#34</strong><br>
	 * 
	 * @param collection
	 * @param split
	 * @return
	 */
	public static String join(Collection collection, String split) {
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		// The unchecked cast means every element must be a String, or the loop throws
		// ClassCastException. An empty collection gives "", and a null element is appended as
		// "null".
		for (String str : (Collection<String>) collection) {
			if (!isFirst) {
				sb.append(split);
			} else {
				isFirst = false;
			}
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * 从long转内mac字符串.如果是-1则返回null.
	 * 
	 * @return
	 */
	public static String long2Mac(long mac) {
		if (mac == -1L) {
			return null;
		} else {
			// Masking keeps the low 48 bits. ORing in bit 48 forces exactly 13 hex digits, so
			// leading zeros survive, and deleteCharAt(0) then drops that extra digit. Colons are
			// inserted from the right so that earlier indexes do not shift. For example, 1 becomes
			// "1000000000001", then "000000000001", then "00:00:00:00:00:01".
			return new StringBuilder(Long.toHexString(0xFFFFFFFFFFFFL & mac | 0x1000000000000L)).deleteCharAt(0)
					.insert(10, ':').insert(8, ':').insert(6, ':').insert(4, ':').insert(2, ':').toString();
		}
	}

	/**
	 * 从MAC字符串转换为long.如果格式不正确会返回-1.
	 * 
	 * @param mac
	 *            格式应该是0a:0b:0c:0d:0e:0f
	 * @return
	 */
	public static long mac2Long(String mac) {
		if (mac != null) {
			Matcher m = ptn.matcher(mac);
			if (m.matches()) {
				// 如果匹配
				StringBuilder s = new StringBuilder();
				s.append(m.group(1));
				s.append(m.group(2));
				s.append(m.group(3));
				s.append(m.group(4));
				s.append(m.group(5));
				s.append(m.group(6));
				// 组装并返回
				return Long.parseLong(s.toString(), 16);
			}
		}
		return -1L;
	}

	/**
	 * 创建一个HandlerThread
	 * 
	 * @return
	 */
	public static Handler newLoopHandler() {
		return newLoopHandler("Looper Thread", Process.THREAD_PRIORITY_DEFAULT);
	}

	/**
	 * 创建一个HandlerThread
	 * 
	 * @param threadName
	 *            线程名称
	 * @param priority
	 *            线程优先级(android.os.Process中的线程优先级)
	 * @return
	 */
	public static Handler newLoopHandler(String threadName, int priority) {
		HandlerThread handlerThread = new HandlerThread(threadName, priority);
		// The thread must be started before getLooper, which blocks until the looper is ready. The
		// thread keeps running until closeLoopHandler is called.
		handlerThread.start();
		return new Handler(handlerThread.getLooper());
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * JSON AddValue安全写入方法（对待value进行null检测认为是否应该添加，如果需要设置null值 建议使用jsonOBJ.put();方法）
	 * 
	 * @param json
	 * @param key
	 * @param value
	 */
	public static void optPut(JSONObject json, String key, Object value) {
		try {
			// A null value is skipped rather than stored, and a JSONException is swallowed. A null
			// json is not guarded.
			if (value != null) {
				json.put(key, value);
			}
		} catch (JSONException e) {
			// don't happen
		}
	}

	/**
	 * 从某个类中拿静态的int属性值，而不会抛出异常
	 * 
	 * @param cls
	 * @param fieldName
	 * @return
	 */
	public static int saftyGetIntStaticField(Class cls, String fieldName) {
		Object obj = saftyGetStaticField(cls, fieldName);
		// Returns -1 when the field is missing or is not an Integer, so a field whose value really
		// is -1 looks the same as a missing one.
		if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		}
		return -1;
	}

	public static Method saftyGetMethod(Class cls, String methodName) {
		try {
			// getMethod with no parameter types finds only public no-argument methods, inherited
			// ones included. Any failure gives null.
			return cls.getMethod(methodName);
		} catch (Exception e) {
			return null;
		}
	}

	public static Object saftyGetStaticField(Class cls, String fieldName) {
		try {
			// getField finds only public fields. For a static field, the argument passed to get is
			// ignored.
			Field field = cls.getField(fieldName);
			field.setAccessible(true);
			if (field != null) {
				return field.get(cls);
			}
		} catch (Exception e) {
			/**
			 * IGNORE
			 */
		}
		return null;
	}
}
