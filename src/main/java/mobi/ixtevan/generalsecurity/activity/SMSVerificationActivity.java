/*
 * Lets the user enter the SMS code sent during registration, verify it with the server or ask for
 * a new one, and then go on to the PIN screen. The button changes role with the field's content:
 * with text it is selected and verifies, and when the field is empty it is unselected and requests
 * a resend. A verified code is handed to PinCodeActivity, and a successful result from it is
 * returned to the caller before this screen finishes.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;

public class SMSVerificationActivity extends BaseActivity {


    EditText verificationCodeEditText;
    Button verificationButton;
    /**
     * Built in GUI and given to PetitionListener so a failed verification can be retried.
     */
    View.OnClickListener retryClickListener;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_sms_verification;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage("SMSVerification");
        Foo.View.onCreate(findViewById(R.id.full_layout));
        verificationCodeEditText = (EditText) findViewById(R.id.verification_code);
        verificationButton = (Button) findViewById(R.id.verification_button);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        verificationCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any text makes the button selected and labels it verify; an empty field turns it
                // back to resend.
                if (!TextUtils.isEmpty(s) && s.length() != 0) {
                    if (s.length() >= 1) {
                        verificationButton.setSelected(true);
                        verificationButton.setText(R.string.verify_code);
                    }
                } else {
                    verificationButton.setSelected(false);
                    verificationButton.setText(R.string.resend_verification_code);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifySMSCode();
            }
        };

        verificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state set in onTextChanged decides which action runs.
                if (view.isSelected()) {
                    verifySMSCode();
                } else {
                    Petition petition = Petition.requestSMSCode(mContext);
                    // The resend request gets a listener without a retry action.
                    petition.setListener(new PetitionListener(SMSVerificationActivity.this));
                    petition.run();
                }
            }
        });
    }

    private void verifySMSCode() {
        Petition petition = Petition.verifySMSCode(mContext, verificationCodeEditText.getText().toString());
        petition.setListener(new PetitionListener(this, retryClickListener) {
            @Override
            public void onSuccessful(Object result) {
                super.onSuccessful(result);
                Intent intent = new Intent(SMSVerificationActivity.this, PinCodeActivity.class);
                // The verified code text is passed to PinCodeActivity as "code".
                intent.putExtra("code", verificationCodeEditText.getText().toString());
                // Reuses RegistrationActivity's tracking code, the only request code
                // onActivityResult below checks.
                startActivityForResult(intent, RegistrationActivity.REGISTRATION_TRACK_REQUEST_CODE);
            }
        });
        petition.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RegistrationActivity.REGISTRATION_TRACK_REQUEST_CODE) {
            // RESULT_OK is passed up and this screen closes, which lets RegistrationActivity
            // continue. Any other result sets RESULT_CANCELED but keeps this screen open for
            // another try.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                setResult(RESULT_CANCELED);
            }
        }
    }
}
