/*
 * Plain data holder for an announcement record: an id, a title, a subtitle, a body and a count,
 * each stored exactly as set with no checks.
 */
package app.model;

public class Announcement {
    String recordId, title, subtitle, body;
    int count;

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getCount() {
        return count;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setRecordId(String tagID) {
        this.recordId = tagID;
    }

    public String getRecordId() {
        return recordId;
    }

    /**
     * Prints only the record id, so two announcements with different text but the same id look
     * alike in logs.
     */
    public String toString() {
        return " _id => " + recordId;
    }
}
