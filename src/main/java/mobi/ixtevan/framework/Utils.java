package mobi.ixtevan.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Static helpers.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * @return the app's PackageInfo, or null if it can't be read
	 * @deprecated duplicated by the app's own helpers
	 */
	@Deprecated
	public static PackageInfo getVersion(Context context) {
		// On any failure this returns null instead of throwing, so callers must check for null.
		try {
			// Flags 0 asks for no optional fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
