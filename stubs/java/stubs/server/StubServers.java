// Stand-in for the app's API server and push server, which can't be had: one small local HTTP
// server doing the work of both (ApiServer under /api/v1/, PushServer under /push/).
package stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves HTTP/1.1 itself on a ServerSocket (one request per connection) rather than through the
 * JDK's HttpServer, because that one rewrites reply header names to "X-session" while the app
 * only recognises "X-Session" and "X-Device" spelled exactly so.
 */
public final class StubServers {

    private static StubServers sInstance;

    private final ServerSocket mSocket;
    private final ExecutorService mPool;
    private final String mBase;
    private final ApiServer mApi;
    private final PushServer mPush;
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
    private volatile boolean mOffline;

    /**
     * Starts the servers once per class loader (later calls reuse them) and points the system
     * properties gs.server and gs.pushserver at them.
     */
    public static synchronized StubServers start() {
        if (sInstance == null) {
            try {
                sInstance = new StubServers();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the stub servers", e);
            }
        }
        System.setProperty("gs.server", sInstance.mBase + "api/v1/");
        System.setProperty("gs.pushserver", sInstance.mBase + "push/");
        return sInstance;
    }

    /** Runs the servers on their own until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        StubServers servers = start();
        System.out.println("API server: " + System.getProperty("gs.server"));
        System.out.println("Push server: " + System.getProperty("gs.pushserver"));
        synchronized (servers) {
            servers.wait();
        }
    }

    private StubServers() throws IOException {
        mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        mBase = "http://127.0.0.1:" + mSocket.getLocalPort() + "/";
        mApi = new ApiServer(mBase);
        mPush = new PushServer();
        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        };
        mPool = Executors.newFixedThreadPool(4, daemons);
        daemons.newThread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }).start();
    }

    public ApiServer api() {
        return mApi;
    }

    public PushServer push() {
        return mPush;
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return mBase;
    }

    public int port() {
        return mSocket.getLocalPort();
    }

    /** While offline, every connection is closed unanswered, as when the network is down. */
    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    private void acceptLoop() {
        while (true) {
            final Socket socket;
            try {
                socket = mSocket.accept();
            } catch (IOException e) {
                return;
            }
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            });
        }
    }

    private void serve(Socket socket) {
        try {
            if (mOffline)
                return;
            socket.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty())
                return;
            String[] request = line.split(" ");
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (String h; (h = readLine(in)) != null && !h.isEmpty();) {
                int colon = h.indexOf(':');
                if (colon > 0)
                    headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            String length = headers.get("Content-Length");
            // Only a body announced by Content-Length is read here, so a request sent with
            // Transfer-Encoding: chunked, which an HTTP/1.1 server must decode, arrives with an
            // empty body and its chunks are left unread.
            byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
            Call call = new Call(request[0], request.length > 1 ? request[1] : "/", headers, body);
            byte[] reply = route(call);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(call.status)
                    .append(call.status < 400 ? " OK" : " Error").append("\r\n");
            call.replyHeaders.put("Content-Type", call.contentType);
            call.replyHeaders.put("Content-Length", String.valueOf(reply.length));
            call.replyHeaders.put("Connection", "close");
            for (Map.Entry<String, String> h : call.replyHeaders.entrySet())
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(reply);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private byte[] route(Call call) throws JSONException {
        JSONObject json;
        try {
            if (call.path.startsWith("/api/v1/")) {
                json = mApi.handle(call, call.path.substring(8));
            } else if (call.path.startsWith("/push/")) {
                json = mPush.handle(call, call.path.substring(6));
            } else if (call.path.startsWith("/img/") && call.path.endsWith(".png")) {
                call.contentType = "image/png";
                return image(call.path.substring(5));
            } else {
                call.status = 404;
                json = ApiServer.failure("NotFoundException", "Unknown path " + call.path, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            call.status = 500;
            json = ApiServer.failure("ServerException", String.valueOf(e), null);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A solid square PNG whose colour follows the name, made once per name. */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = mImages.get(name);
        if (png == null) {
            int size = 48, rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                pixels.write(0);
                for (int x = 0; x < size; x++) {
                    pixels.write(rgb >> 16);
                    pixels.write(rgb >> 8);
                    pixels.write(rgb);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(pixels.toByteArray());
            deflater.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
            chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
            chunk(out, "IDAT", zipped.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
            mImages.put(name, png);
        }
        return png;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
            line.write(b);
        if (b == -1 && line.size() == 0)
            return null;
        String s = line.toString("ISO-8859-1");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * One request: query and multipart text parts in params (the latter also in fields), file parts in files;
     * the reply's status and headers.
     */
    static final class Call {
        final String method;
        final String path;
        final String query;
        final Map<String, String> headers;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final Map<String, Multipart.Part> files = new HashMap<String, Multipart.Part>();
        final byte[] body;
        final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
        int status = 200;
        String contentType = "application/json; charset=utf-8";

        Call(String method, String target, Map<String, String> headers, byte[] body) throws IOException {
            this.method = method;
            this.headers = headers;
            this.body = body;
            int q = target.indexOf('?');
            path = q < 0 ? target : target.substring(0, q);
            query = q < 0 ? "" : target.substring(q + 1);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty())
                        params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String type = header("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                for (Multipart.Part part : Multipart.parse(body, type)) {
                    if (part.filename != null)
                        files.put(part.name, part);
                    else
                        fields.put(part.name, new String(part.data, charset(part.contentType, "UTF-8")));
                }
                params.putAll(fields);
            }
        }

        String header(String name) {
            return headers.get(name);
        }

        /** The param, trimmed, or "" when absent. */
        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        /** The body's form field, trimmed, or "" when absent; a query param of that name doesn't count. */
        String field(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        /** The raw body decoded by its Content-Type charset (ISO-8859-1 by default, as for text/plain). */
        String text() {
            return new String(body, charset(header("Content-Type"), "ISO-8859-1"));
        }

        static Charset charset(String contentType, String fallback) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE)
                    .matcher(contentType == null ? "" : contentType);
            try {
                return Charset.forName(m.find() ? m.group(1) : fallback);
            } catch (RuntimeException e) {
                return Charset.forName(fallback);
            }
        }
    }
}
