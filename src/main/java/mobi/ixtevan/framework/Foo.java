package mobi.ixtevan.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.Serializable;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;

/**
 * Foo framework base class. All calls are static. This class contains only
 * static calls that target framework features.
 * 
 * 
 */
final public class Foo {

	/**
	 * Returns instance of Feature for specified feature id. The feature must
	 * have been added in FooApplication.onConfigure with that id.
	 * 
	 * @param featureId
	 *            - the id as passed to Config.addFeature
	 * @return {Feature} instance of specified feature
	 */

	public static Feature get(int featureId) {
		// Returns null if no feature was added under this id.
		return Framework.get().getFeature(featureId);
	}

	private Foo() {
	}

	/**
	 * Framework calls for activities. All calls are static.
	 */
	final public static class Activity {

		/**
		 * Should be called from Activity.onCreate.
		 * 
		 * @param activiti
		 *            - instance of activity
		 * @param savedInstanceState
		 *            - as targeted on Activity.onCreate
		 */
		public static void onCreate(android.app.Activity activiti,
				Bundle savedInstanceState) {
			// Must run before the other lifecycle calls for this activity, since they look up
			// state created here.
			Framework.get().onCreate(activiti, savedInstanceState);
		}

		/**
		 * Should be called from Activity.onResume
		 * 
		 * @param activiti
		 *            - instance of activity
		 */
		public static void onResume(android.app.Activity activiti) {
			Framework.get().onResume(activiti);
		}

		/**
		 * Should be called from Activity.onPause
		 * 
		 * @param activiti
		 *            - instance of activity
		 */
		public static void onPause(android.app.Activity activiti) {
			Framework.get().onPause(activiti);
		}

		/**
		 * Should be called from Activity.onStart
		 * 
		 * @param activiti
		 *            - instance of activity
		 */
		public static void onStart(android.app.Activity activiti) {
			Framework.get().onStart(activiti);
		}

		/**
		 * Should be called from Activity.onStop
		 * 
		 * @param activiti
		 *            - instance of activity
		 */
		public static void onStop(android.app.Activity activiti) {
			Framework.get().onStop(activiti);
		}

		/**
		 * Should be called from Activity.onDestroy
		 * 
		 * @param activiti
		 *            - instance of activity
		 */
		public static void onDestroy(android.app.Activity activiti) {
			// After this call the activity's state is dropped; later lifecycle calls for it would
			// find none.
			Framework.get().onDestroy(activiti);
		}

		/**
		 * Should be called from Activity.onRequestPermissionsResult
		 * .
		 * 
		 * @param activiti
		 *            - instance of activity
		 */
		public static void onRequestPermissionsResult(
				android.app.Activity activiti, int requestCode,
				String[] permissions, int[] grantResults) {
			Framework.get().onRequestPermissionsResult(activiti, requestCode,
					permissions, grantResults);
		}

		/**
		 * Should be called from Activity.onSaveInstanceState
		 * 
		 * @param activiti
		 *            - instance of activity
		 * @param outState
		 */
		public static void onSaveInstanceState(android.app.Activity activiti,
				Bundle outState) {
			Framework.get().onSaveInstanceState(activiti, outState);
		}

		/**
		 * Should be called from Activity.onActivityResult
		 * 
		 * @param activiti
		 *            - instance of activity
		 */
		public static void onActivityResult(android.app.Activity activiti,
				int requestCode, int resultCode, Intent data) {
			Framework.get().onActivityResult(activiti, requestCode, resultCode,
					data);
		}

		/**
		 * Use this instead of Activity.setContentView(layoutResID);
		 * 
		 * @param activiti
		 *            - instance of activity
		 * @param layoutResID
		 */
		public static void setContentView(android.app.Activity activiti,
				int layoutResID) {
			// Routed through the framework so view hooks see the inflated view before it is
			// attached.
			Framework.get().setContentView(activiti, layoutResID);
		}

		/**
		 * Use this instead of Activity.setContentView(view,...);
		 * 
		 * @param activiti
		 *            - instance of activity
		 * @param view
		 */
		public static void setContentView(android.app.Activity activiti,
				android.view.View view) {
			Framework.get().setContentView(activiti, view);
		}

		/**
		 * Use this instead of Activity.setContentView(view,...);
		 * 
		 * @param activiti
		 *            - instance of activity
		 * @param view
		 * @param params
		 */
		public static void setContentView(android.app.Activity activiti,
				android.view.View view, ViewGroup.LayoutParams params) {
			Framework.get().setContentView(activiti, view, params);
		}

	}

