// Stand-in for the mobile ads SDK's load context.
package c.c.b.a.e.a;

public class ce1 {
    public je1 r_2;
}
