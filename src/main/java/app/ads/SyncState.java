package app.ads;

/**
 * The outcome of a time sync that SyncCallback fills in: syncStatus 1 for success, 0 for failure.
 */
public class SyncState {
    /**
     * This defaults to 0, so a state nobody filled in reads as failure.
     */
    public int syncStatus;
    public long storedValue;
}
