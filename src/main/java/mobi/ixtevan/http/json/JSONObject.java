/*
 * Subclass of org.json.JSONObject that rewraps nested objects and arrays in this package's types
 * and turns a string value of null into an empty string.
 */
package mobi.ixtevan.http.json;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONTokener;

public class JSONObject extends org.json.JSONObject {

	public JSONObject() {
	}

	public JSONObject(Map copyFrom) {
		super(copyFrom);
	}

	public JSONObject(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	public JSONObject(String json) throws JSONException {
		super(json);
	}

	public JSONObject(org.json.JSONObject json) throws JSONException {
		// This is a deep copy made by toString and a reparse. Each get or opt of a nested value
		// builds a fresh copy, so edits to it do not reach the parent.
		super(json.toString());
	}

	public JSONObject(JSONObject copyFrom, String[] names) throws JSONException {
		super(copyFrom, names);
	}

	@Override
	public JSONObject getJSONObject(String name) throws JSONException {
		return new JSONObject(super.getJSONObject(name));
	}

	@Override
	public JSONObject optJSONObject(String name) {
		JSONObject object = null;
		try {
			org.json.JSONObject jsonObject = super.optJSONObject(name);
			if (jsonObject != null) {
				object = new JSONObject(jsonObject);
			}
		} catch (JSONException e) {
			// On a reparse error the stack trace is printed and null is returned, as for a missing
			// key.
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public JSONArray getJSONArray(String name) throws JSONException {
		return new JSONArray(super.getJSONArray(name));
	}

	@Override
	public JSONArray optJSONArray(String name) {
		JSONArray array = null;
		try {
			org.json.JSONArray jsonArray = super.optJSONArray(name);
			if (jsonArray != null) {
				array = new JSONArray(jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	@Override
	public String getString(String name) throws JSONException {
		// The comparison ignores case: a JSON null, read as the text null, and a literal string
		// NULL both come back as empty.
		return super.getString(name).equalsIgnoreCase("null") ? "" : super.getString(name);
	}

	@Override
	public String optString(String name) {
		return super.optString(name).equalsIgnoreCase("null") ? "" : super.optString(name);
	}

	@Override
	public String optString(String name, String fallback) {
		// The check also covers the fallback, so optString(key, "null") returns empty even when
		// key is missing.
		return super.optString(name, fallback).equalsIgnoreCase("null") ? "" : super.optString(name, fallback);
	}
}
