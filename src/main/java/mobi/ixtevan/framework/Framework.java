/*
 * Holds the single framework object that the static Foo calls forward to, and passes application,
 * activity and view lifecycle events on to registered hooks. FooApplication calls init and then
 * onCreate with its Config. That call creates every configured feature and lets each feature
 * register hooks here. After that, each activity event goes first to the global activity hooks and
 * then to the hooks in that activity's ActivityState, which the activities map holds from onCreate
 * until onDestroy.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class Framework implements FooFramework{

	private static Framework instance;

	private HashMap<Activity,ActivityState> activities = new HashMap<Activity,ActivityState>();

	private List<ActivityHook> activityHooks = new ArrayList<ActivityHook>();

	private List<ViewHook> viewHooks = new ArrayList<ViewHook>();

	private List<ApplicationHook> applicationHooks = new ArrayList<ApplicationHook>();

	/**
	 * Features are kept twice: the list keeps creation order for activity callbacks, and the
	 * SparseArray gives lookup by id. If an id repeats, both features stay in the list but
	 * getFeature returns only the last one stored.
	 */
	private List<Feature> features = new ArrayList<Feature>();
	private SparseArray<Feature> hashFeatures = new SparseArray<Feature>();

	/**
	 * The application argument is not kept; all state is built later by onCreate(Application,
	 * Config).
	 */
	private Framework(FooApplication application) {
	}

	final protected void addFeature(int id, Feature feature) {
		features.add(feature);
		hashFeatures.append(id, feature);
	}

	@Override
	public void addHookForActivities(ActivityHook hook) {
		activityHooks.add(hook);
	}

	@Override
	public void addHookForApplication(ApplicationHook hook) {
		applicationHooks.add(hook);
	}

	@Override
	public void addHookForViews(ViewHook hook) {
		viewHooks.add(hook);
	}

	public Feature getFeature(int id) {
		// Returns null for an id under which no feature was stored.
		return hashFeatures.get(id);
	}

	public void onViewCreated(View view) {
		for (int i = 0; i < viewHooks.size(); i++) {
			viewHooks.get(i).onViewCreated(view);
		}
	}

	/**
	 * Each feature is built through its no-argument constructor and then receives its parameters,
	 * the application and this object, through which it can add hooks. Application hooks run only
	 * after every feature exists, so hooks added by any feature still get onCreate. Any failure is
	 * rethrown unchecked, which stops startup.
	 */
	final protected void onCreate(Application application,
			FooApplication.Config config) {

		try {

			ArrayList<FooApplication.FeatureIntent> featureIntents = config.features;
			HashMap<FooApplication.FeatureIntent, Integer> ids = config.ids;
			for (int i = 0; i < featureIntents.size(); i++) {

				FooApplication.FeatureIntent fi = featureIntents.get(i);

				Feature feature = fi.featureClass.newInstance();

				Bundle parameters = fi.parameters;

				features.add(feature);
				// ids.get(fi) finds the id because Config used this same FeatureIntent object as
				// the map key.
				hashFeatures.put(ids.get(fi), feature);

				feature.onFrameworkCreated(parameters, application, this);

			}
			for (int i = 0; i < applicationHooks.size(); i++) {
				applicationHooks.get(i).onCreate(application);
			}
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}

	}

	final protected void onConfigurationChanged(Application application,
			Configuration newConfig) {
		for (int i = 0; i < applicationHooks.size(); i++) {
			applicationHooks.get(i).onConfigurationChanged(application,
					newConfig);
		}
	}

	final protected void onLowMemory(Application application) {
		for (int i = 0; i < applicationHooks.size(); i++) {
			applicationHooks.get(i).onLowMemory(application);
		}
	}

	final protected void onTrimMemory(Application application, int level) {
		for (int i = 0; i < applicationHooks.size(); i++) {
			applicationHooks.get(i).onTrimMemory(application, level);
		}
	}

	/**
	 * Features see the new ActivityState first and may add per-activity hooks to it. Global hooks
	 * run next, then the state is stored, and then the per-activity hooks get onCreate, so hooks
	 * added during this call still receive it.
	 */
	final protected void onCreate(Activity activiti, Bundle savedInstanceState) {

		ActivityState activityState = new ActivityState();

		for (int i = 0; i < features.size(); i++) {
			features.get(i).onActivityCreated(activityState, activiti,
					savedInstanceState);
		}
		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onCreate(activiti, savedInstanceState);
		}
		activities.put(activiti, activityState);
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onCreate(activiti, savedInstanceState);
		}

	}

	public void setContentView(Activity activiti, int layoutResID) {
		// Inflating with a null root drops the layout root's own layout parameters. The overload
		// below then makes the view fill the window with MATCH_PARENT in both directions.
		setContentView(activiti, LayoutInflater.from(activiti).inflate(layoutResID,
				null));
	}

	public void setContentView(Activity activiti, View view) {
		// View hooks see the view before it is attached to the activity.
		Foo.View.onCreate(view);
		activiti.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContentView(Activity activiti, View view, ViewGroup.LayoutParams params) {
		Foo.View.onCreate(view);
		activiti.setContentView(view, params);
	}

	final protected void onStart(Activity activiti) {

		// The activity must have been passed to onCreate first; otherwise this lookup gives null
		// and getHooks() throws.
		ActivityState activityState = activities.get(activiti);

		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onStart(activiti);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onStart(activiti);
		}
	}

	final protected void onResume(Activity activiti) {

		ActivityState activityState = activities.get(activiti);

		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onResume(activiti);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onResume(activiti);
		}
	}

	final protected void onPause(Activity activiti) {

		ActivityState activityState = activities.get(activiti);

		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onPause(activiti);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onPause(activiti);
		}
	}

	final protected void onStop(Activity activiti) {

		ActivityState activityState = activities.get(activiti);

		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onStop(activiti);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onStop(activiti);
		}
	}

	final protected void onSaveInstanceState(Activity activiti, Bundle outState) {

		ActivityState activityState = activities.get(activiti);

		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onSaveInstanceState(activiti, outState);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onSaveInstanceState(activiti,
					outState);
		}

	}

	final protected void onDestroy(Activity activiti) {

		// Removing the entry ends tracking, but hooks still get onDestroy through the returned
		// state.
		ActivityState activityState = activities.remove(activiti);

		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onDestroy(activiti);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onDestroy(activiti);
		}
	}

	final protected void onRequestPermissionsResult(Activity activity,
													int requestCode, String[] permissions, int[] grantResults) {
		ActivityState activityState = activities.get(activity);

		for (int i = 0; i < activityHooks.size(); i++) {
			// Unlike the other events, hooks here receive only the request data, not the activity.
			activityHooks.get(i).onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}

	final protected void onActivityResult(Activity activiti, int requestCode,
			int resultCode, Intent data) {

		ActivityState activityState = activities.get(activiti);

		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onActivityResult(activiti, requestCode,
					resultCode, data);
		}
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i).onActivityResult(activiti,
					requestCode, resultCode, data);
		}

	}

	
	final protected void onConfigurationChanged(Activity activiti,
			Configuration newConfig) {

		// Global hooks run before the state lookup here, so they are reached even for an activity
		// that is not tracked.
		for (int i = 0; i < activityHooks.size(); i++) {
			activityHooks.get(i).onConfigurationChanged(activiti, newConfig);
		}

		ActivityState activityState = activities.get(activiti);
		for (int i = 0; i < activityState.getHooks().size(); i++) {
			activityState.getHooks().get(i)
					.onConfigurationChanged(activiti, newConfig);
		}
	}

	public static Framework get() {
		return Framework.instance;
	}

	/**
	 * Creates the instance only on the first call and returns that same instance afterwards; get
	 * returns null until init has run.
	 */
	public static Framework init(FooApplication application) {
		if (Framework.instance == null) {
			Framework.instance = new Framework(application);
		}
		return Framework.instance;
	}

	
}
