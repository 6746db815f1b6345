/*
 * Shared setup for the app's Robolectric tests. Before each test, the AdSettings singleton and the
 * static fill flag are reset, and the host is prepared with a local document at version 1.2.
 * document writes text with a leading byte-order mark into a temporary file; serve publishes such
 * a file as the update URL. startMain launches the app, follows it and casts the current screen to
 * MainActivity.
 */
package com.gartetra.notepadamongus;

import app.ads.AdSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppHost;
import host.DocumentServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts as a new process would: no settings loaded, no fill. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public final AppHost host = new AppHost();

    @Before
    public void newProcess() throws Exception {
        // Without this, the singleton from an earlier test would carry its loaded settings and
        // codec over.
        AdSettings.instance = null;
        // MainActivityTest sets this flag to true for its filled-ad case, so it is cleared for
        // every other test.
        c.c.b.a.a.k.fill = false;
        host.prepare(document("1.2,current,86400000,"));
    }

    /** Serves an update document with this text after the byte-order mark. */
    public void serve(String text) throws Exception {
        // The URL is published through the app.updateUrl system property; a later call overwrites
        // it.
        System.setProperty("app.updateUrl", DocumentServer.serve(new File(document(text)).toPath()));
    }

    public String document(String text) throws Exception {
        File file = folder.newFile();
        // The mark is written as UTF-8 bytes in front of the text, so an empty text still gives a
        // three-byte file.
        Files.write(file.toPath(), ("\uFEFF" + text).getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    public MainActivity startMain() {
        host.launch();
        host.follow(300);
        // Throws ClassCastException if the launch stopped on another screen, such as the update
        // dialog.
        return (MainActivity) host.current();
    }
}
