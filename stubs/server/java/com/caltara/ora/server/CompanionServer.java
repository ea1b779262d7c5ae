// Stand-in for the companion backend, which is not available here: a small working server on
// loopback (JDK com.sun.net.httpserver) that keeps accounts, support networks, the newsfeed,
// emergencies, devices, images, link status and locations in memory. It answers every path that
// Endpoints and NetworkInstance.API build, in the {success, message, payload} envelope. SMS and
// pushes are not sent anywhere: they are kept in smsOutbox and pushOutbox. Every account starts
// unpaid, and nothing here makes a subscription active.
package com.caltara.ora.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request runs on one of four pool threads: handle reads the body, then calls route while
 * holding this object's monitor, the same lock the public store methods take, so HTTP work and
 * direct calls such as createAccount or addLovedOne never overlap. route parses a JSON body only
 * under a JSON content type, URL-decodes the path segments, and tries the fixed routes before the
 * per-user paths under /api/users/{id}. Each answer is a Reply holding either a JSON body or image
 * bytes sent as image/png, plus extra headers such as the login token. The constructor binds a
 * free port and starts serving, so getUrl works at once.
 */
public class CompanionServer {

    public static final String LATEST_FIRMWARE_VERSION = "1.3.0";

    /** An account as the server keeps it. */
    public static class Account {
        public final String id;
        public String name, phoneNumber, email, password;
        /** Tags as the app reads them, by UserTag constant name. */
        public final List<String> tags = new ArrayList<>();
        public String subscriptionStatus = "inactive";
        public final long subscriptionCreated = System.currentTimeMillis();
        public final Map<String, String> devices = new LinkedHashMap<>();
        public byte[] image;
        /** Loved ones of this senior, each with whether they receive its alerts. */
        public final Map<String, Boolean> lovedOnes = new LinkedHashMap<>();
        public boolean inEmergency;
        public Double latitude, longitude;
        public long locationUpdated;
        public JsonObject linkStatus;

        Account(String id) {
            this.id = id;
        }
    }

    /** A message of a senior's newsfeed. */
    public static class Message {
        public final String seniorId, actorId, action, message;
        public final long created;

        Message(String seniorId, String actorId, String action, String message, long created) {
            this.seniorId = seniorId;
            this.actorId = actorId;
            this.action = action;
            this.message = message;
            this.created = created;
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Message> newsfeed = new ArrayList<>();
    /** Each SMS as {phone number, text}. */
    public final List<String[]> smsOutbox = new ArrayList<>();
    /** Each push as {device token, the "data" extra a push service would deliver}. */
    public final List<String[]> pushOutbox = new ArrayList<>();

    private final HttpServer http;
    private int nextId = 1;
    private long lastCreated;

    public CompanionServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------- store ----------

    public synchronized Account createAccount(String name, String phoneNumber, String email, String password) {
        Account account = new Account("u" + nextId++);
        account.name = name;
        account.phoneNumber = phoneNumber;
        account.email = email;
        account.password = password;
        account.tags.add("LOVED_ONE");
        accounts.put(account.id, account);
        return account;
    }

    public synchronized Account findByPhone(String phoneNumber) {
        return accounts.values().stream().filter(a -> a.phoneNumber.equals(phoneNumber)).findFirst().orElse(null);
    }

    private Account findByLogin(String login) {
        return accounts.values().stream()
                .filter(a -> a.phoneNumber.equals(login) || login.equalsIgnoreCase(a.email))
                .findFirst().orElse(null);
    }

    /** Makes acc a loved one of senior; the senior is tagged as such. */
    public synchronized void addLovedOne(Account senior, Account lovedOne) {
        senior.lovedOnes.put(lovedOne.id, true);
        if (!senior.tags.contains("SENIOR")) {
            senior.tags.add(0, "SENIOR");
        }
    }

    public synchronized Message addMessage(String seniorId, String actorId, String action, String text) {
        long created = Math.max(System.currentTimeMillis(), lastCreated + 1);
        lastCreated = created;
        Message message = new Message(seniorId, actorId, action, text, created);
        newsfeed.add(message);
        return message;
    }

    private String newPassword() {
        return Integer.toString(100000 + (int) (Math.random() * 900000));
    }

    // ---------- JSON ----------

    private JsonObject person(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("phone_number", a.phoneNumber);
        if (a.email != null) {
            o.addProperty("email", a.email);
        }
        return o;
    }

    private JsonObject subscription(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("created_at", (double) a.subscriptionCreated);
        o.addProperty("status", a.subscriptionStatus);
        return o;
    }

    private JsonObject profile(Account a) {
        JsonObject o = person(a);
        JsonArray tags = new JsonArray();
        a.tags.forEach(tags::add);
        o.add("tags", tags);
        o.add("subscription", subscription(a));
        return o;
    }

    private JsonObject podUser(Account senior, String lovedOneId) {
        JsonObject o = person(senior);
        o.addProperty("notification_enabled", senior.lovedOnes.get(lovedOneId));
        o.addProperty("in_emergency", senior.inEmergency);
        o.add("subscription", subscription(senior));
        JsonObject info = new JsonObject();
        if (senior.latitude != null) {
            info.addProperty("latitude", senior.latitude);
            info.addProperty("longitude", senior.longitude);
            info.addProperty("location_updated", senior.locationUpdated);
        }
        if (senior.linkStatus != null) {
            for (String key : Arrays.asList("link_connection_status", "link_battery", "link_accelerometer_updated")) {
                info.add(key, senior.linkStatus.get(key));
            }
        }
        o.add("senior_info", info);
        return o;
    }

    private JsonObject messageJson(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("message", m.message);
        o.addProperty("created", m.created);
        o.addProperty("action", m.action);
        JsonObject actor = person(accounts.get(m.actorId));
        Account senior = accounts.get(m.seniorId);
        actor.addProperty("notification_enabled", senior.lovedOnes.getOrDefault(m.actorId, false));
        o.add("actor", actor);
        return o;
    }

    // ---------- pushes ----------

    private void push(Account to, String title, String body, JsonObject information) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("body", body);
        data.addProperty("information", information.toString());
        for (String token : to.devices.values()) {
            pushOutbox.add(new String[]{token, data.toString()});
        }
    }

