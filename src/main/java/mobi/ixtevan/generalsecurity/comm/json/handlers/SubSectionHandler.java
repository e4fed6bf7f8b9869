/*
 * Builds a SubSection from the "action" object inside "response". This is separate from the
 * "meta.action" that BaseHandler turns into an Action. The field stays null when that object is
 * absent.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import mobi.ixtevan.generalsecurity.comm.json.SubSection;

import org.json.JSONObject;

public class SubSectionHandler extends BaseHandler{

	SubSection subSection;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse= jData.optJSONObject("response");
		if(mResponse!=null){
			JSONObject mSubSection=mResponse.optJSONObject("action");
			
			if(mSubSection!=null)				
				subSection = new SubSection(mSubSection);
		}
	}
	
	
	public SubSection getSubSection() {
		return subSection;
	}
	
}
