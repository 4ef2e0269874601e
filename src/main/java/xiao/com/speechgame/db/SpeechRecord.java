/*
 * Mutable bean with one field per column and a getter and setter for each. It is filled either by
 * the eight-argument constructor or field by field after the no-argument one.
 */
package xiao.com.speechgame.db;

/**
 * One answer sent for checking, as the query sends it: the game type, rid and rid flag, the
 * attempt's serial number, the detection result and the timestamp, with a free-form reserve field.
 */
public class SpeechRecord {
    /**
     * A boxed Long, so null means that no id has been assigned.
     */
    private Long id;
    private int gameType;
    private String rid;
    private String ridFlag;
    /**
     * Defaults to 0 when the no-argument constructor is used.
     */
    private int serialNo;
    private String detectionRes;
    /**
     * Held as text. Nothing here parses or checks its format.
     */
    private String timestamp;
    private String reserve;

    /**
     * Leaves the strings and id null and the ints 0.
     */
    public SpeechRecord() {
    }

    /**
     * Arguments follow field order. rid, ridFlag, detectionRes, timestamp and reserve are all
     * Strings, so passing two of them in the wrong order still compiles.
     */
    public SpeechRecord(Long id, int gameType, String rid, String ridFlag, int serialNo, String detectionRes, String timestamp, String reserve) {
        this.id = id;
        this.gameType = gameType;
        this.rid = rid;
        this.ridFlag = ridFlag;
        this.serialNo = serialNo;
        this.detectionRes = detectionRes;
        this.timestamp = timestamp;
        this.reserve = reserve;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getRidFlag() {
        return ridFlag;
    }

    public void setRidFlag(String ridFlag) {
        this.ridFlag = ridFlag;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public String getDetectionRes() {
        return detectionRes;
    }

    public void setDetectionRes(String detectionRes) {
        this.detectionRes = detectionRes;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
}
