package mobi.ixtevan.framework.feature.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

/**
 * Keeps the app language ("en" or "ar"), applies it as the app's locale and starts the app's
 * screens afresh when it changes.
 */
public class FeatureMultiLanguage extends Feature {

	/**
	 * Stored in Cacher.of(FeatureMultiLanguage.class).
	 */
	private static final String KEY_LANGUAGE = "language";

	/**
	 * Set in onFrameworkCreated, so updateLanguage must only be called after that.
	 */
	private Application mApp;

	/**
	 * The stored language; until one is chosen, "ar" on an Arabic device and "en" otherwise.
	 */
	@SuppressWarnings("deprecation")
	public String getCurrentLanguage() {
		// Reads the system locale, not the app's, because apply overwrites the app's own resource
		// configuration.
		String device = Resources.getSystem().getConfiguration().locale.getLanguage();
		return Cacher.of(FeatureMultiLanguage.class).getString(KEY_LANGUAGE,
				"ar".equals(device) ? "ar" : "en");
	}

	/**
	 * Stores and applies the language, then starts the app afresh at its launcher screen, so the
	 * open screens and their restored fragments give way to ones built in the new language.
	 */
	public void updateLanguage(String language) {
		// The commit must happen before apply, because apply reads the language back through
		// getCurrentLanguage.
		Cacher.of(FeatureMultiLanguage.class).edit().putString(KEY_LANGUAGE, language).commit();
		apply(mApp);
		Intent start = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		// NEW_TASK with CLEAR_TASK ends every activity in the task, so no screen survives in the
		// old language.
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mApp.startActivity(start);
	}

	@Override
	public void onFrameworkCreated(Bundle parameters, Application app, FooFramework framework) {
		mApp = app;
		apply(app);
	}

	@Override
	public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {
		// Each activity has its own Resources, so the locale is applied again to every activity as
		// it is created.
		apply(activity);
	}

	@SuppressWarnings("deprecation")
	private void apply(Context context) {
		Locale locale = new Locale(getCurrentLanguage());
		// The default locale also drives formatting elsewhere in the app, such as numbers and
		// dates.
		Locale.setDefault(locale);
		Resources res = context.getResources();
		// Works on a copy, so the live configuration object is not changed in place.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
