/*
 * Stand-in for the app's server, which cannot be had: the REST API at URLConstant.server
 * (http://api.service.example/v1, served here under /v1), the picture host http://app.example
 * (daily photo under /img/dailyPhoto/), the uploaded pictures, the SMS gateway (codes are printed
 * on the console and kept for lastCode), the feedback service at /feedback (printed and kept for
 * lastFeedback) and the socket.io chat server that /users/chatserver names.
 * Written from the app's calls; all data is held in memory, the operator's marks,
 * activities and mark containers come from seed.json next to this file.
 */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.corundumstudio.socketio.AckCallback;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Imitates the app's backend in memory: a JDK HttpServer on loopback and a socket.io server whose
 * "him" event carries chat commands, both started by start once seed.json has loaded marks,
 * activities and containers and the shared id counter is set to 1000. Each HTTP request has /v1
 * stripped. params merges the query string and a JSON, form or multipart body into one object,
 * with file parts as Blob. route then dispatches under the object's lock, and reply puts the Host
 * header in front of every "...Url" value that starts with a slash. A Fail becomes an
 * errMessage/errCode body with status 404 or 500. MSGSEND keeps each message in the receiver's
 * inbox until the receiver acknowledges it or confirms it offline.
 */
public class Server {

    static final int PAGE = 20;              // the app's page size
    static final long EVENT_LIFE = 24 * 3600; // seconds an event lives

    /** Thrown by a call: HTTP 500 with errMessage and errCode (net/controller/ErrorCatcher). */
    static class Fail extends RuntimeException {
        final int code;
        Fail(String message, int code) { super(message); this.code = code; }
    }

    record Blob(byte[] data, String type) {}

    private HttpServer http;
    private SocketIOServer io;
    private int chatPort;
    private final Random random = new Random();
    private long nextId = 1;

    private final Map<String, String> codes = new HashMap<>();      // phone -> last SMS code
    private final Set<String> verified = new HashSet<>();            // phones whose code was checked
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<Long, JSONObject> events = new LinkedHashMap<>();
    private final List<JSONObject> attitudes = new ArrayList<>();
    private final Map<Long, Long> attitudesListed = new HashMap<>();  // user -> first attitude id not yet listed
    private final Map<Long, Blob> files = new HashMap<>();
    private final Map<Long, JSONObject> marks = new LinkedHashMap<>();
    private final Map<Long, JSONObject> activities = new LinkedHashMap<>();
    private final List<JSONObject> containers = new ArrayList<>();
    private final Map<Long, SocketIOClient> online = new HashMap<>();        // user -> chat client
    private final Map<String, List<JSONObject>> inbox = new HashMap<>();     // chatGuid -> undelivered
    private final List<JSONObject> feedback = new ArrayList<>();             // content, package, version

    public static Server start(int port) throws IOException {
        return start(port, 0);
    }

    /** port 0 = any free port; chatPort 0 = any free port for the chat server. */
    public static Server start(int port, int chatPort) throws IOException {
        Server s = new Server();
        s.seed();
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        if (chatPort == 0) {
            try (ServerSocket free = new ServerSocket(0, 1, lo)) { chatPort = free.getLocalPort(); }
        }
        s.chatPort = chatPort;
        Configuration c = new Configuration();
        c.setHostname(lo.getHostAddress());
        c.setPort(chatPort);
        c.getSocketConfig().setReuseAddress(true);
        s.io = new SocketIOServer(c);
        s.io.addEventListener("him", Object.class, (client, data, ack) -> s.chat(client, data));
        s.io.addDisconnectListener(client -> { synchronized (s) { s.online.values().remove(client); } });
        s.io.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public int chatPort() { return chatPort; }

    public void stop() {
        io.stop();
        http.stop(0);
    }

    /** The code last sent to this phone by the SMS gateway stand-in, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** The feedback last sent to the feedback service stand-in (content, package, version), or null. */
    public synchronized JSONObject lastFeedback() { return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1); }

