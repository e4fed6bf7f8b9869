/*
 * Main screen that shows a home grid of section tiles, a rotating news banner, a side menu of
 * saved checklists, and two linked pagers (a section carousel above per-section action lists) that
 * replace the grid when a tile is tapped. A landing-page request fills the static sections and
 * actionsPerSection, then redraws the grid and rebuilds both pagers. The pager adapters and the
 * static fragments read those statics, so nothing pager-related can be built before a successful
 * load. A separate news request fills the banner, which a Handler flips every five seconds between
 * onResume and onPause. When the current language is "ar", the section order is reversed and the
 * pagers start on the last page.
 */
package mobi.ixtevan.generalsecurity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.adapters.ActionsListAdapter;
import mobi.ixtevan.generalsecurity.base.BaseActivity;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.base.PetitionSilentListener;
import mobi.ixtevan.generalsecurity.comm.Petition;
import mobi.ixtevan.generalsecurity.comm.json.Checklist;
import mobi.ixtevan.generalsecurity.comm.json.ChecklistDocument;
import mobi.ixtevan.generalsecurity.comm.json.NewsImageItem;
import mobi.ixtevan.generalsecurity.comm.json.NewsItem;
import mobi.ixtevan.generalsecurity.comm.json.Section;
import mobi.ixtevan.generalsecurity.comm.json.SubSection;
import mobi.ixtevan.generalsecurity.comm.json.handlers.LandingPageHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.NewsHandler;
import mobi.ixtevan.generalsecurity.dialog.SettingsDialog;
import mobi.ixtevan.generalsecurity.push.PushRegistrationService;
import mobi.ixtevan.generalsecurity.utils.DisplayNextView;
import mobi.ixtevan.generalsecurity.utils.Flip3dAnimation;
import mobi.ixtevan.generalsecurity.utils.MultiViewPager;
import mobi.ixtevan.generalsecurity.utils.S;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.ui.FFImageView;

public class MainActivity extends BaseActivity {

	/**
	 * Section index to that section's action list, built one entry per section on each
	 * landing-page success. It is null until then. It is static so the static ActionsFragment can
	 * read it by index.
	 */
	private static HashMap<Integer, ArrayList<SubSection>> actionsPerSection;
	/**
	 * Replaced wholesale on each landing-page success and read by index in both static fragments,
	 * so indexes must match the carousel and actions page positions.
	 */
	private static ArrayList<Section> sections = new ArrayList<Section>();
	/**
	 * Lets onActivityResult recognise the return from the news screen, which it answers by
	 * re-evaluating the news stars.
	 */
	private static final int OPEN_NEWS_REQUEST_CODE = 332;

