// Stand-in for the mobile ads SDK's server response.
package c.c.b.a.e.a;

public class je1 {
    public Object a;
}
