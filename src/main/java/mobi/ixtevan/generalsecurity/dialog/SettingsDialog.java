/*
 * Shows a settings popup near the top corner of the screen, moved down by the "posY" argument,
 * with rows for switching language, toggling notifications, signing up, changing the PIN, logging
 * out and showing the app version. onCreate reads the offset and sets the style. onCreateView
 * places the layout on the dialog itself, shows the sign-up row or the PIN and logout rows
 * depending on registration, and wires each row's handler. Logout and the push re-subscription
 * after a language switch both go to the server through Petition objects, and the re-subscription
 * happens only when PushRegistrationService has cached a successful registration.
 */
package mobi.ixtevan.generalsecurity.dialog;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.activity.ChangePinActivity;
import mobi.ixtevan.generalsecurity.activity.MainActivity;
import mobi.ixtevan.generalsecurity.activity.RegistrationActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.push.PushRegistrationService;
import mobi.ixtevan.generalsecurity.utils.S;

public class SettingsDialog extends DialogFragment {

    /**
     * Row views looked up in onCreateView; each one gets its click or long-click handler there.
     */
    View changeLangLayout, notificationsLayout, signUpLayout, changePinLayout, logoutLayout, versionLayout;
    TextView versionTextView;
    /**
     * Vertical window offset in pixels. It stays 0 when there are no arguments or the "posY" key
     * is absent.
     */
    int posY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("posY")) {
            posY = getArguments().getInt("posY", 0);
        }
        // The style takes effect here because onCreate runs before the dialog itself is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.settings_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is set on the dialog directly instead of being inflated and returned; the
        // final return hands back the Fragment default, which is null.
        getDialog().setContentView(R.layout.dialog_settings);
        // English anchors the popup to the top-right corner and every other language to the
        // top-left; with TOP gravity, params.y then moves the window down by posY from the top
        // edge.
        if (S.getCurrentLanguage().equals("en")) {
            getDialog().getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
        } else {
            getDialog().getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
        }
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.y = posY;
        getDialog().getWindow().setAttributes(params);

        changeLangLayout = getDialog().findViewById(R.id.change_lang_layout);
        notificationsLayout = getDialog().findViewById(R.id.notifications_layout);
        signUpLayout = getDialog().findViewById(R.id.signup_layout);
        changePinLayout = getDialog().findViewById(R.id.change_pin_layout);
        logoutLayout = getDialog().findViewById(R.id.logout_layout);
        versionLayout = getDialog().findViewById(R.id.version_layout);


        // Registered users lose the sign-up row and see the change-PIN and logout rows with their
        // separators; for unregistered users the layout's own visibility is left as is.
        if (S.prefs.isRegistered(getActivity())) {
            signUpLayout.setVisibility(View.GONE);
            changePinLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);

            getDialog().findViewById(R.id.signup_separator).setVisibility(View.GONE);
            getDialog().findViewById(R.id.change_pin_separator).setVisibility(View.VISIBLE);
            getDialog().findViewById(R.id.logout_separator).setVisibility(View.VISIBLE);
        }
        versionTextView = (TextView) getDialog().findViewById(R.id.version);
        // If the package lookup fails, version stays empty and the label reads just "V ".
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionTextView.setText("V " + version);

        changeLangLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips "en" to "ar", and any other current language to "en". A subscribe petition
                // is then run only if the cached push registration flag is true; with no
                // registration yet, nothing is sent.
                S.updateLanguage(S.getCurrentLanguage().equals("en") ? "ar" : "en");
                if (Cacher.of(PushRegistrationService.class).getBoolean("registered", false)) {
                    Petition pet = Petition.subscribePush(getActivity());
                    pet.run();
                }
            }
        });

        // The selection state mirrors the stored preference. After each toggle the view is set
        // from a fresh read of the preference, so it shows the value that was written back.
        notificationsLayout.setSelected(S.prefs.isNotificationEnabled(getActivity()));
        notificationsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                S.prefs.setNotificationEnabled(getActivity(),
                        !S.prefs.isNotificationEnabled(getActivity()));
                notificationsLayout.setSelected(S.prefs.isNotificationEnabled(getActivity()));
            }
        });

        signUpLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the registration screen opens, and that screen gets
                // skipFiles set to true.
                getDialog().dismiss();
                Intent intent = new Intent(getActivity(), RegistrationActivity.class);
                intent.putExtra("skipFiles", true);
                startActivity(intent);

            }
        });

        changePinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                Intent intent = new Intent(getActivity(), ChangePinActivity.class);
                startActivity(intent);
            }
        });

        logoutLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout asks for confirmation first: the negative button only closes the alert,
                // and only the positive button calls logout().
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.logout);
                builder.setMessage(R.string.confirm_logout);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        versionLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press shows the device id cached after a successful push registration
                // (empty if there is none) and the version code (0 if the lookup fails).
                String deviceid = Cacher.of(PushRegistrationService.class).getString("deviceid", "");
                int versionCode = 0;
                try {
                    versionCode = getActivity().getPackageManager().getPackageInfo("mobi.ixtevan.generalsecurity", 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity(),
                        "Device id: " + deviceid +
                                "\nVersion Code: " + versionCode, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Dismisses the settings dialog, if it is still open, and opens the landing page only after
     * the server call reports success.
     */
    private void logout() {
        // The listener is attached before run() so the server result reaches it. The success path
        // casts the host to MainActivity, so this popup must be shown from that activity.
        Petition petition = Petition.logout(getActivity());
        petition.setListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object result) {
                super.onSuccessful(result);
                // The popup may have been closed while the server answered; it has no dialog then.
                if (SettingsDialog.this.getDialog() != null)
                    SettingsDialog.this.getDialog().dismiss();

                ((MainActivity) getActivity()).getLandingPage();
            }
        });
        petition.run();
    }

}
