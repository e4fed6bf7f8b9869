/*
 * Tests the news feature with Robolectric and the stub servers: the rotating news banner and the
 * unread star on the home screen, then the paged news list, its retry button and the item details
 * screen. homeWithNews and showing serve the banner tests. scrollUntil and ids serve the list
 * tests. The banner tests move time forward on the paused main looper, so animations happen only
 * when the test idles it. The list tests either poll with waitFor or count the background tasks
 * handed to the AsyncTask executor.
 */
package mobi.ixtevan.generalsecurity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.json.NewsItem;
import mobi.ixtevan.generalsecurity.utils.S;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class NewsTest extends AppTestCase {

    /**
     * Blocks until the banner holds more than one child, which means the news content has been
     * added. Without this wait the banner and star checks would run against an empty home screen.
     */
    private static MainActivity homeWithNews() throws Exception {
        MainActivity home = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        final ViewGroup banner = home.findViewById(R.id.news_button);
        waitFor(() -> banner.getChildCount() > 1);
        return home;
    }

    /**
     * Scans every child and remembers the visible one. It asserts at once if a second visible
     * child turns up, so a flip that leaves two views showing fails here. For example,
     * visibilities [GONE, VISIBLE, GONE] return 1, and all hidden returns -1.
     */
    private static int showing(ViewGroup banner) {
        int shown = -1;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getVisibility() == View.VISIBLE) {
                assertEquals("two banner views show", -1, shown);
                shown = i;
            }
        }
        return shown;
    }

    /** Scrolls to the end of the list until it holds this many items. */
    private static void scrollUntil(final ListView list, final int count) throws Exception {
        // Each poll selects the last row again, so the list keeps reaching its end and can ask for
        // the next page. The null check skips the selection until the adapter is set. The wait
        // ends only on an exact count, so too many rows never match.
        waitFor(() -> {
            if (list.getAdapter() != null) {
                list.setSelection(list.getCount() - 1);
            }
            return list.getCount() == count;
        });
    }

    private static ArrayList<String> ids(ListView list) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every row is cast to NewsItem, so any other row type would throw here.
            ids.add(((NewsItem) list.getItemAtPosition(i)).id);
        }
        return ids;
    }

    @Test
    public void bannerFlipsThroughImagesAndShortTextsInTurn() throws Exception {
        ViewGroup banner = homeWithNews().findViewById(R.id.news_button);
        // The news title, then per banner image the image and the five newest short texts.
        assertEquals(1 + 3 * 6, banner.getChildCount());
        // Before any time passes, the title at index 0 is the view on show.
        assertEquals(0, showing(banner));
        assertTrue(banner.getChildAt(1).findViewById(R.id.news_image) != null);
        // Index 1 is the first banner image and indexes 2 to 6 are its five texts. So child 2 is
        // the first text of the first group and child 6 is its last.
        assertEquals("Hotline 1717 now open around the clock",
                ((TextView) banner.getChildAt(2).findViewById(R.id.news_text)).getText().toString());
        assertEquals("A new passport design",
                ((TextView) banner.getChildAt(6).findViewById(R.id.news_text)).getText().toString());
        // A flip starts every 5 s and takes half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the first second, each 5 s step lands one second after a flip starts, past its
        // half-second animation, so exactly one view is visible. The loop runs up to childCount,
        // so its last step checks the wrap back to the title (19 % 19 = 0).
        for (int turn = 1; turn <= banner.getChildCount(); turn++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(turn % banner.getChildCount(), showing(banner));
        }
    }

    @Test
    public void newsStarShowsUntilTheNewestDateHasBeenSeen() throws Exception {
        MainActivity first = homeWithNews();
        assertTrue(shown(first.findViewById(R.id.news_star)));
        first.findViewById(R.id.news_button).performClick();
        // The banner click must start NewsActivity for a result. Handing back a plain cancelled
        // result is enough to hide the star.
        ShadowActivity.IntentForResult news = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(NewsActivity.class.getName(), news.intent.getComponent().getClassName());
        shadowOf(first).receiveResult(news.intent, Activity.RESULT_CANCELED, null);
        assertFalse(shown(first.findViewById(R.id.news_star)));

        // A new home screen still hides the star, so the seen state is kept in prefs rather than
        // in the first activity.
        MainActivity second = homeWithNews();
        assertFalse(shown(second.findViewById(R.id.news_star)));

        // Replacing the stored date with a different value makes the next home screen show the
        // star again.
        S.prefs.setLatestNewsDate(second, "2026-12-08 14:00");
        MainActivity third = homeWithNews();
        assertTrue(shown(third.findViewById(R.id.news_star)));
    }

    @Test
    public void newsListLoadsPagesAtItsEndUntilHasMoreIsFalse() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Counts each AsyncTask at submission and still runs it on the real pool, so the list
        // behaves normally while its page requests are counted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        NewsActivity news = launch(NewsActivity.class, new Intent());
        ListView list = news.findViewById(R.id.newsListView);
        scrollUntil(list, 12);
        ArrayList<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            expected.add(String.valueOf(i));
        }
        assertEquals(expected, ids(list));

        // Once all pages have arrived, scrolling to the top and back to the last row must not
        // start another request. The assertions below check this: the count stays 12 and the
        // requests stay 3.
        list.setSelection(0);
        settle();
        list.setSelection(11);
        settle();
        // The last laid-out child is the final item, so its title shows that row 11 really is on
        // screen.
        assertEquals("Tell us about our service", HomeViews.texts(list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.news_title)).get(0));
        assertEquals(3, requests.get());
        assertEquals(12, list.getCount());
    }

    @Test
    public void aFailedPageIsAskedForAgainByRetry() throws Exception {
        // While offline the first page fails and the retry button appears. Going back online
        // before the click lets the retried request fill the list from id 1 to 12.
        servers.setOffline(true);
        NewsActivity news = launch(NewsActivity.class, new Intent());
        final View retry = news.findViewById(R.id.buttonretry);
        waitFor(() -> retry.isShown());
        servers.setOffline(false);
        retry.performClick();
        ListView list = news.findViewById(R.id.newsListView);
        scrollUntil(list, 12);
        assertEquals("1", ids(list).get(0));
        assertEquals("12", ids(list).get(11));
    }

    @Test
    public void newsItemOpensWithItsTitleAndText() throws Exception {
        NewsActivity news = launch(NewsActivity.class, new Intent());
        final ListView list = news.findViewById(R.id.newsListView);
        // Waits for more than one child, so the child at index 1 exists before it is clicked at
        // position 1.
        waitFor(() -> list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        NewsDetailsActivity details = next(news, NewsDetailsActivity.class);
        assertEquals("New opening hours at all centres",
                ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("New opening hours at all centres. Details are available at every centre and on the hotline 1717.",
                ((TextView) details.findViewById(R.id.description)).getText().toString());
    }
}
