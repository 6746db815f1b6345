/*
 * Records the outcome of a time sync in a shared SyncState and a one-element failure flag owned by
 * the caller.
 */
package app.ads;

public class SyncCallback implements NtpClient.TimeSyncListener {
    public final SyncState owner;
    public final boolean[] failed;

    public SyncCallback(SyncState owner, boolean[] failed) {
        this.owner = owner;
        this.failed = failed;
    }

    @Override
    public void onMessage(String message) {}

    @Override
    public void onTime(long time) {
        // syncStatus 1 marks success, with the time in storedValue; onError sets it to 0 and
        // raises the failure flag.
        owner.syncStatus = 1;
        owner.storedValue = time;
    }

    @Override
    public void onError(Exception ex) {
        failed[0] = true;
        owner.syncStatus = 0;
    }

    @Override
    public void onFlag(boolean flag) {}
}
