/*
 * Holds a popup attached to a subsection, with an id, title, message and branch id, each an empty
 * string when missing or JSON null. SubSection creates it only when the JSON has a popup object.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONObject;

public class SubSectionPopUp implements Serializable {
	private static final long serialVersionUID = 8123679199031079527L;

	public String id = "";
	public String title = "";
	public String message = "";
	public String branchId = "";

	public SubSectionPopUp(JSONObject object) {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.title = object.optString("title").equals("null") ? "" : object.optString("title");
		this.message = object.optString("message").equals("null") ? "" : object.optString("message");
		this.branchId = object.optString("branch_id").equals("null") ? "" : object.optString("branch_id");
	}
}
