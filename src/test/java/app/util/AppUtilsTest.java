/*
 * Pins the observed results of the AppUtils helpers and of AdSettings.IntervalTimerTask under
 * Robolectric, which supplies a real application for the RecyclerView.
 */
package app.util;

import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdSettings;
import app.provider.context.c42;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void helpersAndIntervalTimerTaskDoWhatTheirCodeStates() {
        assertEquals(5, AppUtils.lengthPlus("abc", 2));
        // 6 - 2 = 4, so a null string counts as four characters, the length of "null".
        assertEquals(6, AppUtils.lengthPlus(null, 2));
        assertEquals("count: 12", AppUtils.concatWithInt(2, "count: ", 12));
        // The leading 1 does not appear in the result; only the strings and the later ints are
        // joined in order.
        assertEquals("a1b2", AppUtils.concatMixed(1, "a", 1, "b", 2));
        assertEquals("xyz", AppUtils.concatFour(1, "x", "y", "z"));
        assertEquals("wxyz", AppUtils.newStringBuilderFour(1, "w", "x", "y", "z").toString());

        StringBuilder builder = AppUtils.startStringBuilder("view ");
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        String info = AppUtils.appendViewInfo(view, builder);
        // appendViewInfo appends the view's toString to the given builder and returns the
        // builder's text, so both strings match.
        assertEquals("view " + view, info);
        assertEquals(info, builder.toString());

        RemoteException remote = AppUtils.createRemoteException("message", new IllegalStateException());
        // The created exception keeps neither the message nor the cause it was given.
        assertNull(remote.getMessage());
        assertNull(remote.getCause());

        LinkedHashMap<String, c42> map = new LinkedHashMap<>();
        c42 value = new c42();
        try {
            // A null in the third position throws before anything is put, which is why the map is
            // still empty afterwards.
            AppUtils.validateAndPut("key", "value", null, "key", map, "name", value);
            fail();
        } catch (NullPointerException expected) {
        }
        assertTrue(map.isEmpty());
        // The value is stored under the sixth argument, "name", not under "key".
        AppUtils.validateAndPut("key", "value", value, "key", map, "name", value);
        assertSame(value, map.get("name"));

        AdSettings.IntervalTimerTask task = AdSettings.getInstance().new IntervalTimerTask();
        // Cancelling the task's own timer leaves only the explicit run calls to advance ticks.
        task.timer.cancel();
        for (int i = 0; i < 600; i++)
            task.run();
        // Each run adds one up to 600; the 601st run resets the count to 0.
        assertEquals(600, task.ticks);
        task.run();
        assertEquals(0, task.ticks);
    }
}
