// Stand-in for the mobile ads SDK's ad metadata listener.
package c.c.b.a.a;

public class n {
}
