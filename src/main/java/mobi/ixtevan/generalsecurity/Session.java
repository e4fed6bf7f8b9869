package mobi.ixtevan.generalsecurity;

import android.content.SharedPreferences;

import mobi.ixtevan.cache.Cacher;

/**
 * The API session token and device id, kept in Cacher.of(Session.class) and read from there on
 * every call.
 */
public class Session {

    private static final String KEY_SESSION = "session";
    private static final String KEY_DEVICE = "device";

    /**
     * Created eagerly; it holds no state, because every value lives in the prefs.
     */
    private static final Session sInstance = new Session();

    private Session() {
    }

    public static Session get() {
        return sInstance;
    }

    private SharedPreferences prefs() {
        // Needs Cacher.init to have run before any call.
        return Cacher.of(Session.class);
    }

    /**
     * @return the session token, or null when none
     */
    public String getSession() {
        return prefs().getString(KEY_SESSION, null);
    }

    public void setSession(String session) {
        // commit writes synchronously, so a getSession right after sees the new value. Passing
        // null removes the key.
        prefs().edit().putString(KEY_SESSION, session).commit();
    }

    /**
     * @return the server's device id, or null when none
     */
    public String getDevice() {
        return prefs().getString(KEY_DEVICE, null);
    }

    public void setDevice(String device) {
        prefs().edit().putString(KEY_DEVICE, device).commit();
    }

    /**
     * Drops the session token; the device id is kept.
     */
    public void logout() {
        // The device ID survives logout and stays available for the next session.
        prefs().edit().remove(KEY_SESSION).commit();
    }
}
