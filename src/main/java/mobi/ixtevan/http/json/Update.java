/*
 * Holds an update prompt read from JSON; each field uses the subclass optString, so missing or
 * null keys become empty strings.
 */
package mobi.ixtevan.http.json;

public class Update {

	public String type;
	public String title;
	public String message;
	public String ok;
	public String cancel;
	public String url;

	public Update(JSONObject object) {
		type = object.optString("type");
		title = object.optString("title");
		message = object.optString("message");
		ok = object.optString("ok");
		cancel = object.optString("cancel");
		url = object.optString("url");
	}
}
