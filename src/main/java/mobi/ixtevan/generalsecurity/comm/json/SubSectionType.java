/*
 * Holds a subsection's type descriptor, with id, key and description as strings that are empty
 * when missing or JSON null. SubSection builds one from its type key.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONObject;

public class SubSectionType implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String key = "";
	public String description = "";

	public SubSectionType(JSONObject object) {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.key = object.optString("key").equals("null") ? "" : object.optString("key");
		this.description = object.optString("description").equals("null") ? "" : object.optString("description");
	}
}
