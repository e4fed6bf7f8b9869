/*
 * Parses a checklist with its id, amount, name and description, plus the documents it lists. Each
 * document becomes a ChecklistDocument, kept in array order.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checklist implements Serializable {
	private static final long serialVersionUID = 3849795668523063774L;

	public String id = "";
	public String amount = "";
	public String title = "";
	public String description = "";
	public ArrayList<ChecklistDocument> items = new ArrayList<ChecklistDocument>();

	public Checklist(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.amount = object.optString("amount").equals("null") ? "" : object.optString("amount");
		// The title comes from the name key.
		this.title = object.optString("name").equals("null") ? "" : object.optString("name");
		this.description = object.optString("description").equals("null") ? "" : object.optString("description");

        // A missing or non-array documents key leaves items empty, and a non-object entry makes
        // getJSONObject throw.
        JSONArray mItems = object.optJSONArray("documents");
        if (mItems != null) {
        	for (int i = 0; i < mItems.length(); i++) {
        		this.items.add(new ChecklistDocument(mItems.getJSONObject(i)));
            }
        }
	}
}
