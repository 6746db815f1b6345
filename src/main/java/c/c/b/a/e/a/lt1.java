/*
 * Fills a fixed table from pz1.f ordinals to case numbers once, when the class loads.
 */
package c.c.b.a.e.a;

/**
 * Switch map from the ordinals of the values of {@code pz1.f} to case numbers.
 */
public final class lt1 {
    /**
     * Indexes up to 6 are written below, so the array must hold at least seven entries; unset
     * entries stay 0.
     */
    public static final int[] a = new int[pz1.f.a().length];

    static {
        try {
            // Ordinal 3 gets case 1; ordinals 4, 2, 5, 6, 0 and 1 then get cases 2 through 7.
            a[3] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[6] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[0] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            a[1] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
