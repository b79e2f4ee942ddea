/*
 * Holds a group's name, id, owner name, invite code, avatar path and active flag as plain fields
 * with no validation.
 */
package app.model;

public class GroupInfo {
    String groupName, groupId, ownerName, inviteCode, avatar;
    boolean active;

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * The group name can be set but has no getter here, so it is reachable only through the
     * package-private field.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
