package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Replaces the app's own server, which cannot be had here. It answers every address that
 * cn.welvalor.lightmusic.network_tools.GetHttpInterface builds: api/&lt;method name&gt; (JSON, read
 * by the app's presenters), page/... and web/home (pages the app opens in its browser), and it
 * serves the audio, images and update package in stubs/server/data/media.
 * <p>
 * Every answer is worked out from what it keeps in memory, seeded at start-up from
 * stubs/server/data/seed.txt; nothing is written back, so each start begins from the seed. No mail
 * leaves this machine: a verification code "e-mailed" to a user is printed and appended to
 * target/server-mail.txt. JDK only, so it runs in a plain JVM as well as inside a Robolectric test.
 * Paths are relative to the working directory, which must be the project directory.
 * <p>
 * Start: {@code java -cp target/classes server.LightMusicServer} serves on the port of server.url
 * in server.properties; tests call {@code LightMusicServer.start(0)} and point the app at
 * {@code getPort()} through the system property lightmusic.server.
 */
public class LightMusicServer implements HttpHandler {
    private static final String DATA = "stubs/server/data/";
    private static final String MAIL = "target/server-mail.txt";
    private static final int PAGE_SIZE = 10;
    private static final int SIGN_IN_POINTS = 5;
    private static final String[] CARD = {"personal_card_sex", "personal_card_age", "personal_card_provinces",
            "personal_card_cities", "personal_card_area", "personal_card_brief"};

    private final HttpServer http;
    private final Map<String, List<Row>> seed = new HashMap<>();
    private final List<Row> users, tracks, comments, messages, pushes;
    // uid -> collected music ids in the user's own order
    private final Map<String, List<Integer>> collects = new HashMap<>();
    // e-mail -> {verification code, expiry in ms}
    private final Map<String, String[]> resetCodes = new HashMap<>();
    // one-time code issued to the app (authorization type 1) -> uid, redeemed by the web home
    private final Map<String, String> authorizationCodes = new HashMap<>();
    // pc_token -> sign-in request made on the web home {uid, type, state}
    private final Map<String, Row> signInRequests = new LinkedHashMap<>();
    // guess-the-song question id -> {rec_id, answer}
    private final Map<String, Row> questions = new HashMap<>();
    private final List<Row> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastQuestion;
    // "http://host:port/" as the current request addressed this server
    private String base;

    /**
     * One record: field name to text, in the order of its seed line.
     */
    static class Row extends LinkedHashMap<String, String> {
        String s(String key) {
            String value = get(key);
            return value == null ? "" : value;
        }

        int i(String key) {
            return Math.max(0, number(get(key)));
        }

        List<String> list(String key) {
            return split(s(key));
        }

        Row with(String key, Object value) {
            put(key, String.valueOf(value));
            return this;
        }
    }

    private LightMusicServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get(DATA + "seed.txt"), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            Row row = new Row();
            for (int k = 1; k < fields.length; k++) {
                int eq = fields[k].indexOf('=');
                row.put(fields[k].substring(0, eq), fields[k].substring(eq + 1).replace("\\n", "\n"));
            }
            rows(fields[0]).add(row);
        }
        users = rows("user");
        tracks = rows("track");
        comments = rows("comment");
        messages = rows("message");
        pushes = rows("push");
        for (Row user : users) {
            user.put("password", hash(user.s("password")));
        }
        for (Row file : concat(tracks, rows("app"))) {
            byte[] bytes = Files.readAllBytes(Paths.get(DATA + file.s("file")));
            file.with("md5", hex("MD5", bytes)).with("filesize", bytes.length);
        }
        for (Row collect : rows("collect")) {
            List<Integer> ids = new ArrayList<>();
            for (String id : collect.list("music_ids")) {
                ids.add(number(id));
            }
            collects.put(collect.s("uid"), ids);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /**
     * Starts a server on the loopback address; port 0 takes a free port.
     */
    public static LightMusicServer start(int port) throws IOException {
        return new LightMusicServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = LightMusicServer.class.getResourceAsStream("/server.properties")) {
            properties.load(in);
        }
        LightMusicServer server = start(new URL(properties.getProperty("server.url")).getPort());
        System.out.println("Light music server on http://127.0.0.1:" + server.getPort() + "/");
    }

    // region HTTP

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(exchange);
            if (path.startsWith("api/")) {
                Object reply = api(path.substring(4), p, exchange);
                send(exchange, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        json(reply == null ? fail("Unknown interface") : reply));
            } else if (path.startsWith("media/") || (path.startsWith("page/") && path.endsWith(".html"))) {
                File file = new File(DATA + (path.startsWith("page/") ? "pages/" + path.substring(5) : path));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found");
                } else {
                    send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
                }
            } else {
                String html = page(path, p, exchange);
                send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                        html == null ? html("Not found", "<p>This page does not exist.</p>") : html);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    /**
     * The query and, for a form POST, the body, as the app sends them (UTF-8 form encoding).
     */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            decode(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decode(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    private static String type(String name) {
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".webm")) return "video/webm";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // endregion

    // region api/...: one case for each GetHttpInterface method, answered as its caller reads it

    private Object api(String name, Map<String, String> p, HttpExchange exchange) throws IOException {
        Row me = auth(p);
        switch (name) {
            case "getSplashBackground": {
                Row splash = first("splash");
                return map("code", "1", "src", abs(splash.s("src")), "url", abs(splash.s("url")), "text", splash.s("text"));
            }
            case "checkAccessPassword": {
                // "1": the app saves pwd and goes on to the account screen.
                String gate = accessPassword();
                return gate.isEmpty() || gate.equals(p.get("pwd")) ? ok("Welcome") : fail("Wrong access password");
            }
            case "getRegister": {
                String problem = checkNewUser(p.get("username"), p.get("password"));
                String email = value(p, "email");
                if (problem == null && (email.isEmpty() || email.contains(" "))) problem = "The e-mail address is not valid";
                if (problem == null && find(users, "email", email) != null) problem = "This e-mail address is already used";
                if (problem != null) return fail(problem);
                newUser(p.get("username"), p.get("password"), email, exchange);
                return ok("Registered, please sign in");
            }
            case "getLogin": {
                Row user = find(users, "user_name", p.get("username"));
                if (user == null) return fail("No such user", "type", "user");
                if (!user.s("password").equals(p.get("password"))) {
                    return fail("Wrong password", "type", "password", "tips", user.s("tips"));
                }
                if (value(p, "android_token").isEmpty()) return fail("The device sent no token", "type", "token");
                user.put("android_token", p.get("android_token"));
                return account(user, "Signed in");
            }
            case "updateAppToken":
                // The new token replaces the old one only when the answer is "1", as the app does.
                if (me == null || value(p, "new_android_token").isEmpty()) return fail("Verification expired");
                me.put("android_token", p.get("new_android_token"));
                return ok("Token updated");
            case "retrievePassword": {
                String email = value(p, "email");
                if (find(users, "email", email) == null) return fail("No account uses this e-mail address");
                String code = String.format("%06d", random.nextInt(1000000));
                resetCodes.put(email, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
                mail(email, "Your verification code is " + code + ", valid for 10 minutes.");
                return ok("A verification code has been sent to " + email);
            }
            case "resetPassword": {
                // The only password the app sends in plain text: stored hashed like every other.
                String[] code = resetCodes.get(value(p, "email"));
                if (code == null || !code[0].equals(p.get("code")) || Long.parseLong(code[1]) < System.currentTimeMillis()) {
                    return fail("The verification code is wrong or has expired");
                }
                if (value(p, "password").isEmpty()) return fail("The password cannot be empty");
                find(users, "email", p.get("email")).put("password", hash(p.get("password")));
                resetCodes.remove(p.get("email"));
                return ok("Password reset, please sign in");
            }
            case "getPasswordVerification": {
                Row user = user(p.get("uid"));
                return user != null && user.s("password").equals(p.get("password")) ? ok("Password correct") : fail("Wrong password");
            }
            case "getChangePassword":
                // Any answer but "1" signs the app out.
                if (me == null) return fail("Verification expired, please sign in again");
                if (value(p, "password").isEmpty()) return fail("The password cannot be empty");
                me.put("password", p.get("password"));
                return ok("Password changed");
            case "authenticateUsers":
                return authenticate(me);
            case "generateAuthorizationCode":
                return authorize(me, p);
            case "getUnreadNum": {
                // Read with getInt. Chats and forum notifications are those the bundled pages list.
                Row user = user(p.get("uid"));
                if (user == null) return map("code", 0, "msg", "No such user");
                int unread = 0;
                for (Row message : messages) {
                    if (message.s("uid").equals(user.s("uid")) && message.i("unread") == 1) unread++;
                }
                return map("code", 1, "num", unread, "chat_num", unread(rows("chat"), "to", user),
                        "notification_num", unread(rows("notification"), "uid", user));
            }
            case "getUserInfo": {
                if (me == null) return fail("Verification expired, please sign in again");
                Map<String, Object> info = map("uid", me.s("uid"), "user_name", me.s("user_name"),
                        "head_portrait", abs(me.s("head_portrait")), "level", level(me), "points_num", me.s("points_num"),
                        "personal_card_focus", String.valueOf(follows(me, "uid")),
                        "personal_card_fans", String.valueOf(follows(me, "focus")));
                for (String key : CARD) info.put(key, me.s(key));
                return map("code", "1", "msg", "", "data", info);
            }
            case "checkQQBind": {
                // type "password" tells the app the QQ sign-in is refused; any other type offers binding.
                if (value(p, "qq_open_id").isEmpty()) return fail("QQ sign-in failed", "type", "password");
                Row user = find(users, "qq_open_id", p.get("qq_open_id"));
                if (user == null) return fail("This QQ account is not bound yet", "type", "bind");
                String token = token();
                user.put("android_token", token);
                Map<String, Object> reply = account(user, "Signed in with QQ");
                reply.put("android_login_token", token);
                return reply;
            }
            case "qqBindAccount":
            case "qqBindCreateAccount":
                return bindQQ(name.equals("qqBindCreateAccount"), p, exchange);
            case "getNavRecommendList":
                return pick(rows("nav"), "name", "image@", "brief@");
            case "getBanner":
                return pick(rows("banner"), "title", "image@", "type", "type_value@");
            case "getHomeNotice": {
                Row notice = null;
                for (Row post : rows("post")) {
                    if (post.i("notice") == 1) notice = post;
                }
                return notice == null ? map("show", false, "id", "", "title", "")
                        : map("show", true, "id", notice.s("id"), "title", notice.s("title"));
            }
            case "getSongRecommendList":
                return pick(rows("rec"), "id#", "name", "image@", "type", "brief");
            case "getPostRecommendList": {
                List<Row> posts = new ArrayList<>();
                for (Row post : rows("post")) {
                    if (post.i("recommend") == 1) posts.add(post);
                }
                return pick(posts, "id#", "cover1@", "title");
            }
            case "getNews":
                return pick(rows("news"), "title", "image@", "url@");
            case "getClassFirst":
                return pick(rows("class"), "name", "id");
            case "getClassSecond": {
                List<Row> second = new ArrayList<>();
                for (Row row : rows("subclass")) {
                    if (row.s("parent_id").equals(p.get("list_id"))) second.add(row);
                }
                return pick(second, "name", "id");
            }
            case "getClassMusic": {
                // sublist_id "0": the whole first-level category.
                List<Object> list = new ArrayList<>();
                for (Row track : tracks) {
                    if (track.s("class").equals(p.get("list_id"))
                            && ("0".equals(p.get("sublist_id")) || track.s("subclass").equals(p.get("sublist_id")))) {
                        list.add(track(track, "id"));
                    }
                }
                return list;
            }
            case "getSongRecommendBanner": {
                Row rec = find(rows("rec"), "id", p.get("id"));
                return rec == null ? map("banner", "", "brief", "")
                        : map("banner", abs(rec.s("banner")), "brief", rec.s("banner_brief"));
            }
            case "getRecommendContentList": {
                Row rec = find(rows("rec"), "id", p.get("id"));
                return tracks(rec == null ? new ArrayList<String>() : rec.list("tracks"));
            }
            case "getBbsPostDetailMusicInfo":
                return tracks(split(value(p, "music_id_str")));
            case "getTopMusic": {
                List<Row> top = new ArrayList<>(tracks);
                Collections.sort(top, new Comparator<Row>() {
                    @Override
                    public int compare(Row a, Row b) {
                        return b.i("play_count") - a.i("play_count");
                    }
                });
                List<Object> list = new ArrayList<>();
                for (Row track : top) {
                    Map<String, Object> item = track(track, "id");
                    item.put("play_count", track.i("play_count"));
                    list.add(item);
                }
                return list;
            }
            case "getSearchResult": {
                // Search by song name; the id key is music_id here.
                String key = value(p, "key").trim().toLowerCase();
                List<Object> list = new ArrayList<>();
                for (Row track : tracks) {
                    if (!key.isEmpty() && track.s("name").toLowerCase().contains(key)) {
                        Map<String, Object> item = track(track, "music_id");
                        item.put("album_name", track.s("album_name"));
                        list.add(item);
                    }
                }
                return list;
            }
            case "getComment":
                return comments(p);
            case "addComment":
                return addComment(me, p);
            case "agreeMusicComment": {
                if (me == null) return fail("Please sign in again");
                Row comment = find(comments, "id", p.get("comment_id"));
                if (comment == null) return fail("This comment no longer exists");
                List<String> agreed = comment.list("agree_uids");
                if (agreed.contains(me.s("uid"))) return fail("You have already agreed");
                agreed.add(me.s("uid"));
                comment.put("agree_uids", join(agreed));
                return ok("Agreed");
            }
            case "getMyComment": {
                if (me == null) return fail("Please sign in again");
                List<Row> mine = new ArrayList<>();
                for (Row comment : comments) {
                    if (comment.s("uid").equals(me.s("uid"))) mine.add(comment);
                }
                sort(mine, "newest");
                List<Object> list = new ArrayList<>();
                for (Row comment : page(mine, p.get("page"))) {
                    Map<String, Object> item = comment(comment);
                    Row track = find(tracks, "id", comment.s("music_id"));
                    if (track == null) {
                        // A song no longer in the catalogue: "null" makes the app hide the song block.
                        track = new Row().with("name", "null");
                    }
                    item.put("state", comment.i("state"));
                    item.put("music_name", track.s("name"));
                    item.put("music_id", comment.i("music_id"));
                    item.put("cover", abs(track.s("cover")));
                    item.put("src", abs(track.s("file")));
                    item.put("music_md5", track.s("md5"));
                    for (String key : new String[]{"level", "filesize", "is_download", "is_copyright"}) {
                        item.put("music_" + key, track.i(key));
                    }
                    list.add(item);
                }
                return list;
            }
            case "deleteMyComment": {
                // The same address deletes a comment (the body has "page") or a system message.
                if (me == null) return fail("Please sign in again");
                boolean comment = p.containsKey("page");
                List<Row> rows = comment ? comments : messages;
                Row row = find(rows, "id", p.get("id"));
                if (row == null || !row.s("uid").equals(me.s("uid"))) return fail("Nothing to delete");
                rows.remove(row);
                return ok(comment ? "Comment deleted" : "Message deleted");
            }
            case "getSystemMessages": {
                // The app has no mark-read call: a message counts as read once it has been listed.
                if (me == null) return fail("Please sign in again");
                List<Row> mine = new ArrayList<>();
                for (Row message : messages) {
                    if (message.s("uid").equals(me.s("uid"))) mine.add(message);
                }
                Collections.reverse(mine);
                List<Object> list = pick(mine, "id#", "content", "comment_result#", "unread#", "state#", "time#", "show#");
                for (Row message : mine) message.put("unread", "0");
                return list;
            }
            case "getCommentScrollText": {
                List<Object> list = new ArrayList<>();
                for (Row comment : visibleComments(p.get("music_id"), "newest")) {
                    list.add(map("uid", comment.s("uid"), "content", comment.s("content")));
                }
                return list;
            }
            case "getSelectCollectState":
            case "setCollect": {
                // setCollect toggles: the player calls it whatever the current state.
                if (me == null) return fail("Please sign in again");
                Row track = find(tracks, "id", p.get("music_id"));
                if (track == null) return fail("No such song");
                List<Integer> list = collects(me);
                Integer id = track.i("id");
                boolean collected = list.contains(id);
                if (name.equals("getSelectCollectState")) return ok("", "state", collected ? "1" : "0");
                if (collected) list.remove(id);
                else list.add(id);
                return ok(collected ? "Removed from collects" : "Collected", "state", collected ? "0" : "1");
            }
            case "getMyCollect": {
                if (me == null) return fail("Please sign in again");
                List<Object> list = new ArrayList<>();
                for (Integer id : collects(me)) {
                    Row track = find(tracks, "id", String.valueOf(id));
                    if (track != null) list.add(track(track, "music_id"));
                }
                return list;
            }
            case "deleteMyCollectMusic":
                if (me == null) return fail("Please sign in again");
                return collects(me).remove(Integer.valueOf(number(p.get("music_id"))))
                        ? ok("Removed from collects") : fail("This song is not in your collects");
            case "collectMoveUp":
            case "collectMoveDown": {
                // music_id2 is the neighbour the moved row changes places with.
                if (me == null) return fail("Please sign in again");
                List<Integer> list = collects(me);
                int a = list.indexOf(number(p.get("music_id"))), b = list.indexOf(number(p.get("music_id2")));
                if (a < 0 || b < 0) return fail("This song is not in your collects");
                Collections.swap(list, a, b);
                return ok("Moved");
            }
            case "setPlayCount": {
                // Sent with uid only (no token): a known uid earns a point of experience.
                Row track = find(tracks, "id", p.get("music_id"));
                if (track == null) return fail("No such song");
                track.with("play_count", track.i("play_count") + 1);
                Row user = user(p.get("uid"));
                if (user == null) return ok("");
                String level = level(user);
                user.with("experience", user.i("experience") + 1);
                return ok("Experience +1" + (level.equals(level(user)) ? "" : ", now " + level(user)));
            }
            case "createShareMusic": {
                Row track = find(tracks, "id", p.get("music_id"));
                if (track == null) return fail("No such song");
                Row user = user(p.get("uid"));
                return ok("Share ready", "title", track.s("name"),
                        "summary", track.s("album_name") + (user == null ? "" : ", shared by " + user.s("user_name")),
                        "page_link", base + "page/share?music_id=" + track.s("id"), "photo_link", abs(track.s("cover")),
                        "share_url", abs(track.s("file")));
            }
            case "feedback": {
                if (me == null) return fail("Please sign in again");
                if (value(p, "content").trim().length() < 15) return fail("Feedback needs at least 15 characters");
                feedback.add(new Row().with("uid", me.s("uid")).with("content", p.get("content")).with("time", now()));
                System.out.println("[feedback from " + me.s("user_name") + "] " + p.get("content"));
                return ok("Thank you for your feedback");
            }
            case "getAppUpdate": {
                Row app = first("app");
                String file = app.s("file");
                return ok("", "url", abs(file), "name", file.substring(file.lastIndexOf('/') + 1), "md5", app.s("md5"),
                        "version", app.s("version"), "content", app.s("content"));
            }
            case "gameRecommendGuessSong":
            case "gameRecommendGuessSongGenerate":
            case "gameRecommendGuessSongCorrection":
                return game(name, p);
            case "getBbsPostList":
            case "getBbsPostDetail":
            case "getMyCollectPost":
            case "getMyNotification":
            case "getMyChatList":
            case "getFollowList":
            case "getMyBlacklist":
            case "removeBlacklist":
            case "searchUser":
            case "getPublicSongList":
            case "getMySongList":
            case "getSongListDetail":
            case "createSongList":
            case "addSongListMusic":
            case "getSignInInfo":
            case "pointsSignIn":
            case "getPointsStore":
            case "buyPointsItem":
            case "getAtlasList":
            case "getTheatreList":
            case "getCartoonList":
                return forPages(name, p, me);
            default:
                return null;
        }
    }

    /**
     * authenticateUsers: "offline" signs the app out. Otherwise the card, counts and level for the
     * drawer, a pending web sign-in request, and the pushes not yet delivered (each only once).
     */
    private Object authenticate(Row me) {
        if (me == null) return map("msg", "offline");
        Row request = signInRequest(me);
        List<Object> pushed = new ArrayList<>();
        for (Iterator<Row> it = pushes.iterator(); it.hasNext(); ) {
            Row push = it.next();
            if (push.s("uid").equals(me.s("uid"))) {
                pushed.add(map("title", push.s("title"), "content", push.s("content"), "url", abs(push.s("url")),
                        "push_type", push.s("push_type"), "browser_option", push.i("browser_option")));
                it.remove();
            }
        }
        Map<String, Object> reply = map("msg", "online",
                "pc_token", request == null ? "" : request.s("token"),
                "android_authorization_type", request == null ? "" : request.s("type"),
                "head_portrait", abs(me.s("head_portrait")), "is_bind_qq", me.s("qq_open_id").isEmpty() ? "0" : "1",
                "personal_card_focus", String.valueOf(follows(me, "uid")),
                "personal_card_fans", String.valueOf(follows(me, "focus")),
                "points_num", me.s("points_num"), "level", level(me), "message", pushed);
        for (String key : CARD) reply.put(key, me.s(key));
        return reply;
    }

    /**
     * generateAuthorizationCode. Type 1 issues a one-time code that the web home redeems. Types 2
     * (confirm) and 3 (cancel) settle the pending web sign-in request and answer "1", on which the
     * app closes its authorization screen (as it does, with the message, on a refusal).
     */
    private Object authorize(Row me, Map<String, String> p) {
        if (me == null) return fail("Verification expired, please sign in again");
        String type = value(p, "authorization_type");
        if (type.equals("1")) {
            String code = token();
            authorizationCodes.put(code, me.s("uid"));
            return ok("Authorization code issued", "android_authorization_code", code);
        }
        Row request = signInRequest(me);
        if (type.equals("2")) {
            if (request == null || !request.s("token").equals(p.get("authorization_code"))) {
                return fail("This sign-in request has expired");
            }
            request.put("state", "confirmed");
            return ok("Sign-in authorized");
        }
        if (type.equals("3")) {
            if (request != null) request.put("state", "cancelled");
            return ok("Sign-in request cancelled");
        }
        return fail("Unknown authorization type");
    }

    /**
     * qqBindAccount binds QQ to an existing account (its password is checked); qqBindCreateAccount
     * creates an account bound to QQ. Both keep the token the app made.
     */
    private Object bindQQ(boolean create, Map<String, String> p, HttpExchange exchange) {
        if (value(p, "qq_open_id").isEmpty()) return fail("QQ sign-in failed");
        if (find(users, "qq_open_id", p.get("qq_open_id")) != null) return fail("This QQ account is already bound");
        if (value(p, "android_token").isEmpty()) return fail("The device sent no token");
        Row user;
        if (create) {
            String problem = checkNewUser(p.get("username"), p.get("password"));
            if (problem != null) return fail(problem);
            user = newUser(p.get("username"), p.get("password"), "", exchange);
        } else {
            user = find(users, "user_name", p.get("username"));
            if (user == null || !user.s("password").equals(p.get("password"))) return fail("Wrong user name or password");
            if (!user.s("qq_open_id").isEmpty()) return fail("This account is already bound to another QQ account");
        }
        user.put("qq_open_id", p.get("qq_open_id"));
        user.put("qq_union_id", value(p, "qq_union_id"));
        user.put("android_token", p.get("android_token"));
        return account(user, "QQ account bound");
    }

    /**
     * getComment: shown comments of a track, a page at a time, sorted "newest", "hottest" (most
     * agreed) or "low_ranking" (least agreed).
     */
    private Object comments(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Row comment : page(visibleComments(p.get("music_id"), value(p, "sort")), p.get("page"))) {
            list.add(comment(comment));
        }
        return list;
    }

    /**
     * addComment. A new comment passes review at once: it is shown, and its author gets a system
     * message with the result (comment_result 1, show 1), pushed to the app on its next
     * authenticateUsers with a link to the messages.
     */
    private Object addComment(Row me, Map<String, String> p) {
        if (me == null) return fail("Please sign in again");
        Row track = find(tracks, "id", p.get("music_id"));
        if (track == null) return fail("No such song");
        String content = value(p, "content").trim();
        if (content.length() < 3) return fail("The comment needs at least 3 characters");
        long now = now();
        comments.add(new Row().with("id", nextId(comments, "id")).with("music_id", track.s("id")).with("uid", me.s("uid"))
                .with("content", content).with("send_time", now).with("show", 1).with("state", 1).with("agree_uids", ""));
        messages.add(new Row().with("id", nextId(messages, "id")).with("uid", me.s("uid"))
                .with("content", "Your comment \"" + content + "\" on " + track.s("name") + " passed review and is shown.")
                .with("comment_result", 1).with("unread", 1).with("state", 1).with("time", now).with("show", 1));
        pushes.add(new Row().with("uid", me.s("uid")).with("title", "Comment reviewed").with("content", messages.get(messages.size() - 1).s("content"))
                .with("url", "ACTION:MY_MESSAGE").with("push_type", "system").with("browser_option", 0));
        return ok("Comment sent");
    }

    /**
     * The guess-the-song game of a recommend list, for its bundled page. gameRecommendGuessSong:
     * the list's songs (Track objects). gameRecommendGuessSongGenerate: a new question
     * {question_id, src, options [{id, name}]}. gameRecommendGuessSongCorrection, with question_id
     * and music_id (the guess): {correct, music_id, name} of the answer; each question is answered once.
     */
    private Object game(String name, Map<String, String> p) {
        Row rec = find(rows("rec"), "id", p.get("rec_id"));
        if (rec == null) return fail("No such list");
        if (name.equals("gameRecommendGuessSong")) return tracks(rec.list("tracks"));
        if (name.equals("gameRecommendGuessSongCorrection")) {
            Row question = questions.get(value(p, "question_id"));
            if (question == null || !question.s("rec_id").equals(rec.s("id"))) return fail("This question has expired");
            questions.remove(p.get("question_id"));
            Row answer = find(tracks, "id", question.s("answer"));
            boolean correct = answer.s("id").equals(p.get("music_id"));
            return ok(correct ? "Correct" : "Wrong", "correct", correct, "music_id", answer.i("id"), "name", answer.s("name"));
        }
        List<Row> pool = new ArrayList<>();
        for (String id : rec.list("tracks")) {
            Row track = find(tracks, "id", id);
            if (track != null && track.i("is_copyright") == 1) pool.add(track);
        }
        if (pool.isEmpty()) return fail("This list has no song to guess");
        Collections.shuffle(pool, random);
        Row answer = pool.get(0);
        List<Row> options = new ArrayList<>(pool.subList(0, Math.min(4, pool.size())));
        Collections.shuffle(options, random);
        String id = String.valueOf(++lastQuestion);
        questions.put(id, new Row().with("rec_id", rec.s("id")).with("answer", answer.s("id")));
        return ok("", "question_id", lastQuestion, "src", abs(answer.s("file")), "options", pick(options, "id#", "name"));
    }

    // endregion

    // region api/... for the app's bundled pages (assets/), which send their own requests

    /**
     * What the bundled pages ask for through BrowserActivity.getInterface. A page posts its
     * arguments as a form (uid and android_token for the signed-in user). Lists anyone may see are
     * bare arrays; what belongs to the signed-in user comes as {code, msg, data}.
     */
    private Object forPages(String name, Map<String, String> p, Row me) {
        switch (name) {
            case "getBbsPostList": {
                // author: that user's posts only (my posts)
                List<Object> list = new ArrayList<>();
                for (Row post : rows("post")) {
                    if (!p.containsKey("author") || post.s("uid").equals(p.get("author"))) list.add(0, post(post, false));
                }
                return list;
            }
            case "getBbsPostDetail": {
                Row post = find(rows("post"), "id", p.get("id"));
                return post == null ? fail("This post does not exist") : ok("", "data", post(post, true));
            }
            case "getSongListDetail": {
                // A public list, or one of the signed-in user's own
                Row list = find(rows("songlist"), "id", p.get("song_list"));
                if (list == null || list.i("public") != 1 && (me == null || !list.s("uid").equals(me.s("uid")))) {
                    return fail("This song list does not exist");
                }
                Map<String, Object> detail = songList(list);
                detail.put("tracks", tracks(list.list("tracks")));
                return ok("", "data", detail);
            }
            case "getFollowList": {
                // type "focus": whom uid follows; "fans": who follows uid
                if (user(p.get("uid")) == null) return fail("No such user");
                boolean fans = "fans".equals(p.get("type"));
                List<Object> list = new ArrayList<>();
                for (Row follow : rows("follow")) {
                    if (follow.s(fans ? "focus" : "uid").equals(p.get("uid"))) list.add(card(user(follow.s(fans ? "uid" : "focus"))));
                }
                return ok("", "data", list);
            }
            case "searchUser": {
                String key = value(p, "key").trim().toLowerCase();
                if (key.isEmpty()) return fail("Enter a user name");
                List<Object> list = new ArrayList<>();
                for (Row user : users) {
                    if (user.s("user_name").toLowerCase().contains(key)) list.add(card(user));
                }
                return ok(list.isEmpty() ? "No user found" : "", "data", list);
            }
            case "getPublicSongList": {
                List<Object> list = new ArrayList<>();
                for (Row row : rows("songlist")) {
                    if (row.i("public") == 1) list.add(songList(row));
                }
                return list;
            }
            case "getPointsStore":
                return pick(rows("store"), "id#", "name", "price#", "image@", "brief");
            case "getAtlasList":
                return pick(rows("atlas"), "id#", "name", "type", "image@", "brief");
            case "getTheatreList":
                return pick(rows("video"), "id#", "title", "cover@", "src@");
            case "getCartoonList": {
                List<Object> list = new ArrayList<>();
                for (Row cartoon : rows("cartoon")) {
                    List<String> pages = new ArrayList<>();
                    for (String page : cartoon.list("pages")) pages.add(abs(page));
                    list.add(map("id", cartoon.i("id"), "title", cartoon.s("title"), "cover", abs(cartoon.s("cover")), "pages", pages));
                }
                return list;
            }
        }
        if (me == null) return fail("Please sign in again");
        switch (name) {
            case "getMyCollectPost": {
                List<Object> list = new ArrayList<>();
                for (Row collect : rows("post_collect")) {
                    if (!collect.s("uid").equals(me.s("uid"))) continue;
                    for (String id : collect.list("post_ids")) {
                        Row post = find(rows("post"), "id", id);
                        if (post != null) list.add(post(post, false));
                    }
                }
                return ok("", "data", list);
            }
            case "getMyNotification":
            case "getMyChatList": {
                // Newest first; listing them marks them read
                boolean chat = name.equals("getMyChatList");
                List<Object> list = new ArrayList<>();
                for (Row row : rows(chat ? "chat" : "notification")) {
                    if (!row.s(chat ? "to" : "uid").equals(me.s("uid"))) continue;
                    Row from = user(row.s("from"));
                    list.add(0, map("id", row.i("id"), "content", row.s("content"), "time", row.i("time"),
                            "unread", row.i("unread"), "post_id", row.i("post_id"), "user_name", from == null ? "" : from.s("user_name"),
                            "head_portrait", from == null ? "" : abs(from.s("head_portrait"))));
                    row.put("unread", "0");
                }
                return ok("", "data", list);
            }
            case "getMyBlacklist":
            case "removeBlacklist": {
                List<Object> list = new ArrayList<>();
                for (Iterator<Row> it = rows("block").iterator(); it.hasNext(); ) {
                    Row block = it.next();
                    if (!block.s("uid").equals(me.s("uid"))) continue;
                    if (name.equals("getMyBlacklist")) {
                        list.add(card(user(block.s("blocked"))));
                    } else if (block.s("blocked").equals(p.get("block_uid"))) {
                        it.remove();
                        return ok("Removed from your blacklist");
                    }
                }
                return name.equals("getMyBlacklist") ? ok("", "data", list) : fail("This user is not on your blacklist");
            }
            case "getMySongList": {
                List<Object> list = new ArrayList<>();
                for (Row row : rows("songlist")) {
                    if (row.s("uid").equals(me.s("uid"))) list.add(songList(row));
                }
                return ok("", "data", list);
            }
            case "createSongList": {
                String title = value(p, "name").trim();
                if (title.isEmpty() || title.length() > 30) return fail("A song list name has 1 to 30 characters");
                Row list = new Row().with("id", nextId(rows("songlist"), "id")).with("uid", me.s("uid")).with("name", title)
                        .with("cover", "").with("brief", "").with("public", 0).with("tracks", "");
                rows("songlist").add(list);
                return ok("Song list created", "id", list.i("id"));
            }
            case "addSongListMusic": {
                Row list = find(rows("songlist"), "id", p.get("song_list"));
                if (list == null || !list.s("uid").equals(me.s("uid"))) return fail("This song list is not yours");
                Row track = find(tracks, "id", p.get("music_id"));
                if (track == null) return fail("No such song");
                List<String> ids = list.list("tracks");
                if (ids.contains(track.s("id"))) return fail("This song is already in " + list.s("name"));
                ids.add(track.s("id"));
                list.put("tracks", join(ids));
                return ok("Added to " + list.s("name"));
            }
            case "getSignInInfo":
            case "pointsSignIn": {
                // SIGN_IN_POINTS a day; sign_days counts the days in a row
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                String today = day.format(new Date()), yesterday = day.format(new Date(System.currentTimeMillis() - 86400000L));
                boolean signed = today.equals(me.s("sign_day"));
                if (name.equals("pointsSignIn")) {
                    if (signed) return fail("You have already signed in today");
                    me.with("sign_days", yesterday.equals(me.s("sign_day")) ? me.i("sign_days") + 1 : 1).with("sign_day", today)
                            .with("points_num", me.i("points_num") + SIGN_IN_POINTS);
                    signed = true;
                }
                boolean running = signed || yesterday.equals(me.s("sign_day"));
                return ok(name.equals("pointsSignIn") ? "Signed in: +" + SIGN_IN_POINTS + " points" : "", "signed", signed,
                        "sign_days", running ? me.i("sign_days") : 0, "points_num", me.i("points_num"), "points", SIGN_IN_POINTS);
            }
            case "buyPointsItem": {
                // The item joins the user's props (page/props)
                Row item = find(rows("store"), "id", p.get("item_id"));
                if (item == null) return fail("No such item");
                if (me.i("points_num") < item.i("price")) return fail("Not enough points");
                me.with("points_num", me.i("points_num") - item.i("price"));
                Row prop = null;
                for (Row row : rows("prop")) {
                    if (row.s("uid").equals(me.s("uid")) && row.s("name").equals(item.s("name"))) prop = row;
                }
                if (prop == null) rows("prop").add(new Row().with("uid", me.s("uid")).with("name", item.s("name")).with("count", 1));
                else prop.with("count", prop.i("count") + 1);
                return ok("Bought " + item.s("name"), "points_num", me.i("points_num"));
            }
            default:
                return null;
        }
    }

    private Map<String, Object> post(Row post, boolean full) {
        Row author = user(post.s("uid"));
        Map<String, Object> item = map("id", post.i("id"), "title", post.s("title"), "cover1", abs(post.s("cover1")),
                "uid", post.i("uid"), "user_name", author == null ? "" : author.s("user_name"),
                "head_portrait", author == null ? "" : abs(author.s("head_portrait")), "time", post.i("time"));
        if (full) {
            item.put("content", post.s("content"));
            item.put("music_id_str", post.s("music_ids"));
        }
        return item;
    }

    /**
     * What a page shows of another user.
     */
    private Map<String, Object> card(Row user) {
        return user == null ? map("uid", 0, "user_name", "", "head_portrait", "", "level", "", "personal_card_brief", "")
                : map("uid", user.i("uid"), "user_name", user.s("user_name"), "head_portrait", abs(user.s("head_portrait")),
                "level", level(user), "personal_card_brief", user.s("personal_card_brief"));
    }

    /**
     * A song list without its songs; with no cover of its own it shows its first song's.
     */
    private Map<String, Object> songList(Row list) {
        Row owner = user(list.s("uid"));
        Row first = list.list("tracks").isEmpty() ? null : find(tracks, "id", list.list("tracks").get(0));
        String cover = !list.s("cover").isEmpty() ? list.s("cover") : first == null ? "" : first.s("cover");
        return map("id", list.i("id"), "name", list.s("name"), "cover", abs(cover), "brief", list.s("brief"),
                "user_name", owner == null ? "" : owner.s("user_name"), "num", list.list("tracks").size(), "public", list.i("public"));
    }

    private static int unread(List<Row> rows, String key, Row user) {
        int count = 0;
        for (Row row : rows) {
            if (row.s(key).equals(user.s("uid")) && row.i("unread") == 1) count++;
        }
        return count;
    }

    // endregion

    // region page/... and web/home

    private String page(String path, Map<String, String> p, HttpExchange exchange) {
        switch (path) {
            case "page/experience": {
                Row user = user(p.get("uid"));
                if (user == null) return html("Experience", "<p>No such user.</p>");
                int experience = user.i("experience"), next = (experience / 100 + 1) * 100;
                return html("Experience", "<p>" + esc(user.s("user_name")) + ": " + level(user) + "</p><p>Experience "
                        + experience + ", " + (next - experience) + " more to Lv" + (next / 100 + 1)
                        + ".</p><p>Each song played while signed in earns 1 point.</p>");
            }
            case "page/props": {
                Row me = auth(p);
                if (me == null) return html("My props", "<p>Please sign in again.</p>");
                StringBuilder list = new StringBuilder();
                for (Row prop : rows("prop")) {
                    if (prop.s("uid").equals(me.s("uid"))) {
                        list.append("<li>").append(esc(prop.s("name"))).append(" &times; ").append(prop.i("count")).append("</li>");
                    }
                }
                return html("My props", list.length() == 0 ? "<p>You have no props yet.</p>" : "<ul>" + list + "</ul>");
            }
            case "page/share": {
                Row track = find(tracks, "id", p.get("music_id"));
                if (track == null) return html("Share", "<p>No such song.</p>");
                return html(esc(track.s("name")), "<p>" + esc(track.s("album_name")) + "</p><img src=\"" + abs(track.s("cover"))
                        + "\" width=\"160\"><p><audio controls src=\"" + abs(track.s("file")) + "\"></audio></p>");
            }
            case "web/home":
                return webHome(p, exchange);
            default:
                return null;
        }
    }

    /**
     * The web home, where a browser signs in through the app. With token (the code the app got
     * with authorization type 1, opened by the app itself): redeems it. With username: makes a
     * sign-in request that the app shows on its next authenticateUsers (pc_token) and confirms or
     * cancels; with request: shows how that request stands. pwd must pass the access gate.
     */
    private String webHome(Map<String, String> p, HttpExchange exchange) {
        String gate = accessPassword();
        if (!gate.isEmpty() && !gate.equals(p.get("pwd"))) return html("Web home", "<p>Wrong access password.</p>");
        String pwd = esc(value(p, "pwd"));
        if (p.containsKey("token")) {
            Row user = user(authorizationCodes.remove(p.get("token")));
            return html("Web home", user == null ? "<p>This authorization has expired or was used.</p>"
                    : "<p>Signed in as " + esc(user.s("user_name")) + ".</p>");
        }
        if (p.containsKey("request")) {
            Row request = signInRequests.get(p.get("request"));
            if (request == null) return html("Web home", "<p>No such sign-in request.</p>");
            String state = request.s("state");
            return html("Web home", state.equals("confirmed") ? "<p>Signed in as " + esc(user(request.s("uid")).s("user_name")) + ".</p>"
                    : state.equals("cancelled") ? "<p>The sign-in was cancelled in the app.</p>"
                    : "<p>Waiting for the app to confirm. <a href=\"?pwd=" + pwd + "&amp;request=" + request.s("token") + "\">Refresh</a></p>");
        }
        if (p.containsKey("username")) {
            Row user = find(users, "user_name", p.get("username"));
            if (user == null) return html("Web home", "<p>No such user.</p>");
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            Row request = new Row().with("token", token()).with("uid", user.s("uid")).with("state", "pending")
                    .with("type", agent != null && agent.contains("Mobile") ? "MOBILE" : "PC");
            signInRequests.put(request.s("token"), request);
            return html("Web home", "<p>Open the app on your phone and confirm the sign-in. <a href=\"?pwd=" + pwd
                    + "&amp;request=" + request.s("token") + "\">Done</a></p>");
        }
        return html("Web home", "<form><input type=\"hidden\" name=\"pwd\" value=\"" + pwd + "\">"
                + "<input name=\"username\" placeholder=\"User name\"> <button>Sign in with the app</button></form>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // endregion

    // region Store

    private List<Row> rows(String kind) {
        List<Row> list = seed.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            seed.put(kind, list);
        }
        return list;
    }

    private Row first(String kind) {
        return rows(kind).isEmpty() ? new Row() : rows(kind).get(0);
    }

    private static Row find(List<Row> rows, String key, String value) {
        if (value == null) return null;
        for (Row row : rows) {
            if (value.equals(row.get(key))) return row;
        }
        return null;
    }

    private Row user(String uid) {
        return find(users, "uid", uid);
    }

    /**
     * The user whose uid and android_token the request carries, or null.
     */
    private Row auth(Map<String, String> p) {
        Row user = user(p.get("uid"));
        String token = p.get("android_token");
        return user != null && token != null && !token.isEmpty() && token.equals(user.get("android_token")) ? user : null;
    }

    private String accessPassword() {
        return System.getProperty("lightmusic.access_password", first("setting").s("access_password"));
    }

    /**
     * Why a new user name or password cannot be used, or null (the app's own checks, and a free name).
     */
    private String checkNewUser(String name, String password) {
        if (name == null || name.length() < 4 || name.contains(" ")) return "The user name needs 4 characters and no spaces";
        if (password == null || password.isEmpty()) return "The password cannot be empty";
        if (find(users, "user_name", name) != null) return "This user name is taken";
        return null;
    }

    private Row newUser(String name, String password, String email, HttpExchange exchange) {
        Row user = new Row().with("uid", nextId(users, "uid")).with("user_name", name).with("password", password)
                .with("tips", "").with("email", email).with("v_email", 0)
                .with("register_ip", exchange.getRemoteAddress().getAddress().getHostAddress())
                .with("register_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .with("head_portrait", "media/avatar0.png").with("experience", 0).with("points_num", 0)
                .with("qq_open_id", "").with("qq_union_id", "");
        for (String key : CARD) user.put(key, "");
        users.add(user);
        return user;
    }

    /**
     * What the app saves on signing in (E3, E12, E13).
     */
    private Map<String, Object> account(Row user, String msg) {
        Map<String, Object> reply = ok(msg, "uid", user.s("uid"), "user_name", user.s("user_name"),
                "register_ip", user.s("register_ip"), "register_time", user.s("register_time"), "email", user.s("email"),
                "v_email", user.s("v_email"), "head_portrait", abs(user.s("head_portrait")), "level", level(user));
        for (String key : CARD) reply.put(key, user.s(key));
        return reply;
    }

    /**
     * "Lv" and 1 + experience / 100. The app keeps only the digits when it compares levels.
     */
    private static String level(Row user) {
        return "Lv" + (1 + user.i("experience") / 100);
    }

    private int follows(Row user, String side) {
        int count = 0;
        for (Row follow : rows("follow")) {
            if (follow.s(side).equals(user.s("uid"))) count++;
        }
        return count;
    }

    private Row signInRequest(Row user) {
        Row pending = null;
        for (Row request : signInRequests.values()) {
            if (request.s("uid").equals(user.s("uid")) && request.s("state").equals("pending")) pending = request;
        }
        return pending;
    }

    private List<Integer> collects(Row user) {
        List<Integer> list = collects.get(user.s("uid"));
        if (list == null) {
            list = new ArrayList<>();
            collects.put(user.s("uid"), list);
        }
        return list;
    }

    private List<Row> visibleComments(String musicId, String sort) {
        List<Row> list = new ArrayList<>();
        for (Row comment : comments) {
            if (comment.s("music_id").equals(musicId) && comment.i("show") == 1) list.add(comment);
        }
        sort(list, sort);
        return list;
    }

    private static void sort(List<Row> comments, final String sort) {
        Collections.sort(comments, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                int agree = a.list("agree_uids").size() - b.list("agree_uids").size();
                if (sort.equals("hottest") && agree != 0) return -agree;
                if (sort.equals("low_ranking") && agree != 0) return agree;
                int time = Long.compare(number(b.get("send_time")), number(a.get("send_time")));
                return time != 0 ? time : b.i("id") - a.i("id");
            }
        });
    }

    private static List<Row> page(List<Row> rows, String page) {
        int from = (Math.max(1, number(page)) - 1) * PAGE_SIZE;
        return from >= rows.size() ? new ArrayList<Row>() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    private Map<String, Object> comment(Row comment) {
        Row author = user(comment.s("uid"));
        return map("id", comment.i("id"), "content", comment.s("content"),
                "user_name", author == null ? "" : author.s("user_name"),
                "head_portrait", author == null ? "" : abs(author.s("head_portrait")),
                "send_time", comment.i("send_time"), "show", comment.i("show"), "uid", comment.i("uid"),
                "agree", comment.list("agree_uids").size());
    }

    /**
     * A Track as the app reads it; the id key is "id" or "music_id" depending on the endpoint.
     */
    private Map<String, Object> track(Row track, String idKey) {
        return map(idKey, track.i("id"), "name", track.s("name"), "src", abs(track.s("file")), "cover", abs(track.s("cover")),
                "md5", track.s("md5"), "filesize", track.i("filesize"), "level", track.i("level"),
                "is_download", track.i("is_download"), "is_copyright", track.i("is_copyright"));
    }

    private List<Object> tracks(List<String> ids) {
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            Row track = find(tracks, "id", id);
            if (track != null) list.add(track(track, "id"));
        }
        return list;
    }

    /**
     * The given fields of each row: "key#" as a number, "key@" as an absolute URL, else text.
     */
    private List<Object> pick(List<Row> rows, String... keys) {
        List<Object> list = new ArrayList<>();
        for (Row row : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : keys) {
                String name = key.replaceAll("[#@]$", "");
                item.put(name, key.endsWith("#") ? (Object) row.i(name) : key.endsWith("@") ? abs(row.s(name)) : row.s(name));
            }
            list.add(item);
        }
        return list;
    }

    /**
     * A path of this server (media/..., page/..., web/...) as an absolute URL; anything else as is.
     */
    private String abs(String value) {
        return value.startsWith("media/") || value.startsWith("page/") || value.startsWith("web/") ? base + value : value;
    }

    private static int nextId(List<Row> rows, String key) {
        int max = 0;
        for (Row row : rows) {
            max = Math.max(max, row.i(key));
        }
        return max + 1;
    }

    private String token() {
        return hex("SHA-1", String.valueOf(random.nextLong()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The hash the app sends for a password: sha1 of the md5, both as lower-case hex.
     */
    private static String hash(String password) {
        return hex("SHA-1", hex("MD5", password.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void mail(String to, String text) throws IOException {
        String line = "[mail to " + to + "] " + text;
        System.out.println(line);
        Files.createDirectories(Paths.get(MAIL).getParent());
        Files.write(Paths.get(MAIL), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String item : ids.split(",")) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    private static String join(List<String> items) {
        StringBuilder joined = new StringBuilder();
        for (String item : items) {
            joined.append(joined.length() == 0 ? "" : ",").append(item);
        }
        return joined.toString();
    }

    private static List<Row> concat(List<Row> a, List<Row> b) {
        List<Row> list = new ArrayList<>(a);
        list.addAll(b);
        return list;
    }

    // endregion

    // region JSON

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) {
            map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        }
        return map;
    }

    private static Map<String, Object> ok(String msg, Object... more) {
        Map<String, Object> reply = map("code", "1", "msg", msg);
        reply.putAll(map(more));
        return reply;
    }

    private static Map<String, Object> fail(String msg, Object... more) {
        Map<String, Object> reply = map("code", "0", "msg", msg);
        reply.putAll(map(more));
        return reply;
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value == null) {
            out.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(String.valueOf(entry.getKey()))).append(':')
                        .append(json(entry.getValue()));
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            out.append(']');
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        }
        return out.toString();
    }

    // endregion
}
