package mobi.ixtevan.generalsecurity.utils;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list comes within visibleThreshold items of its end. It waits
 * for the list to grow before asking again, and stops asking once onLoadMore returns false.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private boolean done = false;

    public EndlessScrollListener() {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was emptied or shortened: start over.
        if (totalItemCount < previousTotal) {
            currentPage = 0;
            previousTotal = totalItemCount;
            // An emptied list counts as loading, so its first page restarts the count. A
            // shortened, non-empty list may ask at once.
            loading = totalItemCount == 0;
            done = false;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            // currentPage counts pages received. After the first page arrives, onLoadMore is asked
            // for page 2.
            currentPage++;
        }
        if (!loading && !done && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
            // Once done, only a list that gets shorter clears this.
            done = !loading;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads the given page.
     *
     * @return false when there is nothing more to load
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
