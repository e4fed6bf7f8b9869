/*
 * Builds a Country from the "country" object inside "response" on success. getCountry returns null
 * when that object is absent or the call failed.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import mobi.ixtevan.generalsecurity.comm.json.Country;

import org.json.JSONObject;

public class CountryHandler extends BaseHandler{

	Country country;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse= jData.optJSONObject("response");
		if(mResponse!=null){
			JSONObject mCountry=mResponse.optJSONObject("country");
			
			if(mCountry!=null)				
				country=new Country(mCountry);
		}
	}

	public Country getCountry() {
		return country;
	}
}
