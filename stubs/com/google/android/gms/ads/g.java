// Stand-in for the interstitial ad service (no such service here): no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    public g(Context context) {
    }

    // ad unit id
    public void a(String adUnitId) {
    }

    // loaded
    public boolean a() {
        return false;
    }

    // load
    public void a(c_2 request) {
    }

    // show
    public void b() {
    }
}
