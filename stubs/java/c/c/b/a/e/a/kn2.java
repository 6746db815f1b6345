// Stand-in for the mobile ads SDK's internal interstitial holder: the metadata listener and the ad manager.
package c.c.b.a.e.a;

import c.c.b.a.a.n;

public class kn2 {
    public n k;
    public wo2 e;
}
