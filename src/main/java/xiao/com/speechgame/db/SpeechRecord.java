package xiao.com.speechgame.db;

/**
 * A recognised speech item: its text, phonetic, score and word count, with local and remote audio
 * locations and a free-form extra field.
 */
public class SpeechRecord {
    private Long id;
    private int wordCount;
    private String text;
    private String phonetic;
    private int score;
    private String audioPath;
    private String audioUrl;
    private String extra;

    public SpeechRecord() {
    }

    /**
     * id is a nullable Long, so null can mark a record that has no id yet.
     */
    public SpeechRecord(Long id, int wordCount, String text, String phonetic, int score, String audioPath, String audioUrl, String extra) {
        this.id = id;
        this.wordCount = wordCount;
        this.text = text;
        this.phonetic = phonetic;
        this.score = score;
        this.audioPath = audioPath;
        this.audioUrl = audioUrl;
        this.extra = extra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