	View menuButton;
	View newsStar;
	ImageView settingsButton;
	SlidingMenu menu;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager actionsViewPager;
	private ActionsPagerAdapter mActionsPagerAdapter;
	private MultiViewPager carouselPager;
	SwipeRefreshLayout mainPageLayoutContainer;
	RelativeLayout mBannerRL;
	ArrayList<NewsItem> news = new ArrayList<NewsItem>();
	ArrayList<NewsImageItem> newsImages = new ArrayList<NewsImageItem>();
	/**
	 * Index 0 is the header star found in GUI. getNews appends one star per news text view it
	 * inflates, and updateNewsStars shows or hides all of them together.
	 */
	ArrayList<View> newsStars = new ArrayList<View>();
	RelativeLayout.LayoutParams mBannerParam;
	LinearLayout mainPageLayout;
	private LinearLayout menuList;
	private static int firstTime;
	/**
	 * onResume checks this flag, goes back to the home grid if it is set, and then clears it.
	 */
	public static boolean home = false;
	/**
	 * Index of the page selected in the pagers. CarouselFragment compares against it to highlight
	 * a page whose view is built after the selection changed.
	 */
	static int selImage;

	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		if (checkPlayServices()) {
			Intent intent = new Intent(this, PushRegistrationService.class);
			startService(intent);
		}
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.activity_main;
	}

	@Override
	public void GUI(Bundle savedInstanceState) {

		Foo.View.onCreate(findViewById(R.id.full_layout));

		menu = new SlidingMenu(this);
		// Only "en" opens the menu from the left; every other language, "ar" included, opens it
		// from the right.
		menu.setMode(S.getCurrentLanguage().equals("en") ? SlidingMenu.LEFT : SlidingMenu.RIGHT);
		// Touches on the content never open the menu, so menuButton's toggle is the only way in.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		menu.setFadeDegree(0.35f);
		// A scale of 0 keeps the menu behind still while the content slides over it.
		menu.setBehindScrollScale(0);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		menu.setMenu(R.layout.menu);
		menu.setBehindWidthRes(R.dimen.menu_width);
		menu.setShadowWidthRes(R.dimen.menu_gap);
		menu.setShadowDrawable(R.drawable.menu_shadow);

		Foo.Activity.onCreate(this, savedInstanceState);

		mainPageLayoutContainer = (SwipeRefreshLayout) findViewById(R.id.main_page_container);
		mainPageLayout = (LinearLayout) findViewById(R.id.main_page_layout);

		settingsButton = (ImageView) findViewById(R.id.settings_button);
		menuButton = findViewById(R.id.menu_button);

		mBannerRL = (RelativeLayout) findViewById(R.id.news_button);
		mainPageLayoutContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Blocks tile clicks until the reload finishes. It is cleared in getLandingPage's
				// success and error callbacks.
				refreshing = true;
				getLandingPage();
			}
		});

		menuList = (LinearLayout) findViewById(R.id.menuList);
		newsStar = findViewById(R.id.news_star);
		// This header star stays at index 0 across reloads, because getNews clears only the
		// entries after it.
		newsStars.add(newsStar);

		mBannerRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, NewsActivity.class);
				startActivityForResult(intent, OPEN_NEWS_REQUEST_CODE);
			}
		});

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button does two jobs. While the grid is showing it opens settings, with the
				// button height passed as posY. While the pagers show (leaveHome swaps its icon to
				// home), it returns to the grid.
				if (mainPageLayoutContainer.getVisibility() == View.VISIBLE) {
					SettingsDialog settingsDialog = new SettingsDialog();
					Bundle bundle = new Bundle();
					bundle.putInt("posY", settingsButton.getHeight());
					settingsDialog.setArguments(bundle);
					settingsDialog.show(getFragmentManager(), "SETTINGS");
				} else {
					goHome();
				}
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

		fillMenu();
		getLandingPage();
		getNews();
		onNewIntent(getIntent());
	}

	/**
	 * A push intent opens its details only while the prefs flag allows it. The flag is cleared
	 * first, so the same push is not opened again on a later intent. GUI hands it the start
	 * intent too, so a tap that starts the app opens the details as well.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("push") && S.prefs.shouldOpenPushDetails(mContext)) {
			S.prefs.setShouldOpenPushDetails(mContext, false);
			Intent pushIntent = new Intent(this, NewsDetailsActivity.class);
			NewsItem currentItem = new NewsItem();
			currentItem.title = intent.getStringExtra("push_title");
			currentItem.description = intent.getStringExtra("push_description");
			pushIntent.putExtra("item", currentItem);
			startActivity(pushIntent);
		}
	}

	/**
	 * True only during a swipe refresh of the grid. Tile click listeners ignore taps while it is
	 * set.
	 */
	boolean refreshing = false;

	/**
	 * All banner children share one set of params, aligned on every side to imageBanner, so the
	 * slides stack exactly over it and only visibility decides which one shows. The news request
	 * then runs through a silent listener.
	 */
	private void getNews() {
		mBannerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBannerParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.imageBanner);
		mBannerParam.addRule(RelativeLayout.ALIGN_TOP, R.id.imageBanner);
		mBannerParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.imageBanner);
		mBannerParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageBanner);

		Petition pet = Petition.getNews(mContext, true, -1);
		pet.setListener(new PetitionSilentListener(this) {
			@Override
			public void onSuccessful(Object result) {
				super.onSuccessful(result);
				NewsHandler h = (NewsHandler) result;
				news = h.getNews();
				newsImages = h.getNewsImages();
				// A reload (the retry action) replaces what an earlier load added: every banner
				// child after imageBanner, and every star after the header one.
				mBannerRL.removeViews(1, mBannerRL.getChildCount() - 1);
				newsStars.subList(1, newsStars.size()).clear();
				// Each image item adds its image view followed by one text view per news item, all
				// hidden. Example: 2 images and 3 news items give 1 + 2 × (1 + 3) = 9 banner
				// children and 6 extra stars.
				for (NewsImageItem newsImageItem : newsImages) {
					View newsImage = getLayoutInflater().inflate(R.layout.layout_news_image_item, mBannerRL, false);
					newsImage.setLayoutParams(mBannerParam);
					mobi.ixtevan.ui.ImageView newsImageView = (mobi.ixtevan.ui.ImageView) newsImage.findViewById(R.id.news_image);
					newsImageView.setImageUrl(newsImageItem.imageBanner);
					newsImage.setVisibility(View.GONE);
					mBannerRL.addView(newsImage);

					for (NewsItem newsItem : news) {
						View newsItemView = getLayoutInflater().inflate(R.layout.layout_news_item, mBannerRL, false);
						newsItemView.setLayoutParams(mBannerParam);
						TextView newsTextView = (TextView) newsItemView.findViewById(R.id.news_text);
						newsTextView.setText(newsItem.descriptionShort);
						View newsStar = newsItemView.findViewById(R.id.news_star);
						newsStars.add(newsStar);
						newsItemView.setVisibility(View.GONE);
						Foo.View.onCreate(newsItemView);
						mBannerRL.addView(newsItemView);
					}
				}
				updateNewsStars();

				// Pausing before continuing removes any pending updater, so a reload never leaves
				// two timers flipping the banner.
				if (news != null && news.size() > 0) {
					pauseBanner();
					continueBanner();
				}
			}
		});
		pet.run();
	}

	/**
	 * Every star gets the same decision, taken from the prefs for the date of news item 0. That
	 * date is stored as the latest right after, and nothing is stored when the list is empty.
	 */
	private void updateNewsStars() {
		for (View star : newsStars) {
			if (news.size() > 0 && S.prefs.shouldShowNewsStar(mContext, news.get(0).date)) {
				star.setVisibility(View.VISIBLE);
			} else {
				star.setVisibility(View.GONE);
			}
		}

		if (news.size() > 0) {
			S.prefs.setLatestNewsDate(mContext, news.get(0).date);
		}
	}

	/**
	 * Time in milliseconds between banner flips. The flip animation itself takes 500 ms of this.
	 */
	private final int BANNER_DURATION = 5000;
	int mCurrBanner = 0;

	private Handler mBannerHandler = new Handler();
	/**
	 * The index walks over every banner child, imageBanner at 0 included, and wraps to 0 at the
	 * child count. Example: with 9 children, 8 becomes 9 and wraps to 0. The runnable reposts
	 * itself on every run, even with no news, so it keeps ticking until pauseBanner removes it.
	 */
	private Runnable mBannerUpdater = new Runnable() {
		public void run() {
			if (mBannerRL != null && news.size() > 0) {
				mCurrBanner++;
				if (mCurrBanner >= mBannerRL.getChildCount())
					mCurrBanner = 0;
				updateBanner();
			}
			mBannerHandler.postDelayed(mBannerUpdater, BANNER_DURATION);
		}
	};

	/**
	 * Rotates the previous child toward the current one. At index 0 the previous child is the last
	 * one, so the cycle closes. Example: index 3 rotates child 2 with child 3 as the end view.
	 */
	private void updateBanner() {
		if (mCurrBanner == 0)
			rotate(mBannerRL.getChildAt(mBannerRL.getChildCount() - 1), mBannerRL.getChildAt(0), 0, 90);
		else
			rotate(mBannerRL.getChildAt(mCurrBanner - 1), mBannerRL.getChildAt(mCurrBanner), 0, 90);
	}

	/**
	 * Schedules one updater run after BANNER_DURATION; each run schedules the next one itself.
	 */
	private void continueBanner() {
		mBannerHandler.postDelayed(mBannerUpdater, BANNER_DURATION);
	}

	/**
	 * Removes every pending run of the updater, which stops the rotation until continueBanner.
	 */
	private void pauseBanner() {
		mBannerHandler.removeCallbacks(mBannerUpdater);
	}

	/**
	 * Only the start view is animated, from startAngle to endAngle around its own centre. The end
	 * view is handed to the DisplayNextView listener. fillAfter keeps the final angle once the 500
	 * ms accelerating turn ends.
	 */
	private void rotate(View start, View end, float startAngle, float endAngle) {
		final float centerX = start.getWidth() / 2.0f;
		final float centerY = start.getHeight() / 2.0f;
		Flip3dAnimation rotation = new Flip3dAnimation(startAngle, endAngle, centerX, centerY);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(start, end));

		start.startAnimation(rotation);
	}

	@SuppressWarnings("deprecation")
	private void fillMenu() {
		LinkedHashMap<String, Checklist> checklists = S.prefs.getAllChecklists(mContext);
		for (String checklistKey : checklists.keySet()) {
			LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.menu_item, menuList, false);
			final Checklist checklist = checklists.get(checklistKey);
			int passed = 0;
			// The count is recomputed from the stored items on every fill; no running total is
			// kept.
			for (ChecklistDocument item : checklist.items) {
				if (item.checked) {
					passed++;
				}
			}
			((TextView) layout.findViewById(R.id.text)).setText(checklist.title);
			((TextView) layout.findViewById(R.id.count)).setText(passed + "/" + checklist.items.size());
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, ChecklistActivity.class);
					// ChecklistActivity receives the checklist id under the key "petitionId",
					// together with its title.
					intent.putExtra("petitionId", checklist.id);
					intent.putExtra("title", checklist.title);
					startActivity(intent);
				}
			});
			Foo.View.onCreate(layout);
			menuList.addView(layout);
		}
	}

	/**
	 * Called from GUI, swipe refresh, the retry listener, ActionsFragment and onResume. Both the
	 * success and error paths stop the grid spinner and clear refreshing. The retry listener is
	 * handed to PetitionListener along with this activity.
	 */
	public void getLandingPage() {
		Petition pet = Petition.getLandingPage(mContext);
		pet.setListener(new PetitionListener(this, retryClickListener) {
			@Override
			public void onSuccessful(Object result) {
				super.onSuccessful(result);
				refreshing = false;
				LandingPageHandler h = (LandingPageHandler) result;

				S.prefs.setRegistered(mContext, h.isRegistered());

				sections = h.getSections();
				// With "ar", index 0 becomes the last section the handler returned. drawMainPage
				// counts down, and setSectionsAndActions starts on the last page, so both show the
				// first returned section first.
				if (S.getCurrentLanguage().equals("ar")) {
					Collections.reverse(sections);
				}
				// The map must exist before setSectionsAndActions, whose actions adapter takes its
				// count and offscreen limit from it.
				actionsPerSection = new HashMap<Integer, ArrayList<SubSection>>();
				for (int i = 0; i < sections.size(); i++) {
					actionsPerSection.put(i, sections.get(i).actions);
				}

				// The grid is drawn before the pagers are rebuilt. Its tiles call leaveHome, which
				// needs carouselPager, but taps can only arrive after this callback has also run
				// setSectionsAndActions.
				drawMainPage();

				setSectionsAndActions();

				mainPageLayoutContainer.setRefreshing(false);

			}

			@Override
			public void onRequestError(Inquiry<String> inquiry) {
				super.onRequestError(inquiry);
				refreshing = false;
				mainPageLayoutContainer.setRefreshing(false);
			}
		});
		pet.run();
	}

	@SuppressWarnings("deprecation")
	private void drawMainPage() {
		int separatorDimen = (int) getResources().getDimension(R.dimen.separator);
		mainPageLayout.removeAllViews();
		int j = 0;
		if (S.getCurrentLanguage().equals("ar")) {
			// In "ar", j starts at the last index and moves down by one per tile. Column 0 takes j
			// - 1 and column 1 takes j + 1 (j has already dropped by then). With 4 sections, row 0
			// shows indexes 2 and 3 and row 1 shows 0 and 1, and j ends at -1.
			j = sections.size() - 1;
		}
		int weight = sections.size() / 2;
		if (sections.size() % 2 != 0) {
			weight++;
		}
		mainPageLayout.setWeightSum(weight);
		for (int i = 0; i < sections.size() / 2; i++) {
			LinearLayout rowLayout = new LinearLayout(mContext);
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setWeightSum(2);
			// Every other row, starting with the first, gets the dark translucent background.
			if (i % 2 == 0) {
				rowLayout.setBackgroundColor(Color.parseColor("#40000000"));
			}
			for (int column = 0; column < 2; column++) {
				final RelativeLayout layout = new RelativeLayout(mContext);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
				int currentIndex = j;
				if (S.getCurrentLanguage().equals("ar")) {
					if (column == 0) {
						currentIndex = j - 1;
					} else {
						currentIndex = j + 1;
					}
				}
				// The tile's section index is also the carousel page it opens, so it is captured
				// for the click listener.
				final int position = currentIndex;
				Section currentSection = sections.get(currentIndex);

				LinearLayout innerLayout = new LinearLayout(mContext);
				innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				((RelativeLayout.LayoutParams) innerLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
				innerLayout.setOrientation(LinearLayout.VERTICAL);

				FFImageView img1 = new FFImageView(mContext);
				img1.setLayoutParams(new LinearLayout.LayoutParams(dpToPixels(30), dpToPixels(30)));
				img1.setImageUrl(currentSection.imageMain);
				((LinearLayout.LayoutParams) img1.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

				innerLayout.addView(img1);

				TextView tv = new TextView(mContext);
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				((LinearLayout.LayoutParams) tv.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
				// Padding and separator margins here are raw pixels, unlike the 30 dp icon size.
				tv.setPadding(20, 10, 20, 0);
				tv.setTag(getString(R.string.font_regular));
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tv.setText(currentSection.name);

				innerLayout.addView(tv);

				layout.addView(innerLayout);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!refreshing)
							leaveHome(position);
					}
				});
				Foo.View.onCreate(layout);
				rowLayout.addView(layout);
				// The vertical separator goes after the first column only, between the two tiles
				// of a row.
				if (column == 0) {
					ImageView separator1 = new ImageView(mContext);
					separator1.setLayoutParams(new LinearLayout.LayoutParams(separatorDimen, LinearLayout.LayoutParams.MATCH_PARENT));
					separator1.setBackgroundColor(Color.parseColor("#80ffffff"));
					((LinearLayout.LayoutParams) separator1.getLayoutParams()).setMargins(0, 100, 0, 100);

					rowLayout.addView(separator1);
				}
				// Both languages step j once per tile; in "en", j is used directly as the index.
				if (S.getCurrentLanguage().equals("ar")) {
					j--;
				} else {
					j++;
				}
			}
			mainPageLayout.addView(rowLayout);

			ImageView separator = new ImageView(mContext);
			separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separatorDimen));
			separator.setBackgroundColor(Color.parseColor("#80ffffff"));
			((LinearLayout.LayoutParams) separator.getLayoutParams()).setMargins(50, 0, 50, 0);
			((LinearLayout.LayoutParams) separator.getLayoutParams()).gravity = Gravity.BOTTOM;

			mainPageLayout.addView(separator);

		}
		// In Arabic the index counts down and ends at -1 when no single section is left
		if (j >= 0 && sections.size() > j) {
			final RelativeLayout layout = new RelativeLayout(mContext);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
			if (sections.size() % 2 != 0) {
				layout.setBackgroundColor(Color.parseColor("#40000000"));
			}

			final int position = j;
			Section currentSection = sections.get(j);

			LinearLayout innerLayout = new LinearLayout(mContext);
			innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			((RelativeLayout.LayoutParams) innerLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			innerLayout.setOrientation(LinearLayout.VERTICAL);

			FFImageView img1 = new FFImageView(mContext);
			img1.setLayoutParams(new LinearLayout.LayoutParams(dpToPixels(30), dpToPixels(30)));
			img1.setImageUrl(currentSection.imageMain);
			((LinearLayout.LayoutParams) img1.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

			innerLayout.addView(img1);

			TextView tv = new TextView(mContext);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) tv.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
			tv.setPadding(20, 10, 20, 0);
			tv.setTag(getString(R.string.font_regular));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setText(currentSection.name);

			innerLayout.addView(tv);

			layout.addView(innerLayout);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!refreshing)
						leaveHome(position);
				}
			});
			Foo.View.onCreate(layout);
			mainPageLayout.addView(layout);
		}
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before the int cast truncates. Example: 30 dp at
	 * density 1.5 gives 45.5, which becomes 45; at density 2.0 it gives 60.5, which becomes 60.
	 */
	private int dpToPixels(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	public static ShapeDrawable drawCircle(int w, int h, int color) {
		ShapeDrawable oval = new ShapeDrawable(new OvalShape());
		oval.setIntrinsicHeight(h);
		oval.setIntrinsicWidth(w);
		oval.getPaint().setColor(color);
		return oval;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (home) {
			goHome();
			home = false;
		}

		if (menuList != null) {
			menuList.removeAllViews();
			fillMenu();
		}

		if (S.prefs.shouldRefresh(mContext)) {
			S.prefs.setShouldRefresh(mContext, false);
			getLandingPage();
		}

		if (mBannerHandler != null) {
			continueBanner();
		}
	}

	/**
	 * Shows the grid and hides the carousel, arrow and actions pager. The home/settings icon swap
	 * here and in leaveHome is what the settings button's click relies on.
	 */
	private void goHome() {
		trackPage("HomePage");
		settingsButton.setImageResource(R.drawable.settings);
		mainPageLayoutContainer.setVisibility(View.VISIBLE);
		findViewById(R.id.carousel_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.arrow).setVisibility(View.INVISIBLE);
		findViewById(R.id.pager_layout).setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the grid and opens the pagers on the tapped section. carouselPager's page listener
	 * then brings the actions pager to the same page.
	 */
	private void leaveHome(int pos) {
		trackPage("MainPage");
		mainPageLayoutContainer.setVisibility(View.GONE);
		settingsButton.setImageResource(R.drawable.home);
		findViewById(R.id.carousel_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.arrow).setVisibility(View.VISIBLE);
		carouselPager.setCurrentItem(pos);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseBanner();
	}

	@Override
	public void onBackPressed() {
		// A GONE grid means the pagers are showing, so back returns to the grid instead of leaving
		// the activity.
		if (mainPageLayoutContainer.getVisibility() == View.GONE) {
			goHome();
		} else {
			super.onBackPressed();
		}

	}


	/**
	 * Runs after each landing-page success and builds new adapters for both pagers each time. Each
	 * pager's listener mirrors scrolling and selection onto the other, which keeps the section
	 * image and its action list in step.
	 */
	private void setSectionsAndActions() {

		// A reload starts selection at page 0, so CarouselFragment highlights the first page it
		// builds.
		selImage = 0;
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		carouselPager = (MultiViewPager) findViewById(R.id.carousel);
		carouselPager.setAdapter(mSectionsPagerAdapter);
		// Keeping every page alive lets the page listeners find each "sectionImage", "section" and
		// "circle" tag by index.
		carouselPager.setOffscreenPageLimit(sections.size());
		carouselPager.setPageTransformer(false, new CarouselPageTransformer());

		// A reload builds new listeners, so those of the previous load are dropped first.
		carouselPager.clearOnPageChangeListeners();
		carouselPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int mScrollState;
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
					// The actions pager scrolls three times as far as the carousel. Example: a
					// carousel scrollX of 100 px moves the actions pager to 300 px. The actions
					// pager's listener divides by 3 to keep the ratio both ways.
					actionsViewPager.scrollTo(carouselPager.getScrollX() * 3, actionsViewPager.getScrollY());
				}
			}

			@Override
			public void onPageSelected(int position) {
				selImage = position;
				// The tags are set in CarouselFragment. This loop expects a view for every index
				// to exist, which the offscreen limit set above keeps alive.
				for(int i =0; i < sections.size(); i++) {
					// The selected page is drawn at 0.8 alpha with its circle border shown, and
					// every other page at 0.5 alpha with the border hidden.
					if(i == position) {
						carouselPager.findViewWithTag("sectionImage"+i).setAlpha(0.8f);
						carouselPager.findViewWithTag("section"+i).setAlpha(0.8f);
						carouselPager.findViewWithTag("circle"+i).setVisibility(View.VISIBLE);
					}
					else {
						carouselPager.findViewWithTag("sectionImage"+i).setAlpha(0.5f);
						carouselPager.findViewWithTag("section"+i).setAlpha(0.5f);
						carouselPager.findViewWithTag("circle"+i).setVisibility(View.GONE);
					}
				}
				actionsViewPager.setCurrentItem(carouselPager.getCurrentItem(), false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;
			}
		});

		actionsViewPager = (ViewPager) findViewById(R.id.actionsViewPager);
		mActionsPagerAdapter = new ActionsPagerAdapter(getSupportFragmentManager());
		actionsViewPager.setAdapter(mActionsPagerAdapter);
		actionsViewPager.clearOnPageChangeListeners();
		actionsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private int mScrollState;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (mScrollState != ViewPager.SCROLL_STATE_IDLE) {
					// Divides by the same factor of 3 the carousel listener multiplies by.
					// Example: 300 px of actions scroll puts the carousel at 100 px.
					carouselPager.scrollTo(actionsViewPager.getScrollX() / 3, carouselPager.getScrollY());
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Same highlighting as the carousel listener, so a swipe on either pager gives the
				// same result.
				selImage = position;
				for(int i =0; i < sections.size(); i++) {
					if(i == position) {
						carouselPager.findViewWithTag("sectionImage"+i).setAlpha(0.8f);
						carouselPager.findViewWithTag("section"+i).setAlpha(0.8f);
						carouselPager.findViewWithTag("circle"+i).setVisibility(View.VISIBLE);
					}
					else {
						carouselPager.findViewWithTag("sectionImage"+i).setAlpha(0.5f);
						carouselPager.findViewWithTag("section"+i).setAlpha(0.5f);
						carouselPager.findViewWithTag("circle"+i).setVisibility(View.GONE);
					}
				}
				// Mirror of the carousel's onPageSelected: actions selection drives the carousel.
				carouselPager.setCurrentItem(actionsViewPager.getCurrentItem(), false);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				mScrollState = state;

			}
		});
		// Keeps every action list page alive, matching the carousel's limit.
		actionsViewPager.setOffscreenPageLimit(actionsPerSection.size());

		if (S.getCurrentLanguage().equals("ar")) {
			// Posted to run after the current message, so the pagers have their new adapters
			// before jumping to the last page, which holds the first section the handler returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					actionsViewPager.setCurrentItem(sections.size() - 1, false);
					carouselPager.setCurrentItem(actionsViewPager.getCurrentItem(), false);
				}
			});
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return CarouselFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// Reads the static list at call time, so the count follows the latest load.
			return sections.size();
		}

	}

	public class ActionsPagerAdapter extends FragmentPagerAdapter {

		public ActionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ActionsFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// One page per map entry, which setSectionsAndActions builds as one per section, so
			// this matches the carousel count.
			return actionsPerSection.size();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPEN_NEWS_REQUEST_CODE) {
			updateNewsStars();
		}
	}

	/**
	 * Handed to the landing-page listener; it reloads both the landing page and the news, and
	 * getNews clears its earlier banner views first.
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getLandingPage();
			getNews();
		}
	};

	/**
	 * Shows one section's action list. Position comes from the arguments, and the data comes from
	 * the static lists at view-creation time.
	 */
	public static class ActionsFragment extends Fragment {

		private int selectedPosition;
		private Section currentSection;
		private ArrayList<SubSection> currentList;

		public static ActionsFragment newInstance(int position) {
			ActionsFragment fragment = new ActionsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("pos", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
			View view = inflater.inflate(R.layout.item_list, null);

			selectedPosition = getArguments().getInt("pos");

			currentList = actionsPerSection.get(selectedPosition);
			// Index lookups assume the statics still hold the load these pages were built for.
			currentSection = sections.get(selectedPosition);

			TextView pullToRefreshText = (TextView) view.findViewById(R.id.pullToRefresh);
			final SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

			final ListView actionsList = (ListView) view.findViewById(R.id.actionsList);
			actionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView mView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (actionsList == null || actionsList.getChildCount() == 0) {
						return;
					}
					actionsList.getChildAt(0).getTop();
				}
			});

			ActionsListAdapter actionsListAdapter = new ActionsListAdapter(getActivity(), currentList);
			actionsList.setAdapter(actionsListAdapter);
			// The tag carries the position, matching the position-suffixed tags used in
			// CarouselFragment.
			actionsList.setTag("actionslist" + selectedPosition);

			swipeContainer.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// Any exception from the cast or the call stops this page's spinner right
					// away, so it does not spin with no request running.
					try {
						MainActivity mainActivity = (MainActivity) getActivity();
						mainActivity.getLandingPage();
					} catch (Exception e) {
						swipeContainer.setRefreshing(false);
					}

				}
			});

			return view;
		}

	}

	/**
	 * Shows one section's image and name, tagging the image, border and name with the page index
	 * so the pager listeners can find them.
	 */
	public static class CarouselFragment extends Fragment {

		private int selectedImage;
		private Section currentSection;

		public static CarouselFragment newInstance(int position) {
			CarouselFragment fragment = new CarouselFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("index", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
			View view = inflater.inflate(R.layout.item_carousel, null);

			selectedImage = getArguments().getInt("index", 0);
			currentSection = sections.get(selectedImage);

			FFImageView img_carousel = (FFImageView) view.findViewById(R.id.img_carousel);
			ImageView circle_border = (ImageView) view.findViewById(R.id.circle_border);
			TextView section_name = (TextView) view.findViewById(R.id.section_name);
			img_carousel.setImageUrl(currentSection.image);
			img_carousel.setTag("sectionImage"+selectedImage);
			circle_border.setTag("circle"+selectedImage);
			section_name.setText(currentSection.name);
			section_name.setTag("section"+selectedImage);
			// Highlights the page when selImage already names it, because a view built after the
			// selection changed missed the listener's highlighting loop.
			if(selectedImage == selImage) {
				img_carousel.setAlpha(0.8f);
				section_name.setAlpha(0.8f);
				circle_border.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
	/**
	 * Pages shrink as they move from the centre: scale = 1 - 0.5 × |position| on both axes.
	 * Example: position -0.5 gives 0.75, position 0 gives 1, and position 1 gives 0.5.
	 */
	public class CarouselPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			float scaleFactor = 0.5f;
			if (position < 0) {
				float scaleX = 1 + scaleFactor * position;
				page.setScaleX(scaleX);
				page.setScaleY(scaleX);
			} else {
				float scaleY = 1 - scaleFactor * position;
				page.setScaleX(scaleY);
				page.setScaleY(scaleY);
			}
		}
	}

}
