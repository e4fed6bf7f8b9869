/*
 * Builds a User from the "user" object inside "response" on success. getUser returns null when
 * that object is absent or the call failed.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import mobi.ixtevan.generalsecurity.comm.json.User;

import org.json.JSONObject;

public class RegistrationHandler extends BaseHandler{

	User user;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse= jData.optJSONObject("response");
		if(mResponse!=null){
			JSONObject mUser=mResponse.optJSONObject("user");
			
			if(mUser!=null)				
				user=new User(mUser);
		}
	}

	public User getUser() {
		return user;
	}
	
}
