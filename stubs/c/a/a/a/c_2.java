// Stand-in for the crash-reporting service kit (no such service here): does nothing.
package c.a.a.a;

import android.content.Context;

public class c_2 {
    public static void a(Context context, com.b.a.a_2... kits) {
    }
}
