/*
 * Builds HTTP requests to a REST API and a push-registration server, then sends them. Each public
 * factory that returns a Petition first calls prepare, which stores the application Context in the
 * shared static mAppContext. It then joins an endpoint path onto a base URL chosen by
 * FooApplication.DEBUG, creates a GET or POST Petition with a response parser, and adds request
 * parameters. The constructor adds default parameters and builds an HTTP client for that instance.
 * Callers then attach a listener and call run, which adds session, device, platform and language
 * headers before passing everything to the inherited run.
 */
package mobi.ixtevan.generalsecurity.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.generalsecurity.Session;
import mobi.ixtevan.generalsecurity.base.PetitionListener;
import mobi.ixtevan.generalsecurity.comm.json.handlers.AuthRequirementsHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.BaseHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.BranchHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.CountryHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.DocumentsHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.ExistanceHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.FormSubmissionHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.ImageUploadHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.LandingPageHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.NewsHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.PetitionHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.PushRegistrationHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.RegionHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.RegistrationHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.StatusHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.SubSectionHandler;
import mobi.ixtevan.generalsecurity.comm.json.handlers.UserHandler;
import mobi.ixtevan.generalsecurity.push.PushRegistrationService;
import mobi.ixtevan.generalsecurity.utils.S;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.handler.StringHandler;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chainable request object: addParam, the listener setters and run all return this, so a factory
 * call can be followed by further calls in one expression.
 */
public class Petition extends Inquiry<String> {

	/**
	 * HTTP client built for this instance by the constructor and handed to the inherited run along
	 * with the request.
	 */
	private AbstractHttpClient provider;

	/**
	 * Written only by prepare, and only while still null, so the application context from the
	 * first call is kept for the rest of the process; the constructor and getDeviceId both read
	 * it.
	 */
	public static Context mAppContext;

	private static final String PUSH_APPLICATION = "generalsecurity";

	/**
	 * Base URL for normal builds; the gs.server system property overrides the built-in default.
	 */
	private static final String server = System.getProperty("gs.server", "https://api.service.example/api/v1/");
	/**
	 * Used when FooApplication.DEBUG is true; it reads the same gs.server property and default as
	 * server, so both bases resolve to the same string unless they are edited separately.
	 */
	private static final String serversandbox = System.getProperty("gs.server", "https://api.service.example/api/v1/");
	/**
	 * Base for registerPush and subscribePush, which build their URLs from this directly and never
	 * go through base, so DEBUG does not affect them.
	 */
	private static final String pushserver = System.getProperty("gs.pushserver", "https://push.service.example/push/");

	/**
	 * Flags go over the wire as the strings "1" and "0", not as booleans.
	 */
	private static final String TRUE = "1";
	private static final String FALSE = "0";

	/**
	 * Every path helper below calls this one, so the DEBUG switch decides the host for all API
	 * endpoints. For example, with DEBUG false and no override, auth("login") is server + "Auth/"
	 * + "login".
	 */
	protected static String base(String api) {
		return FooApplication.DEBUG ? serversandbox + api : server + api;
	}

	protected static String auth(String api) {
		return base("Auth/") + api;
	}

	protected static String media(String api) {
		return base("media/") + api;
	}

	protected static String pages(String api) {
		return base("pages/") + api;
	}

	protected static String sections(String api) {
		return base("Sections/") + api;
	}

	protected static String action(String api) {
		return base("Action/") + api;
	}

	/**
	 * The news endpoints live under the Banner/ path, not under a News/ path.
	 */
	protected static String news(String api) {
		return base("Banner/") + api;
	}

	protected static String petition(String api) {
		return base("Petition/") + api;
	}

	protected static String country(String api) {
		return base("Country/") + api;
	}

	protected static String branch(String api) {
		return base("Branch/") + api;
	}

	protected static String form(String api) {
		return base("Form/") + api;
	}

	protected static String gsf(String api) {
		return base("Gsf/") + api;
	}

	/**
	 * Parser supplied by the factory, for example StatusHandler or UserHandler; it is passed to
	 * the inherited run to turn the response into a result.
	 */
	private TalabParser<String> parser;

