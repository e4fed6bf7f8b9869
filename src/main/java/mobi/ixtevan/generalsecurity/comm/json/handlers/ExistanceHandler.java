/*
 * Reads the top-level "exists" flag, not one inside "response", after success. It defaults to
 * false when the flag is absent.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import org.json.JSONObject;

public class ExistanceHandler extends BaseHandler{

	public boolean exists;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		exists=jData.optBoolean("exists",false);
	}

}
