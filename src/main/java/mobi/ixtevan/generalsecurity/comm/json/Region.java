/*
 * Parses a region of a country with its country and type ids, name, children flag and branch id.
 * When the JSON carries a type object, a RegionType is nested inside. Country builds one Region
 * per entry of its regions array.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Region implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String countryId = "";
	public String typeId = "";
	public String name = "";
	public boolean hasChildren = false;
	public String branchId = "";

	public RegionType type = null;

	public Region(JSONObject object) throws JSONException {
		this.id = (object.optString("id").equals("null")) ? "" : object.optString("id");
		this.countryId = (object.optString("country_id").equals("null")) ? "" : object.optString("country_id");
		this.typeId = (object.optString("type_id").equals("null")) ? "" : object.optString("type_id");
		this.name = (object.optString("name").equals("null")) ? "" : object.optString("name");
		// Unlike the 0/1 integer flags in the other classes, has_children is read through
		// optBoolean and is false when missing.
		this.hasChildren = (object.optBoolean("has_children", false)) ? true : false;
		this.branchId = (object.optString("branch_id").equals("null")) ? "" : object.optString("branch_id");
        // Without a type object the field stays null, so readers must check it before use.
        JSONObject mType = object.optJSONObject("type");
        if (mType != null) {
        	this.type = new RegionType(mType);
        }
	}
}
