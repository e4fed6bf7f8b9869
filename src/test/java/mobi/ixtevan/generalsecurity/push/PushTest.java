/*
 * Tests push handling against the fake push server: notifications from messages, opening the news
 * details from a tap, the settings switch for pushes, and token registration. push() hands an
 * intent shaped like a GCM message to PushListenerService and returns every notification posted so
 * far. apiDevice runs one landing-page call so that the Session learns the API device id, which
 * the token-refresh test expects as fm_deviceid. The registration tests run
 * PushRegistrationService by hand and read the same token back from InstanceID.
 */
package mobi.ixtevan.generalsecurity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.Session;
import mobi.ixtevan.generalsecurity.activity.MainActivity;
import mobi.ixtevan.generalsecurity.activity.NewsDetailsActivity;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.utils.S;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTestCase {

    /**
     * The Robolectric application serves as the context for services, preferences and the
     * notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> push(String title, String description) {
        // The listener receives the "from" extra as the sender; title and description carry the
        // text that the notification and the details screen show.
        Intent message = new Intent().putExtra("from", "123456789012").putExtra("title", title)
                .putExtra("description", description);
        // startCommand runs the service synchronously, so the notifications exist when the manager
        // is read.
        Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** A25: a tap opens the pushed news whether the app is closed (a fresh start) or running. */
    @Test
    public void pushedNewsNotifiesAndItsTapOpensTheDetails() throws Exception {
        List<Notification> posted = push("Office hours", "Open on Saturday");
        assertEquals(1, posted.size());
        // getSavedIntent takes out the Intent wrapped in the notification's PendingIntent so that
        // it can be delivered to MainActivity.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("push", false));
        // The message also sets a preference flag that MainActivity reads before it opens the
        // details.
        assertTrue(S.prefs.shouldOpenPushDetails(app));

        // First case: MainActivity is created fresh from the tap intent, as when the app was
        // closed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        NewsDetailsActivity details = next(main.get(), NewsDetailsActivity.class);
        assertEquals("Office hours", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Open on Saturday",
                ((TextView) details.findViewById(R.id.description)).getText().toString());

        // Second case: a new push is sent, then the same tap reaches the running activity through
        // newIntent.
        push("Office hours", "Open on Saturday");
        main.newIntent(tap);
        details = next(main.get(), NewsDetailsActivity.class);
        assertEquals("Office hours", ((TextView) details.findViewById(R.id.title)).getText().toString());
    }

    /** A22 through the settings popup, and a push intent opens its details only once. */
    @Test
    public void notificationsRowSwitchesPushesOffAndOnAndATapOpensOnce() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        main.get().findViewById(R.id.settings_button).performClick();
        // settle lets the dialog fragment's transaction commit before the fragment is looked up by
        // its "SETTINGS" tag.
        settle();
        DialogFragment settings = (DialogFragment) main.get().getFragmentManager().findFragmentByTag("SETTINGS");
        final View row = settings.getDialog().findViewById(R.id.notifications_layout);
        // The row's selected state shows whether pushes are on; they start on.
        assertTrue(row.isSelected());
        row.performClick();
        assertFalse(row.isSelected());
        // With pushes off, a message posts nothing and leaves the open-details flag unset.
        assertEquals(0, push("Off", "nothing").size());
        assertFalse(S.prefs.shouldOpenPushDetails(app));

        row.performClick();
        // Once the row is clicked back on, a message notifies again; its tap intent is then
        // delivered twice.
        Intent tap = shadowOf(push("On", "again").get(0).contentIntent).getSavedIntent();
        main.newIntent(tap);
        assertNotNull(shadowOf(main.get()).getNextStartedActivity());
        main.newIntent(tap);
        // The second delivery of the same tap starts no activity, so details open once per push.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    private Map<String, String> registration(String token) {
        // Returns the first registration whose token matches, or null. Callers compare the result
        // by identity to tell whether the server recorded a new registration.
        for (Map<String, String> r : servers.push().registrations())
            if (token.equals(r.get("token")))
                return r;
        return null;
    }

    private void register(Intent intent) {
        Robolectric.buildService(PushRegistrationService.class, intent).create().startCommand(0, 1);
    }

    /** Runs one API call so that the server hands out the API device id (X-Device). */
    private String apiDevice() throws Exception {
        Petition.getLandingPage(app).run();
        // The device id arrives with the reply, asynchronously, so the test waits until Session
        // holds it.
        waitFor(() -> Session.get().getDevice() != null);
        return Session.get().getDevice();
    }

    @Test
    public void tokenRefreshRegistersTokenWithDeviceAndSubscribesLanguage() throws Exception {
        String device = apiDevice();
        // The token-refresh service only starts PushRegistrationService; the test reads that
        // intent and runs it.
        Robolectric.buildService(PushInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushRegistrationService.class.getName(), started.getComponent().getClassName());
        register(started);

        // The same sender id and "GCM" scope give the same token the service obtained, because the
        // InstanceID stub keeps it in SharedPreferences.
        final String token = InstanceID.getInstance(app).getToken(app.getString(R.string.push_id), "GCM", null);
        final SharedPreferences kept = Cacher.of(PushRegistrationService.class);
        // Done once the service has stored a device id and the server holds a subscription for it.
        waitFor(() -> kept.getString("deviceid", null) != null
                && servers.push().subscriptions().containsKey(kept.getString("deviceid", null)));
        Map<String, String> r = registration(token);
        assertEquals(kept.getString("deviceid", null), r.get("deviceid"));
        // fm_deviceid carries the API device id that the Session got from the landing-page call.
        assertEquals(device, r.get("fm_deviceid"));
        assertEquals("en", servers.push().subscriptions().get(r.get("deviceid")));
    }

    /** Once registered the token is not sent again, unless shouldRegister asks; the device id is kept. */
    @Test
    public void registeredTokenIsResentOnlyWhenAskedAndKeepsItsDevice() throws Exception {
        apiDevice();
        register(new Intent(app, PushRegistrationService.class));
        final String token = InstanceID.getInstance(app).getToken(app.getString(R.string.push_id), "GCM", null);
        final SharedPreferences kept = Cacher.of(PushRegistrationService.class);
        waitFor(() -> kept.getBoolean("registered", false));
        final Map<String, String> first = registration(token);

        register(new Intent(app, PushRegistrationService.class));
        settle();
        // assertSame shows that the server still holds the same map object for the token, so
        // nothing was re-sent.
        assertSame(first, registration(token));

        register(new Intent(app, PushRegistrationService.class).putExtra("shouldRegister", true));
        // The shouldRegister extra forces a new send; the lookup then returns a map other than
        // first.
        waitFor(() -> registration(token) != first);
        // The re-sent registration reuses the device id, both on the server and in the stored
        // preferences.
        assertEquals(first.get("deviceid"), registration(token).get("deviceid"));
        assertEquals(first.get("deviceid"), kept.getString("deviceid", null));
    }
}
