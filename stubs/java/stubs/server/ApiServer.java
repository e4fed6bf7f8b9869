// Stand-in for the app's API server (/api/v1/), which can't be had: sections, news, regions,
// branches, forms, uploads, registration with SMS code and PIN, login and documents, answered from
// the data files stubs/server/data-<lang>.json and the state kept here.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.StubServers.Call;

/**
 * Handles one API call at a time (synchronized). Image paths in the data ("img/...") are answered
 * as absolute URLs of this server.
 */
public final class ApiServer {

    private static final int PAGE_SIZE = 5;
    private static final String[] REQUIRED = { "fname", "lname", "father_name", "mother_name", "gender", "dob",
            "pob", "phone", "nationality_id" };

    private final String mBase;
    private final Map<String, JSONObject> mData = new HashMap<String, JSONObject>();
    private final Set<String> mDevices = new HashSet<String>();
    private final Map<String, String> mDeviceByUid = new HashMap<String, String>();
    private final Map<String, Session> mSessions = new LinkedHashMap<String, Session>();
    private final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
    private final List<Map<String, String>> mForms = new ArrayList<Map<String, String>>();
    private final List<String> mUploads = new ArrayList<String>();
    private final List<String> mQueries = new ArrayList<String>();
    private final Random mRandom = new Random();
    private File mUploadDir;
    private long mNextUser = 100;
    private int mNextDevice = 1000;
    private int mNextDocument = 0;
    private String mLastSmsCode;

    private static final class Session {
        final String token;
        final String device;
        Long user;
        boolean loggedIn;

        Session(String token, String device) {
            this.token = token;
            this.device = device;
        }
    }

    private static final class User {
        final long id;
        final JSONObject profile = new JSONObject();
        final List<JSONObject> documents = new ArrayList<JSONObject>();
        String pin;
        String code;
        boolean active;

        User(long id) {
            this.id = id;
        }
    }

