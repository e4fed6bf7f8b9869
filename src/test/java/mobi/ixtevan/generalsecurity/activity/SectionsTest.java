/*
 * Tests the home grid of section tiles and what the sections open: pull-to-refresh and the refresh
 * flag, opening and leaving a section, inline sub-items and switches, routing of rows to other
 * screens, sub-lists and the list loader. start builds the home screen through setup, and home
 * waits until the grid has tiles. section taps a tile, going back to the grid first if needed, and
 * returns the action list on the pager's current page. rows reads only laid-out children, and
 * drawable compares images by the resource they were created from.
 */
package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.json.SubSection;
import mobi.ixtevan.generalsecurity.utils.S;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * rows() sees only children that were laid out, so the tall screen qualifier leaves room for every
 * row of a list.
 */
@Config(qualifiers = "h1000dp")
public class SectionsTest extends AppTestCase {

    private static MainActivity home(ActivityController<MainActivity> controller) throws Exception {
        final ViewGroup grid = controller.get().findViewById(R.id.main_page_layout);
        waitFor(() -> grid.getChildCount() > 0);
        return controller.get();
    }

    private static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    /** Taps the section's tile (going back to the grid first) and gives the action list shown. */
    private static ListView section(MainActivity home, String name) {
        // When a section is open the grid container is hidden, so back closes the section first
        // and the tile can then be tapped.
        if (!shown(home.findViewById(R.id.main_page_container))) {
            home.onBackPressed();
        }
        HomeViews.tapTile(home, name);
        return HomeViews.actions(home, ((ViewPager) home.findViewById(R.id.actionsViewPager)).getCurrentItem());
    }

