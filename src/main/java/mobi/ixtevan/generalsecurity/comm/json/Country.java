/*
 * Parses a country with its code, name and currency fields and the regions beneath it. Each
 * element of the regions array becomes a Region, and a Region may in turn parse its own
 * RegionType, so one call builds the whole tree.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String code = "";
	public String name = "";
	public String currency = "";
	public String currencyAbbreviation = "";

	public ArrayList<Region> regions = new ArrayList<Region>();

	public Country(JSONObject object) throws JSONException {
		this.id = (object.optString("id").equals("null")) ? "" : object.optString("id");
		this.code = (object.optString("code").equals("null")) ? "" : object.optString("code");
		this.name = (object.optString("name").equals("null")) ? "" : object.optString("name");
		this.currency = (object.optString("currency").equals("null")) ? "" : object.optString("currency");
		this.currencyAbbreviation = (object.optString("currency_abbreviation").equals("null")) ? "" : object.optString("currency_abbreviation");

        // Without a regions array the list stays empty. An entry that isn't an object throws
        // JSONException out of this constructor.
        JSONArray mRegions = object.optJSONArray("regions");
        if (mRegions != null) {
        	for (int i = 0; i < mRegions.length(); i++) {
        		regions.add(new Region(mRegions.getJSONObject(i)));
            }
        }
	}
}
