// Stands in for the phone's window manager service in one rule that Robolectric leaves out: a window
// over other apps is refused while the app may not draw over other apps.
package host;

import android.provider.Settings;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

@Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
public class OverlayPermissionWindows extends ShadowWindowManagerGlobal {
    /** WindowManagerGlobal.ADD_PERMISSION_DENIED, which makes the app's addView throw. */
    public static final int ADD_PERMISSION_DENIED = -8;

    @Override
    protected WindowSessionDelegate createWindowSessionDelegate() {
        return new WindowSessionDelegate() {
            @Override
            protected Object addToDisplay(Object[] args) {
                for (Object arg : args)
                    if (arg instanceof WindowManager.LayoutParams
                            && ((WindowManager.LayoutParams) arg).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            && !Settings.canDrawOverlays(RuntimeEnvironment.getApplication()))
                        return ADD_PERMISSION_DENIED;
                return super.addToDisplay(args);
            }
        };
    }
}
