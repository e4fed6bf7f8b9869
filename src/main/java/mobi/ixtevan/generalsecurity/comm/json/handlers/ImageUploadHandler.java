/*
 * Keeps the "path" string from "response" after a successful upload. getImagePath returns null
 * when the key or the "response" object is missing.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import org.json.JSONObject;

public class ImageUploadHandler extends BaseHandler{

	String imagePath;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		
		JSONObject response= jData.optJSONObject("response");
		
		if(response!=null)
			if(response.has("path"))
				imagePath=response.getString("path");
	}
	
	public String getImagePath() {
		return imagePath;
	}
}
