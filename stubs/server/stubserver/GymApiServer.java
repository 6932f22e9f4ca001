/*
 * Stand-in for the gym's HTTP API server, which can't be had here: a small in-memory server on
 * 127.0.0.1 for tests and local runs. Written from the app's own calls (helpers/ApiConnectionHelper).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class GymApiServer {
    public static final String KEY_HEADER = "X-Api-Key";
    public static final String SIGNATURE_HEADER = "X-Signature";
    public static final String MEMBER_EMAIL = "member@gym.test";
    public static final String MEMBER_PASSWORD = "secret1";

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    public String latestVersion = "1.0";
    public String minimumVersion = "1.0";

    private final String key;
    private final String privateKey;
    private HttpServer server;
    private int nextMemberId = 1;

    private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    private final Map<Integer, Training> trainings = new LinkedHashMap<Integer, Training>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final List<Object[]> gyms = new ArrayList<Object[]>();

    private static class Member {
        int id;
        String email, passwordSha1, name, surname, telephone, facebookId;
        String cardType, cardExpiration;
        int joinsLeft;
        double credits, debt;
        Integer maxJoins;
        Map<String, JSONArray> records = new HashMap<String, JSONArray>();
    }

    private static class Training {
        int id, capacity, icon;
        String name, description;
        LocalDateTime startsAt, endsAt;
        double cost;
        boolean scheduled;
        Set<Integer> signed = new LinkedHashSet<Integer>();
    }

    private static class Reply {
        int code;
        String type;
        byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code; this.type = type; this.body = body;
        }
    }

    public GymApiServer(String key, String privateKey) {
        this.key = key;
        this.privateKey = privateKey;
        Member m = addMember(MEMBER_EMAIL, MEMBER_PASSWORD, "Jana", "Novak", "+420600000001");
        standardCard(m);
        m.credits = 5.0; m.debt = 0.5; m.maxJoins = 4;
        standardCard(addMember("petr@gym.test", "secret2", "Petr", "Dvorak", "+420600000002"));
        standardCard(addMember("eva@gym.test", "secret3", "Eva", "Mala", "+420600000003"));

        gyms.add(new Object[] {1, "North Gym", "#1E88E5", "#0D47A1"});
        gyms.add(new Object[] {2, "South Gym", "#43A047", "#1B5E20"});

        LocalDate d1 = LocalDate.now().plusDays(1);
        LocalDate d2 = LocalDate.now().plusDays(2);
        addTraining(1, "CrossFit", "Functional training for everybody", d1.atTime(7, 0), d1.atTime(8, 0), 10, 5.0, 1, 2);
        addTraining(2, "Kettlebell", "Swings and presses", d1.atTime(18, 0), d1.atTime(19, 0), 2, 5.0, 2, 2, 3);
        addTraining(3, "Weightlifting", "Snatch and clean and jerk", d2.atTime(17, 0), d2.atTime(18, 30), 8, 6.0, 3);
    }

    private Member addMember(String email, String password, String name, String surname, String telephone) {
        Member m = new Member();
        m.id = nextMemberId++;
        m.email = email; m.name = name; m.surname = surname; m.telephone = telephone;
        m.passwordSha1 = password == null ? null : hash("SHA-1", password);
        members.put(m.id, m);
        return m;
    }

    private static void standardCard(Member m) {
        m.cardType = "pernament";
        m.cardExpiration = LocalDateTime.now().plusDays(30).format(DATE_TIME);
        m.joinsLeft = 3;
    }

    private void addTraining(int id, String name, String description, LocalDateTime start, LocalDateTime end,
                             int capacity, double cost, int icon, Integer... signed) {
        Training t = new Training();
        t.id = id; t.name = name; t.description = description; t.startsAt = start; t.endsAt = end;
        t.capacity = capacity; t.cost = cost; t.icon = icon; t.scheduled = true;
        t.signed.addAll(Arrays.asList(signed));
        trainings.put(id, t);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrlV1() {
        return "http://127.0.0.1:" + getPort() + "/v1";
    }

    public String getUrlV2() {
        return "http://127.0.0.1:" + getPort() + "/v2/";
    }

    public synchronized boolean isSigned(int trainingId, String email) {
        Training t = trainings.get(trainingId);
        Member m = memberByEmail(email);
        return t != null && m != null && t.signed.contains(m.id);
    }

    public synchronized int joinsLeft(String email) {
        Member m = memberByEmail(email);
        return m == null ? -1 : m.joinsLeft;
    }

    /** A session for an existing member, as a login would give it; for tests that start logged in. */
    public synchronized String newToken(String email) {
        return issueToken(memberByEmail(email));
    }

    private String issueToken(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, m.id);
        return token;
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    private Member memberByEmail(String email) {
        for (Member m : members.values()) {
            if (m.email != null && m.email.equalsIgnoreCase(email)) return m;
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(ex, body);
        } catch (Exception e) {
            r = error(500, String.valueOf(e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(r.body);
        os.close();
    }

    private synchronized Reply route(HttpExchange ex, String body) throws IOException {
        String p = ex.getRequestURI().getPath();
        boolean v1 = p.startsWith("/v1/");
        if (!v1 && !p.startsWith("/v2/")) return error(404, "Unknown method");
        List<String> s = new ArrayList<String>();
        for (String seg : p.substring(4).split("/")) {
            if (!seg.isEmpty()) s.add(seg);
        }
        String method = v1 ? String.join(",", s) : p.substring(1);
        String expected = hash("MD5", key + ":" + method + ":" + privateKey);
        if (!key.equals(ex.getRequestHeaders().getFirst(KEY_HEADER))
                || !expected.equals(ex.getRequestHeaders().getFirst(SIGNATURE_HEADER))) {
            return error(403, "Bad signature");
        }
        if (s.isEmpty()) return error(404, "Unknown method");
        if (v1) return routeV1(s, parseForm(body));
        return routeV2(s, ex.getRequestHeaders().getFirst("User-Agent"));
    }

    private Reply routeV1(List<String> s, Map<String, String> form) {
        String name = s.get(0);
        if (name.equals("user.login") && s.size() == 3 && s.get(1).equals("facebook")) {
            String fbId = s.get(2);
            Member m = null;
            for (Member x : members.values()) if (fbId.equals(x.facebookId)) m = x;
            if (m == null) {
                m = addMember(form.get("email"), null, form.get("name"), form.get("surname"), "");
                m.facebookId = fbId;
                standardCard(m);
            }
            return tokenReply(200, m);
        }
        if (name.equals("user.login") && s.size() == 2) {
            String user = form.get("username");
            String pass = form.get("password");
            for (Member m : members.values()) {
                if (s.get(1).equals(m.email) && (user == null || user.equals(m.email))
                        && m.passwordSha1 != null && m.passwordSha1.equalsIgnoreCase(pass)) {
                    return tokenReply(200, m);
                }
            }
            return error(401, "Wrong e-mail or password");
        }
        if (name.equals("user.register") && s.size() == 1) {
            String email = form.get("email");
            String pass = form.get("password");
            if (email == null || email.isEmpty() || pass == null || pass.isEmpty()) {
                return error(422, "E-mail and password are required");
            }
            if (memberByEmail(email) != null) return error(409, "E-mail already registered");
            Member m = addMember(email, null, value(form, "name"), value(form, "surname"), value(form, "telephone"));
            m.passwordSha1 = pass.toLowerCase();
            m.cardType = "none";
            m.cardExpiration = LocalDateTime.now().format(DATE_TIME);
            return tokenReply(201, m);
        }
        if (s.size() < 2) return error(404, "Unknown method");
        Integer memberId = tokens.get(s.get(s.size() - 1));
        if (memberId == null) return error(401, "Not logged in");
        Member me = members.get(memberId);

        if (name.equals("user.info") && s.size() == 2) {
            return reply(200, obj("card_type", me.cardType, "card_expiration", me.cardExpiration,
                    "joins_left", me.joinsLeft, "credits", me.credits, "debt", me.debt, "max_joins", me.maxJoins));
        }
        if (name.equals("trainings.list") && s.size() == 2) {
            Map<String, JSONArray> days = new TreeMap<String, JSONArray>();
            for (Training t : sortedTrainings()) {
                String day = t.startsAt.format(DATE);
                if (!days.containsKey(day)) days.put(day, new JSONArray());
                days.get(day).put(obj("id", t.id, "name", t.name, "description", t.description,
                        "starts_at", t.startsAt.format(DATE_TIME), "ends_at", t.endsAt.format(DATE_TIME),
                        "is_signed", t.signed.contains(me.id) ? 1 : 0, "capacity", t.capacity,
                        "signed", t.signed.size(), "cost", t.cost, "id_icon", t.icon, "is_scheduled", t.scheduled));
            }
            JSONArray arr = new JSONArray();
            for (Map.Entry<String, JSONArray> e : days.entrySet()) {
                arr.put(obj("date", e.getKey(), "trainings", e.getValue()));
            }
            return reply(200, obj("days", arr));
        }
        if (name.startsWith("training.") && s.size() == 3) {
            Training t = trainings.get(parseId(s.get(1)));
            if (name.equals("training.details")) {
                if (t == null) return reply(200, obj("details", null));
                return reply(200, obj("details", obj("name", t.name, "capacity", t.capacity,
                        "signed", t.signed.size(), "is_signed", t.signed.contains(me.id) ? 1 : 0,
                        "starts_at", t.startsAt.format(DATE_TIME), "ends_at", t.endsAt.format(DATE_TIME),
                        "description", t.description, "is_scheduled", t.scheduled, "cost", t.cost)));
            }
            if (name.equals("training.join") || name.equals("training.leave")) {
                if (t == null) return error(404, "Unknown training");
                if (name.equals("training.join")) {
                    if (t.signed.contains(me.id)) return error(422, "Already signed");
                    if (t.signed.size() >= t.capacity) return error(422, "Training is full");
                    if (me.joinsLeft <= 0) return error(403, "No joins left this week");
                    t.signed.add(me.id);
                    me.joinsLeft--;
                    return reply(200, obj("status", "joined"));
                }
                if (!t.signed.contains(me.id)) return error(422, "Not signed");
                t.signed.remove(me.id);
                me.joinsLeft++;
                return reply(200, obj("status", "left"));
            }
        }
        if (name.equals("user.exercise_history") && s.size() == 2) {
            JSONArray list = me.records.get(value(form, "exercise"));
            return reply(200, obj("history", list == null ? new JSONArray() : list));
        }
        if (name.equals("user.add_exercise_record") && s.size() == 2) {
            JSONObject data;
            try {
                data = new JSONObject(value(form, "data"));
            } catch (Exception e) {
                return error(422, "Bad data");
            }
            Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String code = it.next();
                JSONObject rec = data.optJSONObject(code);
                String weight = rec == null ? "" : rec.optString("weight", "");
                String reps = rec == null ? "" : rec.optString("reps", "");
                if (weight.isEmpty() || reps.isEmpty()) return error(422, "Missing weight or reps for " + code);
                rows.put(code, obj("date", LocalDate.now().format(DATE), "weight", weight, "reps", reps));
            }
            for (Map.Entry<String, JSONObject> e : rows.entrySet()) {
                me.records.computeIfAbsent(e.getKey(), k -> new JSONArray()).put(e.getValue());
            }
            return reply(201, obj("saved", rows.size()));
        }
        if (name.equals("user.history") && s.size() == 2) {
            JSONArray arr = new JSONArray();
            for (Training t : sortedTrainings()) {
                if (!t.signed.contains(me.id)) continue;
                arr.put(obj("id", t.id, "name", t.name,
                        "starts_at", t.startsAt.format(DATE_TIME), "ends_at", t.endsAt.format(DATE_TIME)));
            }
            return reply(200, obj("history", arr));
        }
        if (name.equals("user.logout") && s.size() == 2) {
            tokens.remove(s.get(1));
            return reply(200, obj("status", "logged out"));
        }
        return error(404, "Unknown method");
    }

    private Reply routeV2(List<String> s, String userAgent) throws IOException {
        String name = s.get(0);
        if (name.equals("gyms") && s.size() == 1) {
            JSONArray arr = new JSONArray();
            for (Object[] g : gyms) {
                arr.put(obj("id", g[0], "name", g[1], "color", g[2], "selected_color", g[3]));
            }
            return reply(200, obj("gyms", arr));
        }
        if (name.equals("training") && s.size() == 3 && s.get(2).equals("users")) {
            Training t = trainings.get(parseId(s.get(1)));
            if (t == null) return error(404, "Unknown training");
            JSONArray arr = new JSONArray();
            for (Integer id : t.signed) {
                Member m = members.get(id);
                arr.put(m.name + " " + m.surname);
            }
            return reply(200, obj("users", arr));
        }
        if (name.equals("check_version") && s.size() == 1) {
            Matcher mt = Pattern.compile("/([0-9][0-9.]*)").matcher(userAgent == null ? "" : userAgent);
            int status = 2;
            if (mt.find()) {
                String v = mt.group(1);
                status = compareVersions(v, latestVersion) >= 0 ? 0 : compareVersions(v, minimumVersion) >= 0 ? 1 : 2;
            }
            return reply(200, obj("status", status));
        }
        if (name.equals("media") && s.size() == 3 && s.get(1).equals("training_icon")) {
            int id = parseId(s.get(2));
            if (!trainings.containsKey(id)) return error(404, "Unknown training");
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((id * 0.27f) % 1f, 0.7f, 0.9f);
            for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        return error(404, "Unknown method");
    }

    private Reply tokenReply(int code, Member m) {
        return reply(code, obj("token", issueToken(m), "id", m.id));
    }

    private List<Training> sortedTrainings() {
        List<Training> list = new ArrayList<Training>(trainings.values());
        list.sort(Comparator.comparing((Training t) -> t.startsAt));
        return list;
    }

    private static Reply reply(int code, JSONObject o) {
        return new Reply(code, JSON_TYPE, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) {
        return reply(code, obj("error", message));
    }

    // Builds a JSONObject from name/value pairs; null becomes JSONObject.NULL.
    private static JSONObject obj(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String value(Map<String, String> form, String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = new BigInteger(i < x.length && !x[i].isEmpty() ? x[i] : "0")
                    .compareTo(new BigInteger(i < y.length && !y[i].isEmpty() ? y[i] : "0"));
            if (c != 0) return c;
        }
        return 0;
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
