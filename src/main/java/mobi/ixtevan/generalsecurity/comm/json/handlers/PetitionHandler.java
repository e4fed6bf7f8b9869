/*
 * Builds a Checklist from the "petition" object inside "response" on success. getChecklist returns
 * null when that object is absent or the call failed.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import mobi.ixtevan.generalsecurity.comm.json.Checklist;

import org.json.JSONObject;

public class PetitionHandler extends BaseHandler{

	Checklist checklist;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse= jData.optJSONObject("response");
		if(mResponse!=null){
			JSONObject mPetition =mResponse.optJSONObject("petition");
			
			if(mPetition!=null)				
				checklist= new Checklist(mPetition);
		}		
	}
	
	
	public Checklist getChecklist() {
		return checklist;
	}
	
}
