package mobi.ixtevan.framework;

/**
 * What features may register with the framework: hooks called for every activity, for the
 * application and for created views.
 */
public interface FooFramework {

	/**
	 * A hook added here applies to every activity. For one activity only, use
	 * ActivityState.addHook.
	 */
	void addHookForActivities(ActivityHook hook);

	void addHookForApplication(ApplicationHook hook);

	void addHookForViews(ViewHook hook);
}
