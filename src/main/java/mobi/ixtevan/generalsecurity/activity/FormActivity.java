/*
 * Lets the user file a complaint or report with a title, details, optional contact fields, an
 * optional photo and the device location. preGUI builds the media engine and GPS tracker before
 * GUI binds the views and starts getLocation. The engine's saved state and activity results are
 * forwarded to it. A chosen photo is shrunk by resize, written as a JPEG to a fixed file and
 * uploaded at once, and the server path returned is kept in imagePath. send checks the required
 * fields and submits everything, using lat, lng and imagePath as they stand at that moment.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.base.PetitionSilentListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.handlers.FormSubmissionHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.ImageUploadHandler;
import mobi.ixtevan.generalsecurity.utils.GPSTracker;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.ui.ImageView;
import mobi.sherif.imageuploader.MediaEngine;

public class FormActivity extends BaseActivity implements MediaEngine.MediaChooseCallback
{

    String type;
    View termsSwitch;
    View anonSwitch;
    EditText titleEditText;
    EditText suggestionEditText;
    EditText nameEditText;
    EditText emailEditText;
    EditText mobileEditText;
    View uploadButton;
    View sendButton;
    MediaEngine uploadEngine;
    ImageView chosenImageView;
    /**
     * Set once the user accepts the location settings prompt. While true, getLocation keeps
     * polling and onResume restarts it; onDestroy clears it to end the polling.
     */
    boolean gettingLocation = false;
    View termsView;
    GPSTracker gpsTracker;
    ProgressBar progressBar;
    private View backButton;
    /**
     * Toggled by the anonymous switch, but send overwrites it from whether the name field is
     * empty.
     */
    boolean isAnon = false;
    boolean isRead = false;
    /**
     * Path returned by the server for the uploaded photo, set only when an upload succeeds; it
     * stays an empty string until then.
     */
    String imagePath = "";
    /**
     * Both stay 0 until getLocation gets a fix, so a form sent before then carries 0,0.
     */
    double lat = 0;
    double lng = 0;


    @Override
    public void preGUI(final Bundle savedInstanceState)
    {
        super.preGUI(savedInstanceState);

        // Built from savedInstanceState so the engine can restore its own state after recreation.
        // It must exist before GUI, onSaveInstanceState and onActivityResult use it.
        uploadEngine = new MediaEngine.Builder(this, savedInstanceState).build();
        gpsTracker = new GPSTracker(mContext);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        uploadEngine.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The engine returns true for results of the camera or gallery requests it started, and
        // then reports them through onResult. Any other request falls through to the base class.
        if (uploadEngine.onActivityResult(requestCode, resultCode, data))
        {
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void GUI(final Bundle savedInstanceState)
    {
        trackPage("Form");
        Foo.View.onCreate(findViewById(R.id.full_layout));
        ((TextView) findViewById(R.id.page_title)).setText(getIntent().getStringExtra("title"));
        this.backButton = findViewById(R.id.back);
        type = getIntent().getStringExtra("type");
        titleEditText = (EditText) findViewById(R.id.title_edittext);
        suggestionEditText = (EditText) findViewById(R.id.suggstion_edittext);
        nameEditText = (EditText) findViewById(R.id.name_edittext);
        emailEditText = (EditText) findViewById(R.id.email_edittext);
        mobileEditText = (EditText) findViewById(R.id.mobile_edittext);
        anonSwitch = findViewById(R.id.anon_switch);
        termsSwitch = findViewById(R.id.terms_switch);
        termsView = findViewById(R.id.terms);
        uploadButton = findViewById(R.id.upload_image);
        sendButton = findViewById(R.id.send);
        chosenImageView = (ImageView) findViewById(R.id.chosen_image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The intent must carry a "type" extra. "1" selects the complaint hints and any other
        // value the report hints; the same value is sent with the form.
        if (this.type.equals("1"))
        {
            suggestionEditText.setHint(R.string.complaint_details);
            titleEditText.setHint(R.string.complaint_address);
        }
        else
        {
            suggestionEditText.setHint(R.string.report_details);
            titleEditText.setHint(R.string.report_address);
        }

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        anonSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isAnon = !isAnon;
                v.setSelected(isAnon);
                // Turning anonymous on clears and locks the three contact fields. Turning it off
                // unlocks them but leaves them empty.
                if (isAnon)
                {
                    nameEditText.setText("");
                    nameEditText.setEnabled(false);
                    emailEditText.setText("");
                    emailEditText.setEnabled(false);
                    mobileEditText.setText("");
                    mobileEditText.setEnabled(false);
                }
                else
                {
                    nameEditText.setEnabled(true);
                    emailEditText.setEnabled(true);
                    mobileEditText.setEnabled(true);
                }
            }
        });

        termsSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isRead = !isRead;
                v.setSelected(isRead);
            }
        });

        termsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Offers two sources: the positive button takes a new photo and the neutral one
                // picks an existing image. Both come back through onActivityResult to onResult.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.image_uploader);
                builder.setPositiveButton(R.string.take_photo, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        uploadEngine.performImageTake();
                    }
                });
                builder.setNeutralButton(R.string.choose_image, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        uploadEngine.performImageChoose();
                    }
                });
                builder.show();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send();
            }
        });

        // Runs on every creation of the screen, so a missing fix shows the settings prompt right
        // away.
        getLocation();
    }

    /**
     * Uses a fix only when both coordinates are non-zero, since zero is read as no fix yet.
     * Otherwise the first call shows the settings prompt, and once the user accepted it polls
     * every 100 ms with a new tracker until a fix arrives or the screen is destroyed.
     */
    private void getLocation()
    {
        if (gpsTracker.canGetLocation() && gpsTracker.getLatitude() != 0f && gpsTracker.getLongitude() != 0f)
        {
            gettingLocation = false;
            lat = gpsTracker.getLatitude();
            lng = gpsTracker.getLongitude();
        }
        else if (!gettingLocation)
        {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gpsTracker.showSettingsAlert();
            // Only the positive choice sets gettingLocation. Declining leaves polling off, and lat
            // and lng stay 0 unless a later call finds a fix.
            gpsTracker.setSettingsAlertListener(new GPSTracker.SettingsAlertListener()
            {
                @Override
                public void onPositiveButtonClicked()
                {
                    gettingLocation = true;
                }

                @Override
                public void onNegativeButtonClicked()
                {

                }
            });

        }
        else
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The tracker being replaced stops its updates, and onDestroy clearing
                    // gettingLocation ends the polling.
                    gpsTracker.stopUsingGPS();
                    if (!gettingLocation)
                    {
                        return;
                    }
                    gpsTracker = new GPSTracker(mContext);
                    getLocation();
                }
            }, 100);
        }
    }

    private void send()
    {
        String title = titleEditText.getText().toString();
        String suggestion = suggestionEditText.getText().toString();
        String name = nameEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String mobile = mobileEditText.getText().toString();

        String errorMessage = "";

        // Title and details are both required and share one message; name, email and mobile may be
        // left empty.
        if (title.equals(""))
        {
            errorMessage = getString(R.string.fill_required);
        }
        else if (suggestion.equals(""))
        {
            errorMessage = getString(R.string.fill_required);
        }

        if (!errorMessage.equals(""))
        {
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // An empty name sends the form as anonymous even with the switch off. Anonymous mode
            // always leaves the name empty, so this value agrees with the switch whenever the
            // switch is on.
            isAnon = name.equals("");

            // Values are taken as they are now. If a photo upload is still running, imagePath is
            // still empty or holds the path of the previously uploaded photo.
            Petition pet = Petition.submitForm(mContext,
                    title,
                    suggestion,
                    type,
                    isAnon,
                    name,
                    email,
                    mobile,
                    imagePath,
                    lat,
                    lng);
            pet.setListener(new PetitionListener(this)
            {
                @Override
                public void onSuccessful(Object result)
                {
                    super.onSuccessful(result);
                    FormSubmissionHandler h = (FormSubmissionHandler) result;

                    // Shows the server's response message; OK closes the form.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(h.getResponseMessage());
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            finish();
                        }
                    });
                    builder.show();
                }
            });
            pet.run();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // True when the user left for the location settings from the prompt. On return, the code
        // waits one second before getLocation resumes polling.
        if (gettingLocation)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    getLocation();
                }
            },1000);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the flag makes any pending poll return instead of creating a new tracker after
        // the screen is gone.
        gettingLocation = false;
        gpsTracker.stopUsingGPS();
    }

    @Override
    public void onResult(MediaEngine mediaEngine, MediaEngine.Result result)
    {

        // An error without an exception and a cancelled pick both end without any message.
        if (result.isError())
        {
            if (result.getException() != null)
            {

                Toast.makeText(mContext, "Error: " + result.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            if (!result.isError() && !result.isCanceled())
            {
                // Shrunk before display and upload. Null means the picked file could not be read
                // or decoded.
                Bitmap bitmap = resize(result.getPath());
                if (bitmap == null)
                {
                    Toast.makeText(mContext, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                    return;
                }
                chosenImageView.setImageBitmap(bitmap);
                try
                {
                    // Every photo is written to the same upload.jpg in a "General Security" folder
                    // on external storage, replacing the previous one.
                    String file_path = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() +
                            "/General Security";
                    File dir = new File(file_path);
                    if (!dir.exists())
                    {
                        dir.mkdirs();
                    }
                    File file = new File(dir, "upload.jpg");
                    FileOutputStream fOut = new FileOutputStream(file);

                    // The finally block closes the stream even when compressing or flushing
                    // throws; the exception still reaches the outer catch.
                    try
                    {
                        // JPEG quality 85 on the 0 to 100 scale.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                        fOut.flush();
                    }
                    finally
                    {
                        fOut.close();
                    }

                    // The upload starts as soon as the file is written, not when the form is sent.
                    uploadImage(file);
                }
                catch (Exception e)
                {
                    // Nothing was stored to upload, so the image is not shown as chosen.
                    chosenImageView.setImageDrawable(null);
                    Toast.makeText(mContext, R.string.error_msg2, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void uploadImage(final File file)
    {
        Petition pet = Petition.uploadImage(mContext, file);
        // With the silent listener, this class gives the feedback itself: it shows the progress
        // bar from start until done or error, and shows its own error dialog.
        pet.setListener(new PetitionSilentListener(this)
        {

            @Override
            public void onRequestStart(Inquiry<String> inquiry)
            {
                super.onRequestStart(inquiry);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestError(Inquiry<String> inquiry)
            {
                super.onRequestError(inquiry);

                progressBar.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.error_msg2);
                // Retry uploads the same file again. Cancel closes the whole form and drops what
                // was typed.
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        uploadImage(file);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        finish();
                    }
                });
                builder.show();
            }

            @Override
            public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> result)
            {
                super.onRequestDone(inquiry, result);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccessful(Object result)
            {
                super.onSuccessful(result);
                ImageUploadHandler h = (ImageUploadHandler) result;
                // Kept for send; a later successful upload replaces it.
                imagePath = h.getImagePath();
            }
        });
        pet.run();
    }

    /**
     * Decodes at 1/4 size through inSampleSize, then halves again, so a 4000x3000 photo ends up
     * about 500x375. The outHeight and outWidth values set here do not affect decoding. A file
     * that can't be read or decoded gives null.
     */
    private Bitmap resize(String path)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDither = false;
        int targetHeight = 320;
        int targetWidth = 640;
        o.outHeight = targetHeight;
        o.outWidth = targetWidth;
        o.inSampleSize = 4;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null)
        {
            return null;
        }
        return Bitmap.createScaledBitmap(b, b.getWidth() / 2, b.getHeight() / 2, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_form;
    }
}
