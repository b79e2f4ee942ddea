// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook;

public enum r {
    GET
}
