// Stand-in for the mobile ads SDK's interstitial ad: no ad network here, so loads fail unless a test switches on fill.
package c.c.b.a.a;

import android.content.Context;

import c.c.b.a.e.a.kn2;
import c.c.b.a.e.a.wo2;

public class k {
    /** Only tests set this: when true, a load succeeds and the ad can be shown. */
    public static boolean fill = false;

    public final kn2 a = new kn2();
    private String adUnitId;
    private c_2 listener;
    private volatile boolean loaded;

    public k(Context context) {
        a.e = new wo2() {
            @Override
            public void a(c.c.b.a.e.a.f metadataListener) {
            }

            @Override
            public boolean X() {
                return loaded;
            }

            @Override
            public boolean s() {
                return false;
            }
        };
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a(e request) {
        loaded = fill;
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.v();
        } else {
            listener.a(new l(3, "No ad network: no fill."));
        }
    }

    public void a() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.x();
            listener.n();
        }
    }
}
