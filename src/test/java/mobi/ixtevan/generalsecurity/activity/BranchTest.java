/*
 * Checks the branch map screen and the region lists against fixed data from the server. The first
 * test reaches MapActivity from the home grid with tapAction, then checks the address, the single
 * marker, the phone picker that starts a call, and the directions intent. The second runs offline
 * and checks that call and directions start nothing while the branch has not loaded. The third
 * walks from the top region list into a child list and from a leaf row to MapActivity.
 */
package mobi.ixtevan.generalsecurity.activity;

import static mobi.ixtevan.generalsecurity.activity.DetailsTest.rows;
import static mobi.ixtevan.generalsecurity.activity.DetailsTest.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A10 branch map and A12 regions. */
public class BranchTest extends AppTestCase {

    @Test
    public void branchShowsAddressMarkerPhonesAndDirections() throws Exception {
        // tapAction returns the home activity, and next takes the MapActivity it started.
        MapActivity map = next(tapAction("Residency", "Head office"), MapActivity.class);
        TextView address = map.findViewById(R.id.address);
        // The address arrives asynchronously, so the test waits for any text before comparing.
        waitFor(() -> address.getText().length() > 0);
        assertEquals("1 Main Street, Capital", address.getText().toString());
        // The map comes from the fragment in container_map; it must hold exactly one marker with
        // the branch title, these coordinates within 1e-9, and its info window already open.
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.container_map)).getMap();
        assertEquals(1, googleMap.getMarkers().size());
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals("Head office", marker.getTitle());
        assertEquals(33.8938, marker.getPosition().latitude, 1e-9);
        assertEquals(35.5018, marker.getPosition().longitude, 1e-9);
        assertTrue(marker.isInfoWindowShown());

        // The call button opens a list dialog of the branch phones; tapping row 1 must dial the
        // second number with ACTION_CALL.
        map.findViewById(R.id.call).performClick();
        settle();
        ListView phones = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertEquals("[+000111222, +000111333]", rows(phones, android.R.id.text1).toString());
        phones.performItemClick(phones.getChildAt(1), 1, 0);
        Intent call = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+000111333", call.getDataString());

        // Directions open a maps link whose daddr is the marker's latitude and longitude joined by
        // a comma.
        map.findViewById(R.id.directions).performClick();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=33.8938,35.5018", directions.getDataString());
    }

    @Test
    public void callAndDirectionsDoNothingBeforeTheBranchLoads() throws Exception {
        // Offline, branch 5 never loads, so the screen stops at its retry button before either
        // tap.
        servers.setOffline(true);
        MapActivity map = launch(MapActivity.class, new Intent().putExtra("branchId", "5"));
        waitFor(() -> map.findViewById(R.id.buttonretry).isShown());
        map.findViewById(R.id.call).performClick();
        map.findViewById(R.id.directions).performClick();
        settle();
        // Neither tap may have opened a dialog or started a screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void regionWithChildrenOpensThemAndLeafOpensItsBranch() throws Exception {
        RegionsListActivity top = launch(RegionsListActivity.class, new Intent());
        ListView list = top.findViewById(R.id.actionsList);
        // Rows load asynchronously, so the test waits for the first child before reading texts.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("[North, South, Airport]", rows(list, R.id.actionName).toString());
        // North has children, so tapping it opens another region list titled North rather than a
        // map.
        list.performItemClick(list.getChildAt(0), 0, 0);

        RegionsListActivity north = next(top, RegionsListActivity.class);
        assertEquals("North", ((TextView) north.findViewById(R.id.page_title)).getText().toString());
        ListView children = north.findViewById(R.id.actionsList);
        waitFor(() -> children.getChildCount() > 0);
        assertEquals("[North centre, Hill town office]", rows(children, R.id.actionName).toString());
        // Hill town office has no children, so tapping it starts MapActivity with branchId 7.
        children.performItemClick(children.getChildAt(1), 1, 0);
        Intent map = shadowOf(north).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("7", map.getStringExtra("branchId"));
    }
}
