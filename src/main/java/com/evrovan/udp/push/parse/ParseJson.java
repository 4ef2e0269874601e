/*
 * Turns JSON text received by the push client into packet objects: HTTP replies, host lists,
 * single and batched messages, login packets and server replies. Each public parser builds its
 * object through the shared parseItem, parseIntItem and parseLongItem helpers. These helpers turn
 * a missing, JSON-null or unconvertible field into "", 0 or 0L instead of failing. Most parsers
 * catch JSON errors and return a partly filled object, while parseMessage and parseServerBack let
 * a JSONException from malformed text reach the caller. Input reported empty by Utils.isEmpty or
 * TextUtils.isEmpty yields null.
 */
package com.evrovan.udp.push.parse;

import android.text.TextUtils;

import com.evrovan.udp.push.packet.BasicHttpMessage;
import com.evrovan.udp.push.packet.HostEntity;
import com.evrovan.udp.push.packet.LoginClientPacket;
import com.evrovan.udp.push.packet.Message;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json格式的数据解析工具类和方法
 */
public class ParseJson {

	/**
	 * JSON keys read by the parsers; the send-count field travels under the short key "st".
	 */
	private static final String TAG_APPID = "appid";
	private static final String TAG_CLIENTID = "clientid";
	private static final String TAG_CODE = "code";
	private static final String TAG_COMMAND = "command";
	private static final String TAG_DATA = "data";
	private static final String TAG_EXPIRES = "expires";
	private static final String TAG_HEARTBEAT_TIME = "heartbeat_time";
	private static final String TAG_ID = "id";
	private static final String TAG_IP_PORT = "ip_port";
	private static final String TAG_MESSAGE_KEY = "msg_key";
	private static final String TAG_MESSAGE_SEND_TIMES = "st";
	private static final String TAG_MESSAGE_TYPE = "message_type";
	private static final String TAG_MODEL = "model";
	private static final String TAG_MSG = "msg";
	private static final String TAG_OP = "op";
	private static final String TAG_PAYLOAD = "payload";
	private static final String TAG_SIG = "sig";
	private static final String TAG_SLEEP_TIME = "sleep_time";
	private static final String TAG_STAMP = "stamp";
	private static final String TAG_TYPE = "type";
	private static final String TAG_UDID = "udid";

