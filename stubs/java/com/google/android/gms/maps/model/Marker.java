// Stand-in for Google Maps' Marker: a marker added to a GoogleMap; its info window is shown in
// the map's view and kept readable by getInfoWindowView().
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final MarkerOptions mOptions;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void showInfoWindow() {
        mMap.openInfoWindow(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            mMap.closeInfoWindow();
        }
    }

    public boolean isInfoWindowShown() {
        return mMap.getInfoWindowMarker() == this;
    }

    /** The info window view while it is shown, else null. */
    public View getInfoWindowView() {
        return isInfoWindowShown() ? mMap.getInfoWindowView() : null;
    }
}
