/*
 * Holds a prompt read from JSON; each field uses the subclass optString, so missing or null keys
 * give empty strings.
 */
package mobi.ixtevan.http.json;

public class Action {

	public static final String DIALOG = "dialog";

	public String type;
	public String title;
	public String message;
	public String ok;

	public Action(JSONObject object) {
		type = object.optString("type");
		title = object.optString("title");
		message = object.optString("message");
		ok = object.optString("ok");
	}
}