    /** Args or system properties stub.port (default 80) and stub.chatPort (default any). */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "80"));
        int chat = Integer.parseInt(args.length > 1 ? args[1] : System.getProperty("stub.chatPort", "0"));
        Server s = start(port, chat);
        System.out.println("REST on http://127.0.0.1:" + s.port() + "/v1, chat on port " + s.chatPort());
    }

    private void seed() throws IOException {
        Path p = Path.of(System.getProperty("stub.seed", "stubs/backend/seed.json"));
        InputStream in = Files.newInputStream(p);
        JSONObject seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        for (Object o : seed.getJSONArray("marks")) marks.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        for (Object o : seed.getJSONArray("activities")) activities.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        for (Object o : seed.getJSONArray("markcontainers")) containers.add((JSONObject) o);
        nextId = 1000;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        if (path.startsWith("/v1/")) path = path.substring(3);
        try {
            if (path.startsWith("/files/")) {
                Blob b;
                synchronized (this) { b = files.get(Long.parseLong(path.substring(7))); }
                if (b == null) throw new Fail("no such file", 404);
                raw(x, 200, b.type(), b.data());
            } else if (path.startsWith("/img/")) {
                raw(x, 200, "image/png", png(path));
            } else if (path.equals("/hot_events.html")) {
                String page;
                synchronized (this) { page = hotEvents(); }
                raw(x, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                JSONObject in = params(x);
                Object out;
                synchronized (this) { out = route(path, in); }
                reply(x, 200, out);
            }
        } catch (Fail f) {
            reply(x, f.code == 404 ? 404 : 500, error(f.getMessage(), f.code));
        } catch (Exception e) {
            e.printStackTrace();
            reply(x, 500, error(String.valueOf(e), 20100));
        }
    }

    private static JSONObject error(String message, int code) {
        JSONObject e = new JSONObject();
        e.put("errMessage", message);
        e.put("errCode", code);
        return e;
    }

    private Object route(String path, JSONObject in) {
        switch (path) {
            case "/users/getidentifier":
                if (byPhone(in.getString("telPhone")) != null) throw new Fail("this phone is already registered", 20102);
                return sms(in.getString("telPhone"));
            case "/users/forgetpasswd":
                if (byPhone(in.getString("telPhone")) == null) throw new Fail("this phone is not registered", 20103);
                return sms(in.getString("telPhone"));
            case "/users/valididentifier":
                checkCode(in.getString("telPhone"), in.getString("identifier"));
                verified.add(in.getString("telPhone"));
                return new JSONObject();
            case "/users/register": return register(in);
            case "/users/login": {
                JSONObject u = byPhone(in.getString("telPhone"));
                if (u == null || !passwords.get(u.getLong("id")).equals(in.getString("password")))
                    throw new Fail("wrong phone or password", 20104);
                u.put("token", uuid());
                u.put("loginMode", in.getString("loginMode"));
                u.put("device", in.getString("device"));
                u.put("deviceToken", in.getString("deviceToken"));
                return self(u);
            }
            case "/users/resetpasswd": {
                JSONObject u = byPhone(in.getString("telPhone"));
                if (u == null) throw new Fail("this phone is not registered", 20103);
                checkCode(in.getString("telPhone"), in.getString("identifier"));
                passwords.put(u.getLong("id"), in.getString("resetPasswd"));
                return new JSONObject();
            }
            case "/users/changepasswd": {
                JSONObject u = me(in);
                if (!passwords.get(u.getLong("id")).equals(in.getString("oldpasswd")))
                    throw new Fail("wrong password", 20104);
                passwords.put(u.getLong("id"), in.getString("newpasswd"));
                return new JSONObject();
            }
            case "/users/setcurrentuser": {
                JSONObject u = me(in);
                for (String k : new String[]{"userName", "gender", "deviceToken", "device"})
                    if (in.get(k) != null) u.put(k, in.getString(k));
                if (in.get("birthday") != null && in.getLong("birthday") != null) u.put("birthday", in.getLong("birthday"));
                if (in.get("isPushOn") != null) u.put("isPushOn", in.getInteger("isPushOn"));
                return self(u);
            }
            case "/users/updateavatar": {
                return picture(me(in), "avatar", (Blob) in.get("image"));
            }
            case "/users/updatedevicetoken": {
                JSONObject u = me(in);
                u.put("deviceToken", in.getString("deviceToken"));
                return self(u);
            }
            case "/users/logout":
                me(in).remove("token");
                return new JSONObject();
            case "/users/countunreadnotification": {
                long uid = me(in).getLong("id");
                long listed = attitudesListed.getOrDefault(uid, 0L);
                JSONObject r = new JSONObject();
                r.put("count", attitudes.stream().filter(a -> attitudeToMe(a, uid) && a.getLongValue("id") >= listed).count());
                return r;
            }
            case "/users/chatserver": {
                me(in);
                JSONObject r = new JSONObject();
                r.put("ip", "127.0.0.1");
                r.put("port", chatPort);
                return r;
            }
            case "/events": return postEvent(in);
            case "/events/listbyhome": return listByHome(in);
            case "/events/countunreadevent": {
                me(in);
                long since = in.getLongValue("lastRefreshTime");
                JSONObject r = new JSONObject();
                r.put("count", events.values().stream().filter(e -> e.getLongValue("creationTime") > since).count());
                return r;
            }
            case "/events/sendattitude": {
                long uid = me(in).getLong("id");
                long eventId = in.getLongValue("event_id");
                int attitude = in.getIntValue("attitude_id");
                if (!events.containsKey(eventId)) throw new Fail("no such event", 20100);
                if (attitude < 1 || attitude > 5) throw new Fail("no such attitude", 20100);
                attitudes.removeIf(a -> a.getLongValue("event_id") == eventId && a.getLongValue("user_id") == uid);
                JSONObject a = new JSONObject();
                a.put("id", nextId++);
                a.put("event_id", eventId);
                a.put("user_id", uid);
                a.put("attitude_id", attitude);
                a.put("creationTime", now());
                attitudes.add(a);
                return new JSONObject();
            }
            case "/events/listattitude": {
                long uid = me(in).getLong("id");
                List<JSONObject> mine = attitudes.stream().filter(a -> attitudeToMe(a, uid)).collect(Collectors.toList());
                attitudesListed.put(uid, nextId);
                JSONArray r = new JSONArray();
                for (JSONObject a : page(reversed(mine), page(in))) {
                    JSONObject o = new JSONObject();
                    o.put("user", other(users.get(a.getLong("user_id"))));
                    o.put("event", event(events.get(a.getLong("event_id")), uid));
                    o.put("attitude_id", a.get("attitude_id"));
                    o.put("creationTime", a.get("creationTime"));
                    r.add(o);
                }
                return r;
            }
            case "/events/geteventsbymark": {
                long mark = in.getLongValue("mark_id");
                return eventPage(me(in), page(in), e -> e.getJSONArray("markIds").contains(mark));
            }
            case "/events/geteventsbyactivity": {
                long activity = in.getLongValue("activity_id");
                return eventPage(me(in), page(in), e -> Long.valueOf(activity).equals(e.getLong("activity_id")));
            }
            case "/events/getconversationinfo": {
                JSONObject u = byGuid(in.getString("chatguid"));
                JSONObject e = events.get(in.getLongValue("event_id"));
                if (u == null || e == null) throw new Fail("no such user or event", 20100);
                JSONObject r = new JSONObject();
                r.put("user", other(u));
                r.put("event", event(e, null));
                return r;
            }
            case "/events/getconversationinfos": {
                JSONArray us = new JSONArray(), es = new JSONArray();
                for (String g : items(in.getString("chatguids")))
                    if (byGuid(g) != null) us.add(other(byGuid(g)));
                for (String id : items(in.getString("event_ids")))
                    if (events.containsKey(Long.parseLong(id))) es.add(event(events.get(Long.parseLong(id)), null));
                JSONObject r = new JSONObject();
                r.put("users", us);
                r.put("events", es);
                return r;
            }
            case "/marks": {
                String keyword = in.getString("keyword") == null ? "" : in.getString("keyword");
                int hot = in.getIntValue("isHot");
                return markList(m -> m.getString("title").contains(keyword) && (hot == 2 || m.getIntValue("isHot") == hot));
            }
            case "/marks/listallmark": {
                me(in);
                JSONObject r = new JSONObject();
                r.put("hotMarks", markList(m -> m.getIntValue("isHot") == 1));
                r.put("notHotMarks", page(markList(m -> m.getIntValue("isHot") != 1), page(in)));
                return r;
            }
            case "/chats/uploadpic": {
                me(in);
                JSONObject f = store((Blob) in.get("image"));
                f.put("clientinfo", in.getString("clientinfo"));
                return f;
            }
            case "/feedback":
                feedback.add(in);
                System.out.println("[Feedback] from " + in.getString("package") + " " + in.getString("version") + ": " + in.getString("content"));
                return new JSONObject();
            default:
                throw new Fail("no such call: " + path, 404);
        }
    }

    /** Comma list of ids or guids, empty items dropped, duplicates once. */
    private static Set<String> items(String list) {
        Set<String> r = new java.util.LinkedHashSet<>();
        for (String s : (list == null ? "" : list).split(",")) if (!s.isEmpty()) r.add(s);
        return r;
    }

    // ------------------------------------------------------------------ accounts

    private JSONObject sms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS] to " + phone + ": verification code " + code);
        return new JSONObject();
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) throw new Fail("wrong verification code", 20101);
        codes.remove(phone);
    }

    private JSONObject register(JSONObject in) {
        String phone = in.getString("telPhone");
        if (!verified.contains(phone)) throw new Fail("this phone is not verified", 20101);
        if (byPhone(phone) != null) throw new Fail("this phone is already registered", 20102);
        verified.remove(phone);
        JSONObject u = new JSONObject();
        long id = nextId++;
        u.put("id", id);
        u.put("telPhone", phone);
        u.put("userName", in.getString("userName"));
        u.put("gender", in.getString("gender"));
        u.put("birthday", in.getLongValue("birthday"));
        u.put("device", in.getString("device"));
        u.put("deviceToken", in.getString("deviceToken"));
        u.put("isPushOn", 1);
        u.put("chatGuid", uuid());
        u.put("token", uuid());
        u.put("longitude", 0.0);
        u.put("latitude", 0.0);
        if (in.get("image") instanceof Blob) picture(u, "avatar", (Blob) in.get("image"));
        users.put(id, u);
        passwords.put(id, in.getString("password"));
        return self(u);
    }

    /** The user the query's token belongs to; errCode 20105 when the token is not valid. */
    private JSONObject me(JSONObject in) {
        String token = in.getString("token");
        for (JSONObject u : users.values()) if (token != null && token.equals(u.getString("token"))) return u;
        throw new Fail("please log in again", 20105);
    }

    private JSONObject byPhone(String phone) {
        return users.values().stream().filter(u -> u.getString("telPhone").equals(phone)).findFirst().orElse(null);
    }

    private JSONObject byGuid(String guid) {
        return users.values().stream().filter(u -> u.getString("chatGuid").equals(guid)).findFirst().orElse(null);
    }

    private static JSONObject self(JSONObject u) { return u.clone(); }

    /** A user as others see it: no token, phone or device token. */
    private static JSONObject other(JSONObject u) {
        JSONObject o = (JSONObject) u.clone();
        o.remove("token");
        o.remove("telPhone");
        o.remove("deviceToken");
        return o;
    }

    // ------------------------------------------------------------------ events

    private JSONObject postEvent(JSONObject in) {
        JSONObject u = me(in);
        long uid = u.getLong("id");
        for (JSONObject e : events.values())
            if (in.getString("sendGuid") != null && in.getString("sendGuid").equals(e.getString("sendGuid"))
                    && e.getLongValue("creationUserId") == uid) return event(e, uid);
        JSONObject e = new JSONObject();
        long id = nextId++;
        e.put("id", id);
        for (String k : "eventType,content,province,city,district,topic_id,sticker_id,package_id,sendGuid".split(","))
            if (in.get(k) != null) e.put(k, in.get(k));
        e.put("longitude", in.getDouble("longitude"));
        e.put("latitude", in.getDouble("latitude"));
        e.put("creationTime", now());
        e.put("creationUserId", uid);
        e.put("eventLifeTime", EVENT_LIFE);
        JSONArray markIds = new JSONArray();
        for (String m : items(in.getString("mark_ids"))) {
            JSONObject mark = marks.get(Long.parseLong(m));
            if (mark == null) continue;
            markIds.add(mark.getLong("id"));
            mark.put("useCount", mark.getIntValue("useCount") + 1);
        }
        e.put("markIds", markIds);
        JSONObject activity = in.getString("activity_id") == null ? null : activities.get(in.getLong("activity_id"));
        if (activity != null) {
            e.put("activity_id", activity.getLong("id"));
            activity.put("useCount", activity.getIntValue("useCount") + 1);
        }
        if (in.get("image") instanceof Blob) picture(e, "image", (Blob) in.get("image"));
        events.put(id, e);
        return event(e, uid);
    }

    /** An event as the app reads it, with the viewer's own attitude in hasSendAttitude. */
    private JSONObject event(JSONObject e, Long viewer) {
        JSONObject r = (JSONObject) e.clone();
        long id = e.getLong("id");
        r.remove("markIds");
        r.put("creationUser", other(users.get(e.getLong("creationUserId"))));
        JSONArray ms = new JSONArray();
        for (Object m : e.getJSONArray("markIds")) ms.add(marks.get(((Number) m).longValue()));
        r.put("marks", ms);
        if (e.get("activity_id") != null) r.put("activity", activities.get(e.getLong("activity_id")));
        int[] count = new int[6];
        int mine = 0;
        for (JSONObject a : attitudes) {
            if (a.getLongValue("event_id") != id) continue;
            count[a.getIntValue("attitude_id")]++;
            if (Long.valueOf(a.getLongValue("user_id")).equals(viewer)) mine = a.getIntValue("attitude_id");
        }
        for (int i = 1; i <= 5; i++) r.put("attitude" + i + "Count", count[i]);
        r.put("hasSendAttitude", mine);
        r.put("eventLifeSpan", Math.max(0, e.getLongValue("creationTime") + EVENT_LIFE - now()));
        r.put("shareUrl", "/share/events/" + id);
        return r;
    }

    /** The hot-events page: at most 20 events, the most attitudes first, each with its text and its count. */
    private String hotEvents() {
        Map<Long, Long> count = attitudes.stream().collect(Collectors.groupingBy(a -> a.getLong("event_id"), Collectors.counting()));
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>热门</title></head><body><ol>\n");
        events.values().stream().sorted(Comparator.comparing((JSONObject e) -> count.getOrDefault(e.getLong("id"), 0L)).reversed())
                .limit(20).forEach(e -> html.append("<li>")
                        .append(String.valueOf(e.getOrDefault("content", "")).replace("&", "&amp;").replace("<", "&lt;"))
                        .append(" <b>").append(count.getOrDefault(e.getLong("id"), 0L)).append("</b></li>\n"));
        return html.append("</ol></body></html>\n").toString();
    }

    private JSONArray eventPage(JSONObject viewer, int page, Predicate<JSONObject> which) {
        List<JSONObject> list = events.values().stream().filter(which).collect(Collectors.toList());
        JSONArray r = new JSONArray();
        for (JSONObject e : page(reversed(list), page)) r.add(event(e, viewer.getLong("id")));
        return r;
    }

    private JSONObject listByHome(JSONObject in) {
        JSONObject u = me(in);
        u.put("longitude", in.getDouble("longitude"));
        u.put("latitude", in.getDouble("latitude"));
        long since = in.getLongValue("lastRefreshTime");
        JSONObject r = new JSONObject();
        r.put("events", eventPage(u, page(in), e -> true));
        r.put("count", events.values().stream().filter(e -> e.getLongValue("creationTime") > since).count());
        JSONObject container = running(containers);
        if (container != null) {
            JSONObject c = (JSONObject) container.clone();
            c.put("mark", marks.get(c.getLong("mark_id")));
            r.put("markcontainer", c);
        }
        JSONObject activity = running(activities.values());
        if (activity != null) {
            r.put("activity", activity);
            r.put("activityEvents", eventPage(u, 1, e -> activity.getLong("id").equals(e.getLong("activity_id"))));
        }
        return r;
    }

    private static JSONObject running(Iterable<JSONObject> list) {
        long now = now();
        for (JSONObject o : list)
            if (o.getLongValue("startTime") <= now && now < o.getLongValue("endTime")) return o;
        return null;
    }

    private boolean attitudeToMe(JSONObject a, long uid) {
        return a.getLongValue("user_id") != uid
                && events.get(a.getLong("event_id")).getLongValue("creationUserId") == uid;
    }

    private List<JSONObject> markList(Predicate<JSONObject> which) {
        List<JSONObject> list = marks.values().stream().filter(which).collect(Collectors.toList());
        list.sort((a, b) -> b.getIntValue("useCount") - a.getIntValue("useCount"));
        return list;
    }

    // ------------------------------------------------------------------ pictures

    /** Keeps an uploaded picture; the three sizes are the same stored file. */
    private JSONObject store(Blob b) {
        if (b == null) throw new Fail("no picture", 20100);
        long id = nextId++;
        files.put(id, b);
        JSONObject f = new JSONObject();
        f.put("id", id);
        f.put("thumbFileUrl", "/files/" + id);
        f.put("mediumFileUrl", "/files/" + id);
        f.put("originFileUrl", "/files/" + id);
        return f;
    }

    /** Stores an upload as o's picture: name_id and nameThumbUrl / nameMediumUrl / nameOriginUrl. */
    private JSONObject picture(JSONObject o, String name, Blob b) {
        JSONObject f = store(b);
        o.put(name + "_id", f.get("id"));
        o.put(name + "ThumbUrl", f.get("thumbFileUrl"));
        o.put(name + "MediumUrl", f.get("mediumFileUrl"));
        o.put(name + "OriginUrl", f.get("originFileUrl"));
        return f;
    }

    /** A solid PNG for any /img/ path: size from a name ending _W_H.png (else 64x64), colour from the name. */
    private static byte[] png(String path) throws IOException {
        Matcher m = Pattern.compile("_(\\d+)_(\\d+)\\.png$").matcher(path);
        boolean sized = m.find();
        int w = sized ? Integer.parseInt(m.group(1)) : 64, h = sized ? Integer.parseInt(m.group(2)) : 64;
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ chat (socket.io, event "him")

    private synchronized void chat(SocketIOClient client, Object data) {
        Object o = JSON.toJSON(data);
        JSONObject p = o instanceof JSONArray ? ((JSONArray) o).getJSONObject(0) : (JSONObject) o;
        JSONObject d = p.get("data") instanceof JSONObject ? p.getJSONObject("data") : new JSONObject();
        Long uid = client.get("uid");
        JSONObject u = uid == null ? null : users.get(uid);
        switch (p.getString("cmd")) {
            case "REG": {
                JSONObject r = null;
                for (JSONObject x : users.values())
                    if (d.getString("token") != null && d.getString("token").equals(x.getString("token"))
                            && x.getString("chatGuid").equals(d.getString("chatGuid"))) r = x;
                if (r == null) { send(client, "REG_NACK", new JSONObject(), null); return; }
                client.set("uid", r.getLong("id"));
                SocketIOClient old = online.put(r.getLong("id"), client);
                if (old != null && old != client) {
                    JSONObject dis = new JSONObject();
                    dis.put("cmd", "DIS");
                    dis.put("data", "this account has logged in on another device");
                    old.sendEvent("him", dis);
                    old.disconnect();
                }
                send(client, "REG_ACK", new JSONObject(), null);
                return;
            }
            case "OFL": {
                if (u == null) { send(client, "OFL_NACK", new JSONObject(), null); return; }
                List<JSONObject> box = inbox(u.getString("chatGuid"));
                List<JSONObject> batch = new ArrayList<>(box.subList(0, Math.min(PAGE, box.size())));
                JSONObject r = new JSONObject();
                r.put("content", batch);
                r.put("remain", box.size() - batch.size());
                send(client, "OFL_ACK", r, null);
                return;
            }
            case "OFL_CONFIRM": {
                if (u == null) { send(client, "OFL_CONFIRM_NACK", new JSONObject(), null); return; }
                JSONArray guids = p.getJSONArray("data");
                List<JSONObject> box = inbox(u.getString("chatGuid"));
                box.removeIf(m -> guids.contains(m.getString("msgGuid")));
                JSONObject r = new JSONObject();
                r.put("remain", box.size());
                send(client, "OFL_CONFIRM_ACK", r, null);
                return;
            }
            case "MSGSEND": {
                JSONObject to = byGuid(d.getString("toUserGuid"));
                if (u == null || to == null) { send(client, "MSGSEND_NACK", new JSONObject(), p.get("clientInfo")); return; }
                JSONObject m = (JSONObject) d.clone();
                m.put("msgGuid", uuid());
                m.put("fromUserGuid", u.getString("chatGuid"));
                m.put("creationTime", now());
                List<JSONObject> box = inbox(to.getString("chatGuid"));
                box.add(m);   // kept until the receiver acknowledges it or confirms it offline
                JSONObject ack = new JSONObject();
                ack.put("msgGuid", m.get("msgGuid"));
                ack.put("creationTime", m.get("creationTime"));
                send(client, "MSGSEND_ACK", ack, p.get("clientInfo"));
                SocketIOClient receiver = online.get(to.getLong("id"));
                if (receiver != null) {
                    JSONObject rcv = new JSONObject();
                    rcv.put("cmd", "MSGRCV");
                    rcv.put("data", m);
                    receiver.sendEvent("him", new AckCallback<Object>(Object.class) {
                        @Override
                        public void onSuccess(Object result) {
                            synchronized (Server.this) { box.remove(m); }
                        }
                    }, rcv);
                }
                return;
            }
            default:
        }
    }

    private List<JSONObject> inbox(String guid) {
        return inbox.computeIfAbsent(guid, k -> new ArrayList<>());
    }

    private static void send(SocketIOClient client, String cmd, JSONObject data, Object clientInfo) {
        JSONObject p = new JSONObject();
        p.put("cmd", cmd);
        p.put("data", data);
        if (clientInfo != null) p.put("clientInfo", clientInfo);
        client.sendEvent("him", p);
    }

    // ------------------------------------------------------------------ plumbing

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    private static int page(JSONObject in) { return Math.max(1, in.getIntValue("page")); }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(list.size(), (page - 1) * PAGE);
        return list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> r = new ArrayList<>(list);
        java.util.Collections.reverse(r);
        return r;
    }

    /** Query string and body (JSON, form or multipart; a file part becomes a Blob) in one object. */
    private static JSONObject params(HttpExchange x) throws IOException {
        JSONObject in = new JSONObject();
        form(x.getRequestURI().getRawQuery(), in);
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) return in;
        // the app's JSON bodies go out as text/plain (loopj keeps the StringEntity's own type)
        if (type.startsWith("application/json") || body[0] == '{') in.putAll(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
        else if (type.startsWith("multipart/form-data")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), in);
        else form(new String(body, StandardCharsets.UTF_8), in);
        return in;
    }

    private static void form(String s, JSONObject in) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) in.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, JSONObject in) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int p = indexOf(b, dash, 0);
        while (p >= 0 && p + dash.length + 2 <= b.length && b[p + dash.length] != '-') {
            int start = p + dash.length + 2;
            int next = indexOf(b, dash, start);
            int split = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || split < 0) return;
            String head = new String(b, start, split - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(b, split + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)").matcher(head);
            if (name.find()) {
                if (head.contains("filename=")) in.put(name.group(1), new Blob(value, type.find() ? type.group(1) : "application/octet-stream"));
                else in.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
            p = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** JSON reply; every "...Url" holding a path on this server gets this request's host in front. */
    private static void reply(HttpExchange x, int status, Object out) throws IOException {
        String base = "http://" + x.getRequestHeaders().getFirst("Host");
        String text = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect)
                .replaceAll("(\"\\w*Url\":\")/", "$1" + Matcher.quoteReplacement(base) + "/");
        raw(x, status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void raw(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream os = x.getResponseBody()) { os.write(body); }
    }
}