	/**
	 * Framework calls for Views. All calls are static.
	 */
	final public static class View {

		/**
		 * Should be called when a view is created.
		 * 
		 * @param view
		 *            - instance of view
		 */
		public static void onCreate(android.view.View view) {
			Framework.get().onViewCreated(view);
		}

	}

	/**
	 * Framework calls for Cache. All cache methods are static.
	 */
	final public static class Cache {

		/**
		 * Cache string value. Overrides old value.
		 * 
		 * @param key
		 *            - string key
		 * @param value
		 *            - string value
		 * @return true if cached successfully
		 */
		public static boolean string(String key, String value) {
			// A later call with the same key replaces the earlier value.
			return Cacher.get().set(key, value);
		}

		/**
		 * Cache object value. Overrides old object.
		 * 
		 * @param key
		 *            - string key
		 * @param value
		 *            - object value
		 * @return true if cached successfully
		 */
		public static boolean object(String key, Serializable value) {
			return Cacher.get().setSerializable(key, value);
		}

		/**
		 * Get string value for cached key. Cached value is returned as-is. If
		 * cache does not contain this object, null is returned.
		 * 
		 * @param key
		 *            - string key
		 * @return {String} value if it's cached or null if it's not.
		 */
		public static String getString(String key) {
			// With this policy the cached entry is returned whatever its age.
			return Cacher.get().get(key, Policy.Factory.AlwaysUseCache());
		}

		/**
		 * Get object value for cached key. Cached object is returned as-is. If
		 * cache does not contain this object, null is returned.
		 * 
		 * @param key
		 *            - string key
		 * @return {Object} value if it's cached or null if it's not.
		 */
		public static Object getObject(String key) {
			return Cacher.get().getSerializable(key,
					Policy.Factory.AlwaysUseCache());
		}

		/**
		 * Get string value for cached key. Cached value is returned as-is, but
		 * age of cached content is limited into 'maxAgeMillis'.
		 * 
		 * 
		 * @param key
		 *            - string key
		 * @param maxAgeMillis
		 *            - maximum age of cache
		 * @return {String} value if it's cached (and younger than
		 *         'maxAgeMillis' ) or null if it's not.
		 */
		public static String getStringFresherThan(String key,
				long maxAgeMillis) {
			// The entry is returned only while its age is under the given limit, otherwise null.
			return Cacher.get().get(
					key,
					Policy.Factory
							.UseCacheWhenAgeLessThan(maxAgeMillis));
		}

		/**
		 * Get object value for cached key. Cached object is returned as-is, but
		 * age of cached content is limited into 'maxAgeMillis'.
		 * 
		 * 
		 * @param key
		 *            - string key
		 * @param maxAgeMillis
		 *            - maximum age of cache
		 * @return {Object} value if it's cached (and younger than
		 *         'maxAgeMillis' ) or null if it's not.
		 */
		public static Object getObjectFresherThan(String key,
				long maxAgeMillis) {
			return Cacher.get()
					.getSerializable(
							key,
							Policy.Factory
									.UseCacheWhenAgeLessThan(maxAgeMillis));
		}

		/**
		 * Get string value for cached key. Cached value is returned as-is, but
		 * last access time of cached content is limited into
		 * 'maxAgeMillis'.
		 * 
		 * 
		 * @param key
		 *            - string key
		 * @param maxAgeMillis
		 *            - maximum time since last access
		 * @return {String} value if it's cached (and accessed within
		 *         'maxAgeMillis' ) or null if it's not.
		 */
		public static String getStringAccessedWithin(String key,
				long maxAgeMillis) {
			// Here the limit applies to time since the entry was last read, not since it was
			// written.
			return Cacher.get().get(
					key,
					Policy.Factory
							.UseCacheWhenLastAccessNotOlderThan(maxAgeMillis));
		}

		/**
		 * Get object value for cached key. Cached object is returned as-is, but
		 * last access time of cached content is limited into
		 * 'maxAgeMillis'.
		 * 
		 * 
		 * @param key
		 *            - string key
		 * @param maxAgeMillis
		 *            - maximum time since last access
		 * @return {Object} value if it's cached (and accessed within
		 *         'maxAgeMillis' ) or null if it's not.
		 */
		public static Object getObjectAccessedWithin(String key,
				long maxAgeMillis) {
			return Cacher.get()
					.getSerializable(
							key,
							Policy.Factory
									.UseCacheWhenLastAccessNotOlderThan(maxAgeMillis));
		}

	}

}
