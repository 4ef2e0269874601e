/*
 * Holds a game's progress: the game type, the current level and a reserve string, read and written
 * through plain getters and setters.
 */
package xiao.com.speechgame.db;

/**
 * 自定义游戏进度及其时间信息
 */
public class ProgressRecord {

    /**
     * Stored as a long, while the other record classes use int for the game type.
     */
    private long gameType;
    /**
     * Boxed, so it can be null when no level has been recorded.
     */
    private Integer curLevel;
    private String reserve;

    public ProgressRecord() {
    }

    /**
     * Assigning reserve to itself leaves it null.
     */
    public ProgressRecord(long gameType, Integer curLevel) {
        this.gameType = gameType;
        this.curLevel = curLevel;
        this.reserve = reserve;
    }

    /**
     * The only constructor that sets reserve.
     */
    public ProgressRecord(long gameType, Integer curLevel, String reserve) {
        this.gameType = gameType;
        this.curLevel = curLevel;
        this.reserve = reserve;
    }

    public long getGameType() { return gameType; }

    public void setGameType(long gameType) { this.gameType = gameType; }

    public Integer getCurLevel() { return curLevel; }

    public void setCurLevel(Integer curLevel) { this.curLevel = curLevel; }

    public String getReserve() { return reserve; }

    public void setReserve(String reserve) { this.reserve = reserve; }
}
