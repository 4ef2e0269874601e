/*
 * Packs a log list plus client, device and user ids into a JSON object using org.json. The list is
 * turned into a JSON array and then stored as that array's text, so log holds a string, not a
 * nested array.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInfo {
	private String udid;
	private String clientid;
	private List list;
	private String uid;

	public String getClientid() {
		return clientid;
	}

	public List getList() {
		return list;
	}

	public String getUdid() {
		return udid;
	}

	public String getUid() {
		return uid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setList(List list) {
		this.list = list;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String toJson() {
		JSONArray ja = new JSONArray(list);
		JSONObject jo = new JSONObject();
		try {
			jo.put("log", ja.toString());
			// org.json removes a key when put is given null, so null ids are left out rather than
			// written as null.
			jo.put("clientid", clientid);
			jo.put("udid", udid);
			jo.put("uid", uid);
		} catch (JSONException e) {
			LogUtil.getLogMsg(0,
					LogUtil.getExceptionInfo(e));
			e.printStackTrace();
		}

		return jo.toString();
	}

}
