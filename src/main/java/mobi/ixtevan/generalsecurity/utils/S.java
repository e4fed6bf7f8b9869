package mobi.ixtevan.generalsecurity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.generalsecurity.R;
import mobi.ixtevan.generalsecurity.comm.json.Checklist;
import mobi.ixtevan.generalsecurity.comm.json.User;

public class S {

	/**
	 * Screen-name string constants grouped under analytics; nothing in this document reads them.
	 */
	public static final class analytics {
		public static final String MAINPAGE = "MainPage";

		public static final String HOMEPAGE = "HomePage";
		public static final String MAP = "Map";
		public static final String DOCUMENTS = "Documents";
		public static final String NEWS = "News";
		public static final String CHANGEPIN = "ChangePin";
		public static final String REGIONSLIST = "RegionsList";
		public static final String PINCODE = "PinCode";
		public static final String SMSVERIFICATION = "SMSVerification";
		public static final String REGISTRATION = "Registration";
		public static final String TRACKDOCUMENTS = "TrackDocuments";
		public static final String FORM = "Form";
		public static final String NEWSDETAILS = "NewsDetails";
		public static final String SECTIONDETAILS = "SectionDetails";
		public static final String SUBLIST = "SubList";

	}

	/**
	 * The result comes only from the language the multi-language feature currently reports,
	 * compared case-insensitively with "ar".
	 */
	public static final boolean isRtl(String currLanguage) {
		return "ar"
				.equalsIgnoreCase(((FeatureMultiLanguage) Foo
						.get(R.id.feature_multilanguage)).getCurrentLanguage());
	}

	public static void updateLanguage(String language) {
		((FeatureMultiLanguage) Foo.get(R.id.feature_multilanguage))
				.updateLanguage(language);
	}

	public static String getCurrentLanguage() {
		return ((FeatureMultiLanguage) Foo.get(R.id.feature_multilanguage))
				.getCurrentLanguage();
	}

	/**
	 * Returns false when no view has focus; otherwise it returns the negation of what
	 * hideSoftInputFromWindow reports.
	 */
	public static boolean hideKeyboard(Activity activity) {
		boolean ret = false;
		// Only hide the keyboard if some view has focus
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			ret = !inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
		return ret;
	}

