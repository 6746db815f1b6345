/*
 * Prepares the app on a background thread started by LoadingActivity. It fills the shared
 * AdSettings object with the application context, an RsaKeyManager codec and a LoadingThread as
 * progress listener, then loads the settings. When at least intervalValue milliseconds have passed
 * since lastShown, it records the current time as savedTimestamp and runs AdSettings'
 * UpdateCheckThread, waiting for it to end. If no update was flagged, it opens MainActivity and
 * finishes the loading screen. Otherwise it does nothing more and leaves the screen to the update
 * dialog.
 */
package app.ads;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;

import com.gartetra.notepadamongus.LoadingActivity;
import com.gartetra.notepadamongus.MainActivity;

/**
 * Loads the settings, checks for an update when the check interval has passed, then opens
 * MainActivity unless the update dialog took over.
 */
public class LoadingTask extends Thread {
    /**
     * The launcher screen whose context, UI thread and fragment manager this task and its
     * LoadingThread use.
     */
    public final LoadingActivity activity;

    public LoadingTask(LoadingActivity activity) {
        this.activity = activity;
    }

    /**
     * AdSettings' progress listener extended with step reporting and a fragment manager to host
     * dialogs; LoadingThread implements it against the loading activity.
     */
    public interface ProgressCallback extends AdSettings.ProgressListener {
        void onProgress(int step);

        FragmentManager getHostFragmentManager();
    }

    @Override
    public void run() {
        AdSettings config = AdSettings.getInstance();
        config.context = activity.getApplicationContext();
        try {
            // A failing key manager is rethrown unchecked, which ends this thread uncaught before
            // any settings are loaded.
            config.codec = new RsaKeyManager(config.context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        config.progressListener = new LoadingThread(this);
        config.loadSettings();

        // With lastShown 1000 and intervalValue 86400000, a check runs once currentTimeMillis
        // reaches 86401000; below that the update check is skipped entirely.
        if (System.currentTimeMillis() - config.lastShown >= config.intervalValue) {
            // The launch test expects this value to come back as lastShown on the next launch.
            config.savedTimestamp = System.currentTimeMillis();
            Thread updateCheck = config.new UpdateCheckThread();
            updateCheck.start();
            try {
                // Waiting here makes updateAvailable, as set by the check, visible to the test
                // below. If this thread is interrupted, it returns without opening MainActivity.
                updateCheck.join();
            } catch (InterruptedException e) {
                return;
            }
        }

        if (!config.updateAvailable) {
            Intent intent = new Intent(activity, MainActivity.class);
            // The extra is 2 when overlay drawing is allowed and 1 when not, so a reader can tell
            // either answer from the missing-extra default of 0.
            intent.putExtra("canDrawOverlays", (byte) (Settings.canDrawOverlays(activity) ? 2 : 1));
            activity.startActivity(intent);
            // Finishing takes the loading screen off the back stack once MainActivity is on its
            // way.
            activity.finish();
        }
    }
}
