/*
 * Parses a JSON HTTP response in a fixed order. It first copies the X-Session and X-Device headers
 * into the shared Session. It then reads status and action from "meta", and status, exception and
 * message from "response". Last, it calls handleSuccess or handleError, which subclasses override
 * to pull their own data from the whole JSON object.
 */
package mobi.ixtevan.generalsecurity.comm.json.handlers;

import java.util.HashMap;

import mobi.ixtevan.generalsecurity.Session;
import mobi.ixtevan.generalsecurity.comm.json.Action;
import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;

import org.json.JSONObject;

public class BaseHandler implements TalabParser<String> {

	public static final String EXCEPTION_NOT_AUTHORIZED = "NotAuthorizedException";
	public static final String EXCEPTION_BAD_REQUEST = "BadRequestException";
	private Action action;
	private String message;
	private String exception;

	private static final String STATUS_FAILED = "FAILED";
	private static final String STATUS_OK = "OK";
	
	private String status;

	/**
	 * Success requires the status to be exactly "OK". A null, empty or "FAILED" status all take
	 * the error path.
	 */
	public boolean isSuccess() {
		return STATUS_OK.equals(status);
	}

	public String getMessage() {
		return message;
	}

	public String getException() {
		return exception;
	}

	/**
	 * Checks whether this call needs to perform any action or not
	 */
	public boolean doAction() {
		return action != null;
	}

	/**
	 * get the defined action for this call
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * sets the action for this call
	 */
	public void setAction(Action action) {
		this.action = action;
	}

	public void handleSuccess(JSONObject jData) throws Exception {
		
		
	}
	
	
	public void handleError(JSONObject jData,String message,String exception) throws Exception {
		
		
	}


	@Override
	public void parse(Talab<String> talab, Response<String> httpResponse)
			throws Exception {

		HashMap<String, String> headers = httpResponse.headers;
		if (headers.containsKey("X-Session"))
			Session.get().setSession(headers.get("X-Session"));

		if (headers.containsKey("X-Device"))
			Session.get().setDevice(headers.get("X-Device"));
		
		
		// A body that is not a JSON object throws here, so neither handleSuccess nor handleError
		// runs.
		JSONObject json = new JSONObject(httpResponse.response);
		
		JSONObject meta = json.optJSONObject("meta");

		if(meta!=null){
			
			// getString throws when "meta" exists but has no "status" key, which aborts the whole
			// parse.
			status = meta.getString("status");
			
			JSONObject actionJO;
			if ((actionJO = meta.optJSONObject("action")) != null)
				this.action = new Action(actionJO);
			
		}
		
		JSONObject response = json.optJSONObject("response");

		if(response!=null){
			// A status from "meta" wins. optString returns "" for a missing key, so a missing
			// status here still counts as failure.
			if(status==null)
				status = response.optString("status");
			
			exception = response.optString("exception");
			
			message = response.optString("message");
			
		}

		// When there is no "response" object, handleError receives null for both message and
		// exception.
		if (isSuccess())
			handleSuccess(json);
		else
			handleError(json, message, exception);

	}
}
