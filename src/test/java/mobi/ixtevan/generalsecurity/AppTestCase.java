package mobi.ixtevan.generalsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mobi.ixtevan.generalsecurity.activity.MainActivity;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.utils.S;
import mobi.ixtevan.http.FooPetition;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/**
 * Base of the app's tests: the replacement servers are up, replies are waited for on the main
 * looper, and what the process keeps in statics from one App to the next is dropped after each
 * test (Framework.init and Petition.prepare keep their first instance for the process).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServers servers;

    @Before
    public void startServers() {
        servers = StubServers.start();
        // Each test starts online, whatever an earlier test set.
        servers.setOffline(false);
    }

    @After
    public void dropStatics() throws Exception {
        // Cleared so the next test's App initializes again instead of reusing this test's
        // instance.
        setStatic(Class.forName("mobi.ixtevan.framework.Framework"), "instance", null);
        // S.prefs keeps loaded preferences in these statics. Left set, the next test would see
        // this test's values.
        setStatic(S.prefs.class, "data", null);
        setStatic(S.prefs.class, "datas", null);
        Petition.mAppContext = null;
        FooPetition.mAppContext = null;
        MainActivity.home = false;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; replies come from background threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 15 s limit. Replies come from background threads, so the looper is run every 20 ms
        // until then.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for requests whose effect is that nothing shows. */
    protected static void settle() throws Exception {
        // 25 rounds of 20 ms, about half a second plus the time spent idling the looper.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one asked to open, checking which one it is. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen that was opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    protected static boolean shown(View view) {
        // Only the view's own flag counts. A visible view inside a hidden parent still passes.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
