// Stand-in for the mobile ads SDK's protocol message holding enum f.
package c.c.b.a.e.a;

public class pz1 {
    public enum f {
        A, B, C, D, E, F, G;

        public static f[] a() {
            return values();
        }
    }
}
