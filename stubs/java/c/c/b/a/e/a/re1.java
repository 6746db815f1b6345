// Stand-in for the mobile ads SDK's ad request configuration.
package c.c.b.a.e.a;

public class re1 {
}
