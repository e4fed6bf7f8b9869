/*
 * Drives FormActivity for complaints, type 1, and suggestions, type 2, and checks what reaches the
 * server through servers.api().forms() and uploads(). Photos go through takePhoto, which answers
 * the upload dialog, writes the picture into the file named by the camera intent's EXTRA_OUTPUT
 * and returns RESULT_OK to the form. Location is set through the shadow LocationManager. Other
 * tests cover required fields, anonymous sending, photos that cannot be read or stored, upload
 * retry, text kept across recreation, and location polling ending with the screen.
 */
package mobi.ixtevan.generalsecurity.activity;

import static mobi.ixtevan.generalsecurity.activity.DetailsTest.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** A9 complaint and suggestion forms. */
public class FormTest extends AppTestCase {

    /**
     * Opens the form directly with a type extra and a fixed title, skipping the home grid.
     */
    private static FormActivity form(String type) {
        return launch(FormActivity.class, new Intent().putExtra("type", type).putExtra("title", "Form"));
    }

    private static void fill(Activity form, String title, String description, String name) {
        ((EditText) form.findViewById(R.id.title_edittext)).setText(title);
        ((EditText) form.findViewById(R.id.suggstion_edittext)).setText(description);
        ((EditText) form.findViewById(R.id.name_edittext)).setText(name);
    }

    /** The form the server received with this title, waiting for it. */
    private Map<String, String> received(String title) throws Exception {
        // Sending is asynchronous, so this polls until a form with this title has reached the
        // server; each test uses its own title so the match picks the right form.
        waitFor(() -> formWith(title) != null);
        return formWith(title);
    }

    /**
     * Returns the first received form whose title matches, or null when none does.
     */
    private Map<String, String> formWith(String title) {
        for (Map<String, String> form : servers.api().forms()) {
            if (form.get("title").equals(title)) {
                return form;
            }
        }
        return null;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives an empty string while no alert dialog exists, so callers can poll with equals and
        // no null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void takePhoto(FormActivity form) throws Exception {
        takePhoto(form, null);
    }

