/*
 * On success, reads the "has_more" paging flag and fills two lists from "response". Items in the
 * "banner" array become NewsItem objects and items in the "images" array become NewsImageItem
 * objects. Each array is independent: a missing one leaves only its own list empty.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.comm.json.NewsImageItem;
import mobi.ixtevan.generalsecurity.comm.json.NewsItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsHandler extends BaseHandler {

	ArrayList<NewsItem> news = new ArrayList<NewsItem>();

	ArrayList<NewsImageItem> newsImages = new ArrayList<NewsImageItem>();

	boolean hasMore = false;

	@Override
	public void handleSuccess(JSONObject jData) throws Exception {

		JSONObject mResponse = jData.optJSONObject("response");
		if (mResponse != null) {

			// This flag is read before either array, so it keeps its value even if building a
			// later item throws.
			hasMore = mResponse.optBoolean("has_more", false);

			JSONArray mNews = mResponse.optJSONArray("banner");

			if (mNews != null) {

				for (int i = 0; i < mNews.length(); i++) {

					// optJSONObject yields null for a non-object entry, and that null is passed to
					// the constructor unchanged.
					news.add(new NewsItem(mNews.optJSONObject(i)));
				}
			}

			JSONArray mImages = mResponse.optJSONArray("images");

			if (mImages != null) {
				for (int i = 0; i < mImages.length(); i++) {
					newsImages.add(new NewsImageItem(mImages.optJSONObject(i)));
				}
			}

		}
	}

	public boolean hasMore() {
		return hasMore;
	}

	public ArrayList<NewsItem> getNews() {
		return news;
	}

	public ArrayList<NewsImageItem> getNewsImages() {
		return newsImages;
	}

}
