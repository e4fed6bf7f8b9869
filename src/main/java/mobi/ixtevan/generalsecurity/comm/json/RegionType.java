/*
 * Holds a region type's id, country id, name and sort order, and order falls back to -1 when the
 * key is missing. Region creates one from its nested type object.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RegionType implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String countryId = "";
	public int order = -1;
	public String name = "";

	public RegionType(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.countryId = object.optString("country_id").equals("null") ? "" : object.optString("country_id");
		this.order = object.optInt("order", -1);
		this.name = object.optString("name").equals("null") ? "" : object.optString("name");
	}
}
