// Stand-in for the mobile ads SDK's wrapper around an ad metadata listener.
package c.c.b.a.e.a;

import c.c.b.a.a.n;

public class f {
    public final n a;

    public f(n listener) {
        this.a = listener;
    }
}
