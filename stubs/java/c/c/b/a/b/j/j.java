// Stand-in for the mobile ads SDK's utility class: null checks, logging and completed futures.
package c.c.b.a.b.j;

import android.util.Log;

import c.c.b.a.e.a.to1;

public final class j {
    private static final String TAG = "Ads";

    public static <T> T a(T value, Object name) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(name));
        }
        return value;
    }

    public static void b(String message, Throwable cause) {
        Log.e(TAG, message, cause);
    }

    public static void d(String message, Throwable cause) {
        Log.w(TAG, message, cause);
    }

    public static <V> to1<V> c(V value) {
        to1<V> future = new to1<>();
        future.complete(value);
        return future;
    }
}
