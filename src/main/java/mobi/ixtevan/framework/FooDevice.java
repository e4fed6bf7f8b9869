package mobi.ixtevan.framework;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.util.UUID;

import mobi.ixtevan.cache.Cacher;

public class FooDevice implements Serializable {

	/**
	 * Return id of the device, if previously saved.
	 * 
	 * @return String
	 */
	public static String getDeviceId() {
		return Cacher.of(FooDevice.class).getString("deviceid", null);
	}

	/**
	 * Saves id of the device for further usage.
	 * 
	 * @param deviceid
	 */
	public static void setDeviceId(String deviceid) {
		Cacher.of(FooDevice.class).edit().putString("deviceid", deviceid)
				.commit();
	}
	
	/**
	 * Before API 23 the result mixes the Android id with the telephony device id and SIM serial;
	 * from 23 on it is the Android id alone.
	 */
	public static String getUniqueDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String androidId, uniqueId;
        // String concatenation turns a null result into the text "null" instead of throwing.
        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            final String tmSerial, deviceId;
            deviceId = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            // The second half holds the device id hash in its upper and the SIM serial hash in its
            // lower 32 bits.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) deviceId.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            uniqueId = deviceUuid.toString();
        }else{
            uniqueId = androidId;
        }
        return uniqueId;
    }

}
