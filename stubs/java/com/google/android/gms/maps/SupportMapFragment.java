// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is a plain
// light-grey map area; getMap() gives its GoogleMap while the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        mMap = new GoogleMap(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /** The map, or null while the view does not exist. */
    public GoogleMap getMap() {
        return mMap;
    }
}
