/*
 * Fetches the push token from InstanceID, caches it, and registers it with the server when the
 * token is new or a caller asks for it. onHandleIntent compares the token with the cached one and
 * clears the "registered" flag when it changed. It then calls sendRegistrationToServer when the
 * flag is false or the intent carries shouldRegister set to true. A successful reply stores the
 * device id, a timestamp and registered=true in this class's Cacher store, then runs a push
 * subscription. SettingsDialog reads the same flag and device id.
 */
package mobi.ixtevan.generalsecurity.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.handlers.PushRegistrationHandler;
import mobi.ixtevan.generalsecurity.utils.S;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;

public class PushRegistrationService extends IntentService {

    private static final String TAG = "RegIntentService";

    public PushRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The token fetch, the comparison and the cache writes run under one lock on the TAG
            // constant, so two runs cannot interleave reading the old token with writing the new
            // one.
            synchronized (TAG) {
                InstanceID instanceID = InstanceID.getInstance(this);
                String token = instanceID.getToken(getString(R.string.push_id),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                Log.i(TAG, "GCM Registration Token: " + token);
                final String oldToken = Cacher.of(PushRegistrationService.class).getString("token", null);
                // A missing cached token counts as a change, so the first run stores the token and
                // clears the flag.
                boolean tokenChanged = oldToken == null || !oldToken.equals(token);
                if (tokenChanged) {
                    Cacher.of(PushRegistrationService.class).edit().putBoolean("registered", false).commit();
                    Cacher.of(PushRegistrationService.class).edit().putString("token", token).commit();
                }
                // Example: an unchanged token with registered=true sends nothing unless
                // shouldRegister is true, while a changed token has just cleared the flag and is
                // sent.
                if (!Cacher.of(PushRegistrationService.class).getBoolean("registered", false) ||
                        (intent.hasExtra("shouldRegister") && intent.getBooleanExtra("shouldRegister", false))) {
                    // Send the token when not yet registered or when re-registration is requested
                    sendRegistrationToServer(token);
                }
            }
        } catch (Exception e) {
            // Any failure, including the token fetch, is only logged; the next handled intent goes
            // through the same check again.
            Log.e(TAG, "Push token handling failed", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        try {
            String userId = null;
            // The user id is sent only when the stored user has a username; otherwise the server
            // gets null.
            if (S.prefs.getUser(getApplicationContext()).username != null) {
                userId = String.valueOf(S.prefs.getUser(getApplicationContext()).getId());
            }
            Petition petition = Petition.registerPush(getApplicationContext(), token, userId);
            petition.setListener(new InquiryListener<String>() {
                @Override
                public void onRequestStart(Inquiry<String> inquiry) {
                }

                // Start and error callbacks do nothing, so a failed send leaves the registered
                // flag as it was.
                @Override
                public void onRequestError(Inquiry<String> inquiry) {
                }

                @Override
                public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> result) {
                    PushRegistrationHandler handler = (PushRegistrationHandler) result;
                    // Each value is committed separately. registered turns true only after the
                    // device id and timestamp are written, and the subscription petition runs
                    // last.
                    if (handler.isSuccessfull()) {
                        Cacher.of(PushRegistrationService.class).edit().putString("deviceid", handler.getDeviceId()).commit();
                        Cacher.of(PushRegistrationService.class).edit().putLong("last", System.currentTimeMillis()).commit();
                        Cacher.of(PushRegistrationService.class).edit().putBoolean("registered", true).commit();
                        Petition pet = Petition.subscribePush(getApplicationContext());
                        pet.run();
                    }
                }
            });
            petition.run();
        } catch (Exception e) {
            Log.e(TAG, "Push registration not sent", e);
        }
    }

}
