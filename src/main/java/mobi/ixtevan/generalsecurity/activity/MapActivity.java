/*
 * Shows one branch on a map with its address, a call button and a directions button. GUI adds a
 * map fragment on first creation or finds the restored one, and reads the "branchId" extra. Each
 * onResume calls setupMap, which configures the map once it is available and only then calls
 * getBranch. A successful getBranch stores branch, fills the address and adds a marker. The
 * buttons do nothing until branch is set.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import mobi.ixtevan.dialogs.FragmentListDialog;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.Branch;
import mobi.ixtevan.generalsecurity.comm.json.handlers.BranchHandler;

public class MapActivity extends BaseActivity implements FragmentListDialog.Callback
{

    SupportMapFragment mapFragment;
    TextView addressTextView;
    GoogleMap map;
    Marker selectedMarker;
    View callButton;
    View directionsButton;
    Branch branch;
    String branchId = "";

    @Override
    public void GUI(Bundle savedInstanceState)
    {
        trackPage("Map");
        // After recreation the fragment manager has already re-added the fragment, so it is looked
        // up instead of adding a second map to the container.
        if (savedInstanceState == null)
        {
            mapFragment = new SupportMapFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_map, mapFragment).commit();
        }
        else
        {
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.container_map);
        }

        branchId = getIntent().getStringExtra("branchId");

        addressTextView = (TextView) findViewById(R.id.address);
        callButton = findViewById(R.id.call);
        directionsButton = findViewById(R.id.directions);

        callButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // branch stays null until getBranch succeeds, so a tap before then does nothing.
                if (branch == null)
                {
                    return;
                }
                FragmentListDialog.BuilderString<String> builder = new FragmentListDialog.BuilderString<>(
                        true,
                        2);
                builder.setItems(branch.phoneNumbers);
                builder.buildAndShow(getSupportFragmentManager());
            }
        });

        directionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (branch == null)
                {
                    return;
                }
                // daddr sets only the destination, so the maps app picks the start point. A branch
                // at 33.89, 35.5 gives "...daddr=33.89,35.5".
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("http://maps.google.com/maps?daddr=" +
                                String.valueOf(branch.lat) +
                                "," +
                                String.valueOf(branch.lng)));
                startActivity(intent);
            }
        });
    }

    private void setupMap()
    {
        // onResume calls this every time, and the null check limits setup to once. If getMap still
        // returns null, the next resume tries again.
        if (map == null)
        {
            map = mapFragment.getMap();

            if (map != null)
            {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // Shows the device's location dot but hides the built-in button that centres the
                // map on it.
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);


                // getInfoWindow builds the whole window from map_window with the marker title. If
                // inflating fails it returns null, and because getInfoContents also returns null,
                // the map falls back to its default window.
                map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
                {
                    @Override
                    public View getInfoWindow(Marker marker)
                    {
                        View view = null;
                        try
                        {
                            view = getLayoutInflater().inflate(R.layout.map_window,
                                    null);

                            TextView row1 = (TextView) view.findViewById(
                                    R.id.title);
                            row1.setText(marker.getTitle());
                        }
                        catch (Exception e)
                        {
                            view = null;
                        }

                        return view;
                    }

                    @Override
                    public View getInfoContents(Marker marker)
                    {
                        return null;
                    }
                });
                // Runs only after the map exists, so the success callback can add the marker
                // straight away.
                getBranch();
            }
        }
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            getBranch();
        }
    };

    private void getBranch()
    {
        Petition pet = Petition.getBranch(mContext, branchId);
        pet.setListener(new PetitionListener(this, retryClickListener)
        {
            @Override
            public void onSuccessful(Object result)
            {
                super.onSuccessful(result);
                BranchHandler h = (BranchHandler) result;
                branch = h.getBranch();

                // An empty address hides the label instead of leaving a blank line.
                if (!branch.address.equals(""))
                {
                    addressTextView.setText(branch.address);
                }
                else
                {
                    addressTextView.setVisibility(View.GONE);
                }

                addMarkersIfPossible();
            }
        });
        pet.run();
    }

    /**
     * Guards against a missing map. It is reached from getBranch, which setupMap starts only after
     * it has found a map.
     */
    private void addMarkersIfPossible()
    {
        if (map != null)
        {
            doAddMarkers();
        }
    }

    private void doAddMarkers()
    {
        LatLng latLng = new LatLng(branch.lat, branch.lng);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin);
        Marker mk = map.addMarker(new MarkerOptions()
                .position(latLng)
                .title(branch.name)
                .icon(icon));
        // Opens the marker's title window without waiting for a tap.
        mk.showInfoWindow();

        // Animates the camera to the branch at zoom level 10.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 10);
        map.animateCamera(cameraUpdate);
    }

    @Override
    public void onCancel(int id)
    {

    }

    @Override
    public void onSelectedItem(int index, int id)
    {
        // For id 1, index 0 opens directions to selectedMarker and index 1 opens the phone list.
        // For id 2, the code calls the phone of the contact at the picked index.
        if (id == 1)
        {
            if (index == 0)
            {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("http://maps.google.com/maps?daddr=" +
                                String.valueOf(selectedMarker.getPosition().latitude) +
                                "," +
                                String.valueOf(selectedMarker.getPosition().longitude)));
                startActivity(intent);
            }
            else if (index == 1)
            {
                FragmentListDialog.BuilderString<String> builder = new FragmentListDialog.BuilderString<>(
                        true,
                        2);
                builder.setItems(branch.phoneNumbers);
                builder.buildAndShow(getSupportFragmentManager());
            }
        }
        else
            if (id == 2)
            {
                String number = branch.contacts.get(index).phone;
                // ACTION_CALL starts the call directly instead of opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
                startActivity(intent);
            }


    }

    @Override
    protected void onResume()
    {
        super.onResume();

        setupMap();
    }

    @Override
    public int getContentView(Bundle savedInstanceState)
    {
        return R.layout.activity_map;
    }
}
