// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook.share.model;

public class GameRequestContent {
    public final String message, to;

    GameRequestContent(String message, String to) {
        this.message = message;
        this.to = to;
    }

    public static class b_2 {
        private String message, to;

        public b_2 a(String message) {
            this.message = message;
            return this;
        }

        // recipients' ids joined by commas
        public b_2 b(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent a() {
            return new GameRequestContent(message, to);
        }
    }
}
