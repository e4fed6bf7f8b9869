/*
 * Collects nationality entries from the "nationalities" array inside "response" into a list once
 * BaseHandler reports success. Array items that are not JSON objects are skipped. If either key is
 * missing, the list stays empty.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.comm.json.Nationality;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthRequirementsHandler extends BaseHandler{

	/**
	 * This list is only ever appended to. Parsing a second response with the same handler adds to
	 * the earlier entries.
	 */
	ArrayList<Nationality> nationalities =  new ArrayList<Nationality>();
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse= jData.optJSONObject("response");
		if(mResponse!=null){
			JSONArray mNationalities=mResponse.optJSONArray("nationalities");
			
			if(mNationalities!=null){				
				
				for (int i=0;i< mNationalities.length();i++){
					JSONObject mNationality=mNationalities.optJSONObject(i);
					if(mNationality!=null)
						nationalities.add(new Nationality(mNationality));
				}
			}
		}
	}
	
	
	public ArrayList<Nationality> getNationalities() {
		return nationalities;
	}
}
