/*
 * Drives a user registered through the screens through the settings popup to change the PIN and to
 * log out, and checks each outcome on screen and in the server records read through servers.api()
 * and the user helper from RegistrationTest. Each of the first three tests starts from
 * registeredHome with its own PIN, so they rely on the user stored in S.prefs and on the Session
 * singleton. The last test compares session tokens before and after opening the documents screen,
 * expecting the token to be cleared and then replaced by a different one.
 */
package mobi.ixtevan.generalsecurity.activity;

import static mobi.ixtevan.generalsecurity.activity.RegistrationTest.documentsLoad;
import static mobi.ixtevan.generalsecurity.activity.RegistrationTest.registeredHome;
import static mobi.ixtevan.generalsecurity.activity.RegistrationTest.type;
import static mobi.ixtevan.generalsecurity.activity.RegistrationTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.Session;
import mobi.ixtevan.generalsecurity.utils.S;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Change PIN (A19), log out (A20) and session end (A26) for a user registered through the screens. */
public class AccountTest extends AppTestCase {

    /**
     * Reads the PIN the server holds for the phone number stored in the prefs, so the checks below
     * test what reached the server rather than what the screen shows.
     */
    private static String serverPin(MainActivity main) {
        return user(S.prefs.getUser(main).phone).get("pin");
    }

    @Test
    public void changePinFromSettingsThenTheNewPinLogsIn() throws Exception {
        MainActivity main = registeredHome("1111").get();
        HomeViews.openSettings(main).findViewById(R.id.change_pin_layout).performClick();
        ChangePinActivity change = next(main, ChangePinActivity.class);
        View submit = change.findViewById(R.id.submit_button);
        // Only the old PIN is filled here, so the first submit must be refused with the
        // required-fields toast.
        type(change, R.id.old_pin, "1111");
        submit.performClick();
        assertEquals("Please fill all required fields", ShadowToast.getTextOfLatestToast());
        // New and confirm differ in the last digit, 2222 against 2223, so the second submit must
        // be refused with the mismatch toast.
        type(change, R.id.new_pin, "2222");
        type(change, R.id.confirm_pin, "2223");
        submit.performClick();
        assertEquals("PIN codes do not match", ShadowToast.getTextOfLatestToast());
        // Pending work is let run before reading the server PIN, so a request sent despite either
        // refusal would show up as a PIN other than 1111.
        settle();
        assertEquals("1111", serverPin(main));

        // With matching fields the form is valid, and the screen finishing is taken as the sign
        // that the change went through.
        type(change, R.id.confirm_pin, "2222");
        submit.performClick();
        waitFor(change::isFinishing);
        assertEquals("2222", serverPin(main));
        // A fresh PIN screen accepting 2222 proves the new PIN logs in; documentsLoad from
        // RegistrationTest then runs its checks on what that login leads to.
        PinCodeActivity login = launch(PinCodeActivity.class, new Intent());
        type(login, R.id.pin_code, "2222");
        login.findViewById(R.id.submit_button).performClick();
        waitFor(login::isFinishing);
        documentsLoad(login);
    }

    @Test
    public void logoutFromSettingsReloadsHomeUnregistered() throws Exception {
        MainActivity main = registeredHome("3333").get();
        HomeViews.openSettings(main).findViewById(R.id.logout_layout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The logout entry must ask for confirmation before anything changes; only the positive
        // button carries on.
        assertEquals("Are you sure you want to log out?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout counts as done once the prefs no longer report a registered user.
        waitFor(() -> !S.prefs.isRegistered(main));
        // Only the server session whose token equals the current Session token is checked, and it
        // must be marked logged out; if no token matches, the loop asserts nothing.
        for (Map<String, String> session : servers.api().sessions())
            if (session.get("token").equals(Session.get().getSession()))
                assertEquals("false", session.get("logged_in"));
        // Settings reopened after logout must offer the signup entry again.
        assertTrue(shown(HomeViews.openSettings(main).findViewById(R.id.signup_layout)));
    }

    @Test
    public void logoutAnsweredAfterThePopupClosedStillReloadsHome() throws Exception {
        MainActivity main = registeredHome("4444").get();
        Dialog settings = HomeViews.openSettings(main);
        settings.findViewById(R.id.logout_layout).performClick();
        // The confirm is answered before the settings popup is dismissed, so the logout must not
        // depend on that popup staying open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.dismiss();
        waitFor(() -> !S.prefs.isRegistered(main));
    }

    @Test
    public void notAuthorizedReplyDropsTheSession() throws Exception {
        RegistrationActivity reg = launch(RegistrationActivity.class, new Intent());
        // A click listener on the nationality field marks the registration screen as loaded, by
        // which point a session token must exist.
        waitFor(() -> reg.findViewById(R.id.nationality).hasOnClickListeners());
        String ended = Session.get().getSession();
        assertNotNull(ended);
        DocumentsActivity docs = launch(DocumentsActivity.class, new Intent());
        // Opening the documents screen must drop the session to null, and the documents list must
        // be left without an adapter.
        waitFor(() -> Session.get().getSession() == null);
        assertNull(((ListView) docs.findViewById(R.id.documents)).getAdapter());

        RegistrationActivity again = launch(RegistrationActivity.class, new Intent());
        waitFor(() -> again.findViewById(R.id.nationality).hasOnClickListeners());
        assertNotNull(Session.get().getSession());
        // Registration opened again must start a new session whose token differs from the dropped
        // one.
        assertNotEquals(ended, Session.get().getSession());
    }
}
