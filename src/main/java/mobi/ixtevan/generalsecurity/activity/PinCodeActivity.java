/*
 * Collects a PIN and submits it in one of two modes, chosen by the "code" extra. Without it, the
 * PIN is sent as a login, and success moves on to DocumentsActivity and closes this screen. With
 * it, a confirmation field is revealed, both entries must match, and the PIN is sent together with
 * the code; success returns RESULT_OK to the caller. The submit button's selected state doubles as
 * its enabled flag and follows whether the PIN field has text.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;

public class PinCodeActivity extends BaseActivity {

    View backButton, homeButton;
    EditText pinCodeEditText, confirmPinCodeEditText;
    Button submitButton;
    /**
     * Stays empty unless the starting intent carries a code; an empty value selects login mode in
     * the submit handler.
     */
    String code = "";

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage("PinCode");
        Foo.View.onCreate(findViewById(R.id.full_layout));
        if (getIntent().hasExtra("code")) {
            code = getIntent().getStringExtra("code");
            // The confirmation field is made visible only in code mode.
            findViewById(R.id.confirm_pin_code).setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);
        pinCodeEditText = (EditText) findViewById(R.id.pin_code);
        confirmPinCodeEditText = (EditText) findViewById(R.id.confirm_pin_code);
        submitButton = (Button) findViewById(R.id.submit_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PinCodeActivity.this, MainActivity.class);
                MainActivity.home = true;
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        pinCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first PIN field drives this state; the confirmation field's contents do
                // not affect whether submit is active.
                if (s.length() > 0)
                    submitButton.setSelected(true);
                else
                    submitButton.setSelected(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while unselected, meaning the PIN field is empty, are ignored.
                if (v.isSelected()) {
                    if (code.equals("")) {
                        // The PIN is read as typed, with no length or format check before the
                        // request.
                        Petition petition = Petition.login(mContext, pinCodeEditText.getText().toString());
                        petition.setListener(new PetitionListener(PinCodeActivity.this) {
                            @Override
                            public void onSuccessful(Object data) {
                                super.onSuccessful(data);
                                Intent intent = new Intent(PinCodeActivity.this, DocumentsActivity.class);
                                startActivity(intent);
                                // Finishing removes the PIN screen, so going back from the
                                // documents screen does not return to it.
                                finish();
                            }
                        });
                        petition.run();
                    } else {
                        final String pinCode = pinCodeEditText.getText().toString();
                        String confirm = confirmPinCodeEditText.getText().toString();
                        // A mismatch only shows a toast and sends nothing; the user can edit the
                        // fields and tap again.
                        if (!pinCode.equals(confirm))
                            Toast.makeText(mContext, R.string.error_pin_code_match, Toast.LENGTH_SHORT).show();
                        else {
                            Petition petition = Petition.submitSMSCode(mContext, code, pinCode);
                            petition.setListener(new PetitionListener(PinCodeActivity.this) {
                                @Override
                                public void onSuccessful(Object data) {
                                    super.onSuccessful(data);
                                    // Reports success to the activity that started this one for a
                                    // result; finishing then delivers it.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            petition.run();
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_pin_code;
    }
}
