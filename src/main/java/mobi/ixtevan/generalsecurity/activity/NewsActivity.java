/*
 * Shows a paged list of news items and opens a detail screen for the tapped one. GUI wires the
 * back and home buttons, requests the first page through getNews, and installs a scroll listener
 * that asks for further pages while the last response reported more. getNews keeps the page
 * counter, the accumulated news list and the adapter in step: the first batch creates the adapter,
 * and later batches are appended to the same list. A failed request can be repeated through
 * retryClickListener, which calls getNews again for the same page.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.adapters.NewsAdapter;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.NewsItem;
import mobi.ixtevan.generalsecurity.comm.json.handlers.NewsHandler;
import mobi.ixtevan.generalsecurity.utils.EndlessScrollListener;

public class NewsActivity extends BaseActivity {

    private ListView newsListView;
    private View backButton;
    private View homeButton;
    NewsAdapter mAdapter;
    /**
     * Backs the adapter once the first batch arrives; item clicks index into it by list position,
     * so it must stay the same list the adapter shows.
     */
    ArrayList<NewsItem> news = new ArrayList<NewsItem>();
    /**
     * Set from each response; it is false until the first one arrives, so scrolling requests
     * nothing before then.
     */
    private boolean hasMore = false;
    /**
     * Next page to request; it advances only on success, so a retry asks for the same page again.
     * Starting at 1, the first success moves it to 2.
     */
    private int page=1;


    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage("News");
        Foo.View.onCreate(findViewById(R.id.full_layout));

        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);
        newsListView = (ListView) findViewById(R.id.newsListView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewsActivity.this, MainActivity.class);
                // Static flag set before MainActivity is brought forward; CLEAR_TOP removes the
                // activities stacked above an existing MainActivity.
                MainActivity.home = true;
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        getNews();

        newsListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (hasMore) {
                    getNews();
                    return true;
                } else {
                    return false;
                }
            }
        });

        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent newsDetails= new Intent(NewsActivity.this, NewsDetailsActivity.class);
                newsDetails.putExtra("item", news.get(i));
                startActivity(newsDetails);
            }
        });

    }

    private void getNews() {
        Petition pet = Petition.getNews(mContext, false, page);
        pet.setListener(new PetitionListener(NewsActivity.this, retryClickListener) {
            @Override
            public void onSuccessful(Object data) {
                super.onSuccessful(data);
                NewsHandler h = (NewsHandler) data;
                page++;
                hasMore = h.hasMore();
                // An empty list means no adapter has been attached yet, so the first batch
                // replaces the list and gets a new adapter; after that, items are appended and the
                // adapter is told to refresh.
                if (news.size() == 0) {
                    news = h.getNews();
                    mAdapter = new NewsAdapter(getLayoutInflater(), news);
                    newsListView.setAdapter(mAdapter);
                } else {
                    news.addAll(h.getNews());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        pet.run();
    }


    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getNews();
        }
    };

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_news;
    }
}
