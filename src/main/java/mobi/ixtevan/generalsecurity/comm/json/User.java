/*
 * Builds the registered user from a server JSON object and can be serialized for storage. An
 * absent username, or the text "null", leaves the username null; the other text fields become
 * empty strings instead.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registered user. A default User (or one built from null) has a null username, meaning not
 * registered.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 5204817366410918233L;

	public long id = 0;
	public String username = null;
	public String fname = "";
	public String lname = "";
	public String phone = "";
	public String email = "";
	public String nationalityId = "";

	public User() {
	}

	public User(JSONObject object) throws JSONException {
		if (object == null)
			return;
		// optLong gives 0 when "id" is absent or not a number.
		this.id = object.optLong("id");
		String name = object.optString("username", null);
		this.username = name == null || name.equals("null") ? null : name;
		// Each text field reads its key twice. A missing key gives "", and the text "null" is also
		// turned into "", so these fields are never null after parsing a non-null object.
		this.fname = object.optString("fname").equals("null") ? "" : object.optString("fname");
		this.lname = object.optString("lname").equals("null") ? "" : object.optString("lname");
		this.phone = object.optString("phone").equals("null") ? "" : object.optString("phone");
		this.email = object.optString("email").equals("null") ? "" : object.optString("email");
		this.nationalityId = object.optString("nationality_id").equals("null") ? "" : object.optString("nationality_id");
	}

	public long getId() {
		return id;
	}
}
