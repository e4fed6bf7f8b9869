/*
 * Holds one news entry with link, images, titles, texts and dates. All of them are strings except
 * duration and the featured flag. The no-argument constructor leaves every field at its
 * initializer, which gives an empty item, and the JSON constructor fills each field from its
 * snake_case key.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String url = "";
	public int duration = 0;
	public String imageBanner = "";
	public String imageThumbnail = "";
	public String imageMain = "";
	public boolean featured = false;
	public String title = "";
	public String descriptionShort = "";
	public String description = "";
	public String date = "";
	public String relativeDate = "";

	public NewsItem() {}
	
	public NewsItem(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.url = object.optString("url").equals("null") ? "" : object.optString("url");
		// duration is 0 when missing or not readable as an int.
		this.duration = object.optInt("duration", 0);
		this.imageBanner = object.optString("image_banner").equals("null") ? "" : object.optString("image_banner");
		this.imageThumbnail = object.optString("image_thumbnail").equals("null") ? "" : object.optString("image_thumbnail");
		this.imageMain = object.optString("image_main").equals("null") ? "" : object.optString("image_main");
		// featured is true only for a value read as the integer 1. Zero, a missing key or any
		// other number leaves it false.
		this.featured = object.optInt("featured", 0) == 1;
		this.title = object.optString("title").equals("null") ? "" : object.optString("title");
		this.descriptionShort = object.optString("description_short").equals("null") ? "" : object.optString("description_short");
		this.description = object.optString("description").equals("null") ? "" : object.optString("description");
		// date and relative_date are both kept exactly as the text received; nothing here parses
		// or computes either one.
		this.date = object.optString("date").equals("null") ? "" : object.optString("date");
		this.relativeDate = object.optString("relative_date").equals("null") ? "" : object.optString("relative_date");
	}
}
