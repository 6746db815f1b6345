/*
 * Tests NotepadService's overlay windows and its notification. A tap on the icon toggles the panel
 * of twelve colour rows, and a drag moves the icon unless it is locked. Status menu options move
 * rows between the five groups and renumber the group that was left. Notification options cycle
 * the rows, reset, lock and exit. Setup launches MainActivity and takes the running service.
 * sendOption fires the pending broadcast that the service created for an option number.
 */
package com.gartetra.notepadamongus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotepadServiceTest extends AppTestBase {
    public NotepadService service;

    @Before
    public void openTheNotepad() {
        startMain();
        service = host.service(NotepadService.class);
    }

    public void touch(int action, float x) {
        // A synthetic touch at the given x and y 100 on the icon window.
        service.iconView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0));
    }

    public void tapIcon() {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        // The touch pair alone does not fire the click listener, so the click is performed after
        // it.
        service.iconView.performClick();
    }

    public int iconX(float dragTo) {
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, dragTo);
        // The icon's window x after the move shows how far the drag took it.
        return ((WindowManager.LayoutParams) service.iconView.getLayoutParams()).x;
    }

    public LinearLayout group(int id) {
        return service.panelView.findViewById(id);
    }

    public String texts(View row) {
        StringBuilder texts = new StringBuilder();
        AppHost.collectTexts(row, texts);
        return texts.toString();
    }

    /** Taps the status of the group's row at index, then the menu option. */
    public void mark(int groupId, int index, int optionId) {
        group(groupId).getChildAt(index).findViewById(R.id.statusLinearLayout).performClick();
        assertTrue(service.menuShown);
        service.statusMenuView.findViewById(optionId).performClick();
    }

    public void sendOption(int option) throws Exception {
        // FLAG_NO_CREATE only returns a pending intent that already exists for this request code.
        // If there is none, getBroadcast returns null and send throws. Idling the looper delivers
        // the broadcast.
        PendingIntent.getBroadcast(service, option, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), PendingIntent.FLAG_NO_CREATE).send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapOpensThePanelWithTheTwelveColoursAndASecondTapHidesIt() {
        assertTrue(host.overlayWindows().contains(service.iconView));
        tapIcon();
        assertTrue(host.overlayWindows().contains(service.panelView));
        LinearLayout blank = group(R.id.playersLinearLayout);
        // The first group starts with all twelve colours, from "Red" at index 0 to "Lime" at index
        // 11.
        assertEquals(12, blank.getChildCount());
        assertEquals("Red", ((TextView) blank.getChildAt(0).findViewById(R.id.colorTextView)).getText().toString());
        assertEquals("Lime", ((TextView) blank.getChildAt(11).findViewById(R.id.colorTextView)).getText().toString());
        tapIcon();
        assertFalse(service.panelShown);
        assertFalse(host.overlayWindows().contains(service.panelView));
    }

    @Test
    public void dragMovesTheIconSidewaysUnlessLocked() {
        // Dragging from 100 to 200 puts the icon at x 125; when locked, a drag to 300 leaves it at
        // 125.
        assertEquals(125, iconX(200));
        service.locked = true;
        assertEquals(125, iconX(300));
    }

    @Test
    public void statusOptionsMoveTheRowToTheirGroupAndRenumberTheGroupItLeft() {
        tapIcon();
        // Row 1, Blue, becomes the first row of the safe group and the menu closes.
        mark(R.id.playersLinearLayout, 1, R.id.safeTextView);
        View blue = group(R.id.safeLinearLayout).getChildAt(0);
        assertTrue(texts(blue).startsWith(" Safe | Blue"));
        assertEquals(0x4400AA00, ((ColorDrawable) blue.findViewById(R.id.transparentFrameLayout).getBackground()).getColor());
        assertFalse(service.menuShown);
        LinearLayout blank = group(R.id.playersLinearLayout);
        assertEquals(11, blank.getChildCount());
        for (int i = 0; i < 11; i++)
            assertEquals((byte) i, blank.getChildAt(i).findViewById(R.id.statusLinearLayout).getTag());

        mark(R.id.playersLinearLayout, 0, R.id.susTextView);
        assertEquals(0x66FF0000, ((ColorDrawable) group(R.id.susLinearLayout).getChildAt(0).findViewById(R.id.transparentFrameLayout).getBackground()).getColor());
        mark(R.id.safeLinearLayout, 0, R.id.deadTextView);
        View dead = group(R.id.deadLinearLayout).getChildAt(0);
        assertTrue(texts(dead).startsWith(" Dead | Blue"));
        assertEquals(View.VISIBLE, dead.findViewById(R.id.crossedXTextView).getVisibility());
        mark(R.id.deadLinearLayout, 0, R.id.naTextView);
        View absent = group(R.id.naLinearLayout).getChildAt(0);
        assertTrue(texts(absent).startsWith(" N/A | Blue"));
        assertEquals(View.GONE, absent.findViewById(R.id.crossedXTextView).getVisibility());
        mark(R.id.naLinearLayout, 0, R.id.playerTextView);
        assertEquals(11, group(R.id.playersLinearLayout).getChildCount());
        // Back in the first group, Blue is appended last, at index 10, with a zero background.
        assertEquals(0, ((ColorDrawable) group(R.id.playersLinearLayout).getChildAt(10).findViewById(R.id.transparentFrameLayout).getBackground()).getColor());

        // Choosing the group a row is already in closes the menu and leaves the count unchanged.
        mark(R.id.playersLinearLayout, 3, R.id.playerTextView);
        assertFalse(service.menuShown);
        assertEquals(11, group(R.id.playersLinearLayout).getChildCount());
    }

    @Test
    public void notificationRowsResetAndLockOptions() throws Exception {
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        android.app.Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Notepad", notification.extras.getCharSequence("android.title").toString());
        assertEquals(" Notepad | Popup window configuration panel | Rows | Reset | Lock | Exit",
                texts(notification.contentView.apply(host.app, null)));
        tapIcon();
        sendOption(4);
        // Rows goes to 3 on the first press, and two more presses give 2.
        assertEquals(3, service.visibleRows);
        sendOption(4);
        sendOption(4);
        assertEquals(2, service.visibleRows);

        View panel = service.panelView;
        // Reset builds a new hidden panel with all twelve rows back in the first group.
        sendOption(3);
        assertNotSame(panel, service.panelView);
        assertFalse(service.panelShown);
        assertEquals(12, group(R.id.playersLinearLayout).getChildCount());

        sendOption(2);
        assertTrue(service.locked);
        // Lock toggles the locked flag and switches the icon's drawable with each press.
        assertEquals(R.drawable.ic_lock_circle_blue_24dp, shadowOf(service.iconView.getDrawable()).getCreatedFromResId());
        sendOption(2);
        assertFalse(service.locked);
        assertEquals(R.mipmap.ic_launcher_round, shadowOf(service.iconView.getDrawable()).getCreatedFromResId());

        // A broadcast without an option leaves the notification and the lock unchanged.
        host.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertFalse(service.locked);
    }

    @Test
    public void notificationExitCancelsItRemovesTheWindowsAndStopsTheService() throws Exception {
        tapIcon();
        // Exit cancels the notification, removes both windows and stops the service.
        sendOption(1);
        host.follow(100);
        assertNull(shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1));
        assertNull(host.service(NotepadService.class));
        assertTrue(host.overlayWindows().isEmpty());
    }

    @Test
    public void serviceStartedWithoutTheOverlayPermissionHasNoIconAndStillStops() {
        // Restarts the service without overlay permission; its icon is never attached, and
        // stopping still works.
        host.allowOverlay(false);
        Intent intent = new Intent(host.app, NotepadService.class);
        host.app.stopService(intent);
        host.app.startService(intent);
        host.follow(100);
        assertNull(host.service(NotepadService.class).iconView.getParent());
        host.app.stopService(intent);
        host.follow(100);
        assertNull(host.service(NotepadService.class));
    }

    @Test
    public void manifestReceiverCancelsTheNotificationOnExit() {
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // putExtra replaces the value under the same key, so one intent serves both calls: 3 keeps
        // the notification and 1 cancels it.
        Intent exit = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("notification_option", (byte) 1);
        new BroadcastReceiverListener().onReceive(host.app, exit.putExtra("notification_option", (byte) 3));
        assertNotNull(shadowOf(notifications).getNotification(1));
        new BroadcastReceiverListener().onReceive(host.app, exit.putExtra("notification_option", (byte) 1));
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
