/*
 * Implements TalabParser directly rather than extending BaseHandler. It therefore skips the
 * session headers and the meta/response handling, and reads only the top-level "status" and
 * "deviceid" keys of the reply.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;

import org.json.JSONObject;

public class PushRegistrationHandler implements TalabParser<String>{

	boolean success = false;
	String deviceId = "";
		
	@Override
	public void parse(Talab<String> talab, Response<String> httpResponse)
			throws Exception {
		
		String response = httpResponse.response;
		
		JSONObject json = new JSONObject(response);
		
		// optString returns "" when "status" is missing, so equals never sees null. Only the exact
		// value "success" counts.
		success = json.optString("status").equals("success");
		
		deviceId = json.optString("deviceid");
		
	}

	public boolean isSuccessfull(){
		
		return success;
	}
	
	public String getDeviceId(){
		return deviceId;
	}
	
}
