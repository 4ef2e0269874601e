/*
 * Mutable row for the per-level word table. Game type and level are plain ints; id, total and best
 * are boxed and may be null; reserve is a free string.
 */
package xiao.com.speechgame.db;

/**
 * 词语关卡表
 */
public class LevelRecord {
    /**
     * A boxed Long, so null means that no id has been assigned.
     */
    private Long id;
    private int gameType;
    private int level;
    private String reserve;
    /**
     * total and best may be null. Unboxing either into an int then throws NullPointerException.
     */
    private Integer total;
    private Integer best;

    /**
     * Leaves id, reserve, total and best null and both ints 0.
     */
    public LevelRecord() {
    }

    /**
     * Leaves id and reserve null, as for a row not yet stored.
     */
    public LevelRecord(int gameType, int level, Integer total, Integer best) {
        this.gameType = gameType;
        this.level = level;
        this.total = total;
        this.best = best;
    }

    /**
     * Sets every field, id and reserve included.
     */
    public LevelRecord(Long id, int gameType, int level, Integer total, Integer best, String reserve) {
        this.id = id;
        this.gameType = gameType;
        this.level = level;
        this.total = total;
        this.best = best;
        this.reserve = reserve;
    }

    public Long getId() { return id; }

    public void setId(Long id) { this.id = id; }

    public int getGameType() { return gameType; }

    public void setGameType(int gameType) { this.gameType = gameType; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public String getReserve() { return reserve; }

    public void setReserve(String reserve) { this.reserve = reserve; }

    public Integer getTotal() {return total;}

    public void setTotal(Integer total) { this.total = total; }

    public Integer getBest() {return best;}

    public void setBest(Integer best) { this.best = best; }

}
