package mobi.ixtevan.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Process-wide cache. of(Class) gives a per-class SharedPreferences store; the singleton keeps
 * String and Serializable values (the latter as Base64 of Java serialization) in its own
 * SharedPreferences file, each with a Meta (size, creation and last access time) that a Policy
 * checks on read.
 */
public class Cacher {

	/**
	 * Strings and serialized objects get different key prefixes, so set and setSerializable with
	 * the same key never overwrite each other.
	 */
	private static final String TYPE_STRING = "s:";
	private static final String TYPE_OBJECT = "o:";
	/**
	 * Goes in front of the already prefixed key, so a string's meta for "name" lives under
	 * "meta:s:name".
	 */
	private static final String META = "meta:";

	/**
	 * Null until init runs. get() returns null before that, and of(), Session and the language
	 * feature all need init to have run first.
	 */
	private static Cacher instance;

	private final Context mContext;
	private final SharedPreferences mStore;

	private Cacher(Context context) {
		mContext = context;
		mStore = context.getSharedPreferences(Cacher.class.getName(), Context.MODE_PRIVATE);
	}

	/**
	 * Binds the cache to the application context; a later call replaces the earlier binding.
	 */
	public static synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		// Holding the application context keeps an activity passed in here from being held for the
		// life of the process.
		instance = new Cacher(app != null ? app : context);
	}

	public static synchronized Cacher get() {
		return instance;
	}

	/**
	 * The SharedPreferences file named after the given class.
	 */
	public static SharedPreferences of(Class<?> c) {
		return get().mContext.getSharedPreferences(c.getName(), Context.MODE_PRIVATE);
	}

	public boolean set(String key, String value) {
		// For strings, size is the character count, and null counts as 0.
		return put(TYPE_STRING + key, value, value == null ? 0 : value.length());
	}

	public boolean setSerializable(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// Size is the count of serialized bytes, not the Base64 length; for example, 30 bytes
			// are stored as 40 characters.
			return put(TYPE_OBJECT + key,
					Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), bytes.size());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @return the value, or null when missing or rejected by the policy
	 */
	public String get(String key, Policy policy) {
		return read(TYPE_STRING + key, policy);
	}

	/**
	 * @return the object, or null when missing, rejected by the policy or unreadable
	 */
	public Object getSerializable(String key, Policy policy) {
		String data = read(TYPE_OBJECT + key, policy);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(data, Base64.NO_WRAP)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Value and meta go in one commit, so they are written together. A new entry starts with
	 * creation time equal to last-access time.
	 */
	private synchronized boolean put(String key, String value, long size) {
		long now = System.currentTimeMillis();
		return mStore.edit().putString(key, value)
				.putString(META + key, new Entry(size, now, now).toString()).commit();
	}

	private synchronized String read(String key, Policy policy) {
		String value = mStore.getString(key, null);
		// The meta string must have the "size;created;lastAccess" form that Entry.format writes.
		Meta meta = Entry.parse(mStore.getString(META + key, null));
		// The policy is only asked when both the value and its meta exist.
		if (value == null || meta == null || !policy.useCache(meta)) {
			return null;
		}
		// Only an accepted read refreshes last access, and that is what
		// UseCacheWhenLastAccessNotOlderThan measures. A rejected read leaves the meta unchanged.
		meta = new Meta.Builder(meta).setLastAccess(System.currentTimeMillis()).build();
		// Only the meta is rewritten, and apply() saves it in the background.
		mStore.edit().putString(META + key, Entry.format(meta)).apply();
		return value;
	}

	/**
	 * Meta kept as "size;created;lastAccess".
	 */
	private static final class Entry implements Meta {
		/**
		 * Formatted as, for example, "12;1000;1000" for a 12-unit entry written at 1000 ms and not
		 * read since.
		 */
		private final long mSize, mCreated, mLastAccess;

		Entry(long size, long created, long lastAccess) {
			mSize = size;
			mCreated = created;
			mLastAccess = lastAccess;
		}

		static Meta parse(String s) {
			if (s == null) {
				return null;
			}
			String[] p = s.split(";");
			return new Entry(Long.parseLong(p[0]), Long.parseLong(p[1]), Long.parseLong(p[2]));
		}

		static String format(Meta m) {
			return m.getSize() + ";" + m.getDateCreated() + ";" + m.getLastAccess();
		}

		@Override
		public long getSize() {
			return mSize;
		}

		@Override
		public long getLastAccess() {
			return mLastAccess;
		}

		@Override
		public long getDateCreated() {
			return mCreated;
		}

		@Override
		public String toString() {
			return format(this);
		}
	}
}
