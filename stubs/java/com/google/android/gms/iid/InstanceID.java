// Stand-in for Google Play services' InstanceID: gives this install a random token per sender and
// scope, kept in the app's SharedPreferences so it stays the same for the install.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid";
    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    /** This install's id, made once. */
    public String getId() {
        synchronized (InstanceID.class) {
            return stored("id", 8);
        }
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        synchronized (InstanceID.class) {
            // Made locally with no network call, unlike the real getToken, which asks the server
            // and blocks.
            return getId() + ":" + stored("token|" + authorizedEntity + "|" + scope, 96);
        }
    }

    private String stored(String key, int bytes) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            byte[] random = new byte[bytes];
            new SecureRandom().nextBytes(random);
            value = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
