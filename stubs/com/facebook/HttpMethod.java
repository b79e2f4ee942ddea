// Stand-in for the sign-in and game-request service (no such service here), under the SDK's names.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET here; the SDK also has POST and DELETE.
     */
    GET
}
