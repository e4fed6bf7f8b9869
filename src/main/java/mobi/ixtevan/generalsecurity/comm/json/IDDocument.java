/*
 * Reads one identity-document option with an id, a name and a mandatory flag. Nationality builds
 * these from its identity_documents array.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IDDocument implements Serializable {
	private static final long serialVersionUID = -6126996534926364379L;

	public String id = "";
	public String name = "";
	public boolean mandatory = false;
	
	public IDDocument(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.name = object.optString("name").equals("null") ? "" : object.optString("name");
		// The flag is true only for a value read as the integer 1. Zero, a missing key or any
		// other number gives false.
		this.mandatory = object.optInt("mandatory", 0) == 1;
	}
}
