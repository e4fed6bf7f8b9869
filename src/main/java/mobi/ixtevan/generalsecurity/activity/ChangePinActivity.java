/*
 * Lets the user change their PIN: GUI looks up the fields and buttons in the activity_change_pin
 * layout, and the submit click checks the three entries locally before building a changePin
 * petition, closing the screen only when it succeeds. The back and home buttons leave without
 * sending anything.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.utils.S;

/**
 * Changes the PIN: the old PIN and the new one twice, sent once all are filled and the new ones
 * match.
 */
public class ChangePinActivity extends BaseActivity {

    View backButton, homeButton, submitButton;
    EditText oldPinEditText, newPinEditText, confirmPinEditText;

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage(S.analytics.CHANGEPIN);
        // Reports the root layout to the framework so any registered ViewHook gets to handle this
        // screen's views.
        Foo.View.onCreate(findViewById(R.id.full_layout));

        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);
        oldPinEditText = (EditText) findViewById(R.id.old_pin);
        newPinEditText = (EditText) findViewById(R.id.new_pin);
        confirmPinEditText = (EditText) findViewById(R.id.confirm_pin);
        submitButton = findViewById(R.id.submit_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChangePinActivity.this, MainActivity.class);
                // Static flag set just before the start; CLEAR_TOP brings an existing MainActivity
                // forward and finishes the screens above it, such as this one.
                MainActivity.home = true;
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPin = oldPinEditText.getText().toString();
                String newPin = newPinEditText.getText().toString();
                String confirm = confirmPinEditText.getText().toString();
                // Trimming only decides emptiness: whitespace-only entries are rejected, but the
                // untrimmed strings are compared and sent, so "1234 " and "1234" count as a
                // mismatch.
                if (oldPin.trim().equals("") || newPin.trim().equals("") || confirm.trim().equals(""))
                    Toast.makeText(mContext, R.string.fill_required, Toast.LENGTH_SHORT).show();
                else if (!newPin.equals(confirm))
                    Toast.makeText(mContext, R.string.error_pin_code_match, Toast.LENGTH_SHORT).show();
                else {
                    // Only the old and new PIN go to the server; the confirmation is checked here
                    // alone.
                    Petition petition = Petition.changePin(mContext, oldPin, newPin);
                    petition.setListener(new PetitionListener(ChangePinActivity.this) {
                        @Override
                        public void onSuccessful(Object data) {
                            // The base listener's success handling runs before finish, and finish
                            // is reached only on success.
                            super.onSuccessful(data);
                            finish();
                        }
                    });
                    // Runs after the listener is set so the result has somewhere to go.
                    petition.run();
                }
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_change_pin;
    }
}
