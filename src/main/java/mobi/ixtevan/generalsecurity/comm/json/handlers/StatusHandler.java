/*
 * Reads the top-level "logged_in" flag, not one inside "response", after success. It defaults to
 * false when the flag is absent.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import org.json.JSONObject;

public class StatusHandler extends BaseHandler {

	public boolean isLoggedIn;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		isLoggedIn=jData.optBoolean("logged_in",false);
	}

}
