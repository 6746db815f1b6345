// Stand-in for the mobile ads SDK's ad size.
package c.c.b.a.a;

public class f {
    /** The 320x50 banner size. */
    public static final f f = new f(320, 50);

    public final int width;
    public final int height;

    public f(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
