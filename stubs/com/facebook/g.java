// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook;

public interface g<T> {
    void a(T result);

    void a(i error);

    // cancelled
    void a();
}
