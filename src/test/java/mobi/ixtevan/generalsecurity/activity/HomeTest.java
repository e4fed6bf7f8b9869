package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.push.PushRegistrationService;

import org.junit.Test;

public class HomeTest extends AppTestCase {

    private static void texts(View view, ArrayList<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startShowsSectionsBannerAndMenuAndRegistersPush() throws Exception {
        final MainActivity activity = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final LinearLayout grid = activity.findViewById(R.id.main_page_layout);
        waitFor(() -> grid.getChildCount() > 0);
        ArrayList<String> tiles = new ArrayList<>();
        texts(grid, tiles);
        assertEquals("[Passports, Residency, My account]", tiles.toString());

        final ViewGroup banner = activity.findViewById(R.id.news_button);
        waitFor(() -> banner.getChildCount() > 1);
        assertTrue(shown(activity.findViewById(R.id.news_star)));
        assertTrue(activity.findViewById(R.id.menuList) != null);
        assertEquals(PushRegistrationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void transportErrorShowsRetryAndRetryLoadsAgain() throws Exception {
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
