/*
 * Drives sign-up against the stub servers, from the form through SMS verification and PIN setting,
 * then PIN login and My documents. fill completes the form, and register submits it and walks the
 * SMS and PIN screens. nextForResult catches each screen the previous one opened and launches it
 * from that intent. Finished screens hand back their results by hand with receiveResult, in
 * reverse order: PIN screen to SMS screen, then SMS screen to form. The tests check the outcome
 * both on screen and in the server's user records, read through user().
 */
package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.util.Map;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.utils.S;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

/**
 * Registration (A14), SMS code (A15), PIN setting (A16), PIN login (A17) and My documents (A18).
 * Its static helpers also bring AccountTest a registered user.
 */
public class RegistrationTest extends AppTestCase {

    /**
     * Runs all work queued on the paused main looper, so a click that opens a dialog or posts a
     * change has taken effect before the next step.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast to TextView also covers EditText fields.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The newest server user with this phone, or null. */
    static Map<String, String> user(String phone) {
        // The loop does not stop at a match, so the last matching entry in the server's list wins.
        // No match leaves null.
        Map<String, String> found = null;
        for (Map<String, String> user : StubServers.start().api().users())
            if (phone.equals(user.get("username")))
                found = user;
        return found;
    }

    /** Waits for the server's dialog (the reply's action) with this message. */
    static void serverDialog(String message) throws Exception {
        // String.valueOf turns a missing message into the text "null", which never equals a real
        // message, so the wait keeps polling.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /** Taps a list field (gender, nationality) and then a row of the list dialog it opens. */
    static void pick(Activity activity, int id, int row) {
        // Idling after the tap lets the list dialog appear before the latest dialog is read.
        // Idling after the row click lets the choice reach the field.
        activity.findViewById(id).performClick();
        idle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, row, 0);
        idle();
    }

