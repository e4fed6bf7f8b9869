package mobi.ixtevan.framework.feature.language;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.ActivityHook;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

/**
 * Keeps the app language ("en" or "ar"), applies it as the app's locale and redraws the open
 * activities when it changes.
 */
public class FeatureMultiLanguage extends Feature {

	private static final String KEY_LANGUAGE = "language";

	private Application mApp;
	private final List<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * The stored language; until one is chosen, "ar" on an Arabic device and "en" otherwise.
	 */
	@SuppressWarnings("deprecation")
	public String getCurrentLanguage() {
		String device = Resources.getSystem().getConfiguration().locale.getLanguage();
		return Cacher.of(FeatureMultiLanguage.class).getString(KEY_LANGUAGE,
				"ar".equals(device) ? "ar" : "en");
	}

	/**
	 * Stores and applies the language, then recreates the open activities (posted, so the
	 * caller's click handling ends first).
	 */
	public void updateLanguage(String language) {
		Cacher.of(FeatureMultiLanguage.class).edit().putString(KEY_LANGUAGE, language).commit();
		if (mApp != null) {
			apply(mApp);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Activity activity : new ArrayList<Activity>(mActivities)) {
					if (isGone(activity)) {
						mActivities.remove(activity);
					} else {
						activity.recreate();
					}
				}
			}
		});
	}

	/**
	 * The app doesn't route onDestroy through the framework, so ended activities are dropped
	 * here.
	 */
	@SuppressLint("NewApi")
	static boolean isGone(Activity activity) {
		return activity.isFinishing()
				|| (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
	}

	@Override
	public void onFrameworkCreated(Bundle parameters, Application app, FooFramework framework) {
		mApp = app;
		apply(app);
	}

	@Override
	public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {
		apply(activity);
		state.addHook(new LanguageHook());
	}

	@SuppressWarnings("deprecation")
	private void apply(Context context) {
		Locale locale = new Locale(getCurrentLanguage());
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	private final class LanguageHook implements ActivityHook {

		@Override
		public void onCreate(Activity activity, Bundle savedInstanceState) {
			for (Activity a : new ArrayList<Activity>(mActivities)) {
				if (isGone(a)) {
					mActivities.remove(a);
				}
			}
			if (!mActivities.contains(activity)) {
				mActivities.add(activity);
			}
		}

		@Override
		public void onDestroy(Activity activity) {
			mActivities.remove(activity);
		}

		@Override
		public void onStart(Activity activity) {
		}

		@Override
		public void onResume(Activity activity) {
		}

		@Override
		public void onPause(Activity activity) {
		}

		@Override
		public void onStop(Activity activity) {
		}

		@Override
		public void onSaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		}

		@Override
		public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		}
	}
}
