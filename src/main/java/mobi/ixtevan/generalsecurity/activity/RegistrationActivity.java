/*
 * Collects a user's personal details and ID document numbers, checks them locally and sends them
 * as a registration request. On setup the screen wires its buttons and pickers and fetches the
 * nationalities. Choosing a nationality in the list dialog rebuilds the ID fields that nationality
 * requires and splits them into mandatory and optional lists. register() checks those lists
 * together with the fixed fields and builds the ID JSON from each field's tag. On server success
 * it stores the user, starts push registration and opens SMS verification, and the request code it
 * uses, chosen by the skipFiles extra, decides in onActivityResult whether the documents screen
 * follows.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import mobi.ixtevan.dialogs.FragmentListDialog;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.IDDocument;
import mobi.ixtevan.generalsecurity.comm.json.Nationality;
import mobi.ixtevan.generalsecurity.comm.json.handlers.AuthRequirementsHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.RegistrationHandler;
import mobi.ixtevan.generalsecurity.push.PushRegistrationService;
import mobi.ixtevan.generalsecurity.utils.S;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements FragmentListDialog.Callback {

    /**
     * Both codes start SMSVerificationActivity. On success, REGISTRATION_TRACK_REQUEST_CODE leads
     * to DocumentsActivity and REGISTRATION_REQUEST_CODE only finishes this screen;
     * SMSVerificationActivity also reuses the tracking code for the PIN screen.
     */
    public static final int REGISTRATION_TRACK_REQUEST_CODE = 551;
    public static final int REGISTRATION_REQUEST_CODE = 552;
    View backButton, homeButton;

    EditText firstNameEditText, lastNameEditText, fatherNameEditText, motherNameEditText, phoneEditText, birthPlaceEditText, emailEditText;
    /**
     * Static so the static DatePickerFragment, which holds no reference to this activity, can
     * write the chosen date into it.
     */
    static TextView birthDateTextView;
    TextView genderTextView, nationalityTextView;
    LinearLayout extraFieldsLayout;
    Button submitButton;
    ScrollView scrollView;

    /**
     * Replaced by the server list in getNationalities. onSelectedItem indexes into it with the
     * position picked in the nationality dialog, so the dialog items must stay in this order.
     */
    ArrayList<Nationality> nationalities = new ArrayList<>();
    Nationality selectedNationality;
    /**
     * Both lists are rebuilt in onSelectedItem each time a nationality is picked. Each EditText's
     * tag holds its ID document id, which register() sends as "id".
     */
    ArrayList<EditText> mandatoryEditTexts = new ArrayList<>();
    ArrayList<EditText> optionalEditTexts = new ArrayList<>();
    /**
     * When true, registration finishes after SMS verification without opening DocumentsActivity.
     */
    boolean skipFiles = false;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_registration;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage("Registration");
        Foo.View.onCreate(findViewById(R.id.full_layout));
        // Read only when the extra is present; otherwise the default false stays.
        if (getIntent().hasExtra("skipFiles"))
            skipFiles = getIntent().getBooleanExtra("skipFiles", false);
        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                MainActivity.home = true;
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        firstNameEditText = (EditText) findViewById(R.id.first_name);
        lastNameEditText = (EditText) findViewById(R.id.last_name);
        fatherNameEditText = (EditText) findViewById(R.id.father_name);
        motherNameEditText = (EditText) findViewById(R.id.mother_name);
        phoneEditText = (EditText) findViewById(R.id.phone_number);
        birthPlaceEditText = (EditText) findViewById(R.id.birth_place);
        emailEditText = (EditText) findViewById(R.id.email);
        birthDateTextView = (TextView) findViewById(R.id.birth_date);
        genderTextView = (TextView) findViewById(R.id.gender);
        nationalityTextView = (TextView) findViewById(R.id.nationality);
        extraFieldsLayout = (LinearLayout) findViewById(R.id.extra_fields);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });

        birthDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        genderTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the case onSelectedItem handles as gender, and it indexes the
                // same R.array.gender resource used for these items.
                FragmentListDialog.BuilderString<String> builder = new FragmentListDialog.BuilderString<>(true, 1);
                builder.setItems(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.gender))));
                builder.buildAndShow(getSupportFragmentManager());
            }
        });
        // The nationality field gets its click listener only after this request succeeds, so until
        // then tapping it does nothing.
        getNationalities();
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Formats the chosen date as yyyy-MM-dd (month is zero-based)
            String newYear = String.valueOf(year);
            String newMonth;
            // Month arrives as 0–11, so values below 9 are single digits after adding one and get
            // a leading zero. For example, year 2000, month 8, day 5 gives "2000-09-05", and month
            // 9 gives "2000-10-05".
            if (month < 9) {
                newMonth = "0" + String.valueOf(month + 1);
            } else
                newMonth = String.valueOf(month + 1);
            String newDay;
            if (day < 10) {
                newDay = "0" + String.valueOf(day);
            } else
                newDay = String.valueOf(day);
            birthDateTextView.setText(newYear + "-" + newMonth + "-" + newDay);
        }
    }

    private void getNationalities() {
        // On failure the PetitionListener gets retryNationalitiesClickListener, which reruns this
        // same request.
        Petition petition = Petition.getAuthRequirements(mContext);
        petition.setListener(new PetitionListener(this, retryNationalitiesClickListener) {
            @Override
            public void onSuccessful(Object result) {
                super.onSuccessful(result);
                AuthRequirementsHandler h = (AuthRequirementsHandler) result;
                nationalities = h.getNationalities();
                // Names are collected in the same order as nationalities, so a dialog index maps
                // straight to a Nationality in onSelectedItem.
                final ArrayList<String> nationalitiesText = new ArrayList<>();
                int i = 0;
                for (Nationality nationality : nationalities) {
                    nationalitiesText.add(nationalities.get(i++).name);
                }
                nationalityTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 2 sends the selection to the nationality case of
                        // onSelectedItem.
                        FragmentListDialog.BuilderString<String> builder = new FragmentListDialog.BuilderString<>(true, 2);
                        builder.setItems(nationalitiesText);
                        builder.buildAndShow(getSupportFragmentManager());
                    }
                });
            }
        });
        petition.run();
    }

    /**
     * Kept as a field so the same listener is handed to PetitionListener on every retry.
     */
    private View.OnClickListener retryNationalitiesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getNationalities();
        }
    };

    private void register() {
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String fatherName = fatherNameEditText.getText().toString();
        String motherName = motherNameEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String birthPlace = birthPlaceEditText.getText().toString();
        String email = emailEditText.getText().toString();
        String birthDate = birthDateTextView.getText().toString();
        // An empty field stays empty for the check below; anything other than "Male" becomes "F".
        String gender = genderTextView.getText().toString().equals("") ? "" : genderTextView.getText().toString().equalsIgnoreCase("Male") ? "M" : "F";
        String nationality = nationalityTextView.getText().toString();


        // -1 means no error; any other value is the string resource shown in the toast.
        int errorId = -1;
        // Every fixed field except email is required; email is checked for format only when it is
        // given.
        if (firstName.equals("") || lastName.equals("") || fatherName.equals("") || motherName.equals("") || phone.equals("") || birthDate.equals("") || birthPlace.equals("") || gender.equals("") || nationality.equals("")) {
            errorId = R.string.fill_required;
        } else if (!email.equals("") && !isEmailValid(email)) {
            errorId = R.string.email_invalid;
        } else {
            // Runs only when the fixed fields pass; any empty mandatory ID field sets the same
            // fill_required message.
            for (EditText editText : mandatoryEditTexts) {
                if (editText.getText().toString().equals(""))
                    errorId = R.string.fill_required;
            }
        }
        // When optional ID fields exist, at least one must be filled. With no optional fields
        // there is nothing more to check.
        if (errorId == -1 && optionalEditTexts.size() > 0) {
            // Starts from failure, and any non-empty optional field clears it. For example, with
            // two optional fields and only the second filled, errorId returns to -1.
            errorId = R.string.fill_one_id;
            for (EditText editText : optionalEditTexts) {
                if (!editText.getText().toString().equals("") && errorId != -1)
                    errorId = -1;
            }
        }

        if (errorId != -1) {
            Toast.makeText(mContext, errorId, Toast.LENGTH_SHORT).show();
        } else {
            // Every mandatory and optional ID field is sent, empty optional ones included, as an
            // object with the field's tag as "id" and its text as "number".
            JSONArray idNumbers = new JSONArray();
            try {
                for (EditText editText : mandatoryEditTexts) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", editText.getTag().toString());
                    jsonObject.put("number", editText.getText().toString());
                    idNumbers.put(jsonObject);
                }
                for (EditText editText : optionalEditTexts) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", editText.getTag().toString());
                    jsonObject.put("number", editText.getText().toString());
                    idNumbers.put(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // selectedNationality is set in onSelectedItem, which also sets the nationality text
            // that the non-empty check above requires.
            Petition petition = Petition.register(mContext, firstName, lastName, fatherName, motherName, gender, birthDate, birthPlace, phone, email, selectedNationality.id, idNumbers);
            petition.setListener(new PetitionListener(this, retryRegisterClickListener) {
                @Override
                public void onSuccessful(Object result) {
                    super.onSuccessful(result);
                    RegistrationHandler h = (RegistrationHandler) result;
                    // The returned user is stored before SMS verification, and the push service is
                    // then started with shouldRegister set.
                    S.prefs.setUser(mContext, h.getUser());
                    Intent pushService = new Intent(RegistrationActivity.this, PushRegistrationService.class);
                    pushService.putExtra("shouldRegister", true);
                    startService(pushService);
                    Intent intent = new Intent(RegistrationActivity.this, SMSVerificationActivity.class);
                    // The request code chosen by skipFiles comes back to onActivityResult and
                    // decides whether DocumentsActivity opens.
                    if (!skipFiles)
                        startActivityForResult(intent, REGISTRATION_TRACK_REQUEST_CODE);
                    else
                        startActivityForResult(intent, REGISTRATION_REQUEST_CODE);
                }
            });
            petition.run();

        }

    }

    private boolean isEmailValid(String email) {
        // Checks format only, using the EMAIL_ADDRESS pattern from Android's Patterns.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Handed to PetitionListener so a failed registration can rerun register() with the current
     * field values.
     */
    private View.OnClickListener retryRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            register();
        }
    };

    @Override
    public void onSelectedItem(int index, int requestcode) {
        // Request codes match those given to the list dialog builders: 1 for gender, 2 for
        // nationality.
        switch (requestcode) {
            case 1:
                genderTextView.setText(getResources().getStringArray(R.array.gender)[index]);
                break;
            case 2:
                selectedNationality = nationalities.get(index);
                // Clearing the views and both lists first keeps fields from an earlier nationality
                // out of validation and out of the request.
                extraFieldsLayout.removeAllViews();
                optionalEditTexts.clear();
                mandatoryEditTexts.clear();
                nationalityTextView.setText(nationalities.get(index).name);
                View view;
                ArrayList<IDDocument> neededIDDocuments = selectedNationality.idDocuments;
                int i;
                // Mandatory documents are laid out first, in the order the server returned them.
                for (i = 0; i < neededIDDocuments.size(); i++) {
                    if (neededIDDocuments.get(i).mandatory) {
                        view = getLayoutInflater().inflate(R.layout.layout_edittext, extraFieldsLayout, false);
                        EditText editText = (EditText) view.findViewById(R.id.id);
                        editText.setHint(neededIDDocuments.get(i).name);
                        editText.setTag(neededIDDocuments.get(i).id);
                        mandatoryEditTexts.add(editText);
                        Foo.View.onCreate(view);
                        extraFieldsLayout.addView(view);
                    }
                }
                for (i = 0; i < neededIDDocuments.size(); i++) {
                    if (!neededIDDocuments.get(i).mandatory) {
                        // An "or" separator goes before every optional field except the first. For
                        // example, three optional documents give field, or, field, or, field.
                        if (optionalEditTexts.size() > 0) {
                            view = getLayoutInflater().inflate(R.layout.layout_or, extraFieldsLayout, false);
                            extraFieldsLayout.addView(view);
                        }
                        view = getLayoutInflater().inflate(R.layout.layout_edittext, extraFieldsLayout, false);
                        EditText editText = (EditText) view.findViewById(R.id.id);
                        editText.setHint(neededIDDocuments.get(i).name);
                        editText.setTag(neededIDDocuments.get(i).id);
                        optionalEditTexts.add(editText);
                        Foo.View.onCreate(view);
                        extraFieldsLayout.addView(view);
                    }
                }
                break;
        }
    }

    @Override
    public void onCancel(int requestcode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // After successful verification and PIN entry, the documents screen opens and the stored
        // refresh flag is set before this screen finishes.
        if (requestCode == REGISTRATION_TRACK_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(RegistrationActivity.this, DocumentsActivity.class);
                startActivity(intent);
                S.prefs.setShouldRefresh(mContext, true);
                finish();
            }
        } else if (requestCode == REGISTRATION_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                S.prefs.setShouldRefresh(mContext, true);
                finish();
            }
        }
    }
}
