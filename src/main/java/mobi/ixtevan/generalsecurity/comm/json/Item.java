/*
 * Parses one list entry shown inside a SubSection, keeping its display text, colours, keys, branch
 * id and sort order. SubSection passes its own title in as parentTitle, so each item carries the
 * title of the node that owns it.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONObject;

public class Item implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String actionId = "";
	public String key = "";
	public String title = "";
	public String parentTitle = "";
	/**
	 * The colour initializers hold only until the constructor runs. After that, a missing
	 * title_color or description_color key leaves an empty string.
	 */
	public String titleColor = "#000000";
	public String description = "";
	public String descriptionColor = "#000000";
	public String branchId = "";
	public boolean clickable = false;
	public int order = -1;
	
	public Item(JSONObject object, String parentTitle) {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.actionId = object.optString("action_id").equals("null") ? "" : object.optString("action_id");
		this.key = object.optString("key").equals("null") ? "" : object.optString("key");
		this.title = object.optString("title").equals("null") ? "" : object.optString("title");
		this.titleColor = object.optString("title_color").equals("null") ? "" : object.optString("title_color");
		this.description = object.optString("description").equals("null") ? "" : object.optString("description");
		this.descriptionColor = object.optString("description_color").equals("null") ? "" : object.optString("description_color");
		this.branchId = object.optString("branch_id").equals("null") ? "" : object.optString("branch_id");
		// clickable is true only for a value read as 1, and order falls back to -1 when absent.
		this.clickable = object.optInt("clickable", 0) == 1;
		this.order = object.optInt("order", -1);
		this.parentTitle = parentTitle;
	}
}
