// Stands in for the app's backend server (api.php), plus the translation (Google v2) and image-search (Pixabay) services.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final int ITEM_COUNT = 20;
    static final double MEET_KM = 1;
    static final String[] CATEGORIES = {"Love", "Friends", "Family", "School", "Work", "Food", "Travel", "Sports", "Music", "Funny", "Random"};
    static final String[] TAGS = {"sky, blue", "grass, green", "sun, yellow", "rose, red", "night, black", "cloud, white"};
    static final int[] COLORS = {0x3080E0, 0x40B040, 0xF0D020, 0xD02030, 0x202020, 0xF0F0F0};
    static final Map<String, String> DOCS = Map.of("comunity_guidelines.php", "Community Guidelines",
            "terms_of_use.php", "Terms of Use", "privacy_policy.php", "Privacy Policy");

    static class User { String device, token = "", name = "", sex = "", pushReply = "2", pushHeart = "2"; double lat, lng; final Map<String, Integer> met = new HashMap<>(); }
    static class Post { int id; String owner, text, category, time; double lat, lng; boolean deleted; byte[] png; final Set<String> hearts = new LinkedHashSet<>(); final List<Reply> replies = new ArrayList<>(); final List<String> repliers = new ArrayList<>(); }
    static class Reply { String device, text, time; }
    static class Msg { int id; String from, to, text, time; boolean read; }
    static class Chat { int id, post; String a, b; final List<Msg> msgs = new ArrayList<>(); final Set<String> fav = new HashSet<>(), unread = new HashSet<>(), deleted = new HashSet<>(), blocked = new HashSet<>(); }
    static class Note { String to, from, type, text, time, status = "2"; int post; }

    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Chat> chats = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<String[]> reports = new ArrayList<>();
    private int msgCount;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StubServer start() throws IOException {
        return new StubServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized int addPost(String deviceId, String text, String categoryId, double lat, double lng) {
        return addPost(deviceId, text, categoryId, lat, lng, png(COLORS[posts.size() % COLORS.length])).id;
    }

    private Post addPost(String dev, String text, String cat, double lat, double lng, byte[] png) {
        Post p = new Post();
        p.id = posts.size() + 1;
        p.owner = dev;
        p.text = text;
        p.category = cat;
        p.lat = lat;
        p.lng = lng;
        p.png = png;
        p.time = now();
        posts.add(p);
        seen(user(dev), lat, lng);
        return p;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), q, files);
            else q.putAll(form(new String(body, UTF_8)));
            // Unlike Google's Translation v2 API, the translate routes check no API key and
            // translate nothing: a translation is the q text prefixed with the target code in
            // brackets, so q=hi with target=fr gives "[fr] hi", and detection comes from detect
            // with isReliable always false and confidence always 1.
            if (path.startsWith("/api.php/")) json(ex, api(path.substring(9), q, files));
            else if (path.equals("/translate/v2/detect")) json(ex, new JSONObject().put("data", new JSONObject().put("detections", new JSONArray().put(new JSONArray()
                    .put(new JSONObject().put("language", detect(q.getOrDefault("q", ""))).put("isReliable", false).put("confidence", 1))))));
            else if (path.equals("/translate/v2")) json(ex, new JSONObject().put("data", new JSONObject().put("translations", new JSONArray()
                    .put(new JSONObject().put("translatedText", "[" + q.get("target") + "] " + q.getOrDefault("q", ""))))));
            else if (path.equals("/imagesearch/")) json(ex, imageSearch(q.getOrDefault("q", "")));
            else if (path.matches("/imagesearch/img/\\d+\\.png")) send(ex, 200, "image/png", png(COLORS[num(path, 17) % COLORS.length]));
            else if (path.matches("/emoticon/\\d+\\.png")) send(ex, 200, "image/png", png(COLORS[num(path, 10) % COLORS.length]));
            else if (path.matches("/uploads/\\d+\\.png") && num(path, 9) >= 1 && num(path, 9) <= posts.size()) send(ex, 200, "image/png", posts.get(num(path, 9) - 1).png);
            else if (path.equals("/management/company_logo.png")) send(ex, 200, "image/png", png(0xE04060));
            else if (path.startsWith("/doc/") && DOCS.containsKey(path.substring(5))) {
                String t = DOCS.get(path.substring(5));
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                        + "</h1><p>BrateTo " + t + ". Be kind, post only what you own, and respect other people's privacy.</p></body></html>").getBytes(UTF_8));
            } else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    private JSONObject api(String action, Map<String, String> q, Map<String, byte[]> files) throws JSONException {
        String dev = q.getOrDefault("device_id", ""), name = q.getOrDefault("user_name", "");
        User me = user(dev);
        if (q.containsKey("push_token")) me.token = q.get("push_token");
        int id = toInt(q.get("post_id"));
        Post post = id >= 1 && id <= posts.size() ? posts.get(id - 1) : null;
        boolean gone = post == null || post.deleted;
        String other = q.getOrDefault("device_id_other", "");
        JSONObject r = new JSONObject().put("flag", "1");
        switch (action) {
            case "check_login_or_signup" -> {
                r.put("flag", me.name.isEmpty() ? "2" : "1").put("categories", categories().toString());
                if (!me.name.isEmpty()) r.put("user_name", me.name);
            }
            case "signup" -> {
                if (taken(name, dev)) return r.put("flag", "3");
                r.put("flag", me.name.isEmpty() ? "1" : "2");
                me.name = name;
                me.sex = q.getOrDefault("sex", "");
                seen(me, toDouble(q.get("post_loc_lat")), toDouble(q.get("post_loc_long")));
            }
            case "edit_username" -> {
                if (taken(name, dev)) return r.put("flag", "4");
                me.name = name;
            }
            case "get_my_preference" -> r.put("my_preference", new JSONArray().put(new JSONObject().put("push_reply", me.pushReply).put("push_heart", me.pushHeart)).toString());
            case "set_reply_push" -> me.pushReply = q.get("set_push_or_not");
            case "set_heart_push" -> me.pushHeart = q.get("set_push_or_not");
            case "get_cagetories_list" -> r.put("categories", categories().toString());
            case "popular" -> page(r, "postings", hot(live(p -> true)), me, q);
            case "latest" -> page(r, "postings", live(p -> true), me, q);
            case "nearby_post" -> {
                double lat = toDouble(q.get("my_lat")), lng = toDouble(q.get("my_long")), miles = toDouble(q.get("distance"));
                seen(me, lat, lng);
                List<Post> list = live(p -> (p.lat != 0 || p.lng != 0) && km(lat, lng, p.lat, p.lng) / 1.609344 <= miles);
                list.sort(Comparator.comparingDouble(p -> km(lat, lng, p.lat, p.lng)));
                page(r, "postings", list, me, q);
            }
            case "have_we_met" -> page(r, "postings", live(p -> me.met.containsKey(p.owner)), me, q);
            case "get_category_by_hot" -> page(r, "postings", hot(live(p -> p.category.equals(q.get("category_id")))), me, q);
            case "get_category_by_latest" -> page(r, "postings", live(p -> p.category.equals(q.get("category_id"))), me, q);
            case "search_by_keyword" -> {
                List<String> words = Arrays.asList(q.getOrDefault("keywords", "").toLowerCase().trim().split("\\s+"));
                page(r, "postings", live(p -> words.stream().allMatch(w -> p.text.toLowerCase().contains(w))), me, q);
            }
            case "my_heart" -> page(r, "postings", live(p -> p.hearts.contains(dev)), me, q);
            case "my_brateto" -> page(r, "postings", live(p -> p.owner.equals(dev)), me, q);
            case "heart_post" -> {
                if (gone) return r.put("flag", "4");
                if (!"1".equals(q.get("heart_or_not"))) post.hearts.remove(dev);
                else if (post.hearts.add(dev) && !post.owner.equals(dev)) note(post.owner, dev, post, "3", me.name + " liked your post");
            }
            case "delete_mypost" -> {
                if (gone || !post.owner.equals(dev)) return r.put("flag", "0");
                post.deleted = true;
            }
            case "report_post" -> {
                if (gone) return r.put("flag", "4");
                reports.add(new String[]{dev, "" + id, q.get("report_style")});
            }
            case "get_post_details" -> {
                if (gone) return r.put("flag", "4");
                r.put("postings", new JSONArray().put(postJson(post, me)).toString());
            }
            case "get_reply" -> {
                if (gone) return r.put("flag", "4");
                JSONArray a = new JSONArray();
                int n = post.replies.size(), from = Math.max(0, toInt(q.get("page_request_index"))) * ITEM_COUNT;
                for (int i = from; i < Math.min(n, from + ITEM_COUNT); i++) {
                    Reply re = post.replies.get(n - 1 - i);
                    a.put(new JSONObject().put("user_emoticon_url", emoticon(post, re.device)).put("replied_datetime", re.time)
                            .put("reply_description_text", re.text).put("sender_device_id", re.device).put("user_name", user(re.device).name));
                }
                r.put("posting", a.toString());
            }
            case "reply" -> {
                if (gone) return r.put("flag", "4");
                Reply re = new Reply();
                re.device = dev;
                re.text = unescape(q.getOrDefault("reply_description_text", ""));
                re.time = now();
                post.replies.add(re);
                if (!post.repliers.contains(dev)) post.repliers.add(dev);
                if (!post.owner.equals(dev)) note(post.owner, dev, post, "2", me.name + " replied: " + re.text);
                r.put("$emoticon_url", emoticon(post, dev));
            }
            case "get_chat_list" -> {
                JSONArray a = new JSONArray();
                List<Chat> list = new ArrayList<>();
                for (Chat c : chats) if ((c.a.equals(dev) || c.b.equals(dev)) && !c.msgs.isEmpty() && !c.deleted.contains(dev) && !c.blocked.contains(dev)) list.add(c);
                list.sort(Comparator.comparingInt(c -> -c.msgs.get(c.msgs.size() - 1).id));
                for (Chat c : list) {
                    Msg last = c.msgs.get(c.msgs.size() - 1);
                    String o = c.a.equals(dev) ? c.b : c.a;
                    a.put(new JSONObject().put("id", "" + c.id).put("sender_device_id", o).put("sender_username", user(o).name)
                            .put("receiver_device_id", dev).put("rec_username", me.name).put("post_id", "" + c.post).put("image_url", image(c.post))
                            .put("last_message", last.text).put("datetime", last.time).put("read_or_unread", c.unread.contains(dev) ? "2" : "1")
                            .put("favourite_or_not", c.fav.contains(dev) ? "1" : "2").put("blocked", "2").put("deleted", "2"));
                }
                r.put("flag", a.length() == 0 ? "3" : "1").put("chat_list", a.toString());
            }
            case "get_chat_details" -> {
                Chat c = chat(id, dev, other);
                read(c, dev);
                JSONArray a = new JSONArray();
                for (Msg m : c.msgs)
                    a.put(new JSONObject().put("list_id", "" + m.id).put("sender_device_id", m.from).put("receiver_device_id", m.to).put("post_id", "" + id)
                            .put("image_url", image(id)).put("message", m.text).put("datetime", m.time).put("read_or_unread", m.read ? "1" : "2").put("notif_type", "1"));
                r.put("chat_list", a.toString());
            }
            case "send_chat_message" -> {
                if (gone) return r.put("flag", "6");
                String from = q.getOrDefault("sender_device_id", ""), to = q.getOrDefault("receiver_device_id", "");
                Chat c = chat(id, from, to);
                Msg m = new Msg();
                m.id = ++msgCount;
                m.from = from;
                m.to = to;
                m.text = unescape(q.getOrDefault("message_content", ""));
                m.time = now();
                c.msgs.add(m);
                c.unread.add(to);
                read(c, from);
                c.deleted.removeAll(List.of(from, to));
                if (!c.blocked.contains(to)) note(to, from, post, "1", user(from).name + ": " + m.text);
            }
            case "back_from_chatroom", "mark_as_read" -> {
                if (gone && action.startsWith("back")) return r.put("flag", "6");
                read(chat(id, dev, other), dev);
            }
            case "set_favor_or_not" -> {
                Chat c = chat(id, dev, other);
                if (!c.fav.remove(dev)) c.fav.add(dev);
                r.put("favourite_or_not", c.fav.contains(dev) ? "1" : "2");
            }
            case "delete_chat" -> {
                Chat c = chat(id, dev, other);
                read(c, dev);
                c.deleted.add(dev);
            }
            case "block_chat" -> chat(id, dev, other).blocked.add(dev);
            case "go_to_this_brateto" -> {
                if (gone) return r.put("flag", "6");
                r.put("chat_list", new JSONArray().put(postJson(post, me)).toString());
            }
            case "get_notification_list" -> {
                JSONArray a = new JSONArray();
                int unread = 0;
                for (int i = notes.size() - 1; i >= 0; i--) {
                    Note n = notes.get(i);
                    if (!n.to.equals(dev)) continue;
                    if (n.status.equals("2")) unread++;
                    a.put(new JSONObject().put("datetime", n.time).put("image_url", image(n.post)).put("notif_status", n.status).put("notif_type", n.type)
                            .put("post_id", "" + n.post).put("push_message", n.text).put("sender_id", n.from));
                }
                r.put("number of unread notification", "" + unread).put("notofications", a.toString());
            }
            case "get_details_from_notification" -> {
                for (Note n : notes) if (n.to.equals(dev) && n.post == id && n.from.equals(q.get("sender_id"))) n.status = "1";
                r.put("notofications", (gone ? new JSONArray() : new JSONArray().put(postJson(post, me))).toString());
            }
            case "upload_post" -> {
                Post p = addPost(dev, q.getOrDefault("description", ""), q.getOrDefault("category", "11"), toDouble(q.get("post_loc_lat")),
                        toDouble(q.get("post_loc_long")), files.getOrDefault("image", png(COLORS[0])));
                r.put("post_id", "" + p.id);
            }
            default -> r.put("flag", "0");
        }
        return r;
    }

    private User user(String dev) {
        return users.computeIfAbsent(dev, d -> {
            User u = new User();
            u.device = d;
            return u;
        });
    }

    private boolean taken(String name, String dev) {
        return users.values().stream().anyMatch(u -> !u.device.equals(dev) && u.name.equalsIgnoreCase(name));
    }

    private void seen(User u, double lat, double lng) {
        if (lat == 0 && lng == 0) return;
        for (User o : users.values())
            if (o != u && (o.lat != 0 || o.lng != 0) && km(lat, lng, o.lat, o.lng) <= MEET_KM) {
                u.met.merge(o.device, 1, Integer::sum);
                o.met.merge(u.device, 1, Integer::sum);
            }
        u.lat = lat;
        u.lng = lng;
    }

    private void note(String to, String from, Post p, String type, String text) {
        Note n = new Note();
        n.to = to;
        n.from = from;
        n.post = p.id;
        n.type = type;
        n.text = text;
        n.time = now();
        notes.add(n);
    }

    private Chat chat(int post, String d, String o) {
        for (Chat c : chats) if (c.post == post && (c.a.equals(d) && c.b.equals(o) || c.a.equals(o) && c.b.equals(d))) return c;
        Chat c = new Chat();
        c.id = chats.size() + 1;
        c.post = post;
        c.a = d;
        c.b = o;
        chats.add(c);
        return c;
    }

    private static void read(Chat c, String dev) {
        c.unread.remove(dev);
        for (Msg m : c.msgs) if (m.to.equals(dev)) m.read = true;
    }

    private JSONArray categories() throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < CATEGORIES.length; i++) {
            String cid = "" + (i + 1);
            a.put(new JSONObject().put("category", CATEGORIES[i]).put("category_id", cid).put("number_of_posts_in_category", "" + live(p -> p.category.equals(cid)).size()));
        }
        return a;
    }

    private List<Post> live(Predicate<Post> f) {
        List<Post> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) if (!posts.get(i).deleted && f.test(posts.get(i))) list.add(posts.get(i));
        return list;
    }

    private static List<Post> hot(List<Post> list) {
        list.sort(Comparator.comparingInt(p -> -(p.hearts.size() + p.replies.size())));
        return list;
    }

    private void page(JSONObject r, String key, List<Post> list, User me, Map<String, String> q) throws JSONException {
        JSONArray a = new JSONArray();
        int from = Math.max(0, toInt(q.get("page_request_index"))) * ITEM_COUNT;
        for (int i = from; i < Math.min(list.size(), from + ITEM_COUNT); i++) a.put(postJson(list.get(i), me).put("totalnum", "" + list.size()));
        r.put(key, a.toString());
    }

    private JSONObject postJson(Post p, User me) throws JSONException {
        User o = user(p.owner);
        return new JSONObject().put("post_id", "" + p.id).put("device_id", p.owner).put("user_name", o.name).put("push_token", o.token).put("sex", o.sex)
                .put("image_url", image(p.id)).put("description_text", p.text).put("post_datetime", p.time).put("category", p.category)
                .put("post_loc_lat", coord(p.lat)).put("post_loc_long", coord(p.lng)).put("city", "").put("country", "")
                .put("get_heart_number", "" + p.hearts.size()).put("get_reply_number", "" + p.replies.size())
                .put("heart_or_not", p.hearts.contains(me.device) ? "1" : "2").put("num_of_met", "" + me.met.getOrDefault(p.owner, 0)).put("totalnum", "1");
    }

    private String image(int postId) {
        return url() + "uploads/" + postId + ".png";
    }

    private String emoticon(Post p, String dev) {
        return url() + "emoticon/" + (p.repliers.indexOf(dev) % COLORS.length) + ".png";
    }

    /**
     * Unlike Pixabay, which searches its image library, this matches the query's lowercase words
     * against six fixed tag lists and serves flat-colour squares: "blue sky" hits only the first
     * list, and a blank query, or one made only of "or", returns all six.
     */
    private JSONObject imageSearch(String query) throws JSONException {
        Set<String> words = new HashSet<>(Arrays.asList(query.toLowerCase().split("\\s+")));
        words.removeAll(List.of("", "or"));
        JSONArray hits = new JSONArray();
        for (int i = 0; i < TAGS.length; i++)
            if (words.isEmpty() || !Collections.disjoint(words, Arrays.asList(TAGS[i].split("[, ]+"))))
                hits.put(new JSONObject().put("id", i + 1).put("webformatURL", url() + "imagesearch/img/" + i + ".png").put("tags", TAGS[i]));
        return new JSONObject().put("total", hits.length()).put("totalHits", hits.length()).put("hits", hits);
    }

    /**
     * Unlike Google's detector, which tells apart languages sharing a script, only the Unicode
     * scripts of the letters count here: any hiragana or katakana gives ja even beside Han, Hangul
     * gives ko, Han alone gives zh, then Cyrillic gives ru and Arabic ar, and every other text,
     * French or German included, gives en.
     */
    private static String detect(String text) {
        Set<Character.UnicodeScript> s = new HashSet<>();
        text.codePoints().filter(Character::isLetter).forEach(c -> s.add(Character.UnicodeScript.of(c)));
        if (s.contains(Character.UnicodeScript.HIRAGANA) || s.contains(Character.UnicodeScript.KATAKANA)) return "ja";
        if (s.contains(Character.UnicodeScript.HANGUL)) return "ko";
        if (s.contains(Character.UnicodeScript.HAN)) return "zh";
        if (s.contains(Character.UnicodeScript.CYRILLIC)) return "ru";
        if (s.contains(Character.UnicodeScript.ARABIC)) return "ar";
        return "en";
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double h = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static String coord(double d) {
        return d == 0 ? "0" : Double.toString(d);
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\([.;,'])", "$1");
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int num(String path, int start) {
        return Integer.parseInt(path.substring(start, path.length() - 4));
    }

    static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find() || part.length() < h + 6) continue;
            byte[] data = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) files.put(m.group(1), data);
            else q.put(m.group(1), new String(data, UTF_8));
        }
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
