/*
 * Runs a background service that floats a draggable icon over other apps, keeps a panel of twelve
 * colour-coded entries sorted into five status containers, and posts a custom notification whose
 * four buttons send broadcasts back to the inner receiver. onCreate fills rows, builds the panel
 * from it with populatePanel, adds the icon window and posts the notification. Tapping an entry's
 * status area opens a selection popup whose option listeners get the service and the entry's
 * group. The panelShown and menuShown flags record which popups are attached to the WindowManager,
 * and every removal path checks them first.
 */
package com.gartetra.notepadamongus;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ads.BlackOptionClickListener;
import app.ads.BlackOptionTouchListener;
import app.ads.BytePair;
import app.ads.ClearOptionClickListener;
import app.ads.ClearOptionTouchListener;
import app.ads.DragTouchListener;
import app.ads.GreenOptionClickListener;
import app.ads.GreenOptionTouchListener;
import app.ads.OpenPanelClickListener;
import app.ads.RedOptionClickListener;
import app.ads.RedOptionTouchListener;
import app.ads.ShadeOptionClickListener;
import app.ads.ShadeOptionTouchListener;

import java.util.ArrayList;

public class NotepadService extends Service {

    // Main variables
    public static final String[] statusNames = {" ", "Safe", "Sus" , "Dead", "N/A"};
    /**
     * Rebuilt by each populatePanel call, so any reference kept elsewhere points at the old view
     * after a reset.
     */
    public View panelView;
    public ImageView iconView;
    /**
     * Taken from WINDOW_SERVICE in onCreate; every overlay (icon, panel and status menu) is added,
     * updated and removed through it.
     */
    public WindowManager windowManager;
    /**
     * Inflated again on each status tap that opens the menu, so it always holds the most recently
     * opened menu.
     */
    public View statusMenuView;
    public boolean enabled = true;
    /**
     * Toggled by notification option 2, which also swaps the icon image between the lock drawable
     * and the launcher icon.
     */
    public boolean locked = false;
    /**
     * Each pair's first value picks the colour (1 to 12) and its second the status container (1 to
     * 5). Entries sharing a container must sit next to each other for populatePanel's
     * per-container indexes to match child positions.
     */
    public ArrayList<BytePair> rows;
    public BroadcastReceiver commandReceiver;
    public NotificationManagerCompat notificationManager;
    public int initialX, initialY, rowHeight;
    public long lastTapTime;
    public float touchDownX, touchDownY;
    public boolean moved = false;
    /**
     * At its default of 2, repositionPanel takes the WRAP_CONTENT branch; only a negative value
     * selects the computed fixed height.
     */
    public int offsetRows = 2;
    /**
     * Cycled 1, 2, 3 by notification option 4.
     */
    public int visibleRows = 2;
    /**
     * True while panelView is attached to the WindowManager. removeView on a view that is not
     * attached throws, so removals check this first.
     */
    public boolean panelShown = false;
    /**
     * Same rule as panelShown, for statusMenuView.
     */
    public boolean menuShown = false;

