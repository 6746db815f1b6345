/*
 * Connects LoadingTask's activity to the progress callback. Progress steps are written to the
 * loading screen's text view, and dialogs are hosted by the activity's support fragment manager.
 * It starts no thread of its own; onProgress is called from the loader thread and posts its work
 * to the UI thread.
 */
package app.ads;

import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.gartetra.notepadamongus.R;

/**
 * Reports the loader's progress on the loading screen and hosts its dialogs.
 */
public class LoadingThread implements LoadingTask.ProgressCallback {
    public final LoadingTask loader;

    public LoadingThread(LoadingTask loader) {
        this.loader = loader;
    }

    @Override
    public void onProgress(final int step) {
        // Views may only be changed on the UI thread, while the loader reports steps from its
        // background thread.
        loader.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView loadingTextView = loader.activity.findViewById(R.id.loadingTextView);
                // The total is fixed at 8; the launch test waits for "Loading… 8/8".
                loadingTextView.setText("Loading… " + step + "/8");
            }
        });
    }

    @Override
    public FragmentManager getHostFragmentManager() {
        return loader.activity.getSupportFragmentManager();
    }
}
