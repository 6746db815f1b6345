// Stand-in for the mobile ads SDK's ad store.
package c.c.b.a.e.a;

public class fx {
}
