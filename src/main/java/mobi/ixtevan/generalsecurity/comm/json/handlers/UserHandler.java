package mobi.ixtevan.generalsecurity.comm.json.handlers;

import mobi.ixtevan.generalsecurity.comm.json.User;

import org.json.JSONObject;

/**
 * Builds a User from the top-level "user" key on success, rather than from one inside "response".
 */
public class UserHandler extends BaseHandler{

	User user;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		// optJSONObject returns null when "user" is missing, and that null goes straight to the
		// constructor.
		user = new User(jData.optJSONObject("user"));
	}
	
	public User getUser() {
		return user;
	}

}