	public static void todo(Class<?> callerClass, String msg,
			StackTraceElement[] trace) {
		// Index 2 assumes the supplied trace has at least three frames; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		Log.i("TODO", callerClass + ": " + msg + " ("
				+ trace[2].getLineNumber() + ")");
	}

	/**
	 * Static caches data and datas are keyed by preference name, created lazily on first access,
	 * and live as long as the process.
	 */
	public static final class prefs {
		private static Map<String, Serializable> data;
		private static Map<String, ArrayList<?>> datas;

	
		// #################### Prefs Entries Names
		private static final String prefname = "mobi.ixtevan.generalsecurityprefs";
		private static final String deviceid = "deviceid";
		private static final String notificationenabled = "notificationenabled";
		private static final String refresh = "refresh";
		private static final String registered = "registered";
		private static final String user = "user";
		 private static final String checklists = "checklists";
		private static final String showNewsStar = "showNewsStar";
		private static final String latestNewsDate = "latestNewsDate";
		private static final String openPushDetails = "openPushDetails";
		
		public static boolean setShouldOpenPushDetails(Context mContext,
				boolean open) {
			return setPref(mContext, openPushDetails, open);
		}

		public static boolean shouldOpenPushDetails(Context mContext) {
			return getPref(mContext, openPushDetails, false);
		}
		
		public static boolean setLatestNewsDate(Context mContext, String date) {
			return setPref(mContext, latestNewsDate, date);
		}

		public static String getLatestNewsDate(Context mContext) {
			return getPref(mContext, latestNewsDate, "");
		}
		
		/**
		 * Returns true whenever the stored latest-news date differs from the given one, including
		 * when no date has been stored yet.
		 */
		public static boolean shouldShowNewsStar(Context mContext,
				String latestNewNewsDate) {

			getLatestNewsDate(mContext);
			if (getLatestNewsDate(mContext).equals(latestNewNewsDate)) {
				return false;
			} else {
				return true;
			}
		}
		/**
		 * Serialization failures are reported as false instead of propagating.
		 */
		public static boolean setUser(Context context, User user) {
			try {
				return setPref(context, S.prefs.user, user);
			} catch (IOException e) {
				return false;
			}
		}
		public static User getUser(Context context) {
			try {
				// A missing key or a read failure yields a fresh User rather than null.
				return (User) getPref(context,
						S.prefs.user, new User());
			} catch (IOException e) {
				return new User();
			}
		}
		public static boolean setRegistered(Context context, boolean registered) {
			return setPref(context,
					S.prefs.registered,
					registered);
		}
		public static boolean isRegistered(Context context) {
			return getPref(context,
					S.prefs.registered,
					false);
		}

		public static boolean setShouldRefresh(Context context, boolean shouldRefresh) {
			return setPref(context,
					S.prefs.refresh,
					shouldRefresh);
		}
		public static boolean shouldRefresh(Context context) {
			return getPref(context,
					S.prefs.refresh,
					false);
		}

		public static boolean isNotificationEnabled(Context context) {
			return getPref(context,
					S.prefs.notificationenabled,
					true);
		}

		public static boolean setNotificationEnabled(Context context,
				boolean enabled) {
			return setPref(context,
					S.prefs.notificationenabled,
					enabled);
		}

		public static boolean setDeviceId(Context context, String deviceId) {
			return setPref(context,
					S.prefs.deviceid,
					deviceId);
		}

		public static String getDeviceId(Context context) {
			return getPref(context,
					S.prefs.deviceid,
					"");
		}

		public static boolean saveChecklist(Context context, Checklist checklist) {
			try {
				LinkedHashMap<String, Checklist> checklists = getAllChecklists(context);
				// The map comes from the shared cache, so the put is visible to later reads at
				// once; setPref then persists the whole map. An existing id is overwritten in
				// place.
				checklists.put(checklist.id, checklist);
				return setPref(context,
								S.prefs.checklists,
								checklists);
			} catch (IOException e) {
				return false;
			}
		}

		public static boolean removeChecklist(Context context, String checklistId) {
			try {
				LinkedHashMap<String, Checklist> checklists = getAllChecklists(context);
				// Removing an id that is absent leaves the map unchanged, but the map is still
				// rewritten.
				checklists.remove(checklistId);
				return setPref(context,
								S.prefs.checklists,
								checklists);
			} catch (IOException e) {
				return false;
			}
		}

		public static Checklist getChecklist(Context context, String id) {
			LinkedHashMap<String, Checklist> checklists = getAllChecklists(context);
			// Returns null when no checklist has this id.
			return checklists.get(id);
		}

		@SuppressWarnings("unchecked")
		public static LinkedHashMap<String, Checklist> getAllChecklists(Context context) {
			try {
				// LinkedHashMap is not an ArrayList, so this call resolves to the Serializable
				// overload and its data cache; the cast relies on only maps being stored under
				// this key.
				return (LinkedHashMap<String, Checklist>) getPref(context,
						S.prefs.checklists,
						new LinkedHashMap<String, Checklist>());
			} catch (IOException e) {
				return new LinkedHashMap<String, Checklist>();
			}
		}

		public static boolean isChecklistSaved(Context context, String id) {
			LinkedHashMap<String, Checklist> checklists = getAllChecklists(context);
			return checklists.containsKey(id);
		}

		private static boolean setPref(Context mContext, String key,
				boolean value) {
			boolean res = false;
			// A null context skips the write and returns false; the getters and the string and
			// long setters below have no such check and need a non-null context.
			if (mContext != null) {
				SharedPreferences prefs = mContext.getSharedPreferences(
						prefname, Context.MODE_PRIVATE);
				Editor ed = prefs.edit();
				ed.putBoolean(key, value);
				// commit writes synchronously and reports whether the write succeeded.
				res = ed.commit();
			}
			return res;
		}

		private static boolean getPref(Context mContext, String key,
				boolean defaultvalue) {
			SharedPreferences prefs = mContext
					.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getBoolean(key, defaultvalue);
		}

		private static boolean setPref(Context mContext, String key,
				String value) {
			SharedPreferences prefs = mContext.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			Editor ed = prefs.edit();
			ed.putString(key, value);
			return ed.commit();
		}

		private static String getPref(Context mContext, String key,
				String defaultvalue) {
			SharedPreferences prefs = mContext
					.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getString(key, defaultvalue);
		}

		private static boolean setPref(Context mContext, String key, long value) {
			SharedPreferences prefs = mContext.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			Editor ed = prefs.edit();
			ed.putLong(key, value);
			return ed.commit();
		}

		private static long getPref(Context mContext, String key,
				long defaultvalue) {
			SharedPreferences prefs = mContext.getSharedPreferences(prefname, Context.MODE_PRIVATE);
			return prefs.getLong(key, defaultvalue);
		}
		
		private static boolean setPref(Context mContext, String key,
				ArrayList<?> value) throws IOException {
			boolean res = false;
			if (datas == null) {
				datas = new HashMap<String, ArrayList<?>>();
			}
			if (mContext != null) {
				SharedPreferences prefs = mContext.getSharedPreferences(
						prefname, Context.MODE_PRIVATE);
				Editor ed = prefs.edit();
				ed.putString(key, ObjectSerializer.serialize(value));
				// The cache is updated before commit, so it holds the new value even when commit
				// returns false.
				datas.put(key, value);
				res = ed.commit();
			}
			return res;
		}

		private static ArrayList<?> getPref(Context mContext, String key,
				ArrayList<?> defaultvalue) throws IOException {
			if (datas == null) {
				datas = new HashMap<String, ArrayList<?>>();
			}
			ArrayList<?> ret = datas.get(key);
			if (ret == null) {
				SharedPreferences prefs = mContext.getSharedPreferences(
						prefname, Context.MODE_PRIVATE);
				// When the key is absent, the default is serialized and then deserialized, so it
				// follows the same path as a stored value; the result is then cached.
				String serializedString = prefs.getString(key,
						ObjectSerializer.serialize(defaultvalue));
				ret = (ArrayList<?>) ObjectSerializer
						.deserialize(serializedString);
				datas.put(key, ret);
			}
			return ret;
		}

		private static boolean setPref(Context mContext, String key,
				Serializable value) throws IOException {
			boolean res = false;
			if (data == null) {
				data = new HashMap<String, Serializable>();
			}
			if (mContext != null) {
				SharedPreferences prefs = mContext.getSharedPreferences(
						prefname, Context.MODE_PRIVATE);
				Editor ed = prefs.edit();
				ed.putString(key, ObjectSerializer.serialize(value));
				// Same ordering as the list overload: the in-memory value replaces the cached one
				// before the commit result is known.
				data.put(key, value);
				res = ed.commit();
			}
			return res;
		}

		private static Serializable getPref(Context mContext, String key,
				Serializable defaultvalue) throws IOException {
			if (data == null) {
				data = new HashMap<String, Serializable>();
			}
			// A cached value wins over storage, so changes made to the file by other means are not
			// seen until the process restarts.
			Serializable ret = data.get(key);
			if (ret == null) {
				SharedPreferences prefs = mContext.getSharedPreferences(
						prefname, Context.MODE_PRIVATE);
				String serializedString = prefs.getString(key,
						ObjectSerializer.serialize(defaultvalue));
				ret = (Serializable) ObjectSerializer
						.deserialize(serializedString);
				data.put(key, ret);
			}
			return ret;
		}
	}

	public static final class utils {

		public static int dipToPixels(Context mContext, float value) {
			// The int cast truncates: 10.5 dp at density 1.5 gives 15.75 px, which becomes 15.
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources()
							.getDisplayMetrics());
		}
		
		public static String getTime(String timeStamp) {
			// A non-numeric string throws NumberFormatException; only the formatting step below is
			// guarded.
			long longstamp = Long.parseLong(timeStamp);
			return getTime(longstamp);
		}

		public static String getTime(long timeStamp) {
			return getFormattedTimeString(timeStamp,"HH:mm");
		}

		public static String getDate(String timeStamp) {
			long longstamp = Long.parseLong(timeStamp);
			return getDate(longstamp);
		}

		public static String getDate(long timeStamp) {
			return getFormattedTimeString(timeStamp, "dd/MM/yyyy");
		}

		public static String getFormattedTimeString(String timeStamp, String format) {
			long longstamp = Long.parseLong(timeStamp);
			return getFormattedTimeString(longstamp, format);
		}
		
		public static String getFormattedTimeString(long timeStamp, String format) {
			// Any exception, such as an invalid pattern rejected by SimpleDateFormat, leaves the
			// placeholder "xx" as the result.
			String formatted = "xx";
			try {
				// Uses the default locale and time zone, and timestamps are milliseconds since the
				// epoch; for example, 0 with "HH:mm" gives "00:00" in UTC.
				DateFormat sdf = new SimpleDateFormat(format);
				Date netDate = (new Date(timeStamp));
				formatted = sdf.format(netDate);
			} catch (Exception ex) {
			}
			return formatted;
		}

		public static PackageInfo getVersion(Context context) {
			PackageInfo pInfo = null;
			try {
				pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the package lookup fails.
			return pInfo;
		}
	}
}
