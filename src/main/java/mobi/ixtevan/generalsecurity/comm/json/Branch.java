/*
 * Builds a serializable branch record from one JSON object, with coordinates, name, address and
 * the branch's contacts. Each contact's phone is appended to phoneNumbers in the same loop pass
 * that adds the contact, so the two lists stay index-aligned.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Branch implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public double lat = 0;
	public double lng = 0;
	public String name = "";
	public String address = "";
	public ArrayList<Contact> contacts = new ArrayList<Contact>();;
	public ArrayList<String> phoneNumbers = new ArrayList<String>();;

	public Branch(JSONObject object) throws JSONException {
		// For a JSON null value, optString gives the text "null". That case, and a literal "null"
		// string, becomes an empty string, and a missing key already gives "".
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		// A missing or non-numeric coordinate falls back to 0.0.
		this.lat = object.optDouble("latitude", 0.0);
		this.lng = object.optDouble("longitude", 0.0);
		this.name = object.optString("name").equals("null") ? "" : object.optString("name");
		this.address = object.optString("address").equals("null") ? "" : object.optString("address").trim();
		
        JSONArray mContacts = object.optJSONArray("contacts");
        if (mContacts != null) {
        	for (int i = 0; i < mContacts.length(); i++) {
        		// getJSONObject throws JSONException when an entry isn't an object, and that
        		// aborts the whole Branch.
        		Contact contact = new Contact(mContacts.getJSONObject(i));
        		this.contacts.add(contact);
        		this.phoneNumbers.add(contact.phone);
            }
        }
	}
}
