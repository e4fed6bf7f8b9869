package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Base of framework features. Subclasses need a public no-argument constructor; the framework
 * creates them from the classes added in FooApplication.onConfigure.
 */
public abstract class Feature {

	/**
	 * The framework creates subclasses through a no-argument constructor, so a subclass that only
	 * declares constructors with arguments can't be created.
	 */
	public Feature() {
	}

	/**
	 * Called once when the application starts.
	 * 
	 * @param parameters
	 *            - as given to Config.addFeature, may be null
	 */
	public void onFrameworkCreated(Bundle parameters, Application app, FooFramework framework) {
	}

	/**
	 * Called from Foo.Activity.onCreate, before the hooks added to the state get their onCreate.
	 */
	public void onActivityCreated(ActivityState state, Activity activity, Bundle savedInstanceState) {
	}
}
