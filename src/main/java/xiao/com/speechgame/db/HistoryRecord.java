package xiao.com.speechgame.db;

/**
 * 一条历史记录的信息
 */
public class HistoryRecord {
    public HistoryRecord() {}

    /**
     * The note stays null with this constructor.
     */
    public HistoryRecord(String title, String subtitle, int correctCount, int totalCount, int duration) {
        this.title = title;
        this.subtitle = subtitle;
        this.correctCount = correctCount;
        this.totalCount = totalCount;
        this.duration = duration;
    }

    public HistoryRecord(String title, String subtitle, int correctCount, int totalCount, int duration, String note) {
        this.title = title;
        this.subtitle = subtitle;
        this.correctCount = correctCount;
        this.totalCount = totalCount;
        this.duration = duration;
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getDuration() {
        return duration;
    }

    public String getNote() {
        return note;
    }

    private String title;
    private int correctCount;
    private String subtitle;
    private int totalCount ;
    private int duration;
    private String note;

    /**
     * Equality compares only correctCount and totalCount; title, subtitle, duration and note are
     * ignored. A non-HistoryRecord argument throws ClassCastException, and null throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        HistoryRecord his = (HistoryRecord) obj;
        return (his.getCorrectCount() == this.correctCount) && (his.getTotalCount() == this.totalCount);
    }

    /**
     * The note is left out of the text, which has the form
     * "title:subtitle:correct:total:duration".
     */
    @Override
    public String toString() {
        return title + ":" + subtitle + ":" + correctCount + ":" + totalCount + ":" + duration;
    }
}
