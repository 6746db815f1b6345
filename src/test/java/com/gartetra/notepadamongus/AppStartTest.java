/*
 * Checks launch behaviour through AppHost. It covers the notification channels, encrypted settings
 * written by one launch and read by a fresh one, and the update dialog for a newer published
 * version, with each button and after recreation. It also covers update checks that cannot
 * download, match the local version, or get an empty document. Each test starts from AppTestBase's
 * fresh state with a local document at version 1.2, and serve() replaces the published update
 * document.
 */
package com.gartetra.notepadamongus;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ads.AdSettings;
import app.ads.PromptDialogFragment;
import app.ads.RsaKeyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.DocumentServer;

import org.junit.Test;

import static org.junit.Assert.*;

public class AppStartTest extends AppTestBase {
    @Test
    public void appRegistersBothNotificationChannels() {
        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        // Both channels must exist with low importance right after the app starts.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("channel1").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("channel2").getImportance());
    }

    @Test
    public void launchWritesEncryptedSettingsThatTheNextLaunchReadsBack() throws Exception {
        MainActivity main = startMain();
        // 2 is LoadingTask's value for overlay permission granted, which the host grants by
        // default.
        assertEquals(2, main.getIntent().getByteExtra("canDrawOverlays", (byte) 0));
        AdSettings first = AdSettings.getInstance();
        File appdata = new File(host.app.getFilesDir(), first.codec.toFileName("appdata"));
        // ISO-8859-1 maps every byte to one char, so searching the raw file for the plaintext
        // "1.2," shows the settings are not stored in the clear.
        assertFalse(new String(java.nio.file.Files.readAllBytes(appdata.toPath()), "ISO-8859-1").contains("1.2,"));
        assertEquals("YOUR_AD_UNIT_ID_1", first.adUnitIds[0]);
        // The expected token is md5Hex of the literal "nullnull" followed by a newline.
        assertEquals(((RsaKeyManager) first.codec).md5Hex("nullnull") + "\n", first.completionToken);

        // Clearing the singleton imitates a new process, so the second launch has to read
        // everything back from the files.
        AdSettings.instance = null;
        startMain();
        AdSettings second = AdSettings.getInstance();
        assertNotSame(first, second);
        assertEquals("1.2", second.version);
        // The first launch's savedTimestamp is read back as the second launch's lastShown, so no
        // new check is due.
        assertEquals(first.savedTimestamp, second.lastShown);
        assertEquals(86400000L, second.intervalValue);
        assertArrayEquals(first.adUnitIds, second.adUnitIds);
    }

    @Test
    public void settingsThatDoNotDecryptAreWrittenAgainWithTheDefault() throws Exception {
        startMain();
        AdSettings settings = AdSettings.getInstance();
        String prefs = settings.codec.toFileName(settings.prefsName);
        // Overwrites the prefs file with three bytes that the codec cannot decrypt.
        settings.saveObject(prefs, new byte[] { 1, 2, 3 });

        AdSettings.instance = null;
        startMain();
        settings = AdSettings.getInstance();
        // After the relaunch the file decrypts to "a", so the unreadable file was replaced by an
        // encrypted default.
        assertEquals("a", new String(settings.codec.decrypt((byte[]) settings.loadObject(prefs))));
    }

    /** Launches with a newer version published and answers the update dialog with the button. */
    public LoadingActivity answerUpdate(int button, String word) throws Exception {
        // Version 1.3 is newer than the local 1.2, so the launch stops at the update dialog
        // instead of MainActivity.
        serve("1.3,note,86400000,");
        host.launch();
        host.follow(300);
        LoadingActivity loading = (LoadingActivity) host.current();
        PromptDialogFragment dialog = (PromptDialogFragment) loading.getSupportFragmentManager().findFragmentByTag("New update");
        // The dialog cannot be dismissed, so one of its buttons must be chosen.
        assertFalse(dialog.isCancelable());
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(word, alert.getButton(button).getText().toString());
        alert.getButton(button).performClick();
        // Gives the click's intents and finishing time to take effect before the caller checks
        // them.
        host.follow(100);
        return loading;
    }

    @Test
    public void newerVersionAsksToUpdateAndOpensTheStorePage() throws Exception {
        LoadingActivity loading = answerUpdate(DialogInterface.BUTTON_POSITIVE, "Update app");

        // "Update app" marks the store as opened, finishes the loading screen and sends a view
        // intent for the app's store page.
        assertTrue(loading.loadingState.storeOpened);
        assertTrue(loading.isFinishing());
        Intent store = host.systemIntents.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=com.gartetra.notepadamongus"));
    }

    @Test
    public void closeAppOnTheUpdateDialogFinishesWithoutTheStore() throws Exception {
        LoadingActivity loading = answerUpdate(DialogInterface.BUTTON_NEGATIVE, "Close app");

        assertTrue(loading.isFinishing());
        assertFalse(loading.loadingState.storeOpened);
        // "Close app" finishes without sending any system intent.
        assertTrue(host.systemIntents.isEmpty());
    }

    @Test
    public void updateDialogComesBackWithItsTextsWhenTheScreenIsRecreated() throws Exception {
        serve("1.3,note,86400000,");
        host.launch();
        host.follow(300);
        // Recreating the activity must restore the dialog fragment with its title and button texts
        // intact.
        host.activities.get(0).recreate();
        host.follow(300);
        LoadingActivity loading = (LoadingActivity) host.current();
        PromptDialogFragment restored = (PromptDialogFragment) loading.getSupportFragmentManager().getFragments().get(0);
        assertEquals("New update", restored.title);
        assertEquals("Update app", ((AlertDialog) restored.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void updateCheckThatCannotDownloadTheDocumentEndsWithoutCrashing() throws Exception {
        // Points the update URL at a file that does not exist, so the download fails.
        System.setProperty("app.updateUrl", DocumentServer.serve(new File(folder.getRoot(), "missing").toPath()));
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread during the launch. The previous handler is
        // put back in finally so that later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            assertTrue(startMain() instanceof MainActivity);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
        // A failed download leaves checked false while the app still reaches MainActivity.
        assertFalse(AdSettings.getInstance().checked);
    }

    @Test
    public void sameVersionStoresTheDocumentsIntervalAndReportsStepEight() throws Exception {
        // Same version as the local document, so no dialog is shown; only the interval 3600000
        // from the document is kept.
        serve("1.2,note,3600000,");
        host.launch();
        LoadingActivity loading = (LoadingActivity) host.current();
        // Waits until loading ends, then runs the UI-thread work that LoadingThread posted, so the
        // last progress text is set.
        while (host.loading())
            host.sleep(20);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Loading… 8/8", ((TextView) loading.findViewById(R.id.loadingTextView)).getText().toString());
        assertEquals(3600000L, AdSettings.getInstance().intervalValue);
        assertTrue(AdSettings.getInstance().checked);
        host.follow(300);
        assertTrue(host.current() instanceof MainActivity);
    }

    @Test
    public void emptyUpdateDocumentLetsTheAppGoOn() throws Exception {
        // Only the byte-order mark is served; the app must still go on to MainActivity.
        serve("");
        assertTrue(startMain() instanceof MainActivity);
        assertFalse(AdSettings.getInstance().checked);
    }
}
