/*
 * Serializes a log report with apn, udid, device, msg, SDK and app versions and server, each as a
 * quoted string, plus the base stamp appended last. Only toJson is overridden, so only sb is ever
 * created here, and the packet has no appid or sig fields.
 */
package com.evrovan.udp.push.packet;

public class ReportLogPacket extends BasicPacket {
    private String apn;
    private String udid;
    private String device;
    private String msg;
    private String sdk_version;
    private String app_version;
    private String server;

    public String getApn() {
        return apn;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getDevice() {
        return device;
    }

    public String getMsg() {
        return msg;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public String getServer() {
        return server;
    }

    public String getUdid() {
        return udid;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String toJson() {
        // Example: apn "wifi", msg "hi", stamp 9 and the other fields unset give
        // {"apn":"wifi","udid":"null",...,"msg":"hi",...,"stamp":9}; text in msg is not escaped.
        sb = new StringBuilder("");
        addJsonProperty("apn", getApn());
        addJsonProperty("udid", getUdid());
        addJsonProperty("device", getDevice());
        addJsonProperty("msg", getMsg());
        addJsonProperty("sdk_version", getSdk_version());
        addJsonProperty("app_version", getApp_version());
        addJsonProperty("server", getServer());
        return super.toJson();
    }

}