    /** Fills the form as a Foreign resident (passport mandatory, residency optional); answers the fresh phone. */
    static String fill(RegistrationActivity reg) throws Exception {
        // A click listener on the nationality field shows its choices are ready. Picking before
        // then would find no list dialog.
        waitFor(() -> reg.findViewById(R.id.nationality).hasOnClickListeners());
        // nanoTime gives each call a new phone, so repeated registrations on the shared stub
        // server never collide and user() finds this run's record.
        String phone = "07" + System.nanoTime();
        type(reg, R.id.first_name, "Rami");
        type(reg, R.id.last_name, "Haddad");
        type(reg, R.id.father_name, "Fadi");
        type(reg, R.id.mother_name, "Lina");
        type(reg, R.id.phone_number, phone);
        type(reg, R.id.birth_place, "Tyre");
        type(reg, R.id.email, "rami@mail.example");
        pick(reg, R.id.gender, 0);
        reg.findViewById(R.id.birth_date).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at zero, so month 0 is January, and the form then reads
        // 1990-01-05.
        date.updateDate(1990, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 1 leaves two extra fields. Both get values built from the phone, so the server
        // record can be matched to this run.
        pick(reg, R.id.nationality, 1);
        ViewGroup ids = reg.findViewById(R.id.extra_fields);
        ((EditText) ids.getChildAt(0)).setText("P" + phone);
        ((EditText) ids.getChildAt(1)).setText("R" + phone);
        return phone;
    }

    /** Starts the screen of this type that `from` opened for a result, checking the request code. */
    static <T extends Activity> T nextForResult(Activity from, Class<T> type, int code) throws Exception {
        // Peeks without consuming until the next for-result start targets the wanted class. Starts
        // of other screens queued before it would keep this wait polling.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null && type.getName().equals(
                shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        shadowOf(from).getNextStartedActivity(); // the same start, in the plain list
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // A wrong request code fails here, before the next screen is launched.
        assertEquals(code, started.requestCode);
        return launch(type, started.intent);
    }

    /**
     * Registers a fresh user through the form, SMS and PIN screens (request code 551 from REGISTER,
     * 552 from the sign-up) and hands each screen's result back to its caller; answers the phone.
     */
    static String register(RegistrationActivity reg, int code, String pin) throws Exception {
        String phone = fill(reg);
        reg.findViewById(R.id.submit).performClick();
        SMSVerificationActivity sms = nextForResult(reg, SMSVerificationActivity.class, code);
        // Reads the code the stub server generated for this phone, instead of the SMS text.
        type(sms, R.id.verification_code, StubServers.start().api().smsCode(phone));
        sms.findViewById(R.id.verification_button).performClick();
        // The PIN screen is expected with code 551 whichever code opened the SMS screen.
        PinCodeActivity pinScreen = nextForResult(sms, PinCodeActivity.class, 551);
        type(pinScreen, R.id.pin_code, pin);
        type(pinScreen, R.id.confirm_pin_code, pin);
        pinScreen.findViewById(R.id.submit_button).performClick();
        // The PIN submission finishes the screen only after the server answers, so this waits
        // rather than asserting.
        waitFor(pinScreen::isFinishing);
        // receiveResult finds the pending request by the intent the screen was started with and
        // passes on the PIN screen's result code. The SMS screen must then finish, and the same
        // hand-back closes the form.
        shadowOf(sms).receiveResult(pinScreen.getIntent(), shadowOf(pinScreen).getResultCode(), null);
        assertTrue(sms.isFinishing());
        shadowOf(reg).receiveResult(sms.getIntent(), shadowOf(sms).getResultCode(), null);
        assertTrue(reg.isFinishing());
        return phone;
    }

    /** Checks that `from` opened My documents and waits for its rows. */
    static void documentsLoad(Activity from) throws Exception {
        ListView list = next(from, DocumentsActivity.class).findViewById(R.id.documents);
        // Waits for exactly two rows, the same two rows the register-action test checks for a new
        // user.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    /** Opens the settings popup from the home screen. */
    /** The home screen after a fresh user signed up with this PIN from its settings popup. */
    static ActivityController<MainActivity> registeredHome(String pin) throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        MainActivity main = home.get();
        // The settings popup is opened only after the home grid has tiles.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.main_page_layout)).getChildCount() > 0);
        HomeViews.openSettings(main).findViewById(R.id.signup_layout).performClick();
        RegistrationActivity reg = next(main, RegistrationActivity.class);
        // Home stays paused while the other screens run and resumes afterwards, as when the user
        // returns to it. The wait then gives the resumed screen time to see the registered state.
        home.pause();
        register(reg, RegistrationActivity.REGISTRATION_REQUEST_CODE, pin);
        assertNull(shadowOf(reg).getNextStartedActivity()); // no documents screen after the sign-up
        home.resume();
        waitFor(() -> S.prefs.isRegistered(main));
        return home;
    }

    @Test
    public void signUpFromSettingsActivatesUserAndHomeReloadsRegistered() throws Exception {
        MainActivity main = registeredHome("2468").get();
        Map<String, String> user = user(S.prefs.getUser(main).phone);
        assertEquals("active", user.get("status"));
        assertEquals("2468", user.get("pin"));
        boolean pushRegister = false;
        // The |= keeps any service started with shouldRegister set to true, so one push
        // registration among all started services is enough.
        for (Intent service : shadowOf(main.getApplication()).getAllStartedServices())
            pushRegister |= service.getBooleanExtra("shouldRegister", false);
        assertTrue(pushRegister);
        Dialog settings = HomeViews.openSettings(main);
        // Once registered, the popup hides sign-up and shows change PIN instead.
        assertFalse(shown(settings.findViewById(R.id.signup_layout)));
        assertTrue(shown(settings.findViewById(R.id.change_pin_layout)));
    }

    @Test
    public void registerActionSendsTheFormAndOpensDocumentsWithStatus() throws Exception {
        RegistrationActivity reg = launch(RegistrationActivity.class, new Intent());
        String phone = register(reg, RegistrationActivity.REGISTRATION_TRACK_REQUEST_CODE, "1357");
        Map<String, String> user = user(phone);
        assertEquals("M", user.get("gender"));
        // Month 0 picked in the dialog reaches the server as January.
        assertEquals("1990-01-05", user.get("dob"));
        assertEquals("2", user.get("nationality_id"));
        assertTrue(user.get("identity_documents").contains("R" + phone));
        // This path must leave the refresh flag set, which makes the home grid reload on its next
        // resume.
        assertTrue(S.prefs.shouldRefresh(reg));

        DocumentsActivity docs = next(reg, DocumentsActivity.class);
        ListView list = docs.findViewById(R.id.documents);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // getView with a null convertView builds each row directly, so both rows can be checked
        // without scrolling or layout.
        View pending = rows.getView(0, null, list), complete = rows.getView(1, null, list);
        LocalDate today = LocalDate.now();
        assertEquals("Passport application", HomeViews.text(pending, R.id.title));
        assertEquals(today.toString(), HomeViews.text(pending, R.id.applied_date));
        assertEquals("Pending", HomeViews.text(pending, R.id.status));
        assertFalse(pending.findViewById(R.id.status_layout).isSelected());
        assertEquals("Identity record", HomeViews.text(complete, R.id.title));
        // The expected expiry is today minus twelve months, then plus five years, in that order.
        // LocalDate adjusts an out-of-range month end at each step.
        assertEquals(today.minusMonths(12).plusYears(5).toString(), HomeViews.text(complete, R.id.expiry_date));
        assertEquals("Complete", HomeViews.text(complete, R.id.status));
        // The selected state of status_layout tells a complete row from a pending one.
        assertTrue(complete.findViewById(R.id.status_layout).isSelected());
    }

    @Test
    public void formRulesBlockSendingWithTheirToasts() throws Exception {
        RegistrationActivity reg = launch(RegistrationActivity.class, new Intent());
        waitFor(() -> reg.findViewById(R.id.nationality).hasOnClickListeners());
        // Row 0 gives three children: a national ID field, an "or" label and a passport field.
        pick(reg, R.id.nationality, 0);
        LinearLayout ids = reg.findViewById(R.id.extra_fields);
        assertEquals(3, ids.getChildCount());
        assertEquals("National ID number", ((EditText) ids.getChildAt(0)).getHint().toString());
        assertEquals("or", ((TextView) ids.getChildAt(1)).getText().toString());
        assertEquals("Passport number", ((EditText) ids.getChildAt(2)).getHint().toString());

        String phone = fill(reg);
        // fill picks row 1, which rebuilds the extra fields down to two.
        assertEquals(2, ids.getChildCount());
        assertEquals("Male", ((TextView) reg.findViewById(R.id.gender)).getText().toString());
        assertEquals("1990-01-05", ((TextView) reg.findViewById(R.id.birth_date)).getText().toString());
        View submit = reg.findViewById(R.id.submit);
        type(reg, R.id.first_name, "");
        submit.performClick();
        assertEquals("Please fill all required fields", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.first_name, "Rami");
        ((TextView) reg.findViewById(R.id.gender)).setText("");
        // The next toast has the same text as the last one, so the reset makes sure the assertion
        // sees a new toast.
        ShadowToast.reset();
        submit.performClick();
        assertEquals("Please fill all required fields", ShadowToast.getTextOfLatestToast());
        pick(reg, R.id.gender, 0);
        // A malformed email is rejected, but the email is cleared again just below and sending
        // still moves on to the ID rules.
        type(reg, R.id.email, "rami@");
        submit.performClick();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.email, "");
        ((EditText) ids.getChildAt(1)).setText("");
        submit.performClick();
        assertEquals("Please fill at least one ID number", ShadowToast.getTextOfLatestToast());
        ((EditText) ids.getChildAt(0)).setText("");
        ((EditText) ids.getChildAt(1)).setText("R1");
        submit.performClick();
        assertEquals("Please fill all required fields", ShadowToast.getTextOfLatestToast());
        // After settling, no SMS screen has been asked for and the server has no user with this
        // phone, so none of the blocked attempts was sent.
        settle();
        assertNull(shadowOf(reg).peekNextStartedActivityForResult());
        assertNull(user(phone));

        pick(reg, R.id.nationality, 3); // mandatory IDs only
        assertEquals(1, ids.getChildCount());
        ((EditText) ids.getChildAt(0)).setText("P" + phone);
        // With the one mandatory field filled, the submit reaches the server, so the test polls
        // for the new record.
        submit.performClick();
        waitFor(() -> user(phone) != null);
        assertEquals("4", user(phone).get("nationality_id"));
    }