	/**
	 * Sets the URL and method on the inherited Talab first. Then it appends the default
	 * parameters. Then it builds the client, so any parameters a factory adds later come after the
	 * defaults.
	 */
	public Petition(String url, TalabParser<String> handler, int requestType,
			boolean requiresLogin) {
		super();
		getTalab().setUrl(url);
		getTalab().setMethod(requestType);
		this.parser = handler;

		// Reads the static mAppContext, so prepare must already have run; every public factory
		// here calls it before creating the Petition.
		List<NameValuePair> defParams = getDefaultParams(mAppContext);

		for (NameValuePair param : defParams) {
			getTalab().addParam(param.getName(), param.getValue());
		}
		try {
			BasicHttpParams httpParameters = new BasicHttpParams();
			// Connect timeout is 10000 ms (10 s). The read timeout set below is 50000 ms (50 s),
			// so a slow response can wait five times longer than a connection attempt.
			int timeoutConnection = 10000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 50000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");

			// Maps http to plain sockets on port 80 and https to the library's default SSL socket
			// factory on port 443.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					SSLSocketFactory.getSocketFactory(), 443));

			// A thread-safe connection manager lets the client serve requests from more than one
			// thread.
			ClientConnectionManager manager = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);

			provider = new DefaultHttpClient(manager, httpParameters);
		} catch (Exception e) {
			e.printStackTrace();
			provider = new DefaultHttpClient();
		}

	}

	/**
	 * Public so other code can reuse the same defaults, in this order: client=android, sandbox as
	 * "1" or "0" from DEBUG, appversion, and language.
	 */
	public static List<NameValuePair> getDefaultParams(Context context) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("client", "android"));
		params.add(new BasicNameValuePair("sandbox",
				FooApplication.DEBUG ? TRUE : FALSE));

		PackageInfo pi = S.utils.getVersion(context);

		// Sends the versionName of the PackageInfo returned for the given context.
		params.add(new BasicNameValuePair("appversion", pi.versionName));

		// Takes the language code of the JVM default locale, such as "en"; the x-lang header added
		// in run comes from S.getCurrentLanguage instead.
		String language = Locale.getDefault().getLanguage();

		params.add(new BasicNameValuePair("language", language));

		return params;
	}

	/**
	 * Shorthand for a GET Petition; requiresLogin is simply passed through to the constructor.
	 */
	protected static Petition get(String url, TalabParser<String> handler,
			boolean requiresLogin) {
		return new Petition(url, handler, Talab.TYPE_GET, requiresLogin);
	}

	protected static Petition post(String url, TalabParser<String> handler,
			boolean requiresLogin) {
		return new Petition(url, handler, Talab.TYPE_POST, requiresLogin);
	}

	/**
	 * Stores getApplicationContext() rather than the caller's Context, so a static field never
	 * holds an Activity.
	 */
	protected static void prepare(Context cxt) {
		if (mAppContext == null)
			mAppContext = cxt.getApplicationContext();
	}

	/**
	 * Appends to the underlying Talab and returns this, so factories and callers can chain further
	 * parameters before run.
	 */
	public Petition addParam(String key, String value) {
		getTalab().addParam(key, value);
		return this;
	}

	// _____________________________ AUTH PETITIONS __________________________________

	public static Petition authStatus(Context cxt) {
		prepare(cxt);
		String url = auth("status");
		Petition p = Petition.get(url, new StatusHandler(), false);
		return p;
	}

	/**
	 * Sends email, code and password as POST parameters and parses the reply with BaseHandler.
	 */
	public static Petition authSubmitCode(Context cxt, String email,
			String code, String password) {
		prepare(cxt);
		String url = auth("submit-code");
		Petition p = Petition.post(url, new BaseHandler(), false);
		p.addParam("email", email);
		p.addParam("code", code);
		p.addParam("password", password);
		return p;
	}

	public static Petition authRequsetCode(Context cxt, String email) {
		prepare(cxt);
		String url = auth("request-code");
		Petition p = Petition.get(url, new BaseHandler(), false);
		p.addParam("email", email);
		return p;
	}

	/**
	 * Registration through the email flow, parsed by UserHandler; register further down posts to
	 * the same Auth/register path with different fields and RegistrationHandler.
	 */
	public static Petition authRegister(Context cxt, String imageURL,
			String fname, String lname, String email, String password) {
		prepare(cxt);
		String url = auth("register");
		Petition p = Petition.post(url, new UserHandler(), false);
		p.addParam("image", imageURL);
		p.addParam("fname", fname);
		p.addParam("lname", lname);
		p.addParam("email", email);
		p.addParam("password", password);
		return p;
	}

	public static Petition authRequestEmailCode(Context cxt) {
		prepare(cxt);
		String url = auth("request-email-code");
		Petition p = Petition.get(url, new BaseHandler(), false);
		return p;
	}

	public static Petition authChangePassword(Context cxt, String oldPassword,
			String newPassword) {
		prepare(cxt);
		String url = auth("change-password");
		Petition p = Petition.post(url, new BaseHandler(), false);
		p.addParam("old", oldPassword);
		p.addParam("new", newPassword);
		return p;
	}

	/**
	 * The display name goes out under the key fname.
	 */
	public static Petition authFBLogin(Context cxt, String email, String name,
			String fbid, String fbtoken) {
		prepare(cxt);
		String url = auth("fblogin");
		Petition p = Petition.get(url, new UserHandler(), false);
		p.addParam("email", email);
		p.addParam("fbid", fbid);
		p.addParam("fname", name);
		p.addParam("fbtoken", fbtoken);
		return p;
	}

	public static Petition authProfile(Context cxt, String imageURL,
			String fname, String lname) {
		prepare(cxt);
		String url = auth("profile");
		Petition p = Petition.get(url, new BaseHandler(), false);
		p.addParam("image", imageURL);
		p.addParam("fname", fname);
		p.addParam("lname", lname);
		return p;
	}

	public static Petition authGoogleLogin(Context cxt, String email,
			String state, String authcode) {
		prepare(cxt);
		String url = auth("google-login");
		Petition p = Petition.get(url, new BaseHandler(), false);
		p.addParam("email", email);
		p.addParam("state", state);
		p.addParam("authcode", authcode);
		return p;
	}

	public static Petition authgoogleRequestState(Context cxt) {
		prepare(cxt);
		String url = auth("google-request-state");
		Petition p = Petition.get(url, new BaseHandler(), false);
		return p;
	}

	public static Petition authLogout(Context cxt) {
		prepare(cxt);
		String url = auth("logout");
		Petition p = Petition.get(url, new BaseHandler(), false);
		return p;
	}

	/**
	 * Posts email and password, and UserHandler parses the response.
	 */
	public static Petition authLogin(Context cxt, String email, String password) {
		prepare(cxt);
		String url = auth("login");
		Petition p = Petition.post(url, new UserHandler(), false);
		p.addParam("email", email);
		p.addParam("password", password);
		return p;
	}

	public static Petition authCheckUser(Context cxt, String email) {
		prepare(cxt);
		String url = auth("check-user");
		Petition p = Petition.get(url, new ExistanceHandler(), false);
		p.addParam("email", email);
		return p;
	}

	public static Petition authSubmitEmailCode(Context cxt, String code) {
		prepare(cxt);
		String url = auth("submit-email-code");
		Petition p = Petition.get(url, new BaseHandler(), false);
		p.addParam("code", code);
		return p;
	}

	/**
	 * Builds a File from the given path string and attaches it as a multipart field named image;
	 * uploadImage does the same against media/imageUpload.
	 */
	public static Petition mediaImageUpload(Context cxt, String image) {
		prepare(cxt);
		String url = media("image-upload");
		Petition p = Petition.post(url, new BaseHandler(), false);
		p.getTalab().addFile("image", new File(image));
		return p;
	}

	public static Petition mediaImage(Context cxt, String name, String size,
			String mode) {
		prepare(cxt);
		String url = media("image");
		Petition p = Petition.get(url, new BaseHandler(), false);
		p.addParam("name", name);
		p.addParam("size", size);
		p.addParam("mode", mode);
		return p;
	}

	public static Petition pagesGet(Context cxt, String page,
			String contenttype, String name) {
		prepare(cxt);
		String url = pages("get");
		Petition p = Petition.get(url, new BaseHandler(), false);
		p.addParam("page", page);
		p.addParam("contenttype", contenttype);
		p.addParam("name", name);
		return p;
	}

	/**
	 * Sends the push token, OS release, format=json, activated=1 and the application name.
	 * deviceid is added only if a value is cached under PushRegistrationService, and userid only
	 * if it is non-null. fm_deviceid always comes from Session.
	 */
	@SuppressLint("InlinedApi")
	public static Petition registerPush(Context cxt, String regId, String userId) {
		prepare(cxt);
		String url = pushserver + "registerpush.php";
		Petition p = Petition.get(url, new PushRegistrationHandler(), false);
		p.addParam("token", regId);
		p.addParam("osversion", Build.VERSION.RELEASE);
		p.addParam("format", "json");
		p.addParam("activated", TRUE);
		p.addParam("application", PUSH_APPLICATION);
		String deviceid = Cacher.of(PushRegistrationService.class).getString(
				"deviceid", null);
		if (deviceid != null)
			p.addParam("deviceid", deviceid);
		if (userId != null)
			p.addParam("userid", userId);
		p.addParam("fm_deviceid", Session.get().getDevice());
		return p;
	}

	/**
	 * Subscribes the cached deviceid to a topic named by S.getCurrentLanguage on the push server.
	 */
	public static Petition subscribePush(Context mContext) {
		prepare(mContext);
		String url = pushserver + "subscriptions.php";
		Petition p = Petition.get(url, new PushRegistrationHandler(), false);
		p.addParam("osversion", Build.VERSION.RELEASE);
		p.addParam("format", "json");
		p.addParam("application", PUSH_APPLICATION);
		p.addParam("subscriptions", S.getCurrentLanguage());
		p.addParam("deviceid", Cacher.of(PushRegistrationService.class)
				.getString("deviceid", null));
		return p;
	}

	/**
	 * Derives a device UUID without storing it. The most significant bits are the hash of
	 * ANDROID_ID. The least significant bits are the IMEI-string hash in the upper 32 bits and the
	 * SIM-serial hash in the lower 32. A null value becomes the text "null" through string
	 * concatenation, so the result is still stable. The method needs mAppContext to be set.
	 */
	private static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager) mAppContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						mAppContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The mask stops the int hash from being sign-extended. For example, a serial hash of -1
		// would otherwise widen to 0xFFFFFFFFFFFFFFFF and overwrite the device hash in the upper
		// half; masked, it becomes 0x00000000FFFFFFFF.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));

		return deviceUuid.toString();
	}

	/**
	 * Adds headers just before sending. x-Session is added only when Session has a session.
	 * x-Device is used when Session has a device id; otherwise the computed x-device-uid is sent.
	 */
	public Petition run() {

		if (Session.get().getSession() != null)
			getTalab().addHeader("x-Session", Session.get().getSession());

		if (Session.get().getDevice() != null)
			getTalab().addHeader("x-Device", Session.get().getDevice());
		else
			getTalab().addHeader("x-device-uid", getDeviceId());

		getTalab().addHeader("x-platform", "android");

		getTalab().addHeader("x-lang",
				S.getCurrentLanguage());

		// Passes the request, a new StringHandler, this parser, the client and two nulls to the
		// inherited run, then returns this.
		run(getTalab(), new StringHandler(), parser, provider, null, null);
		return this;
	}

	/**
	 * Must be called before setFinishOnError, setBackOnError or setSilent, because those act only
	 * on a listener that is already a PetitionListener and do nothing otherwise.
	 */
	public Petition setPetitionListener(PetitionListener listener) {
		super.setListener(listener);
		return this;
	}

	/**
	 * Sets the listener and sends the request in one call, so no option setter can be applied
	 * between the two.
	 */
	public Petition runPetitionListener(PetitionListener listener) {
		super.setListener(listener);
		run();
		return this;
	}

	/**
	 * Does nothing when no listener is set or the listener is not a PetitionListener.
	 */
	public Petition setFinishOnError(boolean finish) {
		if (getListener() != null && getListener() instanceof PetitionListener) {
			((PetitionListener) getListener()).setFinishOnError(finish);
		}
		return this;
	}

	public Petition setBackOnError(boolean finish) {
		if (getListener() != null && getListener() instanceof PetitionListener) {
			((PetitionListener) getListener()).setBackOnError(finish);
		}
		return this;
	}

	public Petition setSilent(boolean silent) {
		if (getListener() != null && getListener() instanceof PetitionListener) {
			((PetitionListener) getListener()).setSilent(silent);
		}
		return this;
	}

	public static Petition getLandingPage(Context mContext) {
		prepare(mContext);
		Petition p = Petition.get(Petition.sections("get"),
				new LandingPageHandler(), false);
		return p;
	}

	public static Petition getSubSection(Context mContext, String id) {
		prepare(mContext);
		Petition p = Petition.get(Petition.action("get"),
				new SubSectionHandler(), false);
		p.addParam("id", id);
		return p;
	}

	/**
	 * Paging depends on page being above zero. For example, page 0 sends paging=0 and no page
	 * parameter; page 2 sends paging=1 and page=2.
	 */
	public static Petition getNews(Context mContext, boolean homescreen,
			int page) {
		prepare(mContext);
		Petition p = Petition.get(Petition.news("get"), new NewsHandler(),
				false);
		p.addParam("homescreen", homescreen ? TRUE : FALSE);
		p.addParam("paging", page > 0 ? TRUE : FALSE);
		if (page > 0)
			p.addParam("page", String.valueOf(page));
		return p;
	}

	public static Petition getPetition(Context mContext, String id) {
		prepare(mContext);
		Petition p = Petition.get(Petition.petition("get"),
				new PetitionHandler(), false);
		p.addParam("id", id);
		return p;
	}

	public static Petition getCountry(Context mContext) {
		prepare(mContext);
		Petition p = Petition.get(Petition.country("get"),
				new CountryHandler(), false);
		// Always asks the server to include regions with the country list.
		p.addParam("load_regions", TRUE);
		return p;
	}

	public static Petition getRegions(Context mContext, String id) {
		prepare(mContext);
		Petition p = Petition.get(Petition.country("get-region"),
				new RegionHandler(), false);
		p.addParam("id", id);
		return p;
	}

	public static Petition getBranch(Context mContext, String id) {
		prepare(mContext);
		Petition p = Petition.get(Petition.branch("get"), new BranchHandler(),
				false);
		p.addParam("id", id);
		return p;
	}

	/**
	 * Sent as GET. Every String argument is trimmed, so none may be null, or trim throws a
	 * NullPointerException.
	 */
	public static Petition submitForm(Context cxt, String title,
			String description, String type, boolean anon, String name,
			String email, String mobile, String image, double latitude,
			double longitude) {
		prepare(cxt);
		Petition p = Petition.get(Petition.form("submit"),
				new FormSubmissionHandler(), false);
		p.addParam("title", title.trim());
		p.addParam("description", description.trim());
		p.addParam("type", type);
		p.addParam("anonymous", anon ? TRUE : FALSE);
		p.addParam("full_name", name.trim());
		p.addParam("email", email.trim());
		p.addParam("phone", mobile.trim());
		// The image parameter is left out when the value is empty or only whitespace.
		if (!image.trim().equals(""))
			p.addParam("image", image.trim());
		// Coordinates use String.valueOf; for example, 33.5 is sent as "33.5".
		p.addParam("latitude", String.valueOf(latitude));
		p.addParam("longitude", String.valueOf(longitude));

		return p;
	}

	public static Petition uploadImage(Context cxt, File image) {
		prepare(cxt);
		String url = media("imageUpload");
		Petition petition = Petition.post(url, new ImageUploadHandler(), false);
		petition.getTalab().addFile("image", image);
		return petition;
	}

	public static Petition getAuthRequirements(Context context) {
		prepare(context);
		String url = auth("requirements");
		Petition petition = Petition.get(url, new AuthRequirementsHandler(),
				false);
		return petition;
	}

	/**
	 * All String arguments except email are trimmed, so they must be non-null. The identity
	 * documents go in the request body, not as parameters.
	 */
	public static Petition register(Context context, String firstName,
			String lastName, String fatherName, String motherName,
			String gender, String dob, String pob, String phone, String email,
			String nationality, JSONArray idDocs) {
		prepare(context);
		String url = auth("register");
		Petition petition = Petition.post(url, new RegistrationHandler(), false);
		petition.addParam("fname", firstName.trim());
		petition.addParam("lname", lastName.trim());
		petition.addParam("father_name", fatherName.trim());
		petition.addParam("mother_name", motherName.trim());
		petition.addParam("gender", gender.trim());
		petition.addParam("dob", dob.trim());
		petition.addParam("pob", pob.trim());
		petition.addParam("phone", phone.trim());
		petition.addParam("nationality_id", nationality.trim());
		// Email is optional: it is skipped when null or exactly "". A whitespace-only value passes
		// this check and is sent trimmed to "".
		if (email != null && !email.equals(""))
			petition.addParam("email", email.trim());
		try {
			// Wraps the array under identity_documents and sets the JSON text as the body. If put
			// throws, the exception is ignored and no body is set.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("identity_documents", idDocs);
			petition.getTalab().setBody(jsonObject.toString());

		} catch (JSONException e) {
		}
		return petition;
	}

	/**
	 * Posts the trimmed verification code and PIN. RegistrationHandler parses the reply, as it
	 * does for register.
	 */
	public static Petition submitSMSCode(Context context,
			String verificationCode, String pinCode) {
		prepare(context);
		String url = auth("submit-sms-code");
		Petition petition = Petition.post(url, new RegistrationHandler(), false);
		petition.addParam("code", verificationCode.trim());
		petition.addParam("pin", pinCode.trim());
		return petition;
	}

	/**
	 * Asks the server to send the SMS code again through the resend-sms-code endpoint.
	 */
	public static Petition requestSMSCode(Context context) {
		prepare(context);
		String url = auth("resend-sms-code");
		Petition petition = Petition.get(url, new BaseHandler(), false);
		return petition;
	}

	public static Petition verifySMSCode(Context context, String code) {
		prepare(context);
		String url = auth("verify-sms-code");
		Petition petition = Petition.get(url, new BaseHandler(), false);
		petition.addParam("code", code.trim());
		return petition;
	}

	/**
	 * Shares the Auth/login endpoint with authLogin but sends different fields. user_id is the id
	 * of the object returned by S.prefs.getUser(context), and the trimmed PIN goes out as
	 * password.
	 */
	public static Petition login(Context context, String pin) {
		prepare(context);
		String url = auth("login");
		Petition petition = Petition.post(url, new BaseHandler(), false);
		petition.addParam("user_id", String.valueOf(S.prefs
				.getUser(context).getId()));
		petition.addParam("password", pin.trim());
		return petition;
	}

	public static Petition logout(Context context) {
		prepare(context);
		String url = auth("logout");
		Petition petition = Petition.get(url, new BaseHandler(), false);
		return petition;
	}

	/**
	 * Uses the same change-password endpoint and old/new keys as authChangePassword, but trims
	 * both values first.
	 */
	public static Petition changePin(Context context, String oldPin,
			String newPin) {
		prepare(context);
		String url = auth("change-password");
		Petition petition = Petition.post(url, new BaseHandler(), false);
		petition.addParam("old", oldPin.trim());
		petition.addParam("new", newPin.trim());
		return petition;
	}

	/**
	 * Fetches the Gsf/documents list and parses it with DocumentsHandler.
	 */
	public static Petition getDocuments(Context context) {
		prepare(context);
		String url = gsf("documents");
		Petition petition = Petition.get(url, new DocumentsHandler(), false);
		return petition;
	}
}
