/*
 * Parses a nationality with its id, its name and the identity documents listed for it.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nationality implements Serializable {
	private static final long serialVersionUID = -7478432045995945288L;

	public String id = "";
	public String name = "";

	public ArrayList<IDDocument> idDocuments = new ArrayList<IDDocument>();

	public Nationality(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.name = (object.optString("name").equals("null")) ? "" : object.optString("name");

        JSONArray mIDDocuments = object.optJSONArray("identity_documents");
        if (mIDDocuments != null) {
        	for (int i = 0; i < mIDDocuments.length(); i++) {
        		// optJSONObject returns null for entries that aren't objects. Those entries are
        		// skipped instead of throwing, so idDocuments can be shorter than the JSON array.
        		JSONObject mIDDocument = mIDDocuments.optJSONObject(i);
            	if (mIDDocument != null) {
            		this.idDocuments.add(new IDDocument(mIDDocument));
            	}
            }
        }
	}
}
