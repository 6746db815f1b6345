// Stand-in for the mobile ads SDK's loader helper.
package c.c.b.a.e.a;

public class qj0 {
}
