/*
 * Subclass of org.json.JSONArray whose nested array and object accessors return this package's
 * wrapper types, so values read deeper in a tree keep the wrapper's behaviour.
 */
package mobi.ixtevan.http.json;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONTokener;

public class JSONArray extends org.json.JSONArray {

	/**
	 * TargetApi only quiets lint about the KitKat-level super constructor; it adds no check at run
	 * time.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public JSONArray(Object array) throws JSONException {
		super(array);
	}

	public JSONArray(org.json.JSONArray json) throws JSONException {
		// Copies by serialising and reparsing, so later edits to the result do not reach the
		// source array.
		super(json.toString());
	}

	public JSONArray(String json) throws JSONException {
		super(json);
	}

	public JSONArray(JSONTokener readFrom) throws JSONException {
		super(readFrom);
	}

	public JSONArray(Collection copyFrom) {
		super(copyFrom);
	}

	public JSONArray() {
	}

	@Override
	public JSONArray getJSONArray(int index) throws JSONException {
		return new JSONArray(super.getJSONArray(index));
	}

	@Override
	public JSONArray optJSONArray(int index) {
		JSONArray array = null;
		try {
			org.json.JSONArray jsonArray = super.optJSONArray(index);
			if (jsonArray != null) {
				array = new JSONArray(jsonArray);
			}
		} catch (JSONException e) {
			// A reparse failure is printed and null is returned, the same as for a missing or
			// non-array entry.
			e.printStackTrace();
		}
		return array;
	}

	@Override
	public JSONObject getJSONObject(int index) throws JSONException {
		return new JSONObject(super.getJSONObject(index));
	}

	@Override
	public JSONObject optJSONObject(int index) {
		JSONObject object = null;
		try {
			org.json.JSONObject jsonObject = super.optJSONObject(index);
			if (jsonObject != null) {
				object = new JSONObject(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
