/*
 * Base for packets that build a flat JSON object by appending strings. A subclass creates sb or
 * beforeSigSb, adds its own fields, then calls up the chain, and this class appends stamp last and
 * wraps the result in braces. Each property adder writes a trailing comma, which the final step
 * trims. Values are appended as they are, without escaping.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

public abstract class BasicPacket {
    protected final String QUOT = "\""; // "
    protected StringBuilder sb; // 返回的Json字符串
    protected StringBuilder beforeSigSb; // 返回的sig字符串
    /**
     * Zero means unset; getStamp fills it once, so the full and pre-signature outputs share one
     * time value.
     */
    protected long stamp;

    public BasicPacket() {
        sb = null;
        beforeSigSb = null;
    }

    /**
     * Does nothing while beforeSigSb is null, so fields are only recorded after a subclass has
     * created the builder.
     */
    protected void addBeforeSigJsonProperty(String key, long value) {
        if (beforeSigSb != null) {
            beforeSigSb.append(QUOT).append(key).append(QUOT).append(":")
                    .append(value).append(",");
        }
    }

    protected void addBeforeSigJsonProperty(String key, String value) {
        if (beforeSigSb != null) {
            beforeSigSb.append(QUOT).append(key).append(QUOT).append(":")
                    .append(QUOT).append(value).append(QUOT).append(",");
        }
    }

    protected void addJsonProperty(String key, long value) {
        if (sb != null) {
            sb.append(QUOT).append(key).append(QUOT).append(":").append(value)
                    .append(",");
        }
    }

    protected void addJsonProperty(String key, String value) {
        if (sb != null) {
            sb.append(QUOT).append(key).append(QUOT).append(":")
                    .append(QUOT).append(value).append(QUOT).append(",");
        }

    }

    /**
     * Unlike the adders, writes no comma and needs sb to be non-null.
     */
    protected void builder(String key, String value) {
        if (!Utils.isEmpty(key)) {
            sb.append(QUOT).append(key).append(QUOT).append(":").append(QUOT)
                    .append(value).append(QUOT);
        }
    }

    public long getStamp() {
        if (stamp == 0) {
            stamp = System.currentTimeMillis();
        }
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public String toJson() {
        addJsonProperty("stamp", getStamp());

        // Drops the last comma: a builder holding "pack":"a","stamp":7, yields
        // {"pack":"a","stamp":7}.
        return "{" + sb.substring(0, sb.length() - 1) + "}";
    }

    public String toJsonBeforeSig() {
        addBeforeSigJsonProperty("stamp", getStamp());

        return "{" + beforeSigSb.substring(0, beforeSigSb.length() - 1) + "}";
    }
}
