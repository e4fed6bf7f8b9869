/*
 * Builds string-result requests that carry fixed client parameters and identifying headers.
 * prepare must be called first to store the application context, because the constructor, run and
 * getDensity read it. The constructor sets the URL and method, adds the default parameters and
 * builds an HTTP client. Callers then chain addParam, setBody or addAnalytics, and run adds the
 * session, device, agent, platform and language headers before passing everything to the inherited
 * run, which starts the background task.
 */
package mobi.ixtevan.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.framework.Utils;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class FooPetition extends Inquiry<String> {
    protected static final String ANALYTICS_KEY_CLICK = "click";
    protected static final String ANALYTICS_KEY_SCREEN = "screen";
    protected static final String ANALYTICS_TYPE_ACTION = "action";
    protected static final String ANALYTICS_TYPE_VIEW = "view";

    /**
     * Set by prepare and null until then; run calls getResources on it, so it must be set before
     * any petition runs.
     */
    public static Context mAppContext;

    /**
     * The sandbox default parameter is sent as one of these two strings.
     */
    protected static final String FALSE = "0";
    protected static final String TRUE = "1";

    /**
     * These are static, so one value is shared across the process, and each setter replaces it for
     * every later reader.
     */
    protected static String server = "";
    protected static String serversandbox = "";

    public static String getServer() {
        return server;
    }

    public static void setServer(String s) {
        server = s;
    }

    public static String getServerSandbox() {
        return serversandbox;
    }

    public static void setServersandbox(String s) {
        serversandbox = s;
    }
    /**
     * run passes this field, so reassigning the public parser before run changes how the result is
     * parsed.
     */
    public TalabParser<String> parser;
    public AbstractHttpClient provider;
    public FooPetition(String url, TalabParser<String> parser, int method, boolean sandbox) {
        getTalab().setUrl(url);
        getTalab().setMethod(method);
        this.parser = parser;
        for (NameValuePair param : getDefaultParams(mAppContext))
            getTalab().addParam(param.getName(), param.getValue());
        try {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // A connection attempt gives up after 10 seconds and a stalled read after 50 seconds;
            // both values are in milliseconds.
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 50000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // A thread-safe manager lets this client serve connections from more than one thread
            // at once.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, schemeRegistry);
            provider = new DefaultHttpClient(ccm, httpParameters);
        } catch (Exception e) {
            // If any setup step throws, a default client without these timeouts is used, so the
            // petition can still run.
            e.printStackTrace();
            provider = new DefaultHttpClient();
        }
    }

    public void run() {
        // Headers are added at run time, so the session and device ID current at that moment are
        // sent. A known device ID goes as x-device; otherwise a generated unique ID goes as
        // x-device-uid.
        if (FooSession.getSession() != null)
            getTalab().addHeader("x-session", FooSession.getSession());
        if (FooDevice.getDeviceId() != null)
            getTalab().addHeader("x-device", FooDevice.getDeviceId());
        else
            getTalab().addHeader("x-device-uid", FooDevice.getUniqueDeviceId(mAppContext));
        @SuppressWarnings("deprecation")
		PackageInfo pi = Utils.getVersion(mAppContext);
        String screentype;
        // Masking keeps only the size class: small, normal and undefined count as mobile, and
        // anything larger counts as tablet.
        int screenSize = mAppContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if ((screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) || (screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED))
            screentype = "mobile";
        else if ((screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL))
            screentype = "mobile";
        else
            screentype = "tablet";
        // Example value: "android <release>, tablet, <manufacturer> <model>, <versionName>, 2x".
        getTalab().addHeader("x-agent", "android " + Build.VERSION.RELEASE + ", " + screentype + ", " + Build.MANUFACTURER + ' ' + Build.MODEL + ", " + pi.versionName + ", " + getDensity());
        getTalab().addHeader("x-platform", "android");
        getTalab().addHeader("x-lang", Locale.getDefault().getLanguage());
        // Uses a StringHandler and no progress listeners, then starts the background task.
        run(getTalab(), new StringHandler(), parser, provider, null, null);
    }

    /**
     * Buckets densityDpi by the medium (160) and extra-high (320) limits: 160 gives 1x, 240 gives
     * 2x, and 480 gives 3x.
     */
    public static String getDensity() {
        int density = mAppContext.getResources().getDisplayMetrics().densityDpi;
        if (density <= DisplayMetrics.DENSITY_MEDIUM) {
            return "1x";
        } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
            return "2x";
        } else {
            return "3x";
        }
    }

    protected static FooPetition get(String url, TalabParser<String> parser, boolean sandbox) {
        return new FooPetition(url, parser, TalabImpl.TYPE_GET, sandbox);
    }

    protected static FooPetition post(String url, TalabParser<String> parser, boolean sandbox) {
        return new FooPetition(url, parser, TalabImpl.TYPE_POST, sandbox);
    }

    protected static FooPetition postJSON(String url, TalabParser<String> parser, boolean sandbox) {
        return new FooPetition(url, parser, TalabImpl.TYPE_POST_JSON, sandbox);
    }

    protected static void prepare(Context context) {
        // Keeps the application context once for all petitions.
        if (mAppContext == null)
            mAppContext = context.getApplicationContext();
    }

    /**
     * Parameters live in a map keyed by name, so a repeated key replaces the earlier value,
     * including the defaults added by the constructor.
     */
    public FooPetition addParam(String key, Object value) {
        getTalab().addParam(key, value);
        return this;
    }

    /**
     * A body on a GET petition makes the request fail. With POST, a body moves the parameters into
     * the query string.
     */
    public FooPetition setBody(String body) {
        getTalab().setBody(body);
        return this;
    }

    /**
     * Builds a new list on each call. sandbox follows FooApplication.DEBUG, and the language code
     * is sent twice, as language and lang.
     */
    public List<NameValuePair> getDefaultParams(Context context) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("client", "android"));
        params.add(new BasicNameValuePair("sandbox", FooApplication.DEBUG ? TRUE : FALSE));
        @SuppressWarnings("deprecation")
		PackageInfo pi = Utils.getVersion(context);
        params.add(new BasicNameValuePair("appversion", pi.versionName));
        params.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));
        String curr = Locale.getDefault().getLanguage();
        params.add(new BasicNameValuePair("language", curr));
        params.add(new BasicNameValuePair("lang", curr));
        return params;
    }

    /**
     * The object is stored under the fixed key analytics, so a second call replaces the first. If
     * building the object throws, nothing is added and the petition is still returned for
     * chaining.
     */
    public FooPetition addAnalytics(String type, String key, String value) {
        JSONObject analyticsObject = new JSONObject();
        try {
            analyticsObject.put("type", type);
            analyticsObject.put("key", key);
            analyticsObject.put("value", value);
            addParam("analytics", analyticsObject);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return this;
    }
}
