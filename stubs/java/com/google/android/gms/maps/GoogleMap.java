// Stand-in for Google Maps' GoogleMap: keeps map type, my-location flag, markers and camera
// readable; no tiles are drawn. A marker's info window is shown centred in the map's view.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** Gives a marker's info window: the whole window, or else only its contents (null for default). */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mAdapter;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private Marker mWindowMarker;
    private View mWindowView;

    GoogleMap(FrameLayout view) {
        mView = view;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers added so far, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * The camera moves at once here, whereas Google Maps animates it over time, so
     * getCameraPosition gives the new target and zoom straight after the call.
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.mPosition;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Used by Marker.showInfoWindow: replaces any shown window with the marker's. */
    public void openInfoWindow(Marker marker) {
        closeInfoWindow();
        View window = mAdapter == null ? null : mAdapter.getInfoWindow(marker);
        if (window == null) {
            View contents = mAdapter == null ? null : mAdapter.getInfoContents(marker);
            if (contents == null && marker.getTitle() == null) {
                return;
            }
            if (contents == null) {
                // Google Maps' default info window shows the title and the snippet; this one shows
                // only the title, in black on a padded white frame.
                TextView title = new TextView(mView.getContext());
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            FrameLayout frame = new FrameLayout(mView.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(16, 16, 16, 16);
            frame.addView(contents);
            window = frame;
        }
        // Google Maps draws the info window as a still image above the marker, but here the view
        // itself is added, live and centred in the map's view.
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mWindowMarker = marker;
        mWindowView = window;
    }

    public void closeInfoWindow() {
        if (mWindowView != null) {
            mView.removeView(mWindowView);
        }
        mWindowMarker = null;
        mWindowView = null;
    }

    public Marker getInfoWindowMarker() {
        return mWindowMarker;
    }

    public View getInfoWindowView() {
        return mWindowView;
    }
}
