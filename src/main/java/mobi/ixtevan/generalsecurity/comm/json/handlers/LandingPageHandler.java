/*
 * On success, builds the sections list from the "sections" array inside "response" and reads the
 * "registered" flag, which defaults to false. A missing array leaves the list empty.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.comm.json.Section;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandingPageHandler extends BaseHandler {

	ArrayList<Section> sections = new ArrayList<Section>();
	boolean registered = false;

	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {

		JSONObject mResponse = jData.optJSONObject("response");

		if (mResponse != null) {		

			JSONArray mSections = mResponse.optJSONArray("sections");

			if (mSections != null) {
				for (int i = 0; i < mSections.length(); i++) {
					// getJSONObject throws on a non-object entry. Sections already added remain,
					// and the registered flag below is never read.
					Section section = new Section(mSections.getJSONObject(i));
					sections.add(section);
					
				}
				
			}

			registered=mResponse.optBoolean("registered",false);
		}
	}

	public ArrayList<Section> getSections() {
		return sections;
	}
	public boolean isRegistered() {
		return registered;
	}

}
