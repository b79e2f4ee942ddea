// Stand-in for the interstitial ad service (no such service here): no ad is ever loaded.
package com.google.android.gms.ads;

public class c_2 {
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
