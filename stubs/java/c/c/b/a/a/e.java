// Stand-in for the mobile ads SDK's ad request and its builder.
package c.c.b.a.a;

public class e {
    public static class a_2 {
        public e a() {
            return new e();
        }
    }
}
