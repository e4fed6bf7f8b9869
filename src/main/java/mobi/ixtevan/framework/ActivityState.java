package mobi.ixtevan.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * The hooks features attached to one activity; the framework calls them in each lifecycle step.
 */
public class ActivityState {

	/**
	 * Kept in the order added. Duplicates are not filtered, so the same hook added twice stays
	 * twice.
	 */
	private final List<ActivityHook> mHooks = new ArrayList<ActivityHook>();

	ActivityState() {
	}

	public void addHook(ActivityHook hook) {
		mHooks.add(hook);
	}

	public List<ActivityHook> getHooks() {
		// Returns the live list, not a copy.
		return mHooks;
	}
}
