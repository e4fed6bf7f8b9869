package mobi.ixtevan.framework.feature.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;

import mobi.ixtevan.framework.ActivityHook;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

/**
 * Keeps one full-screen overlay per activity, inflated from the layout given in the parameters
 * (see build) and added over the content, hidden until showOverlay.
 */
public class FeatureActivityOverlay extends Feature {

	/**
	 * The same key is used by build and by onFrameworkCreated.
	 */
	private static final String PARAM_LAYOUT = "lyt";

	/**
	 * Stays 0 when the feature is registered with null parameters.
	 */
	private int mLayout;
	/**
	 * Holds each activity until its onDestroy is routed here or the sweep in OverlayHook.onCreate
	 * finds it ended.
	 */
	private final HashMap<Activity, View> mOverlays = new HashMap<Activity, View>();

	public static Bundle build(int layout) {
		Bundle bundle = new Bundle();
		bundle.putInt(PARAM_LAYOUT, layout);
		return bundle;
	}

	@Override
	public void onFrameworkCreated(Bundle parameters, Application app, FooFramework framework) {
		if (parameters != null) {
			mLayout = parameters.getInt(PARAM_LAYOUT);
		}
	}

	@Override
	public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {
		// Every activity gets its own hook, but all of them share mOverlays and mLayout.
		state.addHook(new OverlayHook());
	}

	/**
	 * Does nothing when the activity has no overlay; the same holds for hideOverlay.
	 */
	public void showOverlay(Activity activity) {
		View overlay = mOverlays.get(activity);
		if (overlay != null) {
			overlay.setVisibility(View.VISIBLE);
		}
	}

	public void hideOverlay(Activity activity) {
		View overlay = mOverlays.get(activity);
		if (overlay != null) {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * @return the activity's overlay, or null before Foo.Activity.onCreate ran for it
	 */
	public View getOverlay(Activity activity) {
		return mOverlays.get(activity);
	}

	private final class OverlayHook implements ActivityHook {

		@Override
		@SuppressLint("NewApi")
		public void onCreate(Activity activity, Bundle savedInstanceState) {
			// Foo.Activity.onCreate may run twice for one activity; it keeps its first overlay.
			if (mOverlays.containsKey(activity)) {
				return;
			}
			// onDestroy isn't routed through the framework by every app, so ended activities
			// are dropped here too.
			Iterator<Activity> it = mOverlays.keySet().iterator();
			while (it.hasNext()) {
				Activity a = it.next();
				// isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
				if (a.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed())) {
					it.remove();
				}
			}
			// With a null root, the layout's own root params are ignored, and the MATCH_PARENT
			// params passed to addContentView apply instead.
			View overlay = activity.getLayoutInflater().inflate(mLayout, null);
			overlay.setVisibility(View.GONE);
			// Views underneath get no touches while the overlay shows.
			overlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// addContentView places the overlay after the existing content, so it draws on top of
			// it.
			activity.addContentView(overlay, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Stored only after it was added, so a failed inflate leaves no entry behind.
			mOverlays.put(activity, overlay);
		}

		@Override
		public void onDestroy(Activity activity) {
			// Only takes effect where onDestroy is routed through the framework; elsewhere the
			// sweep above removes the entry.
			mOverlays.remove(activity);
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
