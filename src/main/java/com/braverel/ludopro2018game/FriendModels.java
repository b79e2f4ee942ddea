/*
 * Plain mutable model for a friend who can be invited: name, id, picture URL and a selected flag,
 * each behind a getter and setter with no checks; selected starts false and the strings start
 * null.
 */
package com.braverel.ludopro2018game;

public class FriendModels {

    public static class InvitableFriend {
        private String name, id, pictureUrl;
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
