package xiao.com.speechgame.db;

/**
 * 词语关卡表
 */
public class LevelRecord {
    private Long id;
    private int sceneId;
    private int sort;
    private String name;
    private Integer minScore;
    private Integer maxScore;

    public LevelRecord() {
    }

    /**
     * Leaves id and name null, as for a row not yet stored.
     */
    public LevelRecord(int sceneId, int sort, Integer minScore, Integer maxScore) {
        this.sceneId = sceneId;
        this.sort = sort;
        this.minScore = minScore;
        this.maxScore = maxScore;
    }

    public LevelRecord(Long id, int sceneId, int sort, Integer minScore, Integer maxScore, String name) {
        this.id = id;
        this.sceneId = sceneId;
        this.sort = sort;
        this.minScore = minScore;
        this.maxScore = maxScore;
        this.name = name;
    }

    public Long getId() { return id; }

    public void setId(Long id) { this.id = id; }

    public int getSceneId() { return sceneId; }

    public void setSceneId(int sceneId) { this.sceneId = sceneId; }

    public int getSort() { return sort; }

    public void setSort(int sort) { this.sort = sort; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Integer getMinScore() {return minScore;}

    public void setMinScore(Integer minScore) { this.minScore = minScore; }

    public Integer getMaxScore() {return maxScore;}

    public void setMaxScore(Integer maxScore) { this.maxScore = maxScore; }

}
