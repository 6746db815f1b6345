// Stand-in for the mobile ads SDK's ad listener: every callback does nothing unless overridden.
package c.c.b.a.a;

public abstract class c_2 {
    /** Load failed. */
    public void a(l error) {
    }

    /** Loaded. */
    public void v() {
    }

    /** Opened. */
    public void x() {
    }

    /** Closed. */
    public void n() {
    }

    public void l() {
    }

    public void o() {
    }

    public void q() {
    }
}
