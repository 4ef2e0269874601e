/*
 * Parses a JSON reply text into a ServerResponse. It takes code and message from the top level,
 * and rid and ident from a nested data member when one exists. Absent members become "-1".
 */
package xiao.com.speechgame.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
    private String code;
    private String message;
    private String rid;
    private String ident;

    public static ServerResponse parse(String response) {
        // A null or empty reply yields null rather than an object, so callers must check for null.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        ServerResponse sr = new ServerResponse();
        try {
            JSONObject resp = new JSONObject(response);
            sr.setCode(resp.optString("code", "-1"));
            sr.setMessage(resp.optString("message", "-1"));
            if (resp.has("data")) {
                // getString turns the data value into text, which is then parsed again as a JSON
                // object.
                JSONObject data = new JSONObject(resp.getString("data"));
                sr.setRid(data.optString("rid", "-1"));
                sr.setIdent(data.optString("ident", "-1"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }
}
