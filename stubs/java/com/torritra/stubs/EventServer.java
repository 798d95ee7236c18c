// Stand-in for the event platform's server, which can't be had here.
// Every answer is computed from the JSON data file (kept in memory; likes and votes change it)
// and from the request (form body + headers). Nothing is canned per test.
package com.torritra.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class EventServer {

    private static final String PREFIX = "/api/v1/app/";
    private static final int PAGE_SIZE = 5;
    private static final String[] FEED_KEYS_BEFORE = {"_id", "feedType", "info", "title", "description", "url",
            "imageUrl", "image", "video", "videoSubType", "introType"};
    private static final String[] POLL_KEYS = {"pollQuestion", "pollStartMilli", "pollEndMilli", "pollType"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject data;
    private final HttpServer http;

    private EventServer(JsonObject data) throws IOException {
        this.data = data;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.http.createContext("/", this::handle);
    }

    public static EventServer start(Path dataFile) throws IOException {
        String text = Files.readString(dataFile, StandardCharsets.UTF_8);
        EventServer server = new EventServer(JsonParser.parseString(text).getAsJsonObject());
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Path file = Path.of(args.length > 0 ? args[0] : "stubs/event-data.json");
        EventServer server = start(file);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join(); // run until killed
    }

    // ------------------------------------------------------------------ dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            form.putAll(parseForm(body));
            answer = route(ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("access_token"), form);
        } catch (RuntimeException e) {
            answer = reply(500, "Server error: " + e.getMessage(), null);
        }
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, String token, Map<String, String> form) {
        String endpoint = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        if (!List.of("paginate_feed", "like_feed", "vote_poll", "my_meetings", "notification_list").contains(endpoint)) {
            return reply(404, "Unknown endpoint: " + path, null);
        }
        JsonObject user = token == null || token.isEmpty() ? null : find("users", "accessToken", token);
        if (user == null) {
            return reply(401, "Your session has expired, please sign in again", null);
        }
        String me = str(user, "_id");
        switch (endpoint) {
            case "paginate_feed": return paginateFeed(me, form);
            case "like_feed": return likeFeed(me, form);
            case "vote_poll": return votePoll(me, form);
            case "my_meetings": return myMeetings(me, form);
            default: return notificationList(me, form);
        }
    }

    // ------------------------------------------------------------------ endpoints

    private JsonObject paginateFeed(String me, Map<String, String> form) {
        String selected = form.getOrDefault("selected_feed", "").trim();
        List<String> types = new ArrayList<>();
        for (String t : selected.split(",")) {
            if (!t.isBlank()) types.add(t.trim().toUpperCase());
        }
        List<JsonObject> feeds = sortedDesc("feeds", "localCreatedAt",
                f -> types.isEmpty() || types.contains(str(f, "feedType")));
        JsonArray page = new JsonArray();
        for (JsonObject f : page(feeds, form)) page.add(feedView(f, me));
        JsonObject d = new JsonObject();
        d.add("feeds", page);
        d.addProperty("totalPages", totalPages(feeds.size()));
        return reply(200, "Feeds fetched", d);
    }

    private JsonObject likeFeed(String me, Map<String, String> form) {
        JsonObject feed = find("feeds", "_id", form.getOrDefault("feedId", ""));
        if (feed == null) return reply(404, "Feed not found", null);
        String isLike = form.getOrDefault("isLike", "");
        if (!isLike.equals("YES") && !isLike.equals("NO")) return reply(400, "isLike must be YES or NO", null);
        JsonArray likedBy = arr(feed, "likedBy");
        List<String> ids = strings(likedBy);
        if (isLike.equals("YES") && !ids.contains(me)) ids.add(me);
        if (isLike.equals("NO")) ids.remove(me);
        feed.add("likedBy", toArray(ids));
        JsonObject d = new JsonObject();
        d.addProperty("likes", String.valueOf(ids.size()));
        return reply(200, isLike.equals("YES") ? "Post liked" : "Post unliked", d);
    }

    private JsonObject votePoll(String me, Map<String, String> form) {
        JsonObject feed = find("feeds", "_id", form.getOrDefault("feedId", ""));
        if (feed == null || !"POLLS".equals(str(feed, "feedType"))) return replyStr("404", "Feed not found", null);
        String optionId = form.getOrDefault("optionId", "");
        if (!strings(optionIds(feed)).contains(optionId)) return replyStr("400", "Option not found", null);
        if (parseLong(str(feed, "pollEndMilli"), Long.MAX_VALUE) < System.currentTimeMillis()) {
            return replyStr("400", "Poll is closed", null);
        }
        String type = form.getOrDefault("pollType", str(feed, "pollType")).toUpperCase();
        if (!feed.has("votes") || !feed.get("votes").isJsonObject()) feed.add("votes", new JsonObject());
        JsonObject votes = feed.getAsJsonObject("votes");
        List<String> mine = votes.has(me) ? strings(votes.getAsJsonArray(me)) : new ArrayList<>();
        if (type.equals("CHECKBOX")) {
            if (!mine.remove(optionId)) mine.add(optionId);
        } else {
            mine = new ArrayList<>(List.of(optionId));
        }
        votes.add(me, toArray(mine));
        JsonObject d = new JsonObject();
        Map<String, String> percents = percents(feed);
        percents.forEach(d::addProperty);
        return replyStr("200", "Vote saved", d);
    }

    private JsonObject myMeetings(String me, Map<String, String> form) {
        String type = form.getOrDefault("meeting_type", "3").trim();
        String filter = form.getOrDefault("filter", "").trim();
        List<JsonObject> list = sortedDesc("meetings", "startMilli", m -> {
            boolean sent = me.equals(str(m, "senderId"));
            boolean received = me.equals(str(m, "receiverId"));
            boolean typeOk = type.equals("1") ? sent : type.equals("2") ? received : (sent || received);
            return typeOk && (filter.isEmpty() || filter.equals(str(m, "status")));
        });
        JsonArray items = new JsonArray();
        for (JsonObject m : page(list, form)) {
            boolean sent = me.equals(str(m, "senderId"));
            JsonObject other = find("users", "_id", str(m, sent ? "receiverId" : "senderId"));
            JsonObject o = new JsonObject();
            for (String k : new String[]{"_id", "agenda", "location", "startMilli", "status"}) o.addProperty(k, str(m, k));
            for (String k : new String[]{"firstName", "lastName", "organisationName"}) {
                o.addProperty(k, other == null ? "" : str(other, k));
            }
            items.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", items);
        d.addProperty("totalPages", totalPages(list.size()));
        return reply(200, "Meetings fetched", d);
    }

    private JsonObject notificationList(String me, Map<String, String> form) {
        List<JsonObject> list = sortedDesc("notifications", "localCreatedAt", n -> me.equals(str(n, "userId")));
        JsonArray items = new JsonArray();
        for (JsonObject n : page(list, form)) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"_id", "type", "message", "localCreatedAt"}) o.addProperty(k, str(n, k));
            items.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("notifications", items);
        d.addProperty("totalPages", totalPages(list.size()));
        return reply(200, "Notifications fetched", d);
    }

    // ------------------------------------------------------------------ feed shape

    private JsonObject feedView(JsonObject f, String me) {
        JsonObject o = new JsonObject();
        for (String k : FEED_KEYS_BEFORE) copy(f, o, k);
        List<String> likers = strings(arr(f, "likedBy"));
        o.addProperty("isLiked", likers.contains(me) ? "YES" : "NO");
        o.addProperty("likes", String.valueOf(likers.size()));
        o.addProperty("commentCount", f.has("commentCount") ? str(f, "commentCount") : "0");
        copy(f, o, "localCreatedAt");
        JsonObject author = find("users", "_id", str(f, "userId"));
        if (author != null) {
            JsonObject a = new JsonObject();
            for (String k : new String[]{"_id", "userId", "firstName", "lastName", "organisationName"}) copy(author, a, k);
            copy(author, a, "profilePictures");
            o.add("userId", a);
        }
        JsonArray likedBy = new JsonArray();
        for (String id : likers) {
            JsonObject u = find("users", "_id", id);
            if (u == null) continue;
            JsonObject l = new JsonObject();
            copy(u, l, "firstName");
            copy(u, l, "lastName");
            likedBy.add(l);
        }
        o.add("likedBy", likedBy);
        if (!"POLLS".equals(str(f, "feedType"))) return o;

        for (String k : POLL_KEYS) copy(f, o, k);
        Map<String, Integer> hits = hits(f);
        Map<String, String> percents = percents(f);
        JsonObject votes = f.has("votes") && f.get("votes").isJsonObject() ? f.getAsJsonObject("votes") : new JsonObject();
        List<String> mine = votes.has(me) ? strings(votes.getAsJsonArray(me)) : List.of();
        JsonArray options = new JsonArray(), selected = new JsonArray(), result = new JsonArray();
        for (JsonElement e : arr(f, "option")) {
            JsonObject src = e.getAsJsonObject();
            String id = str(src, "_id");
            JsonObject opt = new JsonObject();
            opt.addProperty("_id", id);
            opt.addProperty("category", str(src, "category"));
            opt.addProperty("hits", String.valueOf(hits.getOrDefault(id, 0)));
            opt.addProperty("title", str(src, "title"));
            opt.addProperty("feedId", str(f, "_id"));
            options.add(opt);
            selected.add(pair(id, mine.contains(id) ? "YES" : "NO"));
            result.add(pair(id, percents.get(id)));
        }
        o.add("option", options);
        o.add("selectedOptions", selected);
        o.add("pollResult", result);
        return o;
    }

    /** Votes per option id, counted over all users' vote lists (unknown option ids ignored). */
    private Map<String, Integer> hits(JsonObject poll) {
        Map<String, Integer> hits = new HashMap<>();
        for (String id : strings(optionIds(poll))) hits.put(id, 0);
        if (poll.has("votes") && poll.get("votes").isJsonObject()) {
            for (Map.Entry<String, JsonElement> v : poll.getAsJsonObject("votes").entrySet()) {
                for (String id : strings(v.getValue().getAsJsonArray())) hits.computeIfPresent(id, (k, n) -> n + 1);
            }
        }
        return hits;
    }

    /** Option id -> floor(10000*votes/total)/100 with at most two decimals, no trailing zeros; in option order. */
    private Map<String, String> percents(JsonObject poll) {
        Map<String, Integer> hits = hits(poll);
        int total = hits.values().stream().mapToInt(Integer::intValue).sum();
        Map<String, String> out = new java.util.LinkedHashMap<>();
        for (String id : strings(optionIds(poll))) {
            long hundredths = total == 0 ? 0 : (10000L * hits.get(id)) / total;
            out.put(id, BigDecimal.valueOf(hundredths, 2).stripTrailingZeros().toPlainString());
        }
        return out;
    }

    private JsonArray optionIds(JsonObject poll) {
        JsonArray ids = new JsonArray();
        for (JsonElement e : arr(poll, "option")) ids.add(str(e.getAsJsonObject(), "_id"));
        return ids;
    }

    // ------------------------------------------------------------------ helpers

    private List<JsonObject> sortedDesc(String collection, String millisKey, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, collection)) {
            if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> parseLong(str(o, millisKey), 0)).reversed());
        return out;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> form) {
        int p = (int) parseLong(form.getOrDefault("current_page", "0").trim(), 0);
        long from = (long) p * PAGE_SIZE;
        if (p < 0 || from >= all.size()) return List.of();
        return all.subList((int) from, (int) Math.min(from + PAGE_SIZE, all.size()));
    }

    private static int totalPages(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private JsonObject find(String collection, String key, String value) {
        for (JsonElement e : arr(data, collection)) {
            if (value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject reply(int status, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    /** Same as {@link #reply} but with the status as a string, as vote_poll answers. */
    private static JsonObject replyStr(String status, String message, JsonObject data) {
        JsonObject o = reply(0, message, data);
        o.addProperty("status", status);
        return o;
    }

    private static JsonObject pair(String id, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        o.addProperty("value", value);
        return o;
    }

    private static void copy(JsonObject from, JsonObject to, String key) {
        if (from.has(key) && !from.get(key).isJsonNull()) to.add(key, from.get(key).deepCopy());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private static JsonArray toArray(List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String part : encoded.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }
}
