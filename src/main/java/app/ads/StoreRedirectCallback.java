/*
 * Handles the answer to a prompt by opening this app's store page on yes, then on either answer
 * interrupting the loader and closing the activity.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;

import app.util.AppUtils;

public class StoreRedirectCallback implements PromptDialogFragment.ResultListener {

    public final LoadingThread parent;
    public StoreRedirectCallback(LoadingThread loadingThread) {
        parent = loadingThread;
    }

    @Override
    public void onResult(Boolean isPos) {
        // On yes, storeOpened is set before the store page opens, with a URL built from the app's
        // own package name.
        if (isPos) {
            parent.loader.activity.loadingState.storeOpened = true;
            parent.loader.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.startStringBuilder("https://play.google.com/store/apps/details?id=").append(parent.loader.activity.getPackageName()).toString())));
        }
        // Kill thread
        parent.loader.interrupt();
        // Runs for both answers, so the activity closes whether or not the store was opened.
        parent.loader.activity.finish();
    }
}
