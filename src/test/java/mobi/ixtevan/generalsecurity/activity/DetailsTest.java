/*
 * Checks the details page reached from the home grid and the document checklist screen, including
 * how ticked or kept checklists are stored in S.prefs and listed in the home side menu. tapAction
 * and rows are static helpers that BranchTest and FormTest also use: tapAction walks from the home
 * grid to an action row and taps it, and rows reads the texts of the rows a list currently shows.
 * Checklists are built with Robolectric controllers so the tests can pause, stop and destroy them,
 * which is when saving is checked.
 */
package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.adapters.ActionsListAdapter;
import mobi.ixtevan.generalsecurity.utils.S;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A11 details page and A13 document checklists. */
public class DetailsTest extends AppTestCase {

    /** From the home grid, taps the section's tile, then the row of the action with this title. */
    static MainActivity tapAction(String section, String action) throws Exception {
        // Each call launches a fresh home screen; the grid fills asynchronously, so the helper
        // waits for the first tile.
        MainActivity home = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        LinearLayout grid = home.findViewById(R.id.main_page_layout);
        waitFor(() -> grid.getChildCount() > 0);
        ArrayList<View> tiles = new ArrayList<>();
        grid.findViewsWithText(tiles, section, View.FIND_VIEWS_WITH_TEXT);
        ((View) tiles.get(0).getParent().getParent()).performClick();
        settle();
        // The section's action list is tagged actionslist plus the pager page now shown, for
        // example actionslist1 on page 1.
        int page = ((ViewPager) home.findViewById(R.id.actionsViewPager)).getCurrentItem();
        ListView list = home.getWindow().getDecorView().findViewWithTag("actionslist" + page);
        ActionsListAdapter actions = (ActionsListAdapter) list.getAdapter();
        // The search has no upper bound, so the title must exist in the adapter; an absent title
        // runs past the last item.
        int position = 0;
        while (!actions.getItem(position).title.equals(action)) {
            position++;
        }
        // The list only has child views for visible rows, so it scrolls to the row first and takes
        // the child at position minus first visible position, for example position 7 with 5 first
        // visible gives child 2.
        list.setSelection(position);
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The shown title is checked before the tap, so a wrong child index fails here rather than
        // opening another action.
        assertEquals(action, HomeViews.text(row, R.id.actionName));
        row.findViewById(R.id.mainRl).performClick();
        return home;
    }

    /** The texts of the list's rows, as shown. */
    static ArrayList<String> rows(ListView list, int id) {
        // Only existing child views are read, so rows scrolled out of view are left out.
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(HomeViews.text(list.getChildAt(i), id));
        }
        return out;
    }

    @Test
    public void fullScreenShowsSubsectionWithRegionsPetitionsAndPopup() throws Exception {
        DetailsActivity details = next(tapAction("Passports", "Passport renewal"), DetailsActivity.class);
        View page = details.findViewById(R.id.full_layout);
        assertEquals("Passport renewal", HomeViews.text(page, R.id.page_title));
        assertTrue(HomeViews.text(page, R.id.description).startsWith("Renew your passport at any centre."));

        // The regions button must open the region list with no region extra, which is its top
        // level.
        details.findViewById(R.id.regions_button).performClick();
        Intent regions = shadowOf(details).getNextStartedActivity();
        assertEquals(RegionsListActivity.class.getName(), regions.getComponent().getClassName());
        assertFalse(regions.hasExtra("region"));

        assertEquals("Documents checklist", HomeViews.text(page, R.id.petitions_button));
        // The checklist must receive petition id 3 and the page title as string extras.
        details.findViewById(R.id.petitions_button).performClick();
        Intent checklist = shadowOf(details).getNextStartedActivity();
        assertEquals(ChecklistActivity.class.getName(), checklist.getComponent().getClassName());
        assertEquals("3", checklist.getStringExtra("petitionId"));
        assertEquals("Passport renewal", checklist.getStringExtra("title"));

        details.findViewById(R.id.popup_button).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You can also apply at the head office.", shadowOf(popup).getMessage().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the popup's positive button so any posted work runs
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent map = shadowOf(details).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("5", map.getStringExtra("branchId"));
    }

    /**
     * setup drives the checklist through create, start and resume, leaving later lifecycle steps
     * to the caller.
     */
    private static ActivityController<ChecklistActivity> checklist(String id, String title) {
        Intent intent = new Intent().putExtra("petitionId", id).putExtra("title", title);
        return Robolectric.buildActivity(ChecklistActivity.class, intent).setup();
    }

    @Test
    public void tickedChecklistIsKeptInSideMenuAndReopensFromSavedCopy() throws Exception {
        ActivityController<ChecklistActivity> first = checklist("3", "Passport renewal");
        ListView list = first.get().findViewById(R.id.checklist);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("[Old passport, Two recent photos, Civil record extract]", rows(list, R.id.text).toString());
        // Ticking row 1 of 3 and then destroying the screen must leave a saved copy, which the
        // home side menu lists with count 1/3.
        list.getChildAt(1).performClick();
        first.pause().stop().destroy();

        MainActivity home = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        LinearLayout menu = home.findViewById(R.id.menuList);
        assertEquals(1, menu.getChildCount());
        assertEquals("Passport renewal", HomeViews.text(menu.getChildAt(0), R.id.text));
        assertEquals("1/3", HomeViews.text(menu.getChildAt(0), R.id.count));

        // Offline, the reopened checklist can only come from the saved copy: row 1 ticked, row 0
        // not, and the keep toggle on.
        servers.setOffline(true);
        menu.getChildAt(0).performClick();
        ChecklistActivity saved = next(home, ChecklistActivity.class);
        ListView savedList = saved.findViewById(R.id.checklist);
        assertEquals(3, savedList.getChildCount());
        assertTrue(savedList.getChildAt(1).findViewById(R.id.checkbox).isSelected());
        assertFalse(savedList.getChildAt(0).findViewById(R.id.checkbox).isSelected());
        assertTrue(saved.findViewById(R.id.save).isSelected());
    }

    @Test
    public void keepToggleKeepsUntickedAndDropsEvenWithTicks() throws Exception {
        ActivityController<ChecklistActivity> kept = checklist("4", "Residency");
        ListView list = kept.get().findViewById(R.id.checklist);
        waitFor(() -> list.getChildCount() == 4);
        View save = kept.get().findViewById(R.id.save);
        // Turning keep on with nothing ticked must still save the checklist at the next pause.
        save.performClick();
        assertTrue(save.isSelected());
        kept.pause();
        assertTrue(S.prefs.isChecklistSaved(kept.get(), "4"));
        kept.resume();
        // After a tick, turning keep off must drop the saved copy at the next pause, even though a
        // row is ticked.
        list.getChildAt(0).performClick();
        save.performClick();
        kept.pause();
        assertFalse(save.isSelected());
        assertNull(S.prefs.getChecklist(kept.get(), "4"));

        // A checklist with neither ticks nor keep must not be saved when paused.
        ActivityController<ChecklistActivity> untouched = checklist("5", "Visa");
        waitFor(() -> ((ListView) untouched.get().findViewById(R.id.checklist)).getChildCount() == 4);
        untouched.pause();
        assertFalse(S.prefs.isChecklistSaved(untouched.get(), "5"));
    }
}