    /** The action titles the list shows. */
    private static ArrayList<String> rows(ListView list) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(HomeViews.texts(list.getChildAt(i).findViewById(R.id.actionName)).get(0));
        }
        return titles;
    }

    private static int drawable(View image) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pullToRefreshAndTheRefreshFlagReloadTheGrid() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity home = home(controller);
        final ViewGroup grid = home.findViewById(R.id.main_page_layout);
        final View before = grid.getChildAt(0);
        SwipeRefreshLayout pull = home.findViewById(R.id.main_page_container);
        // SwipeRefreshLayout offers no public way to fire its listener, so reflection reads the
        // private mListener and calls onRefresh as a pull would. setRefreshing(true) first sets
        // the same state the gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // A tile tapped during the reload must not open a section, so the pull container stays
        // shown.
        HomeViews.tapTile(home, "Residency");
        assertTrue("a tile opened while reloading", shown(pull));
        // A different first child means the grid was rebuilt with the reloaded tiles.
        waitFor(() -> grid.getChildAt(0) != before);
        assertFalse(pull.isRefreshing());

        // A failed reload must show retry, end the refreshing state and leave tiles tappable. The
        // back press then closes the section that tap opened.
        servers.setOffline(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor(() -> home.findViewById(R.id.buttonretry).isShown());
        servers.setOffline(false);
        assertFalse(pull.isRefreshing());
        HomeViews.tapTile(home, "Residency");
        assertFalse("a tile stayed blocked after a failed reload", shown(pull));
        home.onBackPressed();

        final View reloaded = grid.getChildAt(0);
        // Setting the flag and then pausing and resuming must clear the flag and rebuild the grid.
        S.prefs.setShouldRefresh(home, true);
        controller.pause().resume();
        assertFalse(S.prefs.shouldRefresh(home));
        waitFor(() -> grid.getChildAt(0) != reloaded);
        HomeViews.tapTile(home, "Residency");
        assertFalse(shown(pull));
    }

    @Test
    public void tileOpensSectionAndBackOrHomeButtonReturnsToGrid() throws Exception {
        MainActivity home = home(start());
        ListView actions = section(home, "Residency");
        assertFalse(shown(home.findViewById(R.id.main_page_container)));
        assertTrue(shown(home.findViewById(R.id.carousel_layout)));
        // Opening Residency moves the carousel to page 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.carousel)).getCurrentItem());
        assertEquals(Arrays.asList("Submit a complaint", "Send a suggestion", "Call the residency desk",
                "Head office", "Residency permit"), rows(actions));

        home.onBackPressed();
        assertTrue(shown(home.findViewById(R.id.main_page_container)));
        assertFalse(shown(home.findViewById(R.id.carousel_layout)));
        assertFalse(home.isFinishing());

        assertEquals(Arrays.asList("Track my documents", "Log in", "Help"), rows(section(home, "My account")));
        // While a section is open the settings button shows the home icon. Tapping it returns to
        // the grid instead of adding the settings fragment.
        assertEquals(R.drawable.home, drawable(home.findViewById(R.id.settings_button)));
        home.findViewById(R.id.settings_button).performClick();
        assertTrue(shown(home.findViewById(R.id.main_page_container)));
        assertFalse(shown(home.findViewById(R.id.pager_layout)));
        assertNull(home.getFragmentManager().findFragmentByTag("SETTINGS"));
    }

    @Test
    public void itemsExpandInlineSwitchTogglesAndInlineItemsRoute() throws Exception {
        MainActivity home = home(start());
        ListView actions = section(home, "Passports");
        View items = HomeViews.tapRow(actions, "Hotline and offices");
        // The sub-items container is a sibling of the tapped row inside the row's parent view.
        ViewGroup inline = ((View) items.getParent()).findViewById(R.id.subItemsLayout);
        assertTrue(shown(inline));
        assertEquals(R.drawable.arrow_up, drawable(items.findViewById(R.id.rightIcon)));
        assertEquals(Arrays.asList("Call 1717", "Visit the head office", "Passport fees", "Report a problem",
                "Monday to Friday, 8:00 to 14:00"), HomeViews.texts(inline));

        tapItem(inline, "Call 1717");
        // null stands for an intent without a target screen, here a dial action.
        Intent dial = HomeViews.opened(home, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1717", dial.getDataString());
        tapItem(inline, "Visit the head office");
        assertEquals("5", HomeViews.opened(home, MapActivity.class).getStringExtra("branchId"));
        tapItem(inline, "Passport fees");
        assertEquals("123", HomeViews.opened(home, ListActivity.class).getStringExtra("id"));
        tapItem(inline, "Report a problem");
        Intent form = HomeViews.opened(home, FormActivity.class);
        assertEquals("1", form.getStringExtra("type"));
        assertEquals("Hotline and offices", form.getStringExtra("title"));
        // A plain text item opens nothing.
        tapItem(inline, "Monday to Friday, 8:00 to 14:00");
        assertNull(shadowOf(home).getNextStartedActivity());

        // A second tap collapses the items and turns the arrow back down.
        HomeViews.tapRow(actions, "Hotline and offices");
        assertFalse(shown(inline));
        assertEquals(R.drawable.arrow_down, drawable(items.findViewById(R.id.rightIcon)));

        // A switch row toggles its icon's selected state on each tap instead of opening a screen.
        View reminder = HomeViews.tapRow(actions, "Renewal reminder");
        assertTrue(reminder.findViewById(R.id.rightIcon).isSelected());
        HomeViews.tapRow(actions, "Renewal reminder");
        assertFalse(reminder.findViewById(R.id.rightIcon).isSelected());
        // A display-only row opens nothing.
        HomeViews.tapRow(actions, "Passports are ready within 5 working days");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anExpandedRowBoundToARecycledViewShowsItsOwnItems() throws Exception {
        ListView actions = section(home(start()), "Passports");
        View items = (View) HomeViews.tapRow(actions, "Hotline and offices").getParent();
        int position = actions.getPositionForView(items);
        // Binding the expanded row's position onto another row's view must still show this row's
        // own sub-items.
        View recycled = actions.getAdapter().getView(position, actions.getChildAt(0), actions);
        assertEquals(Arrays.asList("Call 1717", "Visit the head office", "Passport fees", "Report a problem",
                "Monday to Friday, 8:00 to 14:00"), HomeViews.texts(recycled.findViewById(R.id.subItemsLayout)));
    }

    private static void tapItem(ViewGroup inline, String text) {
        ((View) HomeViews.withText(inline, text).getParent()).performClick();
    }

    @Test
    public void actionRowsOpenTheirScreens() throws Exception {
        MainActivity home = home(start());
        ListView passports = section(home, "Passports");
        HomeViews.tapRow(passports, "Passport requirements");
        Intent list = HomeViews.opened(home, ListActivity.class);
        assertEquals("11", list.getStringExtra("id"));
        assertEquals("Passport requirements", list.getStringExtra("title"));
        HomeViews.tapRow(passports, "Passport renewal");
        Intent details = HomeViews.opened(home, DetailsActivity.class);
        // DetailsActivity gets the whole SubSection as a Serializable extra.
        assertEquals("15", ((SubSection) details.getSerializableExtra("subsection")).id);

        ListView residency = section(home, "Residency");
        HomeViews.tapRow(residency, "Submit a complaint");
        Intent complaint = HomeViews.opened(home, FormActivity.class);
        assertEquals("1", complaint.getStringExtra("type"));
        assertEquals("Submit a complaint", complaint.getStringExtra("title"));
        HomeViews.tapRow(residency, "Send a suggestion");
        assertEquals("2", HomeViews.opened(home, FormActivity.class).getStringExtra("type"));
        HomeViews.tapRow(residency, "Call the residency desk");
        Intent dial = HomeViews.opened(home, null);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1700", dial.getDataString());
        HomeViews.tapRow(residency, "Head office");
        assertEquals("5", HomeViews.opened(home, MapActivity.class).getStringExtra("branchId"));

        ListView account = section(home, "My account");
        HomeViews.tapRow(account, "Track my documents");
        HomeViews.opened(home, RegistrationActivity.class);
        HomeViews.tapRow(account, "Log in");
        HomeViews.opened(home, PinCodeActivity.class);
    }

    @Test
    public void aPassedListIsShownAndAnIdWithItAsksForItsChildren() throws Exception {
        ArrayList<SubSection> passed = new ArrayList<>();
        passed.add(new SubSection(new JSONObject().put("title", "Passed row").put("title_color", "#FFFFFF")
                .put("type", new JSONObject().put("key", "DISPLAY"))));
        Intent intent = new Intent().putExtra("title", "Passed").putExtra("sublist", passed);
        final ListView rows = launch(ListActivity.class, intent).findViewById(R.id.actionsList);
        // With only a passed list, no request is needed, so settling is enough before reading
        // rows.
        settle();
        assertEquals(Arrays.asList("Passed row"), rows(rows));

        // putExtra changes the same intent, so this launch keeps the title and sublist and adds
        // the id. The rows that come back are the children loaded for that id, not the passed row.
        final ListView idRows = launch(ListActivity.class, intent.putExtra("id", "11")).findViewById(R.id.actionsList);
        waitFor(() -> rows(idRows).size() == 3);
        assertEquals(Arrays.asList("Two recent photos", "Civil record extract", "Minors"), rows(idRows));
    }

    @Test
    public void subListShowsTheActionsChildrenWhichRouteOn() throws Exception {
        MainActivity home = home(start());
        HomeViews.tapRow(section(home, "Passports"), "Passport requirements");
        ListActivity list = next(home, ListActivity.class);
        final ListView rows = list.findViewById(R.id.actionsList);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Passport requirements", HomeViews.texts(list.findViewById(R.id.page_title)).get(0));
        assertEquals(Arrays.asList("Two recent photos", "Civil record extract", "Minors"), rows(rows));

        HomeViews.tapRow(rows, "Minors");
        // Minors has children, so it opens another ListActivity nested under the first one.
        ListActivity minors = next(list, ListActivity.class);
        final ListView minorRows = minors.findViewById(R.id.actionsList);
        waitFor(() -> minorRows.getChildCount() > 0);
        assertEquals(Arrays.asList("Consent of both parents", "Ask the hotline"), rows(minorRows));
        HomeViews.tapRow(minorRows, "Ask the hotline");
        assertEquals("tel:1717", HomeViews.opened(minors, null).getDataString());
    }

    @Test
    public void leavingAListWhileItLoadsStopsTheLoaderAnimation() throws Exception {
        MainActivity home = home(start());
        HomeViews.tapRow(section(home, "Passports"), "Passport requirements");
        // The executor drops every task, so the list's request never runs and the loader keeps
        // spinning.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the list's request stays unanswered
        ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        View loader = list.get().findViewById(R.id.loader);
        assertTrue(shown((View) loader.getParent()));
        list.get().finish();
        // Finishing and then pausing, stopping and destroying walks the lifecycle as leaving the
        // screen would.
        list.pause().stop().destroy();
        int frame = drawable(loader);
        // After 200 ms the loader still shows the same frame, so its animation has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(frame, drawable(loader));
    }
}
