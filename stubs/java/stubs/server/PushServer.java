// Stand-in for the app's push server (/push/), which can't be had: keeps device registrations
// (registerpush.php) and their language subscriptions (subscriptions.php).
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.StubServers.Call;

/**
 * Replies {"status":"success","deviceid":...}, or {"status":"error","message":...} for a call it
 * can't honour.
 */
public final class PushServer {

    private static final String[] KEPT = { "token", "userid", "fm_deviceid", "osversion", "application",
            "activated", "appversion", "language" };

    private final Map<String, Map<String, String>> mRegistrations = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, String> mDeviceByToken = new HashMap<String, String>();
    private final Map<String, String> mSubscriptions = new LinkedHashMap<String, String>();
    private int mNextDevice = 5000;

    synchronized JSONObject handle(Call call, String api) throws JSONException {
        if (api.equals("registerpush.php")) {
            String token = call.param("token");
            if (token.isEmpty())
                return error(call, "token missing");
            // The device id sent back, else the one this token already has, else a new one.
            String device = call.param("deviceid");
            if (device.isEmpty())
                device = mDeviceByToken.get(token);
            if (device == null)
                device = "pd-" + (++mNextDevice);
            Map<String, String> registration = new LinkedHashMap<String, String>();
            registration.put("deviceid", device);
            for (String key : KEPT)
                registration.put(key, call.param(key));
            mRegistrations.put(device, Collections.unmodifiableMap(registration));
            mDeviceByToken.put(token, device);
            return success(device);
        }
        if (api.equals("subscriptions.php")) {
            String device = call.param("deviceid");
            if (!mRegistrations.containsKey(device))
                return error(call, "unknown deviceid");
            mSubscriptions.put(device, call.param("subscriptions"));
            return success(device);
        }
        call.status = 404;
        return ApiServer.failure("NotFoundException", "Unknown call " + api, null);
    }

    private static JSONObject success(String device) throws JSONException {
        return new JSONObject().put("status", "success").put("deviceid", device);
    }

    private static JSONObject error(Call call, String message) throws JSONException {
        call.status = 400;
        return new JSONObject().put("status", "error").put("message", message);
    }

    /** Registrations, one per push device id: deviceid, token, userid, fm_deviceid, osversion, ... */
    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<Map<String, String>>(mRegistrations.values());
    }

    /** Push device id to its subscribed language. */
    public synchronized Map<String, String> subscriptions() {
        return new LinkedHashMap<String, String>(mSubscriptions);
    }
}
