package mobi.ixtevan.framework;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.cache.Cacher;

/**
 * Main class for Foo Framework. Each time application starts, it instantiates
 * the class that extends this one. This happens even before first Activity is
 * launched; even before BroadcastReceiver is received.<br/>
 * Your class must implement:<br/>
 * <ul>
 * <li>{@link #onConfigure(mobi.ixtevan.framework.FooApplication.Config)} to specify
 * what Features your application uses</li>
 * <li>{@link #onPostCreate()} to perform additional initialization after the
 * above Features had been added to framework.</li>
 * </ul>
 * 
 */
abstract public class FooApplication extends Application {
	private Framework mFramework;

	/**
	 * Debug flag. Reset to false when the application is created.
	 */
	public static boolean DEBUG = false;

	/**
	 * Application label, set when the application is created.
	 */
	public static String TAG = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onCreate() {
		super.onCreate();

		// Static fields outlive a single run in some cases, so the flag is reset on every start.
		DEBUG = false;

		TAG = getString(getApplicationInfo().labelRes);

		// The cache is set up before the framework so features can use it while being created.
		Cacher.init(this);

		mFramework = Framework.init(this);

		Config config = new Config();
		// Features are collected first and only built by the framework afterwards, so onPostCreate
		// can rely on Foo.get.
		onConfigure(config);
		mFramework.onCreate(this, config);

		onPostCreate();

	}

	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		mFramework.onLowMemory(this);
	}

	@Override
	@SuppressLint("NewApi")
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		mFramework.onTrimMemory(this, level);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mFramework.onConfigurationChanged(this, newConfig);
	}

	/**
	 * Use this method to specify what Features your application uses. All calls
	 * are framework calls, such as config.addFeature(...).
	 * 
	 * @param config
	 *            - to specify configurations (Features)
	 */
	abstract public void onConfigure(Config config);

	/**
	 * Use this method to specify additional initialization that needs to happen
	 * after framework is initialized. You can use Foo.get(...) then to
	 * retrieve instances of features.
	 */
	abstract public void onPostCreate();

	/**
	 * Configuration class, that has references to possible bits you can
	 * configure on framework.
	 * 
	 */
	final static public class Config {

		/**
		 * Keeps the order features were added, which is the order they are created and notified.
		 */
		protected ArrayList<FeatureIntent> features = new ArrayList<FeatureIntent>();
		/**
		 * FeatureIntent does not override equals, so lookups match by identity only.
		 */
		protected HashMap<FeatureIntent, Integer> ids = new HashMap<FeatureIntent,Integer>();

		protected Config() {
		}

		/**
		 * Requests FooApplication to use specified feature. Feature parameters
		 * is optional and may contain whatever Feature wants as parameter.
		 * 
		 * @param featureId
		 *            - unique identifier of feature, used later by Foo.get(id)
		 *            if you want to use this feature
		 * @param feature
		 *            - class that defines feature, extends Feature that has
		 *            empty constructor
		 * @param featureParams
		 *            - feature parameters, or NULL
		 */
		public void addFeature(int featureId,
				Class<? extends Feature> feature, Bundle featureParams) {

			FeatureIntent fi = new FeatureIntent(feature, featureParams);
			features.add(fi);
			// Adding the same id twice keeps both features; the later one wins on lookup.
			ids.put(fi, featureId);
		}
	}

	final static class FeatureIntent {
		public Class<? extends Feature> featureClass;
		public Bundle parameters;

		public FeatureIntent(Class<? extends Feature> featureClass,
				Bundle parameters) {
			this.featureClass = featureClass;
			this.parameters = parameters;
		}

	}
}
