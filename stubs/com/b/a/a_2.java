// Stand-in for the crash-reporting service kit (no such service here): does nothing.
package com.b.a;

public class a_2 {
}
