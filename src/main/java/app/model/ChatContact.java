/*
 * Holds a chat contact's name, chat id, avatar path and online flag.
 */
package app.model;

public class ChatContact {
    String userName, chatId, avatarUrl;
    boolean online;

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    /**
     * Contacts are equal when their user names hold the same characters, so contains or indexOf on
     * a list of contacts match on name alone.
     */
    @Override
    public boolean equals(Object obj) {
        return userName.contentEquals(((ChatContact)obj).getUserName());
    }
}
