/*
 * Provides a per-activity loading overlay for the framework: each created activity gets a hook
 * that inflates the configured loader layout over its content, hidden and blocking touches.
 * showOverlay and hideOverlay keep a nesting count per activity. The first show makes the overlay
 * visible and starts a frame animation, and the hide that brings the count back to zero hides the
 * overlay and stops the animation. All activities share one handler, one runnable and one
 * logoView, so the animation follows the overlay most recently shown from zero. The layout id
 * comes from the Bundle made by build and is read in onFrameworkCreated.
 */
package mobi.ixtevan.generalsecurity.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import mobi.ixtevan.framework.ActivityHook;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.FooFramework;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.generalsecurity.R;

public class FeatureLoader extends FeatureActivityOverlay {

    ImageView logoView;
    /**
     * Frames g_0 to g_22, 23 in all, are shown in order and wrap back to the first. At 35 ms per
     * frame, a full cycle takes 805 ms.
     */
    int[] ids = {R.drawable.g_0, R.drawable.g_1, R.drawable.g_2, R.drawable.g_3, R.drawable.g_4, R.drawable.g_5,
            R.drawable.g_6, R.drawable.g_7, R.drawable.g_8, R.drawable.g_9, R.drawable.g_10, R.drawable.g_11,
            R.drawable.g_12, R.drawable.g_13, R.drawable.g_14, R.drawable.g_15, R.drawable.g_16, R.drawable.g_17,
            R.drawable.g_18, R.drawable.g_19, R.drawable.g_20, R.drawable.g_21, R.drawable.g_22};
    int index = 0;
    /**
     * Delay in milliseconds between two frames.
     */
    long timespace = 35;

    /**
     * Advances one frame; index 22 wraps to 0, so the index always stays inside the array.
     */
    private void updateLogo() {
        index++;
        if (index > ids.length - 1) {
            index = 0; //have cycled to end so reset to start
        }
        logoView.setImageResource(ids[index]); //show the next animation frame

    }

    /**
     * Reposts itself after each frame, so the loop runs until removeCallbacks is called in
     * hideOverlay or onDestroy.
     */
    Runnable logoRunnable = new Runnable() {
        public void run() {
            updateLogo();
            handler.postDelayed(logoRunnable, timespace);
        }
    };

    /**
     * Created with no looper argument, the handler posts to the looper of the thread that
     * constructs this object.
     */
    Handler handler = new Handler();

    private int loaderLayout;
    private static final String PARAM_LAYOUT = "lyt";

    /**
     * Points the shared logoView at this activity's loader image and restarts from the first
     * frame; the next frame comes after one delay.
     */
    private void resume(Activity activity) {
        logoView = (ImageView) hooks.get(activity).overlay.findViewById(R.id.loader);
        index = 0;
        logoView.setImageResource(ids[index]); //show the first animation frame

        handler.postDelayed(logoRunnable, timespace);
    }

    /**
     * Builds the parameter Bundle that onFrameworkCreated reads, storing the layout id under
     * PARAM_LAYOUT.
     */
    public static Bundle build(int layout) {
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_LAYOUT, layout);
        return bundle;
    }

    @Override
    public void showOverlay(Activity activity) {
        // Activities without a hook are ignored. Example: show, show, hide leaves the count at 1
        // and the overlay visible; a second hide brings it to 0 and hides it.
        if (hooks.get(activity) != null) {
            if (hooks.get(activity).count == 0) {
                resume(activity);
                hooks.get(activity).overlay.setVisibility(View.VISIBLE);
            }
            hooks.get(activity).count++;
        }
    }

    @Override
    public void hideOverlay(Activity activity) {
        // A request that ends after its activity was destroyed finds no hook; otherwise there is
        // no floor at zero: each call must match an earlier showOverlay, or this drives the count
        // negative.
        if (hooks.get(activity) == null)
            return;
        hooks.get(activity).count--;
        if (hooks.get(activity).count == 0) {
            handler.removeCallbacks(logoRunnable);
            hooks.get(activity).overlay.setVisibility(View.GONE);
        }
    }

    /**
     * Works only for an activity that still has a hook; otherwise the map lookup returns null.
     */
    public boolean isShown(Activity activity) {
        return hooks.get(activity).overlay.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onFrameworkCreated(Bundle parameters, Application context, FooFramework framework) {
        // A Bundle without the key yields 0 here.
        loaderLayout = parameters.getInt(PARAM_LAYOUT);
    }

    private final class ActivityHookImplementation implements ActivityHook {

        /**
         * Number of showOverlay calls not yet matched by hideOverlay; zero means the overlay is
         * hidden.
         */
        private int count = 0;

        View overlay;
        OverlayListener listener;

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onCreate(Activity activity, Bundle savedInstanceState) {
            // The overlay is inflated only once per hook. It starts GONE and consumes every touch,
            // so while it is visible the views underneath receive none.
            if (overlay == null) {

                overlay = activity.getLayoutInflater().inflate(loaderLayout, null);
                
                overlay.setVisibility(View.GONE);
                overlay.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Added on top of the activity's content, filling the parent in both directions.
                activity.addContentView(overlay, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                // A listener set through setListener after this point is never told about the
                // view.
                if (listener != null) {
                    listener.onViewCreated(overlay);
                }
            }
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onDestroy(Activity activity) {
            // A loader still showing stops its animation, unless the shared runnable has moved on
            // to another activity's overlay; the activity leaves the map.
            if (count > 0 && logoView == overlay.findViewById(R.id.loader))
                handler.removeCallbacks(logoRunnable);
            hooks.remove(activity);
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {

        }
    }


    /**
     * The activity must already have a hook, which onActivityCreated creates.
     */
    public void setListener(Activity activity, OverlayListener listener) {
        hooks.get(activity).listener = listener;
    }

    public static interface OverlayListener {
        void onViewCreated(View view);
    }

    /**
     * Entries are added for every created activity and removed when it is destroyed.
     */
    HashMap<Activity, FeatureLoader.ActivityHookImplementation> hooks = new HashMap<>();
    @Override
    public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {
        // Each activity gets a new hook, registered with the framework state and recorded in the
        // map so that show and hide calls can find it.
        FeatureLoader.ActivityHookImplementation hook = new FeatureLoader.ActivityHookImplementation();
        state.addHook(hook);
        hooks.put(activity, hook);
    }

}
