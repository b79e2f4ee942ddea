// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook.share.model;

public class GameRequestContent {
    private final String message, to;

    GameRequestContent(String message, String to) {
        this.message = message;
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {
        private String message, to;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        // recipients' ids joined by commas
        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, to);
        }
    }
}
