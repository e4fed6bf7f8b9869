/*
 * Builds a Branch from the "branch" object inside "response" on success. getBranch returns null
 * when that object is absent or the call failed.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import mobi.ixtevan.generalsecurity.comm.json.Branch;

import org.json.JSONObject;

public class BranchHandler extends BaseHandler{

	Branch branch;
	
	@Override
	public void handleSuccess(JSONObject jData) throws Exception {
		JSONObject mResponse= jData.optJSONObject("response");
		if(mResponse!=null){
			JSONObject mBranch=mResponse.optJSONObject("branch");
			
			if(mBranch!=null)				
				branch=new Branch(mBranch);
		}
	}
	
	
	public Branch getBranch() {
		return branch;
	}
}
