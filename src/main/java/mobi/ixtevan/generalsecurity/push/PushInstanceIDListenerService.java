package mobi.ixtevan.generalsecurity.push;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "PushInstanceIDLS";

    /**
     * Called if InstanceID token is updated; starts the registration service to fetch the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetching the new token and re-sending it to the server is handled entirely by
        // PushRegistrationService.
        Intent intent = new Intent(this, PushRegistrationService.class);
        startService(intent);
    }
}
