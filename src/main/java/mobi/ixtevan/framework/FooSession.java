package mobi.ixtevan.framework;

import java.io.Serializable;

import mobi.ixtevan.cache.Cacher;

public class FooSession implements Serializable{
	
	/**
	 * Returns current session if saved with setSession method.
	 * 
	 * @return String
	 */
	public static String getSession() {
		// Returns null until setSession has been called.
		return Cacher.of(FooSession.class).getString("session", null);
	}
	
	/**
	 * Saves current session for further usage.
	 * 
	 * @param session
	 */
	public static void setSession(String session) {
		// commit writes synchronously, so the value is stored when this returns.
		Cacher.of(FooSession.class).edit().putString("session", session).commit();
	}
	
	/**
	 * Returns current userid if saved with setUserid method.
	 * 
	 * @return String
	 */
	public static String getUserid() {
		return Cacher.of(FooSession.class).getString("userid", null);
	}
	
	/**
	 * Saves current userid for further usage.
	 * 
	 * @param userid
	 */
	public static void setUserid(String userid) {
		Cacher.of(FooSession.class).edit().putString("userid", userid).commit();
	}
}
