/*
 * Turns a string HTTP response into success or error callbacks. parse copies the X-Session and
 * X-Device headers into FooSession and FooDevice, then reads the JSON body. The meta object gives
 * status and optional action and update prompts. The response object gives exception, message and,
 * only when meta set no status, the status. It then calls handleSuccess or handleError, which are
 * empty hooks for subclasses, and the getters expose what parse stored.
 */
package mobi.ixtevan.http.handler;

import java.util.HashMap;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.json.Action;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.http.json.Update;

public class BaseHandler implements TalabParser<String> {

	private static final String STATUS_OK = "OK";
	private static final String STATUS_FAILED = "FAILED";

	/**
	 * Names a server may put in response.exception; parse stores that text without comparing it to
	 * these.
	 */
	public static final String EXCEPTION_BAD_REQUEST = "BadRequestException";
	public static final String EXCEPTION_NOT_AUTHORIZED = "NotAuthorizedException";
	public static final String EXCEPTION_OUTDATED_VERSION = "OutdatedVersionException";
	public static final String EXCEPTION_BLOCKED_DEVICE = "BlockedDeviceException";

	private String status;
	private String message;
	private String exception;

	private Update update;
	private Action action;

	public boolean isSuccess() {
		// Exact, case-sensitive match, so ok, an empty string or a null status all count as
		// failure.
		return STATUS_OK.equals(status);
	}

	public String getMessage() {
		return message;
	}

	public String getException() {
		return exception;
	}

	public boolean doUpdate() {
		return update != null;
	}

	public Update getUpdate() {
		return update;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}

	public boolean doAction() {
		return action != null;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void handleSuccess(JSONObject result) throws Exception {
	}

	public void handleError(JSONObject result, String message, String exception) throws Exception {
	}

	@Override
	public void parse(Talab<String> talab, Response<String> aResponse) throws Exception {
		HashMap<String, String> headers = aResponse.headers;
		// Lookup is by exact name, so a header delivered as x-session is not picked up.
		if (headers.containsKey("X-Session")) {
			FooSession.setSession(headers.get("X-Session"));
		}
		if (headers.containsKey("X-Device")) {
			FooDevice.setDeviceId(headers.get("X-Device"));
		}

		JSONObject json = new JSONObject(aResponse.response);
		JSONObject meta = json.optJSONObject("meta");
		if (meta != null) {
			// getString throws if meta has no status, ending parse before either hook runs.
			status = meta.getString("status");

			JSONObject actionJO = meta.optJSONObject("action");
			if (actionJO != null) {
				action = new Action(actionJO);
			}

			JSONObject updateJO = meta.optJSONObject("update");
			if (updateJO != null) {
				update = new Update(updateJO);
			}

		}

		JSONObject response = json.optJSONObject("response");
		if (response != null) {
			if (status == null) {
				status = response.optString("status");
			}
			exception = response.optString("exception");
			message = response.optString("message");
		}

		if (isSuccess()) {
			handleSuccess(json);
		} else {
			handleError(json, message, exception);
		}
	}
}
