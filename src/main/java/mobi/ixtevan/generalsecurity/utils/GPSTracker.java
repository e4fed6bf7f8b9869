package mobi.ixtevan.generalsecurity.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import mobi.ixtevan.generalsecurity.R;

/**
 * Location from the GPS or network provider: the last known fix at once, or else updates until
 * the first fix arrives. Must be built on a thread with a Looper (the UI thread).
 */
public class GPSTracker implements LocationListener {

    /**
     * Updates at most once a second with no distance limit. Only the first one is used.
     */
    private static final long MIN_TIME = 1000;
    private static final float MIN_DISTANCE = 0;

    private final Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;
    private boolean mCanGetLocation = false;
    private SettingsAlertListener mSettingsAlertListener;

    public GPSTracker(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager == null)
            return;
        // GPS comes first. Once one provider gives a last-known fix, later providers register no
        // updates.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!mLocationManager.isProviderEnabled(provider))
                    continue;
                // This is set before the calls that may throw. An enabled provider therefore
                // counts even when the permission is missing.
                mCanGetLocation = true;
                if (mLocation == null)
                    mLocation = mLocationManager.getLastKnownLocation(provider);
                // When no provider has a cached fix, both may end up registered. The first fix
                // from either stops them all.
                if (mLocation == null)
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException e) {
                // no location permission
            } catch (IllegalArgumentException e) {
                // provider not on this device
            }
        }
    }

    /**
     * @return true when a location provider is enabled
     */
    public boolean canGetLocation() {
        // True even with no fix yet or no permission. The coordinates must be checked on their
        // own.
        return mCanGetLocation;
    }

    /**
     * @return the latitude, or 0 when there is no fix yet
     */
    public double getLatitude() {
        // A real fix on the equator reads the same as no fix.
        return mLocation != null ? mLocation.getLatitude() : 0;
    }

    /**
     * @return the longitude, or 0 when there is no fix yet
     */
    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0;
    }

    /**
     * Stops the location updates this tracker asked for.
     */
    public void stopUsingGPS() {
        if (mLocationManager != null)
            mLocationManager.removeUpdates(this);
    }

    /**
     * Asks the user to turn location on; Settings opens the system location settings.
     */
    public void showSettingsAlert() {
        // This needs an Activity context, both to show the dialog and because the settings screen
        // is started without NEW_TASK.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        if (mSettingsAlertListener != null)
                            mSettingsAlertListener.onPositiveButtonClicked();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (mSettingsAlertListener != null)
                            mSettingsAlertListener.onNegativeButtonClicked();
                    }
                })
                .show();
    }

    /**
     * The listener is looked up when a button is clicked, so it may be set after showSettingsAlert.
     */
    public void setSettingsAlertListener(SettingsAlertListener listener) {
        mSettingsAlertListener = listener;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        // One fix is enough. removeUpdates drops this listener from every provider it was
        // registered with.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface SettingsAlertListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
