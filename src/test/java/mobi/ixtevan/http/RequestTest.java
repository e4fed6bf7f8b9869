/*
 * Tests the HTTP request layer, FooPetition and TalabImpl, against the local test server. capture
 * adds an interceptor to an Apache HttpClient that appends each outgoing request's text to sent,
 * so assertions index sent in request order. Each JUnit test gets a new instance, so sent starts
 * empty. run captures on the petition's own provider, runs the petition, waits for either listener
 * callback and returns the petition's parser as an Envelope. The first test checks default
 * parameters, headers, and the session and device ids carried from the first reply to later calls.
 * The other tests call TalabImpl.executeSync directly to check which mixes of method, body and
 * file are refused before sending, and that non-Latin text arrives as UTF-8.
 */
package mobi.ixtevan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.generalsecurity.AppTestCase;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.handler.StringHandler;
import mobi.ixtevan.http.handler.StringParser;
import mobi.ixtevan.http.json.JSONObject;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RequestTest extends AppTestCase {

    /** A petition family as an app writes one: prepare, then the base factories. */
    static class Api extends FooPetition {
        private Api() {
            // Api is used only through its static call; this constructor passes nulls, 0 and false
            // to FooPetition and is never called.
            super(null, null, 0, false);
        }

        static FooPetition call(Context context, String api, int method, TalabParser<String> parser) {
            prepare(context);
            String url = getServer() + api;
            // The method code picks the factory: TYPE_GET gives get, TYPE_POST gives post, and any
            // other value gives postJSON.
            return method == TalabImpl.TYPE_GET ? get(url, parser, false)
                    : method == TalabImpl.TYPE_POST ? post(url, parser, false) : postJSON(url, parser, false);
        }
    }

    static class Envelope extends BaseHandler {
        JSONObject ok;

        @Override
        public void handleSuccess(JSONObject result) {
            ok = result;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The interceptor may add entries from another thread than the one reading sent, so a
     * copy-on-write list is used.
     */
    private final List<String> sent = new CopyOnWriteArrayList<String>();

    /** Records each request as it goes out: request line, headers, a blank line and the body. */
    private <C extends AbstractHttpClient> C capture(C client) {
        client.addRequestInterceptor((request, context) -> {
            StringBuilder s = new StringBuilder(request.getRequestLine().toString()).append('\n');
            // Each header becomes one "Name: value" line, which is why checks such as "x-platform:
            // android\n" include the newline.
            for (Header h : request.getAllHeaders())
                s.append(h.getName()).append(": ").append(h.getValue()).append('\n');
            if (request instanceof HttpEntityEnclosingRequest) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                ((HttpEntityEnclosingRequest) request).getEntity().writeTo(body);
                // The blank line splits headers from body; tests take the body with split("\n\n",
                // 2), since header lines never leave an empty line.
                s.append('\n').append(body.toString("UTF-8"));
            }
            sent.add(s.toString());
        });
        return client;
    }

    private Envelope run(FooPetition petition) throws Exception {
        capture(petition.provider);
        // A one-element array lets the listener callbacks set the flag. Both error and done set
        // it, so run returns either way, and the outcome is read from the Envelope.
        final boolean[] done = new boolean[1];
        petition.setListener(new InquiryListener<String>() {
            public void onRequestStart(Inquiry<String> inquiry) {
            }

            public void onRequestError(Inquiry<String> inquiry) {
                done[0] = true;
            }

            public void onRequestDone(Inquiry<String> inquiry, TalabParser<String> parser) {
                done[0] = true;
            }
        });
        petition.run();
        waitFor(() -> done[0]);
        // The parser is the Envelope that was passed to Api.call.
        return (Envelope) petition.parser;
    }

    private Map<String, String> form(String title) {
        // Titles carry System.nanoTime(), so the first form with a matching title is the one this
        // test sent, not one from an earlier run.
        for (Map<String, String> form : servers.api().forms())
            if (title.equals(form.get("title")))
                return form;
        return null;
    }

    @Test
    public void getPostAndJsonPostCarryDefaultsAndHeadersAndKeepSession() throws Exception {
        // Every petition built later in this test targets the test server's api/v1/ path.
        FooPetition.setServer(servers.baseUrl() + "api/v1/");
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), "picture bytes".getBytes("UTF-8"));
        assertNull(FooSession.getSession());

        FooPetition upload = Api.call(app, "media/imageUpload", TalabImpl.TYPE_POST, new Envelope());
        upload.getTalab().addFile("image", photo, "image/png", null, "photo.png");
        // The server replies with the path where it saved the upload, so comparing that file's
        // bytes proves the file was sent whole.
        String path = run(upload).ok.getJSONObject("response").getString("path");
        assertEquals("picture bytes", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        assertTrue(sent.get(0).contains("Content-Type: multipart/form-data"));
        assertTrue(sent.get(0).contains("name=\"client\""));
        assertTrue(sent.get(0).contains("x-device-uid: "));
        String session = FooSession.getSession(), device = FooDevice.getDeviceId();
        assertTrue(session != null && device != null);

        String title = "Request test " + System.nanoTime();
        run(Api.call(app, "Form/submit", TalabImpl.TYPE_GET, new Envelope()).addParam("title", title)
                .addParam("description", "d").addParam("type", "1"));
        Map<String, String> got = form(title);
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The seven default parameters are compared as one joined string: client android, sandbox
        // 0, the package versionName, en as both language and lang, then the session and device
        // from the first reply.
        assertEquals("android|0|" + version + "|en|en|" + session + "|" + device, got.get("client") + "|"
                + got.get("sandbox") + "|" + got.get("appversion") + "|" + got.get("language") + "|"
                + got.get("lang") + "|" + got.get("session") + "|" + got.get("device"));
        // A GET puts its parameters in the query string.
        assertTrue(sent.get(1).startsWith("GET /api/v1/Form/submit?"));
        assertTrue(sent.get(1).contains("x-device: " + device));
        assertFalse(sent.get(1).contains("x-device-uid"));
        assertTrue(sent.get(1).contains("x-platform: android\n") && sent.get(1).contains("x-lang: en\n")
                && sent.get(1).contains("x-agent: android "));

        // The API takes no JSON bodies: the reply is an error envelope with a dialog.
        Envelope json = run(Api.call(app, "Form/submit", TalabImpl.TYPE_POST_JSON, new Envelope())
                .addParam("title", title + " json"));
        assertTrue(sent.get(2).contains("Content-Type: application/json"));
        // The JSON body holds the added title plus the defaults client and lang.
        org.json.JSONObject body = new org.json.JSONObject(sent.get(2).split("\n\n", 2)[1]);
        assertEquals(title + " json|android|en", body.get("title") + "|" + body.get("client") + "|" + body.get("lang"));
        assertFalse(json.isSuccess());
        assertEquals(BaseHandler.EXCEPTION_BAD_REQUEST, json.getException());
        assertTrue(json.doAction() && json.getAction().message.equals(json.getMessage()));
        assertNull(json.ok);
    }

    private TalabImpl<String> talab(int method, String title) {
        TalabImpl<String> t = new TalabImpl<String>();
        t.setUrl(servers.baseUrl() + "api/v1/Form/submit").setMethod(method);
        // Builds a request to Form/submit with three form parameters; callers set a body or file
        // to test each combination.
        return t.addParam("title", title).addParam("description", "d").addParam("type", "2");
    }

    private static Exception refused(TalabImpl<String> t) {
        // No client: a request that got as far as the network would fail with a NullPointerException.
        assertNull(t.executeSync(new StringHandler(), new StringParser(), null, null, null));
        // The refused request records its exception, which the assertions then type-check.
        return t.getException();
    }

    @Test
    public void requestRulesForBodiesFilesAndParams() throws Exception {
        File file = File.createTempFile("doc", ".txt");
        // A GET with a body, a GET with a file, and a POST with both a file and a body are each
        // refused with ClientProtocolException.
        assertTrue(refused(talab(TalabImpl.TYPE_GET, "x").setBody("raw")) instanceof ClientProtocolException);
        assertTrue(refused(talab(TalabImpl.TYPE_GET, "x").addFile("f", file)) instanceof ClientProtocolException);
        assertTrue(refused(talab(TalabImpl.TYPE_POST, "x").addFile("f", file).setBody("raw"))
                instanceof ClientProtocolException);

        AbstractHttpClient client = capture(new DefaultHttpClient());
        String multipart = "Multipart " + System.nanoTime();
        TalabImpl<String> post = talab(TalabImpl.TYPE_POST, multipart);
        // A POST with parameters but no body or file is sent as multipart/form-data.
        post.executeSync(new StringHandler(), new StringParser(), client, null, null);
        assertEquals(200, post.getResponseCode());
        assertEquals("d", form(multipart).get("description"));
        assertTrue(sent.get(0).startsWith("POST /api/v1/Form/submit HTTP"));
        assertTrue(sent.get(0).contains("Content-Type: multipart/form-data"));

        String query = "Query " + System.nanoTime();
        TalabImpl<String> raw = talab(TalabImpl.TYPE_POST, query).setBody("raw text");
        raw.executeSync(new StringHandler(), new StringParser(), client, null, null);
        assertEquals(200, raw.getResponseCode());
        assertEquals("2", form(query).get("type"));
        assertTrue(sent.get(1).startsWith("POST /api/v1/Form/submit?"));
        assertTrue(sent.get(1).endsWith("\n\nraw text"));
    }

    @Test
    public void postsSendNonLatinTextAsUtf8() throws Exception {
        AbstractHttpClient client = capture(new DefaultHttpClient());
        String title = "شكوى " + System.nanoTime();
        talab(TalabImpl.TYPE_POST, title).executeSync(new StringHandler(), new StringParser(), client, null, null);
        // The server stored the form under the Arabic title, so the multipart field arrived as
        // UTF-8.
        assertNotNull(form(title));
        talab(TalabImpl.TYPE_POST, "Raw " + System.nanoTime()).setBody(title)
                .executeSync(new StringHandler(), new StringParser(), client, null, null);
        // The captured raw body, decoded as UTF-8, ends with the Arabic title unchanged.
        assertTrue(sent.get(1).endsWith("\n\n" + title));
        talab(TalabImpl.TYPE_POST_JSON, title).executeSync(new StringHandler(), new StringParser(), client, null, null);
        assertEquals(title, new org.json.JSONObject(sent.get(2).split("\n\n", 2)[1]).get("title"));
    }
}