    @Test
    public void smsScreenResendsWhenEmptyRejectsWrongCodeAndPinMismatch() throws Exception {
        RegistrationActivity reg = launch(RegistrationActivity.class, new Intent());
        String phone = fill(reg);
        reg.findViewById(R.id.submit).performClick();
        SMSVerificationActivity sms = nextForResult(reg, SMSVerificationActivity.class, 551);
        TextView button = sms.findViewById(R.id.verification_button);
        assertEquals("Resend code", button.getText().toString());
        // The stub server prints each SMS it sends, so System.out is captured to check the resend.
        // The finally restores it even when the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            button.performClick();
            waitFor(() -> printed.toString().contains("SMS to " + phone));
        } finally {
            System.setOut(out);
        }
        String code = servers.api().smsCode(phone);
        assertTrue(printed.toString().contains("code " + code));

        // Picks a code that is sure to differ from the real one.
        type(sms, R.id.verification_code, code.equals("0000") ? "1111" : "0000");
        // Typing a code changes the button from resending to verifying.
        assertEquals("Verify", button.getText().toString());
        button.performClick();
        serverDialog("The code you entered is wrong.");
        assertNull(shadowOf(sms).peekNextStartedActivityForResult());

        type(sms, R.id.verification_code, code);
        button.performClick();
        PinCodeActivity pin = nextForResult(sms, PinCodeActivity.class, 551);
        // The verified code is passed on to the PIN screen as an extra.
        assertEquals(code, pin.getIntent().getStringExtra("code"));
        type(pin, R.id.pin_code, "1234");
        type(pin, R.id.confirm_pin_code, "1243");
        pin.findViewById(R.id.submit_button).performClick();
        assertEquals("PIN codes do not match", ShadowToast.getTextOfLatestToast());
        settle();
        // A mismatch keeps the PIN screen open and the server user stays pending, so nothing was
        // sent.
        assertFalse(pin.isFinishing());
        assertEquals("pending", user(phone).get("status"));
    }

    @Test
    public void pinScreenLogsInAndRejectsAWrongPin() throws Exception {
        register(launch(RegistrationActivity.class, new Intent().putExtra("skipFiles", true)),
                RegistrationActivity.REGISTRATION_REQUEST_CODE, "8642");
        PinCodeActivity login = launch(PinCodeActivity.class, new Intent());
        // Launched without extras, the PIN screen is in login mode with no confirm field.
        assertFalse(shown(login.findViewById(R.id.confirm_pin_code)));
        type(login, R.id.pin_code, "0000");
        login.findViewById(R.id.submit_button).performClick();
        serverDialog("The PIN you entered is wrong.");
        assertFalse(login.isFinishing());

        type(login, R.id.pin_code, "8642");
        login.findViewById(R.id.submit_button).performClick();
        waitFor(login::isFinishing);
        documentsLoad(login);
        // Every query the stub server recorded is checked, so neither the PIN nor a password may
        // ever travel in a query string.
        for (String query : servers.api().queries())
            assertFalse(query, query.contains("password=") || query.contains("pin="));
    }
}
