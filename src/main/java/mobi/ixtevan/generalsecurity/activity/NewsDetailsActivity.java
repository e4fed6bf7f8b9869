/*
 * Displays one news item passed in by the list screen as the serialized "item" extra, with back
 * and home buttons. GUI reads the extra before binding the views, then showNewsInfo fills in the
 * title and description.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.comm.json.NewsItem;

public class NewsDetailsActivity extends BaseActivity {

    private View backButton;
    private View homeButton;

    TextView titleTextView, descriptionTextView;

    NewsItem newsItem;

    @Override
    public void GUI(Bundle savedInstanceState) {
        trackPage("NewsDetails");
        Foo.View.onCreate(findViewById(R.id.full_layout));

        // Without the extra, newsItem stays null and showNewsInfo leaves both text views as laid
        // out.
        if (getIntent().hasExtra("item")) {
            newsItem = (NewsItem) getIntent().getSerializableExtra("item");
        }

        backButton = findViewById(R.id.back);
        homeButton = findViewById(R.id.home);
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.description);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewsDetailsActivity.this, MainActivity.class);
                // Set before MainActivity is brought forward with CLEAR_TOP, which removes the
                // screens stacked above it.
                MainActivity.home = true;
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        showNewsInfo();
    }

    private void showNewsInfo() {
        if (newsItem != null) {
            // An empty title hides its view entirely rather than leaving a blank row; the
            // description is set either way.
            if (newsItem.title.equals(""))
                titleTextView.setVisibility(View.GONE);
            else
                titleTextView.setText(newsItem.title);
            descriptionTextView.setText(newsItem.description);
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_news_details;
    }
}
