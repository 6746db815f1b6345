// Stand-in for the mobile ads SDK's interstitial manager interface.
package c.c.b.a.e.a;

import android.os.RemoteException;

public interface wo2 {
    void a(f metadataListener) throws RemoteException;

    /** Whether an ad is loaded and not yet shown. */
    boolean X() throws RemoteException;

    /** Whether a load is in progress. */
    boolean s() throws RemoteException;
}
