/*
 * Robolectric tests that show each dialog fragment through a real fragment manager, click it as a
 * user would, and check which callback it reaches. Host records list, input and form answers as
 * text built from the callback arguments. Parent does the same for the yes/no dialog shown from
 * its child fragment manager. Each test shows a dialog, takes it with shown(), acts on it and
 * compares the recorded text.
 */
package mobi.ixtevan.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import mobi.ixtevan.generalsecurity.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DialogsTest extends AppTestCase {

    /** A caller screen taking the list, input and form dialogs' results. */
    public static class Host extends FragmentActivity implements FragmentListDialog.Callback,
            FragmentInputDialog.Callback, FragmentFormDialog.Callback {
        /**
         * Holds the last callback received, such as "yes Sami #8"; it stays null until a dialog
         * answers.
         */
        String got;

        public void onSelectedItem(int selection, int id) {
            got = "selected " + selection + " #" + id;
        }

        public void onCancel(int id) {
            got = "cancel #" + id;
        }

        public void onYes(String text, int id) {
            got = "yes " + text + " #" + id;
        }

        public void onNo(String text, int id) {
            got = "no " + text + " #" + id;
        }

        public void onCancel(String text, int id) {
            got = "cancel " + text + " #" + id;
        }

        public void onYes(ArrayList<String> entered, int id) {
            got = "yes " + entered + " #" + id;
        }

        public void onNo(ArrayList<String> entered, int id) {
            got = "no " + entered + " #" + id;
        }

        public void onCancel(ArrayList<String> entered, int id) {
            got = "cancel " + entered + " #" + id;
        }
    }

    /** A caller fragment taking the yes/no dialog's answer. */
    public static class Parent extends Fragment implements FragmentYesNoDialog.Callback {
        String got;

        public void onYes(int id) {
            got = "yes #" + id;
        }

        public void onNo(int id) {
            got = "no #" + id;
        }

        public void onCancel(int id) {
            got = "cancel #" + id;
        }
    }

    private Host host;

    @Before
    public void startHost() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // show dialogs.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private static AlertDialog shown() {
        // Showing a DialogFragment commits a transaction that runs on the main looper, so the
        // looper is drained before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Button clicks reach the dialog's listener through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listDialogHandsTheTappedRowToItsActivity() {
        new FragmentListDialog.BuilderString<String>(true, 7).setItems(new ArrayList<String>(
                Arrays.asList("Male", "Female"))).setTitle("Gender").buildAndShow(host.getSupportFragmentManager());
        AlertDialog dialog = shown();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // Row 1 is the second item, "Female"; the callback then gets position 1 and the builder's
        // id 7.
        assertEquals("Female", list.getAdapter().getItem(1));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("selected 1 #7", host.got);
        // Choosing a row also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogHandsTheTextToItsActivity() {
        new FragmentInputDialog.BuilderString(true, 8).setHint("Name").setYes("OK").setNo("Back")
                .buildAndShow(host.getSupportFragmentManager());
        AlertDialog dialog = shown();
        ((EditText) dialog.findViewById(android.R.id.text1)).setText("Sami");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("yes Sami #8", host.got);
    }

    @Test
    public void formDialogHandsAllFieldsToItsActivity() {
        // The test finds the two fields by the view ids 2 and 3 and expects their texts in that
        // order.
        new FragmentFormDialog.Builder(true, 9).addFormItem(new FragmentFormDialog.FormItem())
                .addFormItem(new FragmentFormDialog.FormItem()).setYes("Send").setNo("Later")
                .buildAndShow(host.getSupportFragmentManager());
        AlertDialog dialog = shown();
        ((EditText) dialog.findViewById(2)).setText("a@b.c");
        ((EditText) dialog.findViewById(3)).setText("Hello");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button still hands over what was entered.
        assertEquals("no [a@b.c, Hello] #9", host.got);
    }

    @Test
    public void formDialogWithoutItemsShowsAndAnswersEmpty() {
        new FragmentFormDialog.Builder(true, 11).setYes("Send").buildAndShow(host.getSupportFragmentManager());
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // With no form items the entered list is empty and prints as [].
        assertEquals("yes [] #11", host.got);
    }

    @Test
    public void yesNoDialogAnswersItsParentFragment() {
        Parent parent = new Parent();
        host.getSupportFragmentManager().beginTransaction().add(parent, "parent").commit();
        // Running the pending transaction attaches the parent now, so its child fragment manager
        // can show the dialog.
        host.getSupportFragmentManager().executePendingTransactions();
        new FragmentYesNoDialog.BuilderString(false, 10).setYes("Yes").setNo("No").setMessage("Sure?")
                .buildAndShow(parent.getChildFragmentManager());
        click(shown(), DialogInterface.BUTTON_POSITIVE);
        // The answer goes to the fragment whose child fragment manager showed the dialog.
        assertEquals("yes #10", parent.got);
    }
}
