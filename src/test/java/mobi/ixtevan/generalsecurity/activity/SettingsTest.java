/*
 * Tests the home screen's settings popup under Robolectric. Both tests start with startRegistered,
 * which launches MainActivity and waits for its grid to fill. It then runs the push registration
 * service the activity asked to start, so that the fake push server holds a subscription for the
 * stored device id. switchLanguage clicks the language row and returns the MainActivity that
 * restarts. popupSide opens the popup and reads its window gravity. The language test checks that
 * the popup side, the sliding menu side, the carousel order and the subscribed language follow the
 * chosen language. It also checks that a cleared "registered" flag stops the next switch from
 * changing the subscription.
 */
package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.push.PushRegistrationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    /** Starts the home screen, lets the grid in and runs the push registration it starts. */
    private MainActivity startRegistered() throws Exception {
        MainActivity home = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final ViewGroup grid = home.findViewById(R.id.main_page_layout);
        // The grid fills asynchronously, so at least one child shows that the home content has
        // loaded.
        waitFor(() -> grid.getChildCount() > 0);
        // Robolectric only records services that an activity starts, so the recorded intent is run
        // by hand on the next line.
        Intent register = shadowOf(home).getNextStartedService();
        Robolectric.buildIntentService(PushRegistrationService.class, register).create().startCommand(0, 1);
        // Registration finishes asynchronously, once the fake server has a subscription keyed by
        // the device id that the service stored.
        waitFor(() -> servers.push().subscriptions().containsKey(pushDevice()));
        return home;
    }

    private static String pushDevice() {
        // The device id is read from the registration service's own Cacher preferences; the
        // default keeps the result non-null.
        return Cacher.of(PushRegistrationService.class).getString("deviceid", "");
    }

    /** Taps the settings popup's language row and starts the home screen it restarts into. */
    private static MainActivity switchLanguage(MainActivity home) throws Exception {
        HomeViews.openSettings(home).findViewById(R.id.change_lang_layout).performClick();
        // settle lets the work queued by the click run before the restarted activity is looked up.
        settle();
        MainActivity restarted = next(home, MainActivity.class);
        final ViewGroup grid = restarted.findViewById(R.id.main_page_layout);
        waitFor(() -> grid.getChildCount() > 0);
        return restarted;
    }

    private static int popupSide(MainActivity home) {
        Dialog popup = HomeViews.openSettings(home);
        // The popup is dismissed so that a later openSettings call starts from a closed popup; the
        // window attributes can still be read afterwards.
        popup.dismiss();
        return popup.getWindow().getAttributes().gravity;
    }

    @Test
    public void languageRowSwitchesBetweenEnglishAndArabic() throws Exception {
        MainActivity english = startRegistered();
        assertEquals("en", servers.push().subscriptions().get(pushDevice()));
        assertEquals(Gravity.RIGHT | Gravity.TOP, popupSide(english));
        assertEquals(SlidingMenu.LEFT, english.menu.getMode());

        MainActivity arabic = switchLanguage(english);
        assertEquals(Arrays.asList("الإقامة", "جوازات السفر", "حسابي"),
                HomeViews.texts(arabic.findViewById(R.id.main_page_layout)));
        final ViewPager carousel = arabic.findViewById(R.id.carousel);
        // In Arabic the carousel settles on its last page, index 2, and the pages run in reverse:
        // section2 shows the passports title and section0 shows the account title.
        waitFor(() -> carousel.getCurrentItem() == 2);
        assertEquals("جوازات السفر", ((TextView) carousel.findViewWithTag("section2")).getText().toString());
        assertEquals("حسابي", ((TextView) carousel.findViewWithTag("section0")).getText().toString());
        assertEquals(SlidingMenu.RIGHT, arabic.menu.getMode());
        assertEquals(Gravity.LEFT | Gravity.TOP, popupSide(arabic));
        // The subscribed language changes asynchronously, so the test waits rather than asserting
        // at once.
        waitFor(() -> "ar".equals(servers.push().subscriptions().get(pushDevice())));

        // A changed push token leaves the device unregistered: switching back keeps the subscription.
        Cacher.of(PushRegistrationService.class).edit().putBoolean("registered", false).commit();
        MainActivity back = switchLanguage(arabic);
        assertEquals(Arrays.asList("Passports", "Residency", "My account"),
                HomeViews.texts(back.findViewById(R.id.main_page_layout)));
        // settle lets any registration work started by the switch finish, so a changed
        // subscription would show up in the next assertion.
        settle();
        assertEquals("ar", servers.push().subscriptions().get(pushDevice()));
    }

    @Test
    public void versionRowShowsVersionAndLongPressShowsPushDevice() throws Exception {
        MainActivity home = startRegistered();
        Dialog popup = HomeViews.openSettings(home);
        assertEquals("V 1.0", ((TextView) popup.findViewById(R.id.version)).getText().toString());
        popup.findViewById(R.id.version_layout).performLongClick();
        // The long-press toast joins the stored push device id and the version code with a
        // newline.
        assertEquals("Device id: " + pushDevice() + "\nVersion Code: 1", ShadowToast.getTextOfLatestToast());
    }
}
