/*
 * Parses a top-level section: display text, images, refresh and enabled flags, an order, a
 * background colour and a list of SubSection actions. Each actions entry goes through the
 * SubSection constructor, which builds that entry's items, children, buttons and popup, so one
 * Section construction builds the whole subtree beneath it.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String name = "";
	public String description = "";
	public String image = "";
	public boolean refresh = false;
	public String refreshType = "";
	public int order = -1;
	public boolean enabled = false;
	public String imageSmall = "";
	public String imageMain = "";
	public String bgColor = "#75438D";

	public ArrayList<SubSection> actions = new ArrayList<SubSection>();

	public Section(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.name = object.optString("name").equals("null") ? "" : object.optString("name");
		this.description = object.optString("description").equals("null") ? "" : object.optString("description");
		this.image = object.optString("image").equals("null") ? "" : object.optString("image");
		// refresh and enabled are true only when their key reads as the integer 1; any other value
		// gives false. A missing order key gives -1.
		this.refresh = object.optInt("refresh", 0) == 1;
		this.refreshType = object.optString("refresh_type").equals("null") ? "" : object.optString("refresh_type");
		this.order = object.optInt("order", -1);
		this.enabled = object.optInt("enabled", 0) == 1;
		this.imageSmall = object.optString("image_small").equals("null") ? "" : object.optString("image_small");
		this.imageMain = object.optString("image_main").equals("null") ? "" : object.optString("image_main");
		// When background_color is missing or holds JSON null, the colour falls back to "#75438D".
		this.bgColor = object.optString("background_color", "#75438D").equals("null") ? "#75438D" : object.optString("background_color", "#75438D");

        // A missing actions key leaves the list empty. An entry that isn't an object makes
        // getJSONObject throw, which ends the whole Section parse.
        JSONArray mActions = object.optJSONArray("actions");
        if (mActions != null) {
        	for (int i = 0; i < mActions.length(); i++) {
        		SubSection action = new SubSection(mActions.getJSONObject(i));
        		this.actions.add(action);
            }
        }
	}
}
