/*
 * Holds one checklist entry read from the id and name keys. checked isn't read from the JSON and
 * starts false.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONObject;

public class ChecklistDocument implements Serializable {
	private static final long serialVersionUID = -5754074853916689412L;

	public String id = "";
	public String text = "";
	public boolean checked = false;
	
	public ChecklistDocument(JSONObject object) {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.text = object.optString("name").equals("null") ? "" : object.optString("name");
	}
}
