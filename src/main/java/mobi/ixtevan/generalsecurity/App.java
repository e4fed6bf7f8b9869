package mobi.ixtevan.generalsecurity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.generalsecurity.utils.FeatureLoader;

/**
 * The application: registers the loader, retry overlay and language features, and holds the
 * app-wide analytics tracker.
 */
public class App extends FooApplication {

    /**
     * Every tracker made by getDefaultTracker reports to this fixed tracking ID.
     */
    private static final String TRACKING_ID = "UA-00000000-1";

    private Tracker mTracker;

    @Override
    public void onConfigure(Config config) {
        // Each feature is registered under its own id resource. The loader and the retry overlay
        // each get their own layout through build.
        config.addFeature(R.id.feature_overlay_loader, FeatureLoader.class, FeatureLoader.build(R.layout.layout_loader));
        config.addFeature(R.id.feature_overlay_retry, FeatureActivityOverlay.class, FeatureActivityOverlay.build(R.layout.layout_retry));
        // Null parameters, because the language feature reads none.
        config.addFeature(R.id.feature_multilanguage, FeatureMultiLanguage.class, null);
    }

    @Override
    public void onPostCreate() {
    }

    /**
     * The one tracker of the app, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // The synchronized method ensures that concurrent first calls create only one tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
