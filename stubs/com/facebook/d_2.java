// Stand-in for the sign-in and game-request service (no such service here): names as the code calls them.
package com.facebook;

import android.content.Intent;

public interface d_2 {
    boolean a(int requestCode, int resultCode, Intent data);

    class a_2 {
        public static d_2 a() {
            return new d_2() {
                @Override
                public boolean a(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
