package app.model;

/**
 * A buddy in the buddies list: id, name, table id (empty when not at a table), picture path and
 * online state, kept as given.
 */
public class UserAccount {
    String uid, pictureUrl, userName, tableId;
    boolean online;

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isOnline() {
        return online;
    }

    public String getUserName() {
        return userName;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
