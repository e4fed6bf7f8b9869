/*
 * Application-wide counterpart of ActivityHook, registered through
 * FooFramework.addHookForApplication; each callback receives the Application itself as its first
 * argument.
 */
package mobi.ixtevan.framework;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Receives the application's lifecycle calls.
 */
public interface ApplicationHook {

	void onCreate(Application application);

	void onConfigurationChanged(Application application, Configuration newConfig);

	void onLowMemory(Application application);

	void onTrimMemory(Application application, int level);
}
