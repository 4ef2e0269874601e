/*
 * Keeps running traffic counters for HTTP and TCP, split by network (wifi or mobile) and by
 * direction (up or down), and uses them to decide whether more traffic is allowed. The add methods
 * estimate a size, pick the network from NetworkUtil.getNetType, and add the size to the total in
 * NetFlowPreferences by a read followed by a write. The inner NetFlowMonitor clears all eight
 * counters and records a new start time once the day-long window runs out. It then compares up
 * plus down for the current network with limits from DynasticConfigPreferences. A single instance
 * holds the first Context it is given.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;

import com.evrovan.udp.push.util.NetworkUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class NetFlowManager {

    private final static String CHARSET = "UTF-8";
    private static NetFlowManager mInstance = null;
    private Context mContext = null;
    private NetFlowMonitor mMonitor = null;
    private NetFlowPreferences mPreferences = null;
    private static final int ONE_K = 1000;
    private static final int ONE_M = 1000 * 1000;
    private static final int ONE_HOUR = 1000 * 3600;
    private static final int ONE_DAY = 1000 * 3600 * 24;

    private NetFlowManager(Context context) {
        mContext = context;
        mPreferences = NetFlowPreferences.getInstance(mContext);
        mMonitor = new NetFlowMonitor(mContext);
    }

    public static synchronized NetFlowManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetFlowManager(context);
        }
        return mInstance;
    }

    /**
     * Any net type other than "wifi", including null, counts as mobile.
     */
    private boolean isWifi(Context context) {
        if ("wifi".equals(NetworkUtil.getNetType(context)))
            return true;

        return false;
    }

    /**
     * The size is a character count, not encoded bytes: each header adds its name length plus
     * value length plus 4, the URL adds its length plus 4, and the body adds its length. For one
     * header "Host" with value "a.com", URL "/p" and body "ok", that is 13 + 6 + 2 = 21.
     */
    public void addHttpDown(String url, Header[] headers, String data) {
        int size = 0;
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                if (header != null && header.getName() != null && header.getValue() != null) {
                    size += header.getName().length() + header.getValue().length() + 1 + 3;
                }
            }
        }

        if (url != null) {
            size += url.length() + 1 + 3;
        }

        if (data != null) {
            size += data.length();
        }

        boolean isWifi = isWifi(mContext);
        mPreferences.writeHTTP(isWifi, false, mPreferences.readHttp(isWifi, false) + size);
    }

    public void addHttpUp(String url, Header[] headers, String data) {
        // Uploads start from a fixed 79 (28 + 8 + 43) and then add headers, URL and body the same
        // way as downloads.
        int size = 28 + 8 + 43;
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                if (header != null && header.getName() != null && header.getValue() != null) {
                    size += header.getName().length() + header.getValue().length() + 1 + 3;
                }
            }
        }

        if (url != null) {
            size += url.length() + 1 + 3;
        }

        if (data != null) {
            size += data.length();
        }

        boolean isWifi = isWifi(mContext);
        mPreferences.writeHTTP(isWifi, true, mPreferences.readHttp(isWifi, true) + size);
    }

    public void addTcpDown(byte data[]) {
        if (data != null) {
            boolean isWifi = isWifi(mContext);
            try {
                // Adds the raw byte count; an exception from the store is caught and printed, so a
                // failed update drops only this increment.
                mPreferences.writeTCP(isWifi, false, mPreferences.readTcp(isWifi, false) + data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addTcpUp(byte data[]) {
        if (data != null) {
            boolean isWifi = isWifi(mContext);
            try {
                mPreferences.writeTCP(isWifi, true, mPreferences.readTcp(isWifi, true) + data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the counters first if the window has expired, then answers for the network in use
     * now.
     */
    public boolean checkEnableHttpNetFlow() {
        return mMonitor.checkEnableHttpNetFlow(isWifi(mContext));
    }

    public boolean checkEnableTcpNetFlow() {
        return mMonitor.checkEnableTcpNetFlow(isWifi(mContext));
    }

    /**
     * The counters are turned into a string stored under "data", so the result looks like
     * {"data":"{\"mobile_down_http\":0,...}"} rather than a nested object; after an exception
     * "data" may be absent. start_time and now_time are millisecond timestamps.
     */
    public JSONObject getNetFlowJson() {
        JSONObject object = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile_down_http", mPreferences.readHttp(false, false));
            jsonObject.put("mobile_up_http", mPreferences.readHttp(false, true));
            jsonObject.put("wifi_down_http", mPreferences.readHttp(true, false));
            jsonObject.put("wifi_up_http", mPreferences.readHttp(true, true));
            jsonObject.put("mobile_down_tcp", mPreferences.readTcp(false, false));
            jsonObject.put("mobile_up_tcp", mPreferences.readTcp(false, true));
            jsonObject.put("wifi_down_tcp", mPreferences.readTcp(true, false));
            jsonObject.put("wifi_up_tcp", mPreferences.readTcp(true, true));
            jsonObject.put("start_time", mPreferences.readStartTime());
            jsonObject.put("now_time", System.currentTimeMillis());
            object.put("data", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Clears all counters and restarts the window now, whatever its age.
     */
    public void resetNetFlow() {
        mMonitor.checkResetNetFlow(true);
    }


    /**
     * Inner non-static class that reads the outer mPreferences and mContext at call time, which
     * the outer constructor sets.
     */
    private class NetFlowMonitor {

        private Context moniContext = null;

        public NetFlowMonitor(Context context) {
            moniContext = context;
        }

        /**
         * Writing the start time together with the zeroed counters makes the next day-long window
         * begin at this moment.
         */
        private void clearNetFlow() {
            mPreferences.writeHTTP(true, false, 0);
            mPreferences.writeHTTP(true, true, 0);
            mPreferences.writeHTTP(false, false, 0);
            mPreferences.writeHTTP(false, true, 0);
            mPreferences.writeTCP(true, false, 0);
            mPreferences.writeTCP(true, true, 0);
            mPreferences.writeTCP(false, false, 0);
            mPreferences.writeTCP(false, true, 0);
            mPreferences.writeStartTime(System.currentTimeMillis());
        }

        private int getHttpMobileLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowHttpMobileLimit();
        }

        private int getHttpWifiLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowHttpWifiLimit();
        }


        private int getTcpMobileLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowTcpMobileLimit();
        }

        private int getTcpWifiLimit() {
            return DynasticConfigPreferences.getInstance(mContext).readNetFlowTcpWifiLimit();
        }


        /**
         * Returns 86,400,000 ms; multiplying by 1l makes the result a long.
         */
        private long getTimeGap() {
            return ONE_DAY * 1l;
        }

        public boolean checkEnableHttpNetFlow(boolean isWifi) {
            checkResetNetFlow(false);
            if (isWifi) {
                // Traffic stays allowed while up plus down is at or below the limit: with a limit
                // of 1000 and counters of 600 and 400 the check passes, and one more unit makes it
                // fail.
                int wifiHttpNetFlow = mPreferences.readHttp(true, true) + mPreferences.readHttp(true, false);
                if (getHttpWifiLimit() < wifiHttpNetFlow) {
                    return false;
                }
            } else {
                long mobileHttpNetFlow = mPreferences.readHttp(false, true) + mPreferences.readHttp(false, false);
                if (getHttpMobileLimit() < mobileHttpNetFlow) {
                    return false;
                }
            }
            return true;
        }

        public boolean checkEnableTcpNetFlow(boolean isWifi) {
            checkResetNetFlow(false);
            if (isWifi) {
                int wifiTcpNetFlow = mPreferences.readTcp(true, true) + mPreferences.readTcp(true, false);
                if (getTcpWifiLimit() < wifiTcpNetFlow) {
                    return false;
                }
            } else {
                long mobileTcpNetFlow = mPreferences.readTcp(false, true) + mPreferences.readTcp(false, false);
                if (getTcpMobileLimit() < mobileTcpNetFlow) {
                    return false;
                }
            }
            return true;
        }

        // Clears the counters when forced, when a day has passed, or when the start time lies in the future
        public void checkResetNetFlow(boolean clearAll) {
            if (clearAll) {
                clearNetFlow();
            } else if ((mPreferences.readStartTime() + getTimeGap() < System.currentTimeMillis()) || (mPreferences.readStartTime() > System.currentTimeMillis())) {
                clearNetFlow();
            }
        }


    }

}
