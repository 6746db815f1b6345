/*
 * Tests MainActivity's screen flow. The permission screen shown depends on the overlay and
 * notification permissions, and the tests check the settings intents sent by its Allow button and
 * what comes next after the user returns. They also cover the ad state and banner, the notepad
 * service, back handling with the drawer and the lock, the about page, and drawer items being
 * ignored on a permission screen. The helpers read the fragment in fragment_container and act out
 * the trip to the settings screen and back.
 */
package com.gartetra.notepadamongus;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ads.AdSettings;
import app.ads.HomeFragment;
import app.ads.NotificationPermissionFragment;
import app.ads.OverlayPermissionFragment;

import java.io.File;

import host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    public Object screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps Allow on the permission screen; the settings screen that it opens. */
    public Intent openSettings(MainActivity main) {
        ((Fragment) screen(main)).getView().findViewById(R.id.allowButton).performClick();
        host.follow(100);
        // The intent sent by Allow is the last one the host recorded.
        return host.systemIntents.get(host.systemIntents.size() - 1);
    }

    /** Returns from the settings screen; the screen MainActivity shows then. */
    public Object comeBack(MainActivity main) {
        // The returned fragment shows whether MainActivity moved on after the user came back from
        // the settings screen.
        host.comeBack(0);
        host.follow(100);
        return screen(main);
    }

    public void notificationsEnabled(boolean enabled) {
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(enabled);
    }

    @Test
    public void overlayScreenAllowOpensTheSettingsAndComingBackShowsTheNextScreen() {
        // With overlay drawing denied, the overlay permission screen comes first.
        host.allowOverlay(false);
        MainActivity main = startMain();
        OverlayPermissionFragment overlay = (OverlayPermissionFragment) screen(main);
        assertEquals(View.GONE, main.findViewById(R.id.overlaySettingsRelativeLayout).getVisibility());
        // The Allow button must be actually visible on screen while the overlay settings layout is
        // gone.
        assertTrue(overlay.rootView.findViewById(R.id.allowButton).getGlobalVisibleRect(new Rect()));

        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, openSettings(main).getAction());
        // Coming back without granting anything keeps the very same fragment instance.
        assertSame(overlay, comeBack(main));

        openSettings(main);
        host.allowOverlay(true);
        notificationsEnabled(false);
        // Overlay granted but notifications off leads to the notification screen next.
        assertTrue(comeBack(main) instanceof NotificationPermissionFragment);

        openSettings(main);
        notificationsEnabled(true);
        // With both permissions granted, the notepad screen shows and the service is running.
        assertTrue(comeBack(main) instanceof HomeFragment);
        assertNotNull(host.service(NotepadService.class));
    }

    @Test
    public void notificationScreenAllowOpensTheSettingsAndComingBackShowsTheNotepad() {
        notificationsEnabled(false);
        MainActivity main = startMain();
        NotificationPermissionFragment notification = (NotificationPermissionFragment) screen(main);
        Intent request = openSettings(main);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", request.getAction());
        // The notification settings request names the app through the app_package extra.
        assertEquals("com.gartetra.notepadamongus", request.getStringExtra("app_package"));
        assertSame(notification, comeBack(main));

        openSettings(main);
        host.allowOverlay(false);
        notificationsEnabled(true);
        // The order also works the other way: notifications first, then overlay.
        assertTrue(comeBack(main) instanceof OverlayPermissionFragment);

        openSettings(main);
        host.allowOverlay(true);
        assertTrue(comeBack(main) instanceof HomeFragment);
        assertNotNull(host.service(NotepadService.class));
    }

    @Test
    public void cancelOnAPermissionScreenGoesBack() {
        host.allowOverlay(false);
        MainActivity main = startMain();
        ((OverlayPermissionFragment) screen(main)).rootView.findViewById(R.id.cancelButton).performClick();
        // Cancel finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenShowsTheNotepadAndTheButtonsOnceTheAdFailedAlsoWhenOpenedAgain() {
        MainActivity main = startMain();
        HomeFragment notepad = (HomeFragment) screen(main);
        // The notepad screen holds five status groups, and each group must be found.
        assertEquals(5, notepad.statusLayouts.length);
        for (LinearLayout group : notepad.statusLayouts)
            assertNotNull(group);
        // With fill off the ad fails, and adState ends at 10 with the loading screen hidden.
        assertEquals(10, main.adState);
        assertEquals(View.GONE, main.findViewById(R.id.loadingScreenRelativeLayout).getVisibility());
        assertTrue(((LinearLayout) main.findViewById(R.id.ad_banner)).getChildAt(0) instanceof c.c.b.a.a.g);
        assertNotNull(host.service(NotepadService.class));

        // Leaving and launching again must give the same end state.
        main.onBackPressed();
        host.follow(100);
        main = startMain();
        assertEquals(10, main.adState);
        assertEquals(View.GONE, main.findViewById(R.id.loadingScreenRelativeLayout).getVisibility());
    }

    @Test
    public void filledAdIsShownAndClosedBeforeTheButtonsAndPurgesTheToken() {
        // Fill on takes the path where an ad is shown and closed before the buttons appear.
        c.c.b.a.a.k.fill = true;
        MainActivity main = startMain();
        AdSettings settings = AdSettings.getInstance();
        assertEquals(10, main.adState);
        assertFalse(main.locked);
        assertNull(settings.completionToken);
        // The completion token is cleared in memory and its encrypted file is deleted.
        assertFalse(new File(host.app.getFilesDir(), settings.codec.toFileName("AD_COMPLETION_TOKEN")).exists());
        assertEquals(View.GONE, main.findViewById(R.id.loadingScreenRelativeLayout).getVisibility());
    }

    @Test
    public void notepadButtonRestartsTheService() {
        MainActivity main = startMain();
        NotepadService first = host.service(NotepadService.class);
        main.findViewById(R.id.notepadServiceButton).performClick();
        host.follow(100);
        assertNotNull(host.service(NotepadService.class));
        // The button stops and starts the service again, so a different instance is running.
        assertNotSame(first, host.service(NotepadService.class));
    }

    @Test
    public void backClosesAnOpenDrawerFirstAndDoesNothingWhileLocked() {
        MainActivity main = startMain();
        // The drawer opens without animation; the looper runs and computeScroll lets its closing
        // finish before the check.
        main.drawerLayout.openDrawer(Gravity.START, false);
        main.onBackPressed();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        main.drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
        assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        // While locked, back is ignored; unlocked, the next back finishes the activity.
        main.locked = true;
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.locked = false;
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutOpensTheAboutPage() {
        MainActivity main = startMain();
        main.navigationView.getMenu().performIdentifierAction(R.id.about, 0);
        host.follow(100);
        Activity_About about = (Activity_About) host.current();
        StringBuilder texts = new StringBuilder();
        AppHost.collectTexts(about.contentLayout, texts);
        // The about page starts with the local document's version, 1.2.
        assertTrue(texts.toString().startsWith(" Current app version: 1.2"));
        assertTrue(texts.toString().contains("| Acronyms |"));
        assertTrue(texts.toString().contains("| Legal Notice & Disclaimer |"));
        TextView contact = (TextView) about.contentLayout.getChildAt(5);
        // The layout's fifth child is the "Contact" heading and the sixth holds the mail link.
        assertEquals("Contact", ((TextView) about.contentLayout.getChildAt(4)).getText().toString());
        URLSpan[] links = ((android.text.Spanned) contact.getText()).getSpans(0, contact.getText().length(), URLSpan.class);
        assertTrue(links[0].getURL().startsWith("mailto:"));
    }

    @Test
    public void drawerItemsDoNothingWhileAPermissionScreenShows() {
        host.allowOverlay(false);
        MainActivity main = startMain();
        // On a permission screen, choosing About leaves MainActivity in front.
        main.navigationView.getMenu().performIdentifierAction(R.id.about, 0);
        host.follow(100);
        assertSame(main, host.current());
    }
}
