// Stand-in for the mobile ads SDK's loaded ad result.
package c.c.b.a.e.a;

public class kx {
}