    /**
     * Takes a photo through the upload dialog: the camera writes these bytes (a JPEG when null)
     * and answers RESULT_OK.
     */
    private static void takePhoto(FormActivity form, byte[] bytes) throws Exception {
        // The upload button's dialog is answered with its positive button and the looper idled, so
        // the form has started the camera intent before it is read.
        form.findViewById(R.id.upload_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The form chooses the output file, and the test writes to its path as a camera would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        // Null bytes write a 400 by 300 JPEG at quality 90; other bytes are written unchanged,
        // letting a test deliver data that is not a picture.
        if (bytes == null)
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        else
            out.write(bytes);
        out.close();
        // The result carries no data intent, so the form must read the photo from the output file.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void complaintWithPhotoAndLocationIsSubmitted() throws Exception {
        // GPS is enabled with a last known fix at 33.89, 35.5, so the sent form must carry those
        // coordinates.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.89);
        fix.setLongitude(35.5);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The title hint confirms that the complaint variant of the form opened.
        FormActivity form = next(tapAction("Residency", "Submit a complaint"), FormActivity.class);
        assertEquals(form.getString(R.string.complaint_address),
                ((EditText) form.findViewById(R.id.title_edittext)).getHint().toString());
        // Uploads are counted first, so the photo's upload is the one at index uploads.
        int uploads = servers.api().uploads().size();
        takePhoto(form);
        assertNotNull(((ImageView) form.findViewById(R.id.chosen_image)).getDrawable());
        // The photo counts as uploaded once a new upload exists and the progress bar is hidden.
        waitFor(() -> servers.api().uploads().size() > uploads
                && !form.findViewById(R.id.progressBar).isShown());

        fill(form, "Long queue A9", "Waited four hours.", "Rana");
        form.findViewById(R.id.send).performClick();
        Map<String, String> sent = received("Long queue A9");
        assertEquals("1", sent.get("type"));
        assertEquals("Waited four hours.", sent.get("description"));
        assertEquals("Rana", sent.get("full_name"));
        // The anonymous flag stays 0 because the switch was never touched, and the image field
        // must hold the id of the new upload.
        assertEquals("0", sent.get("anonymous"));
        assertEquals(servers.api().uploads().get(uploads), sent.get("image"));
        assertEquals(33.89, Double.parseDouble(sent.get("latitude")), 1e-9);
        assertEquals(35.5, Double.parseDouble(sent.get("longitude")), 1e-9);

        // The thanks dialog embeds the reference the server returned, and its OK button must
        // finish the screen.
        String thanks = "Thank you. Your reference number is " + sent.get("reference") + ".";
        waitFor(() -> dialogMessage().equals(thanks));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void anonymousSuggestionClearsContactAndSendsNoImage() throws Exception {
        FormActivity form = form("2");
        assertEquals(form.getString(R.string.report_details),
                ((EditText) form.findViewById(R.id.suggstion_edittext)).getHint().toString());
        fill(form, "Idea A9", "More counters.", "Sami");
        // Turning anonymous on clears and disables the name field, so full_name is sent empty
        // although Sami was typed.
        form.findViewById(R.id.anon_switch).performClick();
        EditText name = form.findViewById(R.id.name_edittext);
        assertEquals("", name.getText().toString());
        assertFalse(name.isEnabled());
        form.findViewById(R.id.send).performClick();
        Map<String, String> sent = received("Idea A9");
        assertEquals("2", sent.get("type"));
        assertEquals("1", sent.get("anonymous"));
        assertEquals("", sent.get("full_name"));
        // No photo was taken, so the image key is absent rather than empty.
        assertFalse(sent.containsKey("image"));
    }

    @Test
    public void titleAndDescriptionAreRequired() throws Exception {
        FormActivity form = form("1");
        String required = form.getString(R.string.fill_required);
        int before = servers.api().forms().size();
        // Each case leaves either the title or the description empty; toasts are reset each round
        // so one round cannot pass on the previous toast.
        for (String[] values : new String[][] {{"", "Details only"}, {"Title only", ""}}) {
            ShadowToast.reset();
            fill(form, values[0], values[1], "Rana");
            form.findViewById(R.id.send).performClick();
            assertEquals(required, ShadowToast.getTextOfLatestToast());
        }
        // After pending work has run, the count of received forms must be unchanged, proving
        // neither attempt was sent.
        settle();
        assertEquals(before, servers.api().forms().size());
    }

    @Test
    public void aPhotoThatCannotBeReadOrStoredIsNotShownAndTheUserIsTold() throws Exception {
        FormActivity form = form("1");
        int uploads = servers.api().uploads().size();
        ImageView chosen = form.findViewById(R.id.chosen_image);
        String failed = form.getString(R.string.error_msg2);
        // With invalid image data refused, the text bytes fail to decode, so the form must show
        // error_msg2 and no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        takePhoto(form, "not a picture".getBytes());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(chosen.getDrawable());

        ShadowToast.reset();
        // A plain file is created where the General Security folder on external storage would go,
        // so storing a valid JPEG must fail; the assert also requires that the path was free at
        // the start.
        File folder = new File(Environment.getExternalStorageDirectory(), "General Security");
        assertTrue(!folder.exists() && folder.createNewFile()); // a file where the folder goes
        takePhoto(form);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(chosen.getDrawable());
        settle();
        // Neither failed photo may have been uploaded.
        assertEquals(uploads, servers.api().uploads().size());
    }

    @Test
    public void typedTextSurvivesRecreation() throws Exception {
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                new Intent().putExtra("type", "1").putExtra("title", "Form")).setup();
        fill(controller.get(), "Kept title", "Kept details", "Rana");
        // recreate destroys and rebuilds the activity, and the typed description must come back
        // from saved state.
        controller.recreate();
        assertEquals("Kept details",
                ((EditText) controller.get().findViewById(R.id.suggstion_edittext)).getText().toString());
    }

    @Test
    public void locationPollingKeepsOneTrackerAndEndsWithTheScreen() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers start off with fine location granted, and the dialog the form shows at
        // setup is answered with its positive button.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<FormActivity> controller = Robolectric.buildActivity(FormActivity.class,
                new Intent().putExtra("type", "1").putExtra("title", "Form")).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning GPS on without a fix, then pausing and resuming, must leave one update listener
        // after 1500 ms, not one per resume.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // turned on, no fix yet
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());

        // Destroying the screen must remove every location listener within 500 ms.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void failedUploadOffersRetry() throws Exception {
        FormActivity form = form("1");
        int uploads = servers.api().uploads().size();
        // Offline, the upload fails and a dialog showing error_msg2 must appear with cancel as its
        // negative button.
        servers.setOffline(true);
        takePhoto(form);
        waitFor(() -> dialogMessage().equals(form.getString(R.string.error_msg2)));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.cancel),
                failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Back online, the positive button retries the upload, a new upload arrives and the form
        // stays open.
        servers.setOffline(false);
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> servers.api().uploads().size() > uploads);
        assertFalse(form.isFinishing());
    }
}
