/*
 * Runs the main screen: it chooses among a notepad fragment and two permission fragments from the
 * overlay and notification permissions, and keeps the main controls behind a loading screen until
 * adState leaves 0 or 10 seconds pass. onCreate starts the loaders and reads the launch extra
 * canDrawOverlays; onStart then spawns a thread that polls adState, while the loader callbacks and
 * onWindowFocusChanged move adState and locked. showMainButtons ends the wait, and later onStart
 * calls and permission results re-check permissions and swap fragments as overlayMode records. The
 * notepad itself runs as NotepadService, started and stopped by intent.
 */
package com.gartetra.notepadamongus;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.AddViewRunnable;
import app.ads.AdSettings;
import app.ads.HomeFragment;
import app.ads.NotificationPermissionFragment;
import app.ads.OverlayPermissionFragment;
import app.ads.StopwatchTimer;

import c.c.b.a.a.c_2;
import c.c.b.a.a.k;
import c.c.b.a.a.l;
import c.c.b.a.a.n;
import c.c.b.a.b.j.j;
import c.c.b.a.e.a.f;
import c.c.b.a.e.a.kn2;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public Toolbar toolbar;
    public Button serviceButton;
    public StopwatchTimer timer;
    public AdSettings config;
    public k adLoader;
    /**
     * Volatile because it is written on the UI thread and by loader callbacks while the onStart
     * thread polls it. Values used: 0 waiting, 1 set by callback a(l), 2 set by v(), 4 set just
     * before each adLoader.a() call, 10 once showMainButtons has run.
     */
    public volatile byte adState;

    public RelativeLayout overlaySettingsLayout;
    public HomeFragment notepadFragment;

    /**
     * Records the shown fragment: "0" notepad, "A" overlay permission, "B" notification
     * permission. onStart compares it so the same fragment is not replaced again, and
     * onNavigationItemSelected acts only in "0".
     */
    public String overlayMode;
    public boolean unfocused;
    /**
     * While true, back presses and drawer items are ignored; set by callback x() and by the
     * onStart runnable, cleared only in showMainButtons.
     */
    public boolean locked;
    /**
     * Defaults to false for each new instance, so a recreated activity, for example after
     * rotation, runs the ad wait again.
     */
    public boolean initialized;

    public interface NotificationPermissionCallback extends NotificationPermissionFragment.NotificationPermissionListener
    {
        void onChoice(boolean submit);
    }

    public interface OverlayPermissionCallback extends OverlayPermissionFragment.OverlayPermissionListener
    {
        void onChoice(boolean submit);
    }

    public MainActivity()
    {
        unfocused = false;
        adState = 0;
        locked = false;
        config = AdSettings.getInstance();
    }

    /**
     * Ends the loading phase and can be reached from callback n(), the onStart thread and later
     * onStart calls, so it may run more than once; each run re-wires the button and, in notepad
     * mode, starts the service again.
     */
    public final void showMainButtons()
    {
        serviceButton = findViewById(R.id.notepadServiceButton);

        serviceButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Stopping first makes the service be created anew; startService alone on a
                // running service only delivers another start command.
                stopNotepadService();
                startNotepadService();
            }
        });

        if(overlayMode.equals("0"))
        {
            // Any exception from startService, such as the IllegalStateException Android throws
            // for starts while the app is in the background, is ignored so the loading screen
            // still hides.
            try
            {
                startNotepadService();
            }
            catch(Exception e) { }
        }

        // onStart's later branch restarts the service only when adState is 10, so this marks that
        // the gate has passed.
        adState = 10;          // Show main menu buttons.
        locked = false;

        RelativeLayout loadingScreenLayout = findViewById(R.id.loadingScreenRelativeLayout);
        loadingScreenLayout.setVisibility(View.GONE);
    }

    public final void showNotepadFragment()
    {
        overlayMode = "0";

        overlaySettingsLayout = findViewById(R.id.overlaySettingsRelativeLayout);
        overlaySettingsLayout.setVisibility(View.VISIBLE);

        notepadFragment = new HomeFragment();
        // commitAllowingStateLoss lets the replace run after onSaveInstanceState, as can happen
        // from onActivityResult or onStart, at the cost that the change may be lost if the state
        // is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, notepadFragment).commitAllowingStateLoss();
    }

    public final void showNotificationFragment()
    {
        overlayMode = "B";

        overlaySettingsLayout = findViewById(R.id.overlaySettingsRelativeLayout);
        overlaySettingsLayout.setVisibility(View.GONE);

        NotificationPermissionFragment notificationFragment = new NotificationPermissionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, notificationFragment).commitAllowingStateLoss();

        // The commit is scheduled, not run, so the fragment is not attached yet when its listener
        // is assigned.
        notificationFragment.listener = new NotificationPermissionCallback()
        {
            public void onChoice(boolean submit)
            {
                if(submit)
                {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    // The app_package and app_uid extras are read by older Android releases and
                    // EXTRA_APP_PACKAGE by newer ones; request code 3 routes the return to
                    // onActivityResult.
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", MainActivity.this.getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    startActivityForResult(intent, 3);
                }
                else
                {
                    // Going straight to the dispatcher skips this class's onBackPressed, so the
                    // locked check there does not apply.
                    MainActivity.this.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
    }

    public final void showOverlayFragment()
    {
        overlayMode = "A";

        overlaySettingsLayout = findViewById(R.id.overlaySettingsRelativeLayout);
        overlaySettingsLayout.setVisibility(View.GONE);

        OverlayPermissionFragment overlayFragment = new OverlayPermissionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, overlayFragment).commitAllowingStateLoss();

        overlayFragment.listener = new OverlayPermissionCallback()
        {
            public void onChoice(boolean submit)
            {
                if(submit)
                {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 2);
                }
                else
                {
                    MainActivity.this.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case 2:
                if(getOverlayPermissionState() != 2)
                    break;

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

                if(!notificationManagerCompat.areNotificationsEnabled())
                {
                    showNotificationFragment();
                    break;
                }

                showNotepadFragment();
                stopNotepadService();
                startNotepadService();
                break;

            case 3:
                NotificationManagerCompat manager = NotificationManagerCompat.from(this);

                if(!manager.areNotificationsEnabled())
                    break;

                byte state = getOverlayPermissionState();

                if(state == 2)
                {
                    showNotepadFragment();
                    stopNotepadService();
                    startNotepadService();
                }
                else if(state == 1)
                {
                    showOverlayFragment();
                }
                else
                {
                    Toast toast = Toast.makeText(MainActivity.this, "Error loading overlay notepad. Restart/Reinstall app.", Toast.LENGTH_LONG);
                    toast.show();
                    showNotepadFragment();
                }

                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // While locked, back presses do nothing until showMainButtons clears the flag.
        if(locked)
            return;

        if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before anything else so the equals checks elsewhere never see null, even when the
        // launch extra is missing and no fragment is shown.
        overlayMode = "0";
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // config.active selects between adUnitIds entries 1 and 2 for initAds, while entry 0 goes
        // to the adView built below.
        if(config.active)
            initAds(config.adUnitIds[1]);
        else
            initAds(config.adUnitIds[2]);

        String adUnitId = config.adUnitIds[0];
        c.c.b.a.a.e adRequest = new c.c.b.a.a.e.a_2().a();

        LinearLayout layout = findViewById(R.id.ad_banner);
        c.c.b.a.a.g adView = new c.c.b.a.a.g(this.getApplicationContext());
        adView.setAdSize(c.c.b.a.a.f.f);
        adView.setAdUnitId(adUnitId);
        adView.a(adRequest);
        AddViewRunnable adviewRunnable = new AddViewRunnable(this, layout, adView);
        runOnUiThread(adviewRunnable);

        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);

        //  Use the toolbar as the action bar.
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.home);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);

        //  Sync the drawer indicator with the drawer state.
        toggle.syncState();

        // The extra defaults to 0 when absent; values 1 and 2 follow the meaning returned by
        // getOverlayPermissionState, and 0 leads only to the error toast with no fragment shown.
        byte state = getIntent().getByteExtra("canDrawOverlays", (byte) 0);

        if(state == 1)
        {
            showOverlayFragment();
        }
        else if(state == 2)
        {
            //  Immediate notification permission check
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

            if(!notificationManagerCompat.areNotificationsEnabled())
                showNotificationFragment();
            else
                showNotepadFragment();
        }
        else
        {
            Toast toast = Toast.makeText(MainActivity.this, "Error loading overlay notepad. Restart/Reinstall app.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        // Drawer items are ignored, and the drawer left open, while locked or while a permission
        // fragment is showing.
        if(!locked && overlayMode.equals("0"))
        {
            if(menuItem.getItemId() == R.id.about)
            {
                Intent aboutIntent = new Intent(this, Activity_About.class);
                startActivity(aboutIntent);
            }
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    /**
     * Returns 2 when overlays can be drawn and 1 otherwise; every failure path, including any
     * exception caught below, ends at 1.
     */
    public final byte getOverlayPermissionState()
    {
        Context context = getApplicationContext();

        if(Settings.canDrawOverlays(context))
            return 2;

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        try
        {
            if(appOpsManager == null)
            {
                //  No AppOpsManager: test by adding an overlay view.
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                if(windowManager == null)
                {
                    return 1;
                }

                // Adding a TYPE_APPLICATION_OVERLAY window throws when the permission is missing,
                // so reaching return 2 means the add succeeded; otherwise the exception falls to
                // the catch and 1 is returned.
                View dummyView = new View(context);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        0, 0,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSPARENT
                );
                dummyView.setLayoutParams(params);
                windowManager.addView(dummyView, params);
                windowManager.removeView(dummyView);
                return 2;
            }

            // Outside a binder call, Binder.getCallingUid returns this process's own uid, so the
            // op is checked for this app.
            if(appOpsManager.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED)
                return 2;
        }
        catch(Exception e) { }

        return 1;
    }

    /**
     * Builds the ad request, sets the unit id and attaches the callback object before sending the
     * request at the end. The callbacks move state: a(l) sets adState 1, v() sets 2, x() sets
     * locked, and n() purges the token through config and calls showMainButtons.
     */
    public final void initAds(String adUnitId)
    {
        c.c.b.a.a.e adRequest = new c.c.b.a.a.e.a_2().a();

        adLoader = new k(this);
        adLoader.a(adUnitId);
        adLoader.a(new c_2()
        {
            @Override
            public void a(l errorCode)
            {
                adState = 1;        // Ad failed to load.
            }

            @Override
            public void l()
            {
            }

            @Override
            public void o()
            {
            }

            @Override
            public void n()
            {
                config.purgeAdToken();
                showMainButtons();
            }

            @Override
            public void x()
            {
                locked = true;
            }

            @Override
            public void v()
            {
                adState = 2;
            }

            @Override
            public void q()
            {
            }
        });

        n metadataListener = new n()
        {
        };

        kn2 adManager = adLoader.a;

        try
        {
            adManager.k = metadataListener;

            if(adManager.e != null)
                adManager.e.a(new f(metadataListener));
        }
        catch(RemoteException e)
        {
            j.d("#007 Could not call remote method.", e);
        }

        adLoader.a(adRequest);
    }

    @Override
    public void onStart()
    {
        // The flag makes the ad wait run once for each activity. Later starts, such as returning
        // from a settings screen, take the else branch.
        if (!initialized)
        {
            // The thread spins until adState leaves 0 or 10 seconds pass. For example, if a(l)
            // fires at 3 seconds, adState becomes 1, the loop ends and the else branch shows the
            // main buttons; if nothing fires, the loop ends at 10 seconds with adState 0, with the
            // same result.
            new Thread(new Runnable()
            {
                public void run()
                {
                    //  Wait up to 10 seconds for the ad to respond.
                    timer = new StopwatchTimer();
                    timer.start();
                    double seconds = timer.getElapsedSeconds();
                    while (seconds < 10)
                    {
                        if(adState != 0)
                            seconds = 10;
                        else
                            seconds = timer.getElapsedSeconds();
                    }

                    // Only state 2 from v() takes this branch; UI work is posted with
                    // runOnUiThread because views may only be touched from the UI thread.
                    if(adState == 2)
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                locked = true;
                                // The ad is shown only while the window has focus; otherwise it
                                // stays ready (state 2) until focus returns or the next onStart.
                                if(!unfocused)
                                {
                                    adState = 4;
                                    adLoader.a();
                                }
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                showMainButtons();
                            }
                        });
                    }
                }
            }).start();
            // Set on the UI thread right after the thread starts, so later onStart calls take the
            // else branch even while the wait is still running.
            initialized = true;
        }
        else
        {
            // The user may have changed permissions in settings, so they are re-read; each
            // fragment is replaced only when overlayMode shows a different one.
            byte state = getOverlayPermissionState();

            if(state == 1)
            {
                if(!overlayMode.equals("A"))
                    showOverlayFragment();
            }
            else if(state == 2)
            {
                NotificationManagerCompat manager = NotificationManagerCompat.from(this);

                if(manager.areNotificationsEnabled())      // Granted
                {
                    if(!overlayMode.equals("0"))
                        showNotepadFragment();
                }
                else        // Not granted
                {
                    if(!overlayMode.equals("B"))
                        showNotificationFragment();
                }
            }
            else
            {
                Toast toast = Toast.makeText(MainActivity.this, "Error loading overlay notepad. Restart/Reinstall app.", Toast.LENGTH_LONG);
                toast.show();
            }

            // The service is restarted only in notepad mode after the gate has passed; otherwise
            // the ad state decides whether the main buttons can be shown now.
            if(overlayMode.equals("0") && adState == 10)
            {
                try
                {
                    startNotepadService();
                }
                catch(Exception e) { }
            }
            else
            {
                // adState 1 means callback a(l) fired, so the gate opens at once.
                if (adState == 1)
                    showMainButtons();
                else if(adLoader != null)
                {
                    kn2 adManager = adLoader.a;
                    boolean loaded;

                    try
                    {
                        loaded = adManager.e != null && adManager.e.X();
                    }
                    catch (RemoteException e)
                    {
                        j.d("#007 Could not call remote method.", e);
                        loaded = false;
                    }

                    if (loaded)          // Has been loaded.
                    {
                        try
                        {
                            // adState is set to 4 before calling a(), which keeps the not-loading
                            // check below from opening the gate on a later start; if a() throws,
                            // the gate opens instead.
                            adState = 4;
                            adLoader.a();
                        }
                        catch (Exception e)
                        {
                            showMainButtons();
                        }
                    }
                    else
                    {
                        boolean loading = false;

                        try
                        {
                            if (adManager.e != null)
                                loading = adManager.e.s();
                        }
                        catch (RemoteException e)
                        {
                            j.d("#007 Could not call remote method.", e);
                        }

                        // adState 4 means a() was already called, so the gate is left to the
                        // callbacks.
                        if (!loading && adState != 4)        // Not loading.
                            showMainButtons();
                    }
                }
                else
                    showMainButtons();
            }
        }
        super.onStart();
    }

    public final void startNotepadService()
    {
        Intent intent = new Intent(MainActivity.this, NotepadService.class);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startService(intent);    //calls NotepadService.java
    }

    public final void stopNotepadService()
    {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, NotepadService.class);
        intent.setData(Uri.parse("package:" + getPackageName()));
        stopService(intent);
    }

    @Override
    public void onDestroy()
    {
        // onDestroy also runs when the activity is recreated, for example on rotation, so the
        // service stops then too; exceptions are ignored.
        super.onDestroy();
        try
        {
            stopNotepadService();
        }
        catch(Exception e) { }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        navigationView.setCheckedItem(R.id.home);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        unfocused = !hasFocus;
        // This completes the case where the onStart runnable found the window unfocused and left
        // adState at 2: once focus returns, the deferred call runs.
        if(hasFocus && locked && adState == 2)
        {
            adState = 4;
            adLoader.a();
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
