/*
 * Turns each entry of the "documents" array inside "response" into a Document once the response
 * succeeds. An empty or missing array leaves the list empty.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.generalsecurity.comm.json.Document;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentsHandler extends BaseHandler {

	ArrayList<Document> documents = new ArrayList<Document>();

	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse = jData.optJSONObject("response");
		if (mResponse != null) {
			JSONArray mDocuments = mResponse.optJSONArray("documents");

			if (mDocuments != null) {
				for (int i = 0; i < mDocuments.length(); i++) {
					// getJSONObject throws on an entry that is not an object. Documents added
					// before that entry stay in the list.
					documents.add(new Document(mDocuments.getJSONObject(i)));
				}
			}
		}
	}

	public ArrayList<Document> getDocuments() {
		return documents;
	}

}
