/*
 * Reads an application document record: id, name, application id, and the applied, issued and
 * expiry dates, which are kept as raw strings and never parsed. status is the only numeric field.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONObject;

public class Document implements Serializable {
	private static final long serialVersionUID = -5754074853916689412L;

	public String id = "";
	public String name = "";
	public String applicationId = "";
	public String applicationDate = "";
	public String issuedDate = "";
	public String expiryDate = "";
	public int status = 0;
	
	public Document(JSONObject object) {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.name = object.optString("name").equals("null") ? "" : object.optString("name");
		this.applicationId = object.optString("application_id").equals("null") ? "" : object.optString("application_id");
		// The JSON key here is applied_date, not application_date.
		this.applicationDate = object.optString("applied_date").equals("null") ? "" : object.optString("applied_date");
		this.issuedDate = object.optString("issued_date").equals("null") ? "" : object.optString("issued_date");
		this.expiryDate = object.optString("expiry_date").equals("null") ? "" : object.optString("expiry_date");		
		// status stays 0 when the key is missing or can't be read as an int.
		this.status = object.optInt("status", 0);
	}
}
