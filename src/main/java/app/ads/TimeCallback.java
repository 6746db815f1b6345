/*
 * Copies a time sync result into the arrays owned by RsaKeyManager's constructor: the time on
 * success, the failure flag on error.
 */
package app.ads;

public class TimeCallback implements NtpClient.TimeSyncListener {
    public final long[] storeTime;
    public final boolean[] failed;

    public TimeCallback(RsaKeyManager rsaKeyManager, long[] storeTime, boolean[] failed) {
        this.storeTime = storeTime;
        this.failed = failed;
    }

    @Override
    public void onMessage(String message) { }

    @Override
    public void onTime(long time) {
        // Only success writes here; the failure flag is left as it was.
        storeTime[0] = time;
    }

    @Override
    public void onError(Exception ex) {
        failed[0] = true;
    }

    @Override
    public void onFlag(boolean flag) {}
}
