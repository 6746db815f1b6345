// Stand-in for the mobile ads SDK's interstitial ad: no ad network here, so loads fail unless a test switches on fill; a load answers later on the main thread.
package c.c.b.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import c.c.b.a.e.a.kn2;
import c.c.b.a.e.a.wo2;

public class k {
    /** Only tests set this: when true, a load succeeds and the ad can be shown. */
    public static boolean fill = false;

    public final kn2 a = new kn2();
    private String adUnitId;
    private c_2 listener;
    private volatile boolean loaded;
    private volatile boolean loading;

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
                return loading;
            }
        };
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Answers on the main thread once it next runs, as a load over the network would. */
    public void a(e request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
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
        });
    }

    public void a() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            // Closes at once after opening, showing nothing; a real interstitial reports closed
            // only when dismissed.
            listener.x();
            listener.n();
        }
    }
}
