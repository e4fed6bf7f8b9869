/*
 * Stores the "message" found in "meta.action" after success, keeping "" when either level is
 * missing. This differs from the inherited getMessage, which reads "response.message".
 * handleSuccess is final, so subclasses cannot change this.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import org.json.JSONObject;

public class FormSubmissionHandler extends BaseHandler {

	String message = "";
	
	@Override
	public final void handleSuccess(JSONObject jData) throws Exception {
		JSONObject meta= jData.optJSONObject("meta");
		
		if(meta!=null){
			
			JSONObject action= meta.optJSONObject("action");
			if(action!=null)
				message=action.optString("message","");
		}
		
	}
	
	
	public String getResponseMessage(){
		return message;
	}

}
