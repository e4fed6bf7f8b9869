/*
 * Launches the home screen with a main intent and checks it against the server data: the section
 * grid, the news banner, the side menu and the push registration service started at launch, then
 * the retry path taken when the server is offline and later back online.
 */
package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.push.PushRegistrationService;

import org.junit.Test;

public class HomeTest extends AppTestCase {

    @Test
    public void startShowsSectionsBannerAndMenuAndRegistersPush() throws Exception {
        final MainActivity activity = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final LinearLayout grid = activity.findViewById(R.id.main_page_layout);
        // The grid fills asynchronously; its text views, in layout order, must be exactly the
        // three section names.
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals("[Passports, Residency, My account]", HomeViews.texts(grid).toString());

        final ViewGroup banner = activity.findViewById(R.id.news_button);
        // The banner counts as loaded once it holds more than one child.
        waitFor(() -> banner.getChildCount() > 1);
        assertTrue(shown(activity.findViewById(R.id.news_star)));
        assertTrue(activity.findViewById(R.id.menuList) != null);
        assertEquals(PushRegistrationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void transportErrorShowsRetryAndRetryLoadsAgain() throws Exception {
        // Offline, only the retry button shows and the grid stays empty; back online, retry fills
        // the grid and hides itself.
        servers.setOffline(true);
        MainActivity activity = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final View retry = activity.findViewById(R.id.buttonretry);
        waitFor(() -> retry.isShown());
        LinearLayout grid = activity.findViewById(R.id.main_page_layout);
        assertEquals(0, grid.getChildCount());

        servers.setOffline(false);
        retry.performClick();
        waitFor(() -> grid.getChildCount() > 0);
        assertFalse(retry.isShown());
    }
}