    // SERVICE CODE
    public static void hidePopups(NotepadService service) {
        // The menu is removed before the panel. Each flag is cleared only after its view is
        // removed, so a failed removal leaves the flag showing the view as still attached.
        if (service.menuShown) {
            service.windowManager.removeView(service.statusMenuView);
            service.menuShown = false;
        }
        if (service.panelShown) {
            service.windowManager.removeView(service.panelView);
            service.panelShown = false;
        }
    }
    /**
     * Removes and returns the child at itemIndex in the container for rowIDByte. Later siblings
     * shift down one place but keep their old tags until renumberRows runs on that container.
     */
    public static View detachRowItem(NotepadService service, byte rowIDByte, byte itemIndex) {
        View setView;
        LinearLayout listParent = service.panelView.findViewById(service.getRowContainerId(rowIDByte));
        // Fetched before removal because removeViewAt drops the container's reference to it.
        setView = listParent.getChildAt(itemIndex);
        listParent.removeViewAt(itemIndex);
        return setView;
    }
    /**
     * Appends a detached entry to the end of another container. Its new index is the child count
     * before adding: in a container holding 3 entries the view gets tag 3.
     */
    public static void addRowItem(NotepadService service, byte rowIDByte, View detachedView) {
        LinearLayout listParent = service.panelView.findViewById(service.getRowContainerId(rowIDByte));
        // Byte tags hold at most 127, so a container with more children than that would wrap to
        // negative indexes.
        byte indexValue = (byte)listParent.getChildCount();
        detachedView.setTag(indexValue);
        TextView statusTextView = detachedView.findViewById(R.id.statusTextView);
        // Status ids start at 1 while statusNames starts at 0: container 1 shows the blank " ",
        // container 3 shows "Sus".
        statusTextView.setText(NotepadService.statusNames[rowIDByte-1]);
        statusTextView.setTag(indexValue);
        LinearLayout statusLayout = detachedView.findViewById(R.id.statusLinearLayout);
        statusLayout.setTag(indexValue);
        detachedView.findViewById(R.id.colorTextView).setTag(indexValue);
        detachedView.findViewById(R.id.profileImageView).setTag(indexValue);
        detachedView.findViewById(R.id.notesImageView).setTag(indexValue);
        listParent.addView(detachedView);
    }
    /**
     * Resets every child's tags to its current position, 0 to n-1. This is needed after
     * detachRowItem, which leaves gaps: removing index 1 from [0,1,2] leaves tags [0,2] until this
     * runs.
     */
    public static void renumberRows(NotepadService service, byte rowIDByte) {
        LinearLayout listParent = service.panelView.findViewById(service.getRowContainerId(rowIDByte));
        byte childCount = (byte)listParent.getChildCount();
        for (byte indexByte = 0; indexByte < childCount; indexByte++) {
            View repositionView = listParent.getChildAt(indexByte);
            repositionView.setTag(indexByte);
            repositionView.findViewById(R.id.statusTextView).setTag(indexByte);
            repositionView.findViewById(R.id.statusLinearLayout).setTag(indexByte);
            repositionView.findViewById(R.id.colorTextView).setTag(indexByte);
            repositionView.findViewById(R.id.notesImageView).setTag(indexByte);
        }
    }
    /**
     * Handles the notification buttons. Each button's intent carries a byte extra from 1 to 4, and
     * the byte picks the action.
     */
    public class BroadcastReceiverListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also matches the system's close-dialogs broadcast. That broadcast has no
            // such extra, so it reads as 0 and falls outside the 1 to 4 check.
            byte optionByte = intent.getByteExtra("notification_option", (byte)0);
            if (optionByte > 0 && optionByte < 5) {
                switch (optionByte) {
                    case 1: // Exit the notepad and stop the service
                        // Matches the id passed to notify in onCreate.
                        notificationManager.cancel(1);   //notificationID = 1
                        hidePopups(NotepadService.this);
                        // The receiver unregisters itself here. In onDestroy a second unregister
                        // of the same receiver throws IllegalArgumentException, and that call's
                        // try block absorbs it.
                        unregisterReceiver(this);
                        stopSelf();
                        break;
                    case 2: // Lock the notepad from dragging or panel changes.
                        try {
                            if (!locked) {
                                locked = true;
                                // The icon's window is replaced with fresh 150x150 params instead
                                // of reusing the ones given to DragTouchListener in onCreate.
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                        150,
                                        150,
                                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                        PixelFormat.TRANSLUCENT
                                );
                                params.gravity = Gravity.TOP | Gravity.START;
                                int[] location = new int[2];
                                // getLocationOnScreen gives absolute pixel coordinates. With
                                // TOP|START gravity they become the new offsets, minus half the
                                // icon's height on y: an icon at screen y 175 with height 150 gets
                                // y = 100.
                                iconView.getLocationOnScreen(location);
                                params.x = location[0];
                                params.y = location[1] - iconView.getHeight() / 2;
                                iconView.setImageResource(R.drawable.ic_lock_circle_blue_24dp);
                                windowManager.updateViewLayout(iconView, params);
                                Toast.makeText(
                                        NotepadService.this,
                                        "Notepad locked",
                                        Toast.LENGTH_SHORT
                                ).show();
                            } else {
                                locked = false;
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                        150,
                                        150,
                                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                        PixelFormat.TRANSLUCENT
                                );
                                params.gravity = Gravity.TOP | Gravity.START;
                                int[] location = new int[2];
                                iconView.getLocationOnScreen(location);
                                params.x = location[0];
                                params.y = location[1] - iconView.getHeight() / 2;
                                iconView.setImageResource(R.mipmap.ic_launcher_round);
                                windowManager.updateViewLayout(iconView, params);
                                Toast.makeText(
                                        NotepadService.this,
                                        "Notepad unlocked",
                                        Toast.LENGTH_SHORT
                                ).show();

                            }
                        } catch (Exception ex) {
                            // Any failure while locking tears the service down the same way option
                            // 1 does. Each flag is cleared before its removal here, the reverse of
                            // hidePopups.
                            notificationManager.cancel(1);   //notificationID = 1
                            if (menuShown) {
                                menuShown = false;
                                windowManager.removeView(statusMenuView);
                            }
                            if (panelShown) {
                                panelShown = false;
                                windowManager.removeView(panelView);
                            }
                            unregisterReceiver(this);
                            stopSelf();
                            Toast.makeText(
                                    NotepadService.this,
                                    "Error locking Notepad. Try restarting app.",
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                        break;
                    case 3: // Reset the notepad
                        try {
                            // Popups are detached first, because populatePanel replaces panelView
                            // and the attached old view could no longer be reached through the
                            // field to remove it.
                            hidePopups(NotepadService.this);
                            // Rebuilds the panel from the current rows list. Entries moved between
                            // containers since the last build show up again in the places rows
                            // records.
                            populatePanel();
                            Toast.makeText(
                                    NotepadService.this,
                                    "Notepad has been reset",
                                    Toast.LENGTH_SHORT
                            ).show();
                        } catch (Exception ex) {
                            notificationManager.cancel(1);   //notificationID = 1
                            hidePopups(NotepadService.this);
                            unregisterReceiver(this);
                            stopSelf();
                            Toast.makeText(
                                    NotepadService.this,
                                    "Error resetting Notepad. Try restarting app.",
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                        break;
                    case 4:
                        try {
                            // Starting from 2, successive presses give 3, 1, 2, 3, and so on.
                            if (++visibleRows > 3)
                                visibleRows = 1;
                            // updateViewLayout needs the panel attached, so the resize is applied
                            // only while it is shown. A hidden panel takes the new count the next
                            // time repositionPanel runs.
                            if (panelShown)
                                repositionPanel();
                            Toast.makeText(
                                    NotepadService.this,
                                    "Notepad has " + visibleRows + " visible rows.",
                                    Toast.LENGTH_SHORT
                            ).show();
                        } catch (Exception ex) {
                            notificationManager.cancel(1);   //notificationID = 1
                            hidePopups(NotepadService.this);
                            unregisterReceiver(this);
                            stopSelf();
                            Toast.makeText(
                                    NotepadService.this,
                                    "Error resetting Notepad. Try restarting app.",
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Inflates the panel and then one entry view per rows element into its status container. Each
     * entry and its sub-views are tagged with the entry's position within its container. The
     * method also wires each entry's status area to open the selection menu. Only the views are
     * rebuilt; windows are not touched, so the caller decides when the new panelView is added.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void populatePanel() {
        LinearLayout linearLayout = new LinearLayout(NotepadService.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a non-null root and no attach flag, inflate attaches the layout to the new
        // LinearLayout and returns that root, so panelView is the wrapper holding the layout.
        panelView = inflater.inflate(R.layout.fragment_home, linearLayout);
        // Starts at 0, which no container uses, so the first entry always triggers the container
        // lookup below.
        byte rowIDByte = 0;
        byte indexByte, rowIndex = 0;
        byte rowCount = (byte)rows.size();
        for(indexByte=0; indexByte < rowCount;indexByte++) {
            BytePair pair = rows.get(indexByte);
            // Check if the row changed
            if (rowIDByte != pair.second) {
                rowIDByte = pair.second;
                // Records the list position where the current container begins, so each index
                // counts from 0 in each container. For rows with seconds [1,1,1,2,2], the indexes
                // come out 0,1,2,0,1.
                rowIndex = indexByte;
                linearLayout = panelView.findViewById(getRowContainerId(rowIDByte));
            }
            // Inflate the current row from labeltype_11.xml
            View inflatedView = LayoutInflater
                    .from(this)
                    .inflate(R.layout.labeltype_11, linearLayout, false);
            // Set the row index Tag
            byte index = (byte)(indexByte-rowIndex);
            // Entries are built with attachToRoot false so the layout params come from the
            // container without attaching early. The addView at the end of the loop attaches them.
            inflatedView.setTag(index);
            // Set the ID Tag
            TextView statusTextView = inflatedView.findViewById(R.id.statusTextView);

            statusTextView.setTag(index);
            // pair.second must lie between 1 and 5 to index the five status names.
            statusTextView.setText(statusNames[pair.second-1]);
            // Set the interactivity of the status LinerLayout
            final LinearLayout statusLayout = inflatedView.findViewById(R.id.statusLinearLayout);
            statusLayout.setTag(index);
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any status area while the menu is open closes it instead of opening
                    // a second one.
                    if (menuShown) {
                        windowManager.removeView(statusMenuView);
                        menuShown = false;
                    } else {
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT
                        );
                        params.gravity = Gravity.TOP | Gravity.START;
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        params.x = location[0];
                        params.y = location[1];
                        // The container three parents up identifies which row this item sits in;
                        // an unmatched ID leaves group at 0.
                        int idInt = ((LinearLayout)v.getParent().getParent().getParent()).getId();
                        byte group = 0;
                        switch (idInt) {
                            case R.id.playersLinearLayout:
                                group = 1;
                                break;
                            case R.id.safeLinearLayout:
                                group = 2;
                                break;
                            case R.id.susLinearLayout:
                                group = 3;
                                break;
                            case R.id.deadLinearLayout:
                                group = 4;
                                break;
                            case R.id.naLinearLayout:
                                group = 5;
                                break;
                        }
                        // The index is read from the tag when tapped, not taken from the loop, so
                        // a tag changed by renumberRows or addRowItem is the one used.
                        byte index = (Byte) statusLayout.getTag();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        LinearLayout linearLayout = new LinearLayout(NotepadService.this);
                        // A new menu view is inflated on each opening, so the listeners below
                        // always carry the group of the entry tapped most recently.
                        statusMenuView = inflater.inflate(R.layout.status_selection, linearLayout);
                        TextView selectionTextView = statusMenuView.findViewById(R.id.playerTextView);
                        selectionTextView.setOnTouchListener(new ClearOptionTouchListener(NotepadService.this, selectionTextView));
                        selectionTextView.setOnClickListener(new ClearOptionClickListener(NotepadService.this, group));
                        selectionTextView = statusMenuView.findViewById(R.id.safeTextView);
                        selectionTextView.setOnTouchListener(new GreenOptionTouchListener(NotepadService.this, selectionTextView));
                        selectionTextView.setOnClickListener(new GreenOptionClickListener(NotepadService.this, group));
                        selectionTextView = statusMenuView.findViewById(R.id.susTextView);
                        selectionTextView.setOnTouchListener(new RedOptionTouchListener(NotepadService.this, selectionTextView));
                        selectionTextView.setOnClickListener(new RedOptionClickListener(NotepadService.this, group));
                        selectionTextView = statusMenuView.findViewById(R.id.deadTextView);
                        selectionTextView.setOnTouchListener(new BlackOptionTouchListener(NotepadService.this, selectionTextView));
                        selectionTextView.setOnClickListener(new BlackOptionClickListener(NotepadService.this, group));
                        selectionTextView = statusMenuView.findViewById(R.id.naTextView);
                        selectionTextView.setOnTouchListener(new ShadeOptionTouchListener(NotepadService.this, selectionTextView));
                        selectionTextView.setOnClickListener(new ShadeOptionClickListener(NotepadService.this, group));
                        // The menu view carries the tapped entry's index, while each option
                        // listener is built with only the service and the group.
                        statusMenuView.setTag(statusLayout.getTag());
                        windowManager.addView(statusMenuView, params);
                        menuShown = true;
                    }
                }
            });
            // Set the text of the color legend
            TextView colorTextView = inflatedView.findViewById(R.id.colorTextView);
            colorTextView.setTag(index);
            String colorString = null;
            // pair.first must be 1 to 12. Any other value leaves both colour strings null, and the
            // parseColor call for the profile background then fails.
            switch (pair.first) {
                case 1:
                    colorString = "Red";
                    break;
                case 2:
                    colorString = "Blue";
                    break;
                case 3:
                    colorString = "Green";
                    break;
                case 4:
                    colorString = "Pink";
                    break;
                case 5:
                    colorString = "Orange";
                    break;
                case 6:
                    colorString = "Yellow";
                    break;
                case 7:
                    colorString = "Black";
                    break;
                case 8:
                    colorString = "White";
                    break;
                case 9:
                    colorString = "Purple";
                    break;
                case 10:
                    colorString = "Brown";
                    break;
                case 11:
                    colorString = "Cyan";
                    break;
                case 12:
                    colorString = "Lime";
                    break;
            }
            colorTextView.setText(colorString);
            // Set the color of the profile image
            ImageView profileImageView = inflatedView.findViewById(R.id.profileImageView);
            profileImageView.setTag(index);
            String colorCodeString = null;
            switch (pair.first) {
                case 1:
                    colorCodeString = "#c51111";
                    break;
                case 2:
                    colorCodeString = "#132ed1";
                    break;
                case 3:
                    colorCodeString = "#117f2d";
                    break;
                case 4:
                    colorCodeString = "#ed54ba";
                    break;
                case 5:
                    colorCodeString = "#ef7d0d";
                    break;
                case 6:
                    colorCodeString = "#f5f557";
                    break;
                case 7:
                    colorCodeString = "#3f474e";
                    break;
                case 8:
                    colorCodeString = "#d6e0f0";
                    break;
                case 9:
                    colorCodeString = "#6b2fbb";
                    break;
                case 10:
                    colorCodeString = "#71491e";
                    break;
                case 11:
                    colorCodeString = "#38fedc";
                    break;
                case 12:
                    colorCodeString = "#50ef39";
                    break;
            }
            // Sets the entry's colour swatch to the code chosen by pair.first.
            profileImageView.setBackgroundColor(Color.parseColor(colorCodeString));
            // Set the interactivity of the notes ImageView
            ImageView notesImageView = inflatedView.findViewById(R.id.notesImageView);
            notesImageView.setTag(index);
            notesImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Set the background of the row according to rowIDByte
            FrameLayout transparentFrameLayout = inflatedView.findViewById(R.id.transparentFrameLayout);
            // The background tint follows the row: none for row 1, green for 2, red for 3, dark
            // for 4 and 5; only row 4 shows the crossed-out text view.
            switch (rowIDByte) {
                // rowIDByte is the container of the current entry, set by the change check at the
                // top of the loop.
                case 1: transparentFrameLayout.setBackgroundColor(Color.parseColor("#00000000")); break;
                case 2: transparentFrameLayout.setBackgroundColor(Color.parseColor("#4400AA00")); break;
                case 3: transparentFrameLayout.setBackgroundColor(Color.parseColor("#66FF0000")); break;
                case 4:
                    transparentFrameLayout.setBackgroundColor(Color.parseColor("#55000000"));
                    inflatedView.findViewById(R.id.crossedXTextView).setVisibility(View.VISIBLE);
                    break;
                case 5: transparentFrameLayout.setBackgroundColor(Color.parseColor("#55000000")); break;
            }
            // Add the current row to the parent LinearLayout
            linearLayout.addView(inflatedView);
        }
        // The loading view is hidden only after every entry has been added, so a failure partway
        // through leaves it covering the panel.
        panelView.findViewById(R.id.loadingScreen).setVisibility(View.GONE);

    }
    /**
     * Maps status ids 1 to 5 to their containers; the status click handler maps these same
     * containers back to groups. Any other id returns 0, which is not a generated resource id, so
     * lookups with it find no container.
     */
    public final int getRowContainerId(byte rowIDByte) {
        switch (rowIDByte) {
            case 1: return R.id.playersLinearLayout;
            case 2: return R.id.safeLinearLayout;
            case 3: return R.id.susLinearLayout;
            case 4: return R.id.deadLinearLayout;
            case 5: return R.id.naLinearLayout;
            default:
                return 0;
        }
    }
    /**
     * Sizes the panel window and places it below the icon. With offsetRows negative, the height is
     * rowHeight times ((visibleRows - 2) - offsetRows): with rowHeight 100, visibleRows 3 and
     * offsetRows -1, rawSize is -200 and the height is 200.
     */
    public final void repositionPanel() {
        WindowManager.LayoutParams params;
        if (offsetRows < 0) {
            int rawSize = (rowHeight * ((visibleRows - 2) * -1 + offsetRows));
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    (-1 * rawSize),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            int[] location = new int[2];
            iconView.getLocationOnScreen(location);

        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            int[] location = new int[2];
            iconView.getLocationOnScreen(location);
        }

        // Measured from the top of the screen. With the icon at its starting y of 25 and height
        // 150, the panel starts at 175, right at the icon's lower edge.
        params.y = iconView.getHeight() + 25;
        params.gravity = Gravity.TOP;
        // Throws if panelView is not attached, so callers check panelShown first.
        windowManager.updateViewLayout(panelView, params);
    }
    /**
     * Order matters: rows must exist before populatePanel reads it, and windowManager must be set
     * before the icon is added. The notification is posted even when adding the icon fails, so its
     * buttons can still stop the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        rows = new ArrayList<BytePair>();
        // The pre-increment in the body gives colours 1 through 12. The loop ends once i reaches
        // 12, so there are twelve entries, all in container 1.
        for (byte i = 0; i < 12; ) {
            rows.add(new BytePair(++i, (byte)1, ""));
        }
        commandReceiver = new BroadcastReceiverListener();
        // The second action is the one the notification intents really carry, because each one
        // replaces its custom action with setAction below.
        IntentFilter intentFilter = new IntentFilter("com.gartetra.amongusnotepad.notification_option");
        intentFilter.addAction(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(commandReceiver, intentFilter);
        windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);
        iconView = new ImageView(this);
        iconView.setImageResource(R.mipmap.ic_launcher_round);
        // (-1 == MATCH_PARENT), (-2 == WRAP_CONTENT)
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                150,
                150,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        populatePanel();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 25;
        params.y = 25;
        try {
            // DragTouchListener shares this params instance, which is the one the icon window is
            // added with.
            iconView.setOnTouchListener(new DragTouchListener(this, params));
            iconView.setOnClickListener(new OpenPanelClickListener(this));
            // Adding an overlay window fails when the app may not draw over other apps. The
            // exception is dropped and the icon stays unattached.
            windowManager.addView(iconView, params);
        } catch (Exception ignored) {
        }
        Context context = getApplicationContext();
        notificationManager = NotificationManagerCompat.from(context);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground);
        String appName = getResources().getString(R.string.app_name);
        // Notification Layout setup
        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.notification_window_panel);
        notificationLayout.setTextViewText(R.id.titleTextView, appName);
        notificationLayout.setTextViewText(R.id.descriptionTextView, "Popup window configuration panel");
        Intent intent;
        PendingIntent pendingIntent;
        Bundle bundle;
            // Visible Rows
        intent = new Intent("com.gartetra.amongusnotepad.notification_option");
        // setAction overwrites the action passed to the constructor, so only
        // ACTION_CLOSE_SYSTEM_DIALOGS is delivered.
        intent.setAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        bundle = new Bundle();
        bundle.putByte("notification_option", (byte)4);
        intent.putExtras(bundle);
        // Each button uses its own request code (4, 3, 2, 1). PendingIntent matching ignores
        // extras, so with a shared code FLAG_UPDATE_CURRENT would merge all four into one intent
        // carrying the last extra.
        pendingIntent = PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.rowsLinearLayout, pendingIntent);
            // Notepad Reset
        intent = new Intent("com.gartetra.amongusnotepad.notification_option");
        intent.setAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        bundle = new Bundle();
        bundle.putByte("notification_option", (byte)3);
        intent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.resetLinearLayout, pendingIntent);
            // Notepad Lock
        intent = new Intent("com.gartetra.amongusnotepad.notification_option");
        intent.setAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        bundle = new Bundle();
        bundle.putByte("notification_option", (byte)2);
        intent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.lockLinearLayout, pendingIntent);
            // EXIT bundle
        intent = new Intent("com.gartetra.amongusnotepad.notification_option");
        intent.setAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        bundle = new Bundle();
        bundle.putByte("notification_option", (byte)1);
        intent.putExtras(bundle);
        pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationLayout.setOnClickPendingIntent(R.id.exitLinearLayout, pendingIntent);
        // Foreground Notification setup
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel1");
        // "channel1" must already exist on API 26 and up for the notification to show.
        builder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        // Scale the large icon down to the compat maximum on older versions
        if (icon != null && Build.VERSION.SDK_INT < 27) {
            // Scales by the tighter of the two ratios to keep the aspect ratio. For a 200x150 icon
            // against a 128x128 limit, the scale is min(0.64, 0.853) = 0.64, giving 128x96.
            Resources resources = builder.mContext.getResources();
            int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
            if (icon.getWidth() > maxWidth || icon.getHeight() > maxHeight) {
                // Math.max(1, ...) keeps a zero dimension from causing a division by zero.
                double scale = Math.min((double) maxWidth / Math.max(1, icon.getWidth()),
                        (double) maxHeight / Math.max(1, icon.getHeight()));
                icon = Bitmap.createScaledBitmap(icon, (int) Math.ceil(icon.getWidth() * scale),
                        (int) Math.ceil(icon.getHeight() * scale), true);
            }
        }
        builder.setLargeIcon(icon);
        builder.setCustomContentView(notificationLayout);
        builder.setCustomBigContentView(notificationLayout);
        builder.setContentTitle(appName);
        builder.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away, so the exit button stays
        // reachable while the service runs.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        Notification notification = builder.build();
        // Id 1 is the one cancelled by the receiver's exit and error paths.
        notificationManager.notify(1, notification);   //notificationID = 1
    }
    @Override
    public IBinder onBind(Intent intent) {return null;}
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Runs when the app's task is removed from recents. It clears the notification and popups and
     * stops the service; the icon window is removed later in onDestroy.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Cancel the notification
        notificationManager.cancelAll();
        if (menuShown) {
            windowManager.removeView(statusMenuView);
            menuShown = false;
        }
        if (panelShown) {
            windowManager.removeView(panelView);
            panelShown = false;
        }
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }
    /**
     * onBind returns null, so clients get no binder; this override only clears notifications
     * before deferring to the default.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        notificationManager.cancelAll();
        return super.onUnbind(intent);
    }
    /**
     * This is Context.stopService, used to stop a named service. Every notification from this app
     * is cleared before the call is passed on.
     */
    @Override
    public boolean stopService(Intent intent) {
        // Cancel the notification
        notificationManager.cancelAll();
        return super.stopService(intent);
    }
    /**
     * The try blocks let teardown continue when a step has already run. After option 1, for
     * example, the receiver is already unregistered and unregistering again throws.
     */
    @Override
    public void onDestroy() {
        // The flags are not reset here because the service object is being destroyed.
        if (menuShown)
            windowManager.removeView(statusMenuView);
        if (panelShown)
            windowManager.removeView(panelView);
        try {
            stopSelf();
        } catch (Exception ignored) {
        }
        try {
            if (commandReceiver != null)
                unregisterReceiver(commandReceiver);
        } catch (Exception ignored) {
        }
        // The icon has no parent when addView failed in onCreate, and then it is not removed.
        if (iconView != null && iconView.getParent() != null)
            windowManager.removeView(iconView);
        super.onDestroy();
    }
}