    private List<Account> group(Account senior) {
        List<Account> group = new ArrayList<>();
        group.add(senior);
        senior.lovedOnes.keySet().forEach(id -> group.add(accounts.get(id)));
        return group;
    }

    private List<Account> alerted(Account senior) {
        List<Account> alerted = new ArrayList<>();
        senior.lovedOnes.forEach((id, enabled) -> {
            if (enabled) {
                alerted.add(accounts.get(id));
            }
        });
        return alerted;
    }

    // ---------- HTTP ----------

    private static final class Reply {
        final int status;
        final JsonObject body;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, boolean success, String message, JsonElement payload) {
            this.status = status;
            this.body = new JsonObject();
            body.addProperty("success", success);
            body.addProperty("message", message);
            body.add("payload", payload == null ? JsonNull.INSTANCE : payload);
            this.bytes = null;
        }

        Reply(byte[] bytes) {
            this.status = 200;
            this.body = null;
            this.bytes = bytes;
        }
    }

    private static Reply ok(String message, JsonElement payload) {
        return new Reply(200, true, message, payload);
    }

    private static Reply fail(int status, String message) {
        return new Reply(status, false, message, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(400, "Bad request: " + e.getMessage());
        }
        byte[] out;
        if (reply.bytes != null) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            out = reply.bytes;
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private Reply route(String method, String path, String query, String contentType, byte[] raw) {
        JsonObject json = raw.length > 0 && contentType != null && contentType.startsWith("application/json")
                ? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        String[] p = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).map(CompanionServer::decode).toArray(String[]::new);
        String route = method + " /" + String.join("/", p);
        if (p.length < 2 || !p[0].equals("api")) {
            return fail(404, "Not found");
        }
        if (route.matches("GET /api/users/phone/[^/]+")) {
            return findByPhone(p[3]) != null ? ok("User exists", null) : fail(404, "No user has this phone number");
        }
        if (route.matches("POST /api/auth/login/[^/]+")) {
            Account a = findByLogin(p[3]);
            if (a == null) {
                return fail(404, "No user has this phone number");
            }
            if (!a.password.equals(str(json, "password"))) {
                return fail(401, "The password is wrong");
            }
            Reply reply = ok("Logged in", profile(a));
            reply.headers.put("Authorization", "Bearer " + a.id + "." + Long.toHexString(Double.doubleToLongBits(Math.random())));
            return reply;
        }
        if (route.equals("PUT /api/users")) {
            String name = str(json, "name"), phone = str(json, "phone_number"), email = str(json, "email");
            if (name == null || name.trim().isEmpty() || phone == null || phone.isEmpty()) {
                return fail(400, "A name and a phone number are required");
            }
            if (findByPhone(phone) != null) {
                return fail(409, "An account with this phone number exists already");
            }
            String password = str(json, "password") != null ? str(json, "password") : newPassword();
            Account a = createAccount(name.trim(), phone, email, password);
            smsOutbox.add(new String[]{phone, "Your password is " + password});
            return ok("Account created", profile(a));
        }
        if (route.equals("POST /api/auth/forgot-password")) {
            Account a = findByLogin(String.valueOf(str(json, "phone_number")));
            if (a == null) {
                return fail(404, "No user has this phone number");
            }
            a.password = newPassword();
            smsOutbox.add(new String[]{a.phoneNumber, "Your new password is " + a.password});
            return ok("A new password was sent", null);
        }
        if (route.equals("POST /api/messages")) {
            Account senior = accounts.get(str(json, "senior_id"));
            Account sender = accounts.get(str(json, "user_id"));
            String text = str(json, "message");
            if (senior == null || sender == null || !group(senior).contains(sender)) {
                return fail(404, "Not in this support network");
            }
            if (text == null || text.trim().isEmpty()) {
                return fail(400, "The message is empty");
            }
            addMessage(senior.id, sender.id, "send_message", text);
            JsonObject information = new JsonObject();
            information.addProperty("type", "message");
            information.addProperty("senior_id", senior.id);
            group(senior).stream().filter(a -> a != sender).forEach(a -> push(a, sender.name, text, information));
            return ok("Message sent", null);
        }
        if (route.equals("POST /api/emergencies")) {
            Account senior = accounts.get(str(json, "senior_id"));
            Account actor = accounts.get(str(json, "user_id"));
            String action = str(json, "action");
            if (senior == null || actor == null || action == null) {
                return fail(404, "No such user");
            }
            if (action.equals("start")) {
                senior.inEmergency = true;
            } else if (action.equals("cancel") || action.equals("senior_answered_phone_call")) {
                senior.inEmergency = false;
            }
            String text = actor.name + ": " + action.replace('_', ' ');
            addMessage(senior.id, actor.id, action, text);
            JsonObject information = new JsonObject();
            information.addProperty("type", "emergency");
            information.addProperty("senior_id", senior.id);
            information.addProperty("action", action);
            alerted(senior).stream().filter(a -> a != actor)
                    .forEach(a -> push(a, senior.name, text, information));
            return ok("Emergency status saved", null);
        }
        Matcher m = Pattern.compile("(GET|POST|PUT|DELETE) /api/users/([^/]+)(/.*)?").matcher(route);
        if (!m.matches()) {
            return fail(404, "Not found");
        }
        Account a = accounts.get(p[2]);
        if (a == null) {
            return fail(404, "No such user");
        }
        String rest = m.group(1) + " " + (m.group(3) == null ? "" : m.group(3));
        if (rest.equals("GET ")) {
            return ok("Profile", profile(a));
        }
        if (rest.equals("POST ")) {
            Account target = accounts.get(str(json, "_id"));
            String name = str(json, "name"), phone = str(json, "phone_number");
            if (target == null || target != a) {
                return fail(403, "A user may only change their own profile");
            }
            if (name == null || name.trim().isEmpty() || phone == null || phone.isEmpty()) {
                return fail(400, "A name and a phone number are required");
            }
            Account other = findByPhone(phone);
            if (other != null && other != a) {
                return fail(409, "An account with this phone number exists already");
            }
            a.name = name.trim();
            a.phoneNumber = phone;
            return ok("Profile saved", profile(a));
        }
        if (rest.equals("GET /image")) {
            return a.image != null ? new Reply(a.image) : fail(404, "No image");
        }
        if (rest.equals("POST /image")) {
            byte[] image = Multipart.filePart(contentType, raw);
            if (image == null || image.length == 0) {
                return fail(400, "No image in the request");
            }
            a.image = image;
            return ok("Image saved", null);
        }
        if (rest.equals("PUT /devices")) {
            String token = str(json, "token");
            if (token == null) {
                return fail(400, "No token");
            }
            String deviceId = "d" + nextId++;
            a.devices.put(deviceId, token);
            JsonObject payload = new JsonObject();
            payload.addProperty("_id", deviceId);
            return ok("Device attached", payload);
        }
        if (m.group(3) != null && m.group(1).equals("DELETE") && p.length == 5 && p[3].equals("devices")) {
            return a.devices.remove(p[4]) != null ? ok("Device detached", null) : fail(404, "No such device");
        }
        if (rest.equals("GET /pod-users")) {
            JsonArray seniors = new JsonArray();
            accounts.values().stream().filter(s -> s.lovedOnes.containsKey(a.id)).forEach(s -> seniors.add(podUser(s, a.id)));
            return seniors.size() > 0 ? ok("Pod users", seniors) : fail(404, "This user is in no support network");
        }
        if (rest.equals("GET /loved-ones")) {
            JsonArray lovedOnes = new JsonArray();
            a.lovedOnes.forEach((id, enabled) -> {
                JsonObject person = person(accounts.get(id));
                person.addProperty("notification_enabled", enabled);
                lovedOnes.add(person);
            });
            return ok("Loved ones", lovedOnes);
        }
        if (m.group(1).equals("PUT") && p.length == 5 && p[3].equals("loved-ones")) {
            Account lovedOne = findByPhone(p[4]);
            if (lovedOne == null) {
                return fail(404, "No user has this phone number");
            }
            if (lovedOne == a) {
                return fail(400, "You cannot add yourself");
            }
            if (a.lovedOnes.containsKey(lovedOne.id)) {
                return fail(409, lovedOne.name + " is in your network already");
            }
            addLovedOne(a, lovedOne);
            return ok("Loved one added", null);
        }
        if (m.group(1).equals("PUT") && p.length == 6 && p[3].equals("loved-ones") && p[5].equals("alerts")) {
            if (!a.lovedOnes.containsKey(p[4]) || !json.has("notification_enabled")) {
                return fail(404, "Not in this support network");
            }
            a.lovedOnes.put(p[4], json.get("notification_enabled").getAsBoolean());
            return ok("Alerts changed", null);
        }
        if (rest.equals("GET /newsfeed")) {
            long since = 0;
            if (query != null && query.startsWith("since=")) {
                since = Long.parseLong(decode(query.substring(6)));
            }
            JsonArray messages = new JsonArray();
            for (Message message : newsfeed) {
                if (message.seniorId.equals(a.id) && message.created >= since) {
                    messages.add(messageJson(message));
                }
            }
            return ok("Newsfeed", messages);
        }
        if (rest.equals("PUT /link")) {
            a.linkStatus = json;
            String firmware = str(json, "firmware_version");
            JsonObject payload = new JsonObject();
            payload.addProperty("latest_firmware_version", LATEST_FIRMWARE_VERSION);
            payload.addProperty("firmware_update_available", firmware != null && !firmware.equals(LATEST_FIRMWARE_VERSION));
            payload.addProperty("subscription_status", a.subscriptionStatus);
            return ok("Link status saved", payload);
        }
        if (rest.equals("PUT /location")) {
            if (!json.has("latitude") || !json.has("longitude")) {
                return fail(400, "No location");
            }
            a.latitude = json.get("latitude").getAsDouble();
            a.longitude = json.get("longitude").getAsDouble();
            a.locationUpdated = System.currentTimeMillis();
            if (a.inEmergency) {
                JsonObject information = new JsonObject();
                information.addProperty("type", "location");
                information.addProperty("senior_id", a.id);
                information.addProperty("latitude", a.latitude);
                information.addProperty("longitude", a.longitude);
                alerted(a).forEach(l -> push(l, a.name, "", information));
            }
            Reply reply = ok("Location saved", new JsonObject());
            reply.body.addProperty("code", 200);
            return reply;
        }
        return fail(404, "Not found");
    }

    /** The file part of a multipart/form-data body. */
    static final class Multipart {
        static byte[] filePart(String contentType, byte[] body) {
            if (contentType == null || !contentType.contains("boundary=")) {
                return null;
            }
            byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = new String(delimiter, StandardCharsets.ISO_8859_1);
            int start = text.indexOf(boundary);
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + boundary, headersEnd);
            if (start < 0 || headersEnd < 0 || end < 0 || !text.substring(start, headersEnd).contains("filename=")) {
                return null;
            }
            return Arrays.copyOfRange(body, headersEnd + 4, end);
        }
    }
}