    ApiServer(String base) throws IOException {
        mBase = base;
        for (String lang : new String[] { "en", "ar" }) {
            InputStream in = ApiServer.class.getResourceAsStream("data-" + lang + ".json");
            if (in == null)
                throw new IOException("Missing resource stubs/server/data-" + lang + ".json");
            try {
                mData.put(lang, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                throw new IOException(e);
            } finally {
                in.close();
            }
        }
    }

    synchronized JSONObject handle(Call call, String api) throws Exception {
        mQueries.add(call.query);
        Session s = session(call);
        String lang = call.header("x-lang");
        if (!mData.containsKey(lang))
            lang = call.params.get("language");
        JSONObject d = mData.containsKey(lang) ? mData.get(lang) : mData.get("en");
        JSONObject found;
        switch (api) {
        case "Sections/get":
            return ok(new JSONObject().put("sections", d.getJSONArray("sections")).put("registered", s.loggedIn));
        case "Action/get":
            found = null;
            JSONArray sections = d.getJSONArray("sections");
            for (int i = 0; i < sections.length() && found == null; i++)
                found = find(sections.getJSONObject(i).optJSONArray("actions"), call.param("id"));
            if (found == null)
                return badRequest(call, d, "not_found");
            // An Item (key LIST) answered as an action still needs a type and a title colour.
            JSONObject action = new JSONObject(found.toString());
            if (!action.has("type"))
                action.put("type", new JSONObject().put("id", "").put("key", action.optString("key")));
            if (!action.has("title_color"))
                action.put("title_color", "#FFFFFF");
            return ok(new JSONObject().put("action", action));
        case "Banner/get":
            return news(call, d);
        case "Country/get":
            JSONObject country = copyWithout(d.getJSONObject("country"), "regions");
            return ok(new JSONObject().put("country",
                    country.put("regions", regions(d.getJSONObject("country").getJSONArray("regions")))));
        case "Country/get-region":
            found = find(d.getJSONObject("country").getJSONArray("regions"), call.param("id"));
            if (found == null)
                return badRequest(call, d, "not_found");
            return ok(new JSONObject().put("children", regions(found.optJSONArray("children"))));
        case "Branch/get":
            found = byId(d.getJSONArray("branches"), call.param("id"));
            return found == null ? badRequest(call, d, "not_found") : ok(new JSONObject().put("branch", found));
        case "Petition/get":
            found = byId(d.getJSONArray("petitions"), call.param("id"));
            return found == null ? badRequest(call, d, "not_found") : ok(new JSONObject().put("petition", found));
        case "media/imageUpload":
            return upload(call, d);
        case "Form/submit":
            return form(call, s, d);
        case "Auth/requirements":
            return ok(new JSONObject().put("nationalities", d.getJSONArray("nationalities")));
        case "Auth/register":
            return register(call, s, d);
        case "Auth/resend-sms-code":
        case "Auth/verify-sms-code":
        case "Auth/submit-sms-code":
            User pending = s.user == null ? null : mUsers.get(s.user);
            if (pending == null || pending.active)
                return badRequest(call, d, "no_registration");
            if (api.equals("Auth/resend-sms-code")) {
                sendCode(pending);
                return ok(new JSONObject());
            }
            if (!call.param("code").equals(pending.code))
                return badRequest(call, d, "wrong_code");
            if (api.equals("Auth/verify-sms-code"))
                return ok(new JSONObject());
            if (call.field("pin").isEmpty())
                return badRequest(call, d, "fill_required");
            pending.pin = call.field("pin");
            pending.active = true;
            pending.code = null;
            s.loggedIn = true;
            return ok(new JSONObject().put("user", userJson(pending)));
        case "Auth/login":
            User user = null;
            try {
                user = mUsers.get(Long.valueOf(call.param("user_id")));
            } catch (NumberFormatException ignored) {
            }
            if (user == null || !user.active || !user.pin.equals(call.field("password")))
                return badRequest(call, d, "wrong_pin");
            s.user = user.id;
            s.loggedIn = true;
            return ok(new JSONObject());
        case "Auth/logout":
            s.user = null;
            s.loggedIn = false;
            return ok(new JSONObject());
        case "Auth/change-password":
            if (!s.loggedIn)
                return notAuthorized(call, d);
            user = mUsers.get(s.user);
            if (!user.pin.equals(call.field("old")))
                return badRequest(call, d, "wrong_pin");
            if (call.field("new").isEmpty())
                return badRequest(call, d, "fill_required");
            user.pin = call.field("new");
            return ok(new JSONObject());
        case "Gsf/documents":
            if (!s.loggedIn)
                return notAuthorized(call, d);
            JSONArray documents = new JSONArray();
            for (JSONObject doc : mUsers.get(s.user).documents) {
                JSONObject type = byId(d.getJSONArray("document_types"), doc.getString("type"));
                documents.put(copyWithout(doc, "type").put("name", type == null ? "" : type.getString("name")));
            }
            return ok(new JSONObject().put("documents", documents));
        default:
            call.status = 404;
            return failure("NotFoundException", "Unknown call " + api, null);
        }
    }

    /** The caller's session, made (with a device) and announced in X-Device / X-Session when not known. */
    private Session session(Call call) {
        String device = call.header("x-Device");
        if (device == null || !mDevices.contains(device)) {
            String uid = call.header("x-device-uid");
            device = uid == null ? null : mDeviceByUid.get(uid);
            if (device == null) {
                device = String.valueOf(++mNextDevice);
                mDevices.add(device);
                if (uid != null)
                    mDeviceByUid.put(uid, device);
            }
            call.replyHeaders.put("X-Device", device);
        }
        Session s = mSessions.get(call.header("x-Session"));
        if (s == null) {
            s = new Session(UUID.randomUUID().toString(), device);
            mSessions.put(s.token, s);
            call.replyHeaders.put("X-Session", s.token);
        }
        return s;
    }

    /** Home (homescreen=1): the newest page and the banner images; list (paging=1): page n. */
    private JSONObject news(Call call, JSONObject d) throws JSONException {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray news = d.getJSONArray("news");
        for (int i = 0; i < news.length(); i++)
            all.add(news.getJSONObject(i));
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("date").compareTo(a.optString("date"));
            }
        });
        boolean home = call.param("homescreen").equals("1");
        int from = 0, to = all.size();
        if (call.param("paging").equals("1")) {
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(call.param("page")));
            } catch (NumberFormatException ignored) {
            }
            from = Math.min((page - 1) * PAGE_SIZE, all.size());
            to = Math.min(from + PAGE_SIZE, all.size());
        } else if (home) {
            to = Math.min(PAGE_SIZE, all.size());
        }
        JSONArray banner = new JSONArray();
        for (JSONObject item : all.subList(from, to))
            banner.put(new JSONObject(item.toString()).put("relative_date",
                    relative(d.getJSONObject("texts"), item.optString("date"))));
        JSONObject response = new JSONObject().put("banner", banner).put("has_more", to < all.size());
        if (home)
            response.put("images", d.getJSONArray("news_images"));
        return ok(response);
    }

    private static String relative(JSONObject texts, String date) throws JSONException {
        long minutes;
        try {
            minutes = (System.currentTimeMillis()
                    - new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date).getTime()) / 60000;
        } catch (ParseException e) {
            return "";
        }
        JSONArray units = texts.getJSONArray("ago");
        JSONObject unit = null;
        for (int i = 0; i < units.length(); i++)
            if (minutes >= units.getJSONObject(i).getLong("minutes"))
                unit = units.getJSONObject(i);
        if (unit == null)
            return texts.getString("just_now");
        long n = minutes / unit.getLong("minutes");
        return n == 1 ? unit.getString("one") : String.format(Locale.US, unit.getString("many"), n);
    }

    /** Regions without their children, with has_children (bool) and branch_id ("" when none). */
    private static JSONArray regions(JSONArray list) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject region = list.getJSONObject(i);
            JSONArray children = region.optJSONArray("children");
            out.put(copyWithout(region, "children").put("has_children", children != null && children.length() > 0)
                    .put("branch_id", region.optString("branch_id")));
        }
        return out;
    }

    private JSONObject upload(Call call, JSONObject d) throws Exception {
        Multipart.Part image = call.files.get("image");
        if (!call.method.equals("POST") || image == null || image.data.length == 0)
            return badRequest(call, d, "image_required");
        if (mUploadDir == null)
            mUploadDir = Files.createTempDirectory("gs-uploads").toFile();
        String name = image.filename == null || image.filename.isEmpty() ? "image" : image.filename;
        File file = new File(mUploadDir, (mUploads.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(file.toPath(), image.data);
        mUploads.add(file.getPath());
        return ok(new JSONObject().put("path", file.getPath()));
    }

    private JSONObject form(Call call, Session s, JSONObject d) throws JSONException {
        String type = call.param("type");
        if (call.param("title").isEmpty() || call.param("description").isEmpty()
                || !(type.equals("1") || type.equals("2")))
            return badRequest(call, d, "fill_required");
        int reference = mForms.size() + 1;
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String key : call.params.keySet())
            form.put(key, call.param(key));
        form.put("reference", String.valueOf(reference));
        form.put("time", String.valueOf(System.currentTimeMillis()));
        form.put("session", s.token);
        form.put("device", s.device);
        form.put("user", s.loggedIn ? String.valueOf(s.user) : "");
        mForms.add(Collections.unmodifiableMap(form));
        JSONObject texts = d.getJSONObject("texts");
        JSONObject reply = ok(new JSONObject().put("id", reference));
        reply.getJSONObject("meta").put("action", new JSONObject().put("type", "message")
                .put("title", texts.getString("thanks"))
                .put("message", String.format(Locale.US, texts.getString("form_sent"), reference))
                .put("ok", texts.getString("ok")));
        return reply;
    }

    private JSONObject register(Call call, Session s, JSONObject d) throws JSONException {
        for (String key : REQUIRED)
            if (call.param(key).isEmpty())
                return badRequest(call, d, "fill_required");
        if (!call.param("gender").matches("[MF]") || !call.param("dob").matches("\\d{4}-\\d{2}-\\d{2}"))
            return badRequest(call, d, "invalid_data");
        String email = call.param("email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return badRequest(call, d, "email_invalid");
        JSONObject nationality = byId(d.getJSONArray("nationalities"), call.param("nationality_id"));
        if (nationality == null)
            return badRequest(call, d, "fill_required");
        Map<String, String> numbers = new HashMap<String, String>();
        try {
            JSONArray given = new JSONObject(call.text()).optJSONArray("identity_documents");
            for (int i = 0; given != null && i < given.length(); i++) {
                JSONObject doc = given.optJSONObject(i);
                if (doc != null)
                    numbers.put(doc.optString("id"), doc.optString("number").trim());
            }
        } catch (JSONException ignored) {
        }
        JSONArray kinds = nationality.getJSONArray("identity_documents");
        JSONArray documents = new JSONArray();
        for (int i = 0; i < kinds.length(); i++) {
            JSONObject kind = kinds.getJSONObject(i);
            String number = numbers.get(kind.getString("id"));
            if (number == null || number.isEmpty()) {
                if (kind.optInt("mandatory") == 1)
                    return badRequest(call, d, "id_required");
            } else {
                documents.put(new JSONObject().put("id", kind.getString("id")).put("number", number));
            }
        }
        if (documents.length() == 0)
            return badRequest(call, d, "id_required");

        User user = new User(++mNextUser);
        for (String key : REQUIRED)
            user.profile.put(key, call.param(key));
        user.profile.put("email", email).put("identity_documents", documents);
        LocalDate today = LocalDate.now();
        user.documents.add(document("1", today, null, 0));
        user.documents.add(document("2", today.minusMonths(13), today.minusMonths(12), 1));
        mUsers.put(user.id, user);
        s.user = user.id;
        s.loggedIn = false;
        sendCode(user);
        return ok(new JSONObject().put("user", userJson(user)));
    }

    private JSONObject document(String type, LocalDate applied, LocalDate issued, int status) throws JSONException {
        int id = ++mNextDocument;
        return new JSONObject().put("id", String.valueOf(id)).put("type", type)
                .put("application_id", "A-" + (1000 + id)).put("applied_date", applied.toString())
                .put("issued_date", issued == null ? "" : issued.toString())
                .put("expiry_date", issued == null ? "" : issued.plusYears(5).toString()).put("status", status);
    }

    /** There is no SMS: the code is printed and kept for lastSmsCode() / smsCode(username). */
    private void sendCode(User user) {
        user.code = String.format(Locale.US, "%04d", mRandom.nextInt(10000));
        mLastSmsCode = user.code;
        System.out.println("[stub server] SMS to " + user.profile.optString("phone") + ": code " + user.code);
    }

    private static JSONObject userJson(User user) throws JSONException {
        return new JSONObject(user.profile.toString()).put("id", user.id)
                .put("username", user.profile.getString("phone")).put("status", user.active ? "active" : "pending");
    }

    /** The node with this id in a tree whose nodes nest in "children" and "items". */
    private static JSONObject find(JSONArray nodes, String id) throws JSONException {
        for (int i = 0; nodes != null && i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.optString("id").equals(id))
                return node;
            JSONObject found = find(node.optJSONArray("children"), id);
            if (found == null)
                found = find(node.optJSONArray("items"), id);
            if (found != null)
                return found;
        }
        return null;
    }

    private static JSONObject byId(JSONArray list, String id) throws JSONException {
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).optString("id").equals(id))
                return list.getJSONObject(i);
        return null;
    }

    private static JSONObject copyWithout(JSONObject in, String skip) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = in.keys(); keys.hasNext();) {
            String key = keys.next();
            if (!key.equals(skip))
                out.put(key, in.get(key));
        }
        return out;
    }

    /** A deep copy with every "img/..." string made an absolute URL of this server. */
    private Object absolute(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject in = (JSONObject) value, out = new JSONObject();
            for (Iterator<String> keys = in.keys(); keys.hasNext();) {
                String key = keys.next();
                out.put(key, absolute(in.get(key)));
            }
            return out;
        }
        if (value instanceof JSONArray) {
            JSONArray in = (JSONArray) value, out = new JSONArray();
            for (int i = 0; i < in.length(); i++)
                out.put(absolute(in.get(i)));
            return out;
        }
        if (value instanceof String && ((String) value).startsWith("img/"))
            return mBase + value;
        return value;
    }

    private JSONObject ok(JSONObject response) throws JSONException {
        return new JSONObject().put("meta", new JSONObject().put("status", "OK"))
                .put("response", absolute(response.put("status", "OK")));
    }

    static JSONObject failure(String exception, String message, JSONObject dialog) throws JSONException {
        JSONObject meta = new JSONObject().put("status", "FAILED");
        if (dialog != null)
            meta.put("action", dialog);
        return new JSONObject().put("meta", meta).put("response",
                new JSONObject().put("status", "FAILED").put("exception", exception).put("message", message));
    }

    /** A user error: BadRequestException plus a dialog with the localized text. */
    private static JSONObject badRequest(Call call, JSONObject d, String text) throws JSONException {
        JSONObject texts = d.getJSONObject("texts");
        call.status = 400;
        return failure("BadRequestException", texts.getString(text), new JSONObject().put("type", "dialog")
                .put("title", texts.getString("error")).put("message", texts.getString(text))
                .put("ok", texts.getString("ok")));
    }

    private static JSONObject notAuthorized(Call call, JSONObject d) throws JSONException {
        call.status = 401;
        return failure("NotAuthorizedException", d.getJSONObject("texts").getString("login_required"), null);
    }

    // ---- read-only views for tests ----

    public synchronized String lastSmsCode() {
        return mLastSmsCode;
    }

    /** The current SMS code of the newest user with this username (phone), or null. */
    public synchronized String smsCode(String username) {
        String code = null;
        for (User user : mUsers.values())
            if (user.profile.optString("phone").equals(username))
                code = user.code;
        return code;
    }

    /** Forms received: their params plus reference, time, session, device and user. */
    public synchronized List<Map<String, String>> forms() {
        return new ArrayList<Map<String, String>>(mForms);
    }

    /** The query strings of the calls received, in order, as a server's access log keeps them. */
    public synchronized List<String> queries() {
        return new ArrayList<String>(mQueries);
    }

    /** Paths of the uploaded files, in order. */
    public synchronized List<String> uploads() {
        return new ArrayList<String>(mUploads);
    }

    /** Users: id, username, status (pending/active), pin, code and the registration params. */
    public synchronized List<Map<String, String>> users() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (User user : mUsers.values()) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            try {
                JSONObject json = userJson(user);
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    map.put(key, json.get(key).toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            map.put("pin", user.pin);
            map.put("code", user.code);
            list.add(Collections.unmodifiableMap(map));
        }
        return list;
    }

    /** Sessions: token, device, user ("" when none) and logged_in ("true"/"false"). */
    public synchronized List<Map<String, String>> sessions() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Session s : mSessions.values()) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("token", s.token);
            map.put("device", s.device);
            map.put("user", s.user == null ? "" : String.valueOf(s.user));
            map.put("logged_in", String.valueOf(s.loggedIn));
            list.add(Collections.unmodifiableMap(map));
        }
        return list;
    }
}
