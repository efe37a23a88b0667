package a.a.a;

import android.util.Log;

/**
 * Stand-in for an obfuscated usage tracker (a.a.a.c): plain, it records nothing but a log line.
 * a() gives its one instance.
 */
public class c {
    private static final String TAG = "a.a.a.c";
    private static final c INSTANCE = new c();

    private c() {
    }

    public static c a() {
        return INSTANCE;
    }

    /** Sets the user (at login). */
    public void a(String userKey) {
        Log.d(TAG, "user set");
    }

    /** Records an event given as JSON (a chapter change). */
    public void c(String json) {
        Log.d(TAG, "event " + json);
    }

    /** App exit. */
    public void d() {
        Log.d(TAG, "exit");
    }

    /** Reader opened. */
    public void e() {
        Log.d(TAG, "reader start");
    }

    /** Reader stopped. */
    public void f() {
        Log.d(TAG, "reader stop");
    }
}
