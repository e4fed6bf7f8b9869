/*
 * Copies a contact's id, branch id, phone, first and last name and title from JSON strings. A
 * missing key or a JSON null becomes an empty string. Branch builds its contacts through this
 * constructor and also collects each phone.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String branchId = "";
	public String phone = "";
	public String fname = "";
	public String lname = "";
	public String title = "";

	public Contact(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.branchId = object.optString("branch_id").equals("null") ? "" : object.optString("branch_id");
		this.phone = object.optString("phone").equals("null") ? "" : object.optString("phone");
		this.fname = object.optString("fname").equals("null") ? "" : object.optString("fname");
		this.lname = object.optString("lname").equals("null") ? "" : object.optString("lname");
		this.title = object.optString("title").equals("null") ? "" : object.optString("title");
	}
}
