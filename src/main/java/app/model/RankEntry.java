/*
 * Plain holder for a ranking row: three strings (summary, caption, tag) and two integers (level,
 * score), returned exactly as set.
 */
package app.model;

public class RankEntry {
    String summary, caption, tag;
    /**
     * level and score read 0 until they are set.
     */
    int level, score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSummary() {
        return summary;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCaption() {
        return caption;
    }

    public String getTag() {
        return tag;
    }
}
