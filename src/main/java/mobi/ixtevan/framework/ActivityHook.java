/*
 * Callback set for one activity's lifecycle: features create implementations and either add them
 * to an ActivityState in onActivityCreated or register them through
 * FooFramework.addHookForActivities; implementers must supply every method, with empty bodies for
 * unused steps.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Receives an activity's lifecycle calls as routed through Foo.Activity.
 */
public interface ActivityHook {

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onSaveInstanceState(Activity activity, Bundle outState);

	void onDestroy(Activity activity);

	/**
	 * Unlike the others, this gets no Activity argument.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Activity activity, Configuration newConfig);
}
