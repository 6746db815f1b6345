// Stands in for the phone that hosts the app: under Robolectric it plays the system's part, starting
// the activities and services that the app asks for, and prints what each screen shows.
package host;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartetra.notepadamongus.LoadingActivity;

import app.ads.AdSettings;
import app.ads.LoadingTask;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start: mvn -q test -Dtest=AppHost [-Dhost.document=FILE] [-Dhost.overlay=false] [-Dhost.notifications=false]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** What the app asked of other apps (settings screens, the store page). */
    public final List<Intent> systemIntents = new ArrayList<>();
    /** The other app's screen that the user is on, if any. */
    public ShadowActivity.IntentForResult away;
    public boolean print;

    @Test
    public void start() throws Exception {
        print = true;
        prepare(System.getProperty("host.document", "stubs/host/update-document.txt"));
        launch();
        follow(3000);
        printState();
    }

    /** Registers the keystore, starts the time and document servers and grants the permissions. */
    public void prepare(String document) throws Exception {
        AndroidKeyStoreProvider.install();
        SntpServer.start();
        System.setProperty("app.timeServer", "127.0.0.1");
        System.setProperty("app.updateUrl", DocumentServer.serve(Paths.get(document)));
        allowOverlay(!"false".equals(System.getProperty("host.overlay")));
        shadowOf(app.getSystemService(NotificationManager.class))
                .setNotificationsEnabled(!"false".equals(System.getProperty("host.notifications")));
    }

    public void allowOverlay(boolean allowed) {
        ShadowSettings.setCanDrawOverlays(allowed);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    public void launch() {
        show(Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)));
    }

    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    /** Runs the app, doing what it asks of the system, until nothing has happened for quietMillis. */
    public void follow(long quietMillis) {
        long deadline = System.currentTimeMillis() + 30000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step() | loading())
                quietSince = System.currentTimeMillis();
            sleep(20);
        }
    }

    /** Whether the app's loader or update check is still at work. */
    public static boolean loading() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && (thread instanceof LoadingTask || thread instanceof AdSettings.UpdateCheckThread))
                return true;
        return false;
    }

    /** One round of the system's work; true when something happened. */
    public boolean step() {
        ShadowApplication system = shadowOf(app);
        boolean acted = false;
        // A stopped service is destroyed at once here, even if clients are bound to it; the system
        // would keep a bound service running until they unbind.
        for (Intent intent; (intent = system.getNextStoppedService()) != null; acted = true)
            stopService(intent.getComponent().getClassName());
        for (Map.Entry<String, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet()))
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                stopService(entry.getKey());
                acted = true;
            }
        for (Intent intent; (intent = system.getNextStartedService()) != null; acted = true) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name))
                services.put(name, Robolectric.buildService(load(name).asSubclass(Service.class), intent).create());
            // Every start command gets flags 0 and start id 1, whereas the system gives each start
            // request a new start id.
            services.get(name).withIntent(intent).startCommand(0, 1);
        }
        for (Intent intent; (intent = system.getNextStartedActivity()) != null; acted = true) {
            // An intent with no component is only recorded here and never resolved to another
            // app's activity, unlike the system, which would open that app; the current top
            // activity is stopped to stand in for leaving the app, until comeBack brings it back.
            if (intent.getComponent() == null) {
                systemIntents.add(intent);
                if (print)
                    log("(the system would open " + intent.getAction() + " " + intent.getDataString() + ")");
                ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
                away = shadowOf(top.get()).getNextStartedActivityForResult();
                top.pause().stop().saveInstanceState(new Bundle());
                continue;
            }
            show(Robolectric.buildActivity(load(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities))
            if (controller.get().isFinishing()) {
                boolean top = controller == activities.get(activities.size() - 1);
                activities.remove(controller);
                if (top && away == null)
                    controller.pause().stop();
                controller.destroy();
                if (top && !activities.isEmpty())
                    activities.get(activities.size() - 1).restart().resume();
                acted = true;
            }
        return acted;
    }

    /** Brings the user back from the other app's screen: the activity restarts, gets its result where it asked for one, and resumes. */
    public void comeBack(int resultCode) {
        ActivityController<? extends Activity> top = activities.get(activities.size() - 1);
        top.restart();
        if (away.requestCode >= 0)
            shadowOf(top.get()).receiveResult(away.intent, resultCode, null);
        top.resume();
        away = null;
    }

    public void show(ActivityController<? extends Activity> controller) {
        if (!activities.isEmpty())
            activities.get(activities.size() - 1).pause().stop();
        activities.add(controller);
        controller.setup();
        // Window focus is handed straight to the new activity after setup, rather than coming from
        // a window manager.
        controller.get().onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        if (print)
            printScreen(controller.get().getClass().getSimpleName(), controller.get().getWindow().getDecorView());
    }

    public void stopService(String name) {
        ServiceController<? extends Service> controller = services.remove(name);
        if (controller != null)
            controller.destroy();
    }

    public void printState() {
        if (current() != null)
            printScreen(current().getClass().getSimpleName(), current().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                printScreen("dialog", dialog.getWindow().getDecorView());
        for (View window : overlayWindows())
            printScreen("overlay window " + window.getClass().getSimpleName(), window);
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
            log("== notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    public List<View> overlayWindows() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews())
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                overlays.add(view);
        return overlays;
    }

    public void printScreen(String title, View root) {
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        log("== " + title + ":" + texts);
    }

    /** The texts of the visible views below root, " | " between them. */
    public static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(texts.length() == 0 ? " " : " | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    public static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void log(String line) {
        System.out.println(line);
    }
}
