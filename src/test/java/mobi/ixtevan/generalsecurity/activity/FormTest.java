package mobi.ixtevan.generalsecurity.activity;

import static mobi.ixtevan.generalsecurity.activity.DetailsTest.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.util.Map;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A9 complaint and suggestion forms. */
public class FormTest extends AppTestCase {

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
        waitFor(() -> formWith(title) != null);
        return formWith(title);
    }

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
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Takes a photo through the upload dialog: the camera writes a JPEG and answers RESULT_OK. */
    private static void takePhoto(FormActivity form) throws Exception {
        form.findViewById(R.id.upload_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void complaintWithPhotoAndLocationIsSubmitted() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.89);
        fix.setLongitude(35.5);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        FormActivity form = next(tapAction("Residency", "Submit a complaint"), FormActivity.class);
        assertEquals(form.getString(R.string.complaint_address),
                ((EditText) form.findViewById(R.id.title_edittext)).getHint().toString());
        int uploads = servers.api().uploads().size();
        takePhoto(form);
        assertNotNull(((ImageView) form.findViewById(R.id.chosen_image)).getDrawable());
        waitFor(() -> servers.api().uploads().size() > uploads
                && !form.findViewById(R.id.progressBar).isShown());

        fill(form, "Long queue A9", "Waited four hours.", "Rana");
        form.findViewById(R.id.send).performClick();
        Map<String, String> sent = received("Long queue A9");
        assertEquals("1", sent.get("type"));
        assertEquals("Waited four hours.", sent.get("description"));
        assertEquals("Rana", sent.get("full_name"));
        assertEquals("0", sent.get("anonymous"));
        assertEquals(servers.api().uploads().get(uploads), sent.get("image"));
        assertEquals(33.89, Double.parseDouble(sent.get("latitude")), 1e-9);
        assertEquals(35.5, Double.parseDouble(sent.get("longitude")), 1e-9);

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
        form.findViewById(R.id.anon_switch).performClick();
        EditText name = form.findViewById(R.id.name_edittext);
        assertEquals("", name.getText().toString());
        assertFalse(name.isEnabled());
        form.findViewById(R.id.send).performClick();
        Map<String, String> sent = received("Idea A9");
        assertEquals("2", sent.get("type"));
        assertEquals("1", sent.get("anonymous"));
        assertEquals("", sent.get("full_name"));
        assertFalse(sent.containsKey("image"));
    }

    @Test
    public void titleAndDescriptionAreRequired() throws Exception {
        FormActivity form = form("1");
        String required = form.getString(R.string.fill_required);
        int before = servers.api().forms().size();
        for (String[] values : new String[][] {{"", "Details only"}, {"Title only", ""}}) {
            ShadowToast.reset();
            fill(form, values[0], values[1], "Rana");
            form.findViewById(R.id.send).performClick();
            assertEquals(required, ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertEquals(before, servers.api().forms().size());
    }

    @Test
    public void failedUploadOffersRetry() throws Exception {
        FormActivity form = form("1");
        int uploads = servers.api().uploads().size();
        servers.setOffline(true);
        takePhoto(form);
        waitFor(() -> dialogMessage().equals(form.getString(R.string.error_msg2)));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.cancel),
                failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        servers.setOffline(false);
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> servers.api().uploads().size() > uploads);
        assertFalse(form.isFinishing());
    }
}
