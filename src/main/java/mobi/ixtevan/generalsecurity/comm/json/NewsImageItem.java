/*
 * Holds one banner entry: an id, an image_banner string and a duration read as an int. duration is
 * 0 when the key is missing or can't be read as one.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsImageItem implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public int duration = 0;
	public String imageBanner = "";

	public NewsImageItem(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.duration = object.optInt("duration", 0);
		this.imageBanner = object.optString("image_banner").equals("null") ? "" : object.optString("image_banner");
	}
}
