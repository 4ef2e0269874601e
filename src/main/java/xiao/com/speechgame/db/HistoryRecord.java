/*
 * Mutable holder for one history entry: word, answers, game type, level, picture count and an
 * optional reserve string. It is filled by either constructor or by the setters. equals matches on
 * game type and level alone, so List lookups such as contains or indexOf treat two entries with
 * the same type and level as the same.
 */
package xiao.com.speechgame.db;

/**
 * 一条历史记录的信息
 */
public class HistoryRecord {
    /**
     * Leaves the strings null and the ints 0 until the setters are called.
     */
    public HistoryRecord() {}

    /**
     * The reserve stays null with this constructor.
     */
    public HistoryRecord(String word, String answers, int gameType, int level, int pictures) {
        this.word = word;
        this.answers = answers;
        this.gameType = gameType;
        this.level = level;
        this.pictures = pictures;
    }

    /**
     * Sets all six fields, including reserve.
     */
    public HistoryRecord(String word, String answers, int gameType, int level, int pictures, String reserve) {
        this.word = word;
        this.answers = answers;
        this.gameType = gameType;
        this.level = level;
        this.pictures = pictures;
        this.reserve = reserve;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getGameType() {
        return gameType;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }

    public void setPictures(int pictures) {
        this.pictures = pictures;
    }

    public int getLevel() {
        return level;
    }

    public int getPictures() {
        return pictures;
    }

    public String getReserve() {
        return reserve;
    }

    /**
     * gameType and level are the only fields that equals compares.
     */
    private String word;
    private int gameType;
    private String answers;
    private int level ;
    private int pictures;
    private String reserve;

    /**
     * Equality compares only gameType and level; word, answers, pictures and reserve are
     * ignored. A non-HistoryRecord argument throws ClassCastException, and null throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        // The cast comes before any comparison, so the type check happens there.
        HistoryRecord his = (HistoryRecord) obj;
        return (his.getGameType() == this.gameType) && (his.getLevel() == this.level);
    }

    /**
     * The reserve is left out of the text, which has the form
     * "word:answers:gameType:level:pictures".
     */
    @Override
    public String toString() {
        // Null strings print as "null". For example, word "cat", answers "cat", gameType 1, level
        // 2 and pictures 3 give "cat:cat:1:2:3".
        return word + ":" + answers + ":" + gameType + ":" + level + ":" + pictures;
    }
}
