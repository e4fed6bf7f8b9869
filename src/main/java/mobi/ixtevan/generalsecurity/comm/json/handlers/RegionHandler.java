/*
 * Turns each object in the "children" array inside "response" into a Region after success. A
 * missing array leaves the list empty, and repeated parses append to it.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.comm.json.Region;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionHandler extends BaseHandler{

	ArrayList<Region> regions=new ArrayList<Region>();
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse= jData.optJSONObject("response");
		if(mResponse!=null){
			JSONArray mChildren=mResponse.optJSONArray("children");
			
			if(mChildren!=null){				
				
				for (int i=0;i< mChildren.length();i++){
					
					// getJSONObject throws on a non-object entry, which stops the parse partway
					// through.
					regions.add(new Region(mChildren.getJSONObject(i)));
				}
			}
		}
	}

	public ArrayList<Region> getRegions() {
		return regions;
	}
}
