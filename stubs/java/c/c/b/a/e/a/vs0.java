// Stand-in for the mobile ads SDK's ad loader step interface.
package c.c.b.a.e.a;

public interface vs0<T> {
    boolean a(re1 request, ce1 loadContext);

    to1<T> b(re1 request, ce1 loadContext);
}
