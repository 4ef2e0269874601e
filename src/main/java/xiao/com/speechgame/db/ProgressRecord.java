package xiao.com.speechgame.db;

/**
 * 自定义游戏进度及其时间信息
 */
public class ProgressRecord {

    private long time;
    private Integer score;
    private String label;

    public ProgressRecord() {
    }

    /**
     * Assigning label to itself leaves it null.
     */
    public ProgressRecord(long time, Integer score) {
        this.time = time;
        this.score = score;
        this.label = label;
    }

    public ProgressRecord(long time, Integer score, String label) {
        this.time = time;
        this.score = score;
        this.label = label;
    }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public Integer getScore() { return score; }

    public void setScore(Integer score) { this.score = score; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }
}
