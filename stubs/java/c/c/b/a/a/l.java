// Stand-in for the mobile ads SDK's load error: a code and a message.
package c.c.b.a.a;

public class l {
    public final int a;
    public final String b;

    public l(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
