/*
 * Holds one button entry from a subsection's buttons array: id, key, image and title, where a
 * missing key or JSON null reads as an empty string. SubSection keeps only buttons whose key
 * matches REGIONS or PETITIONS, ignoring case.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONObject;

public class SubSectionButton implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String key = "";
	public String image = "";
	public String title = "";

	public SubSectionButton(JSONObject object) {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.key = object.optString("key").equals("null") ? "" : object.optString("key");
		this.image = object.optString("image").equals("null") ? "" : object.optString("image");
		this.title = object.optString("title").equals("null") ? "" : object.optString("title");
	}
}
