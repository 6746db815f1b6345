// Stand-in for the mobile ads SDK's object wrapper interface.
package c.c.b.a.c;

import android.os.IBinder;

public interface a_2 {
    IBinder asBinder();

    class a_3 {
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return () -> binder;
        }
    }
}