	/**
	 * Returns null only for empty input; malformed JSON still returns a BasicHttpMessage holding
	 * whatever setters ran before the failure. All three fields are read as strings, so a numeric
	 * code such as 200 comes back as "200".
	 */
	public static BasicHttpMessage parseBasicHttp(String parseString) {
		BasicHttpMessage basicHttpMessage = null;
		if (Utils.isEmpty(parseString)) {
			return basicHttpMessage;
		}

		basicHttpMessage = new BasicHttpMessage();
		try {
			JSONObject jsonObject = new JSONObject(parseString);
			basicHttpMessage.setCode(ParseJson.parseItem(jsonObject, TAG_CODE));
			basicHttpMessage.setMsg(ParseJson.parseItem(jsonObject, TAG_MSG));
			basicHttpMessage.setData(ParseJson.parseItem(jsonObject,
					TAG_DATA));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return basicHttpMessage;
	}

	public static HostEntity parseHostEntity(String parseString) {
		HostEntity hostEntity = null;
		if (Utils.isEmpty(parseString)) {
			return hostEntity;
		}
		hostEntity= new HostEntity();
		try {
			JSONObject jsonObject = new JSONObject(parseString);
			hostEntity.setTimeInterval(parseItem(jsonObject,
					"time_interval"));
			// The "array" field is fetched as a string and reparsed, since getString returns a
			// real JSON array as its text. If the field is missing, parseItem gives "" and new
			// JSONArray("") throws, so the object keeps the time interval but gets no array.
			JSONArray jsonArray = new JSONArray(parseItem(jsonObject, "array"));
			ServerPush[] pushs = new ServerPush[jsonArray.length()];
			for (int i = 0; i < pushs.length; i++) {
				// Each element is handed over as its JSON text; an exception from
				// parseToServerPush ends the loop and the array is never stored.
				pushs[i] = ServerPush.parseToServerPush(jsonArray.get(i).toString());
			}
			hostEntity.setArray(pushs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hostEntity;
	}

	/**
	 * Returns 0 for a null object, an absent or JSON-null key, or a value getInt cannot convert
	 * such as "abc"; a numeric string like "42" converts to 42. A stored 0 and a missing field
	 * therefore look the same.
	 */
	private static int parseIntItem(JSONObject obj, String tag) {
		int ret = 0;
		if (obj == null) {
			return ret;
		}
		if (obj.isNull(tag)) {
			return ret;
		}
		try {
			ret = obj.getInt(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Uses the same fallbacks with ""; getString turns non-string values into text, so {"id":7}
	 * yields "7".
	 */
	private static String parseItem(JSONObject obj, String tag) {
		String ret = "";
		if (obj == null) {
			return ret;
		}

		if (obj.isNull(tag)) {
			return ret;
		}

		try {
			ret = obj.getString(tag);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

    /**
     * Long counterpart used for appid, stamp and expires, falling back to 0.
     */
    private static long parseLongItem(JSONObject obj, String tag) {
        long ret = 0;
        if (obj == null) {
            return ret;
        }
        if (obj.isNull(tag)) {
            return ret;
        }
        try {
            ret = obj.getLong(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

	/**
	 * Unlike the list parser, this reads msg_key but not expires or type. It does not catch
	 * JSONException, so malformed text throws while empty text returns null.
	 */
	public static Message parseMessage(String str) throws JSONException {
        Message message = null;
        if (TextUtils.isEmpty(str)) {
            return message;
        }
        message = new Message();
        JSONObject jsonObject = new JSONObject(str);
        // parseClientId
        message.setClientid(parseItem(jsonObject, TAG_CLIENTID));
        // parseAppId
        message.setAppid(parseItem(jsonObject, TAG_APPID));
        // parseId
        message.setId(parseItem(jsonObject, TAG_ID));
        // parseData
        message.setData(parseItem(jsonObject, TAG_DATA));
        // parsePayload
        message.setPayload(parseItem(jsonObject, TAG_PAYLOAD));
		// parseStamp
		message.setStamp(parseItem(jsonObject, TAG_STAMP));
		// parseMsgType
		message.setMessage_type(parseItem(jsonObject, TAG_MESSAGE_TYPE));
		// parseMsgKey
		message.setMsg_key(parseItem(jsonObject, TAG_MESSAGE_KEY));
        //parseSendTimes
        message.setSend_times(parseItem(jsonObject, TAG_MESSAGE_SEND_TIMES));
        return message;
    }

	public static List parseMessageList(String parseString) {
		List messageList = null;
		if (Utils.isEmpty(parseString)) {
			return messageList;
		}
		messageList = new ArrayList();
		try {
			JSONArray jsonArray = new JSONArray(parseString);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				Message message = new Message();
				// getJSONObject throws when an element is not an object, and the catch below
				// returns the messages parsed so far, so a bad third element yields a list of two.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				//parseClientId
				message.setClientid(parseItem(jsonObject, TAG_CLIENTID));
				//parseAppId
				message.setAppid(parseItem(jsonObject, TAG_APPID));
				//parseId
				message.setId(parseItem(jsonObject, TAG_ID));
				//parseData
				message.setData(parseItem(jsonObject, TAG_DATA));
				//parsePayload
				message.setPayload(parseItem(jsonObject, TAG_PAYLOAD));
				//parseStamp
				message.setStamp(parseItem(jsonObject, TAG_STAMP));
				//parseExpires
				message.setExpires(parseLongItem(jsonObject, TAG_EXPIRES));
				//parseType
				message.setType(parseItem(jsonObject, TAG_TYPE));
				//parseMessageType
				message.setMessage_type(parseItem(jsonObject, TAG_MESSAGE_TYPE));
                //parseSendTimes
                message.setSend_times(parseItem(jsonObject, TAG_MESSAGE_SEND_TIMES));
				messageList.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageList;
	}


	/**
	 * appid and stamp are read as longs; a syntax error leaves a LoginClientPacket with default
	 * fields rather than null.
	 */
	public static LoginClientPacket parsePacket(String parseString) {
		LoginClientPacket loginClientPacket = null;
		if (Utils.isEmpty(parseString)) {
			return loginClientPacket;
		}
		loginClientPacket = new LoginClientPacket();
		try {
			JSONObject jsonObject = new JSONObject(parseString);
			loginClientPacket.setAppid(parseLongItem(jsonObject, TAG_APPID));
			loginClientPacket.setSig(parseItem(jsonObject, TAG_SIG));
			loginClientPacket.setUdid(parseItem(jsonObject, TAG_UDID));
			loginClientPacket.setStamp(parseLongItem(jsonObject, TAG_STAMP));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginClientPacket;
	}

	/**
	 * The code goes through parseIntItem, so an absent code reads as 0, while heartbeat_time and
	 * sleep_time stay strings for the caller to convert.
	 */
	public static ServerPacket parseServerBack(String str) throws JSONException {
        ServerPacket packet = null;
        if (TextUtils.isEmpty(str)) {
            return packet;
        }
        packet = new ServerPacket();
        JSONObject jsonObject = new JSONObject(str);
        //parseOp
        packet.setOp(parseItem(jsonObject, TAG_OP));
        // parseClientId
        packet.setClientid(parseItem(jsonObject, TAG_CLIENTID));
        // parseCode
        packet.setCode(parseIntItem(jsonObject, TAG_CODE));
        // parseMsg
        packet.setMsg(parseItem(jsonObject, TAG_MSG));
        // parseDeviceId
        packet.setUdid(parseItem(jsonObject, TAG_UDID));
        // parseAppId
        packet.setAppid(parseLongItem(jsonObject, TAG_APPID));
        //parseHeartBeat
        packet.setHeartbeat_time(parseItem(jsonObject, TAG_HEARTBEAT_TIME));
        //parseSleepTime
        packet.setSleep_time(parseItem(jsonObject, TAG_SLEEP_TIME));
        return packet;
    }
}
