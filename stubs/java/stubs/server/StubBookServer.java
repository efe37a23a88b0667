/*
 * Routes each request by path prefix: web and action pages go to StubPages; covers, fonts and
 * files go to sendDataFile; log uploads go to a list; everything else goes to api, a switch on the
 * path that returns JSON, bytes or a not-found marker. A Refusal thrown by a handler becomes a
 * JSON reply with its code and message, still sent with HTTP status 200. Page rendering, log
 * uploads, API calls and the public accessors take the server's own lock around its shared maps.
 * Each login issues a new token, and a priced chapter is readable once its "bookId:chapter" entry
 * is in the user's bought set, which order/pay adds.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's book server, which cannot be had. It answers every call of the app's
 * ApiService and serves the web store pages (see StubPages), computed from its data in stubs/data
 * (books with covers and chapters as text files, app.json) and from what the app sends. Users,
 * shelves, purchases and the rest live in memory for as long as it runs.
 *
 * <p>Run it with {@code mvn -q compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java
 * -Dexec.mainClass=stubs.server.StubBookServer} (optional {@code -Dexec.args=PORT}, default 18964,
 * the port of the app's base_url; {@code -Dstubserver.data=DIR} for other data). Tests start it
 * in-process with {@link #startShared()}.
 *
 * <p>API replies: JSON {code, msg, data} as application/json (code 0 = success, 204 = balance
 * short, 401 = no valid token), or files (chapter lists, chapters, covers, fonts, patches) as
 * application/octet-stream or image/jpeg. The user is found by the token in the Authorization
 * header ("Bearer " optional) or, for web pages, the token query parameter. Nothing adds money to a
 * user but {@link #recharge(String, int)}.
 */
public class StubBookServer {
    public static final int DEFAULT_PORT = 18964;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static StubBookServer shared;

    private final HttpServer http;
    private final ExecutorService executor;
    final File dataDir;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    final Map<String, Book> books = new LinkedHashMap<>();
    private final JsonObject app;

    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> loginKeys = new HashMap<>();
    private final Map<String, String> imageCodes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<byte[]> uploadedLogs = new ArrayList<>();
    private final List<String> chapterFeedbacks = new ArrayList<>();
    private int nextUserId = 10001;
    private long nextId = 1;

    private final StubPages pages = new StubPages(this);

    /** One book of the data, with its chapters read from books/ID/N.txt (first line = title). */
    static class Book {
        String bookId;
        String bookName;
        String bookAuthor;
        String bookDescription;
        String publisher;
        String publisherCode;
        String channel;
        String category;
        int status;
        int isFinished;
        int isReward;
        int maxFreeChapter;
        int chapterPrice;
        long updateTime;
        boolean recommended;
        transient List<String> titles = new ArrayList<>();
        transient List<String> texts = new ArrayList<>();
        transient List<Comment> comments = new ArrayList<>();
        transient int flowers;
        transient int rewards;

        int price(int chapter) {
            return chapter > maxFreeChapter ? chapterPrice : 0;
        }
    }

    static class Comment {
        String id;
        String nickName;
        String content;
        String replyTo;
    }

    static class User {
        String userId;
        String userName;
        String nickName;
        String mobile;
        String password;
        int deviceOnly;
        int balance;
        String signedDay;
        String pushClientId;
        final Set<String> shelf = new LinkedHashSet<>();
        final Set<String> bought = new HashSet<>();
        final Set<String> autoBuy = new LinkedHashSet<>();
        final List<JsonObject> feedback = new ArrayList<>();
        final List<String> recharges = new ArrayList<>();
    }

    /** A request as the handlers see it: path, parameters, user and the base URL it came to. */
    static class Req {
        String path;
        Map<String, String> params = new HashMap<>();
        User user;
        String token;
        String base;

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** A failed call: the code and message of its JSON reply. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubBookServer(int port, File dataDir) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.dataDir = dataDir;
        loadBooks();
        app = JsonParser.parseString(read(new File(dataDir, "app.json"))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-book-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /**
     * Starts a server on the port (0 = a free one) with the data of stubs/data, or of the
     * directory in the system property stubserver.data.
     */
    public static StubBookServer start(int port) throws IOException {
        return new StubBookServer(port, new File(System.getProperty("stubserver.data", "stubs/data")));
    }

    /**
     * Starts one server on a free port for the whole test run (the first call) and points the app
     * at it through the system property reader.baseUrl. Later calls return the same server.
     */
    public static synchronized StubBookServer startShared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        // Each Robolectric sandbox loads its own copy of this class, and so its own server, while
        // system properties are the JVM's: point the app at this copy's server on every call.
        System.setProperty("reader.baseUrl", shared.getBaseUrl());
        return shared;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Adds money to a user and records it as a recharge. Nothing else adds money. */
    public synchronized void recharge(String userId, int amount) {
        User user = users.get(userId);
        user.balance += amount;
        user.recharges.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + " 充值 " + amount);
    }

    public synchronized int getBalance(String userId) {
        return users.get(userId).balance;
    }

    /** The chapter error reports received, each "bookId:chapterId:type", in order. */
    public synchronized List<String> getChapterFeedbacks() {
        return new ArrayList<>(chapterFeedbacks);
    }

    /** The bodies of the log uploads received, in order. */
    public synchronized List<byte[]> getUploadedLogs() {
        return new ArrayList<>(uploadedLogs);
    }

    /** The SMS code last sent to the mobile number (also written to the server's log). */
    public synchronized String getSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The picture code last given to the token. */
    public synchronized String getImageCode(String token) {
        return imageCodes.get(bareToken(token));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubBookServer server = start(port);
        System.out.println("[stub-server] serving " + server.dataDir.getAbsolutePath() + " at " + server.getBaseUrl());
    }

    // ---------------------------------------------------------------------------------- data

    private void loadBooks() throws IOException {
        JsonArray array = JsonParser.parseString(read(new File(dataDir, "books.json"))).getAsJsonArray();
        for (JsonElement element : array) {
            Book book = gson.fromJson(element, Book.class);
            book.titles = new ArrayList<>();
            book.texts = new ArrayList<>();
            book.comments = new ArrayList<>();
            File dir = new File(dataDir, "books/" + book.bookId);
            for (int i = 1; new File(dir, i + ".txt").exists(); i++) {
                String text = read(new File(dir, i + ".txt"));
                book.titles.add(text.split("\n", 2)[0].trim());
                book.texts.add(text);
            }
            books.put(book.bookId, book);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), UTF8);
    }

    JsonObject bookJson(Book book, String base) {
        JsonObject json = new JsonObject();
        json.addProperty("bookId", book.bookId);
        json.addProperty("publisherCode", book.publisherCode);
        json.addProperty("publisher", book.publisher);
        json.addProperty("bookName", book.bookName);
        json.addProperty("bookAuthor", book.bookAuthor);
        json.addProperty("bookCoverUrl", base + "cover/" + book.bookId + ".jpg");
        json.addProperty("bookDescription", book.bookDescription);
        json.addProperty("status", book.status);
        json.addProperty("isFinished", book.isFinished);
        json.addProperty("isReward", book.isReward);
        // Free to read as a whole when even its last chapter costs nothing.
        json.addProperty("isLimitFree", book.price(book.titles.size()) == 0 ? 1 : 0);
        json.addProperty("limitFreeStartTime", 0);
        json.addProperty("limitFreeEndTime", 0);
        json.addProperty("maxFreeChapter", book.maxFreeChapter);
        json.addProperty("totalChapters", book.titles.size());
        json.addProperty("updateTime", book.updateTime);
        json.addProperty("lastChapterTitle", book.titles.get(book.titles.size() - 1));
        return json;
    }

    private JsonArray booksJson(Iterable<String> ids, String base) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            Book book = books.get(id);
            if (book != null) {
                array.add(bookJson(book, base));
            }
        }
        return array;
    }

    /** Users of the shelf, flowers and rewards together: the order of the rank lists. */
    int score(Book book) {
        int onShelves = 0;
        for (User user : users.values()) {
            if (user.shelf.contains(book.bookId)) {
                onShelves++;
            }
        }
        return onShelves * 10 + book.flowers + book.rewards;
    }

    String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    synchronized User userOfToken(String token) {
        String userId = tokens.get(bareToken(token));
        return userId == null ? null : users.get(userId);
    }

    private static String bareToken(String token) {
        if (token == null) {
            return "";
        }
        return token.startsWith("Bearer ") ? token.substring(7) : token;
    }

    // ------------------------------------------------------------------------------ requests

    private void dispatch(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        req.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
        parseQuery(exchange.getRequestURI().getRawQuery(), req.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, UTF8), req.params);
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        req.token = bareToken(auth != null ? auth : req.params.get("token"));
        req.user = userOfToken(req.token);

        if (req.path.startsWith("/web/") || req.path.startsWith("/action/")) {
            String html;
            synchronized (this) {
                html = pages.render(req);
            }
            send(exchange, html == null ? 404 : 200, "text/html; charset=utf-8",
                    (html == null ? "<html><body>没有这个页面</body></html>" : html).getBytes(UTF8));
        } else if (req.path.startsWith("/cover/") || req.path.startsWith("/files/") || req.path.startsWith("/fonts/")) {
            sendDataFile(exchange, req.path);
        } else if (req.path.equals("/log/upload")) {
            synchronized (this) {
                uploadedLogs.add(multipartContent(type, body));
            }
            sendJson(exchange, 0, "", null);
        } else {
            Object result;
            try {
                synchronized (this) {
                    result = api(req);
                }
            } catch (Refusal refusal) {
                sendJson(exchange, refusal.code, refusal.getMessage(), null);
                return;
            }
            if (result instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) result);
            } else if (result == NOT_FOUND) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
            } else {
                sendJson(exchange, 0, "", (JsonElement) result);
            }
        }
    }

    private static final Object NOT_FOUND = new Object();
    /** The data of a call whose reply carries only its code. */
    private static final JsonElement OK = new JsonPrimitive("");

    private static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The content of the first part of a multipart body (the whole body if it is not one). */
    private static byte[] multipartContent(String type, byte[] body) {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return body;
        }
        byte[] boundary = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(UTF8);
        int start = indexOf(body, boundary, 0);
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
        int end = indexOf(body, ("\r\n" + new String(boundary, UTF8)).getBytes(UTF8), headersEnd);
        if (start < 0 || headersEnd < 0 || end < 0) {
            return body;
        }
        byte[] content = new byte[end - headersEnd - 4];
        System.arraycopy(body, headersEnd + 4, content, 0, content.length);
        return content;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void sendJson(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        if (data != null) {
            envelope.add("data", data);
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(UTF8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Covers (/cover/ID.jpg), fonts (/fonts/NAME) and other files (/files/NAME) of the data. */
    private void sendDataFile(HttpExchange exchange, String path) throws IOException {
        File dir;
        File file;
        String type = "application/octet-stream";
        if (path.startsWith("/cover/")) {
            dir = new File(dataDir, "books");
            file = new File(dir, path.substring(7).replace(".jpg", "") + "/cover.jpg");
            type = "image/jpeg";
        } else {
            dir = new File(dataDir, path.substring(1, path.indexOf('/', 1)));
            file = new File(dataDir, path.substring(1));
        }
        String root = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(root) || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    // ----------------------------------------------------------------------------------- API

    private Object api(Req req) throws Refusal, IOException {
        String path = req.path.substring(1);
        switch (path) {
            case "user/login":
                return login(req);
            case "user/imageCode":
                return imageCode(req);
            case "user/checkMobile": {
                JsonObject json = new JsonObject();
                json.addProperty("registered", loginKeys.containsKey("mobile:" + req.get("mobile")) ? 1 : 0);
                return json;
            }
            case "user/smsCode":
                return smsCode(req);
            case "user/sign":
                return sign(needUser(req));
            case "user/account": {
                User user = needUser(req);
                return loginJson(user, req.token, false);
            }
            case "app/conf":
                return appConf(req);
            case "app/patch":
                return patch(req);
            case "app/update": {
                JsonObject update = app.getAsJsonObject("update").deepCopy();
                update.addProperty("downloadUrl", req.base + update.remove("file").getAsString());
                return update;
            }
            case "book/info":
                return bookJson(needBook(req), req.base);
            case "book/infos":
                return booksJson(ids(req.get("bookIds")), req.base);
            case "book/search":
                return search(req);
            case "book/suggest":
                return suggest(req);
            case "book/chapterList":
                return chapterList(needBook(req));
            case "book/chapters":
                return chapters(req);
            case "book/comment":
                return comment(req);
            case "book/reward": {
                User user = needUser(req);
                Book book = needBook(req);
                int amount = positive(req.get("amount"));
                pay(user, amount);
                book.rewards += amount;
                return OK;
            }
            case "book/flowers": {
                needUser(req);
                needBook(req).flowers += positive(req.get("count"));
                return OK;
            }
            case "book/chapterFeedback":
                needBook(req);
                chapterFeedbacks.add(req.get("bookId") + ":" + req.get("chapterId") + ":" + req.get("type"));
                return OK;
            case "shelf/add": {
                User user = needUser(req);
                for (String id : ids(req.get("bookIds"))) {
                    if (books.containsKey(id)) {
                        user.shelf.add(id);
                    }
                }
                return OK;
            }
            case "shelf/delete":
                needUser(req).shelf.removeAll(ids(req.get("bookIds")));
                return OK;
            case "shelf/sync":
                return booksJson(needUser(req).shelf, req.base);
            case "shelf/checkUpdate":
                return checkUpdate(req);
            case "order/info":
                return orderInfo(needUser(req), needBook(req), chapterIds(req));
            case "order/pay":
                return payOrder(req);
            case "order/autoBuyList":
                return booksJson(needUser(req).autoBuy, req.base);
            case "order/cancelAutoBuy":
                needUser(req).autoBuy.remove(req.get("bookId"));
                return OK;
            case "font/list": {
                JsonArray fonts = new JsonArray();
                for (JsonElement element : app.getAsJsonArray("fonts")) {
                    JsonObject font = element.getAsJsonObject().deepCopy();
                    font.addProperty("downloadUrl", req.base + font.remove("file").getAsString());
                    font.addProperty("picUrl", "");
                    fonts.add(font);
                }
                return fonts;
            }
            case "feedback/add": {
                User user = needUser(req);
                if (req.get("content").trim().isEmpty()) {
                    throw new Refusal(1, "反馈内容不能为空");
                }
                JsonObject feedback = new JsonObject();
                feedback.addProperty("id", nextId++);
                feedback.addProperty("content", req.get("content"));
                feedback.addProperty("reply", "");
                user.feedback.add(feedback);
                return OK;
            }
            case "feedback/list":
                return feedbackList(needUser(req), req.get("lastId"));
            case "push/bind":
                needUser(req).pushClientId = req.get("clientId");
                return OK;
            default:
                return NOT_FOUND;
        }
    }

    private User needUser(Req req) throws Refusal {
        if (req.user == null) {
            throw new Refusal(401, "请先登录");
        }
        return req.user;
    }

    private Book needBook(Req req) throws Refusal {
        Book book = books.get(req.get("bookId"));
        if (book == null) {
            throw new Refusal(404, "书籍不存在");
        }
        return book;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private List<Integer> chapterIds(Req req) throws Refusal {
        Book book = books.get(req.get("bookId"));
        List<Integer> chapters = new ArrayList<>();
        for (String id : ids(req.get("chapterIds"))) {
            int chapter;
            try {
                chapter = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                chapter = 0;
            }
            if (chapter < 1 || chapter > book.titles.size()) {
                throw new Refusal(404, "章节不存在");
            }
            chapters.add(chapter);
        }
        if (chapters.isEmpty()) {
            throw new Refusal(404, "章节不存在");
        }
        return chapters;
    }

    private static int positive(String number) throws Refusal {
        try {
            int value = Integer.parseInt(number);
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(1, "数量不正确");
    }

    private void pay(User user, int amount) throws Refusal {
        if (user.balance < amount) {
            throw new Refusal(204, "余额不足");
        }
        user.balance -= amount;
    }

    private JsonObject login(Req req) throws Refusal {
        String via = req.get("via");
        String key;
        if ("device".equals(via)) {
            key = "device:" + required(req, "deviceId");
        } else if ("mobile".equals(via)) {
            String mobile = required(req, "mobile");
            if (!req.get("smsCode").equals(smsCodes.get(mobile))) {
                throw new Refusal(1002, "短信验证码错误");
            }
            smsCodes.remove(mobile);
            key = "mobile:" + mobile;
        } else if ("account".equals(via)) {
            String account = required(req, "account");
            key = loginKeys.containsKey("name:" + account) ? "name:" + account : "mobile:" + account;
            User user = users.get(loginKeys.get(key));
            if (user == null || user.password == null || !user.password.equals(req.get("password"))) {
                throw new Refusal(1003, "账号或密码错误");
            }
        } else if ("weixin".equals(via) || "qq".equals(via) || "weibo".equals(via)) {
            key = via + ":" + required(req, "openId");
        } else {
            throw new Refusal(1, "不支持的登录方式");
        }
        boolean created = false;
        User user = users.get(loginKeys.get(key));
        if (user == null) {
            created = true;
            user = new User();
            user.userId = String.valueOf(nextUserId++);
            user.deviceOnly = "device".equals(via) ? 1 : 0;
            user.userName = "user" + user.userId;
            user.nickName = "书友" + user.userId;
            if ("mobile".equals(via)) {
                user.mobile = req.get("mobile");
                user.userName = user.mobile;
                user.password = req.get("password");
            }
            users.put(user.userId, user);
            loginKeys.put(key, user.userId);
            loginKeys.put("name:" + user.userName, user.userId);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userId);
        return loginJson(user, token, created);
    }

    private static String required(Req req, String key) throws Refusal {
        if (req.get(key).isEmpty()) {
            throw new Refusal(1, "缺少参数 " + key);
        }
        return req.get(key);
    }

    private JsonObject loginJson(User user, String token, boolean created) {
        JsonObject json = new JsonObject();
        json.addProperty("newUser", created ? "1" : "0");
        json.addProperty("userId", user.userId);
        json.addProperty("userName", user.userName);
        json.addProperty("nickName", user.nickName);
        json.addProperty("mobileNum", user.mobile == null ? "" : user.mobile);
        json.addProperty("avatarUrl", "");
        json.addProperty("balance", String.valueOf(user.balance));
        json.addProperty("subBalance", "0");
        json.addProperty("deviceOnly", user.deviceOnly);
        json.addProperty("token", token);
        return json;
    }

    /** A random four-letter code, kept for the token, sent as a base64 PNG picture. */
    private JsonElement imageCode(Req req) throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        imageCodes.put(req.token, code.toString());
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(code.toString(), 14, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return gson.toJsonTree(Base64.getEncoder().encodeToString(png.toByteArray()));
    }

    private JsonElement smsCode(Req req) throws Refusal {
        String mobile = required(req, "mobile");
        String expected = imageCodes.remove(req.token);
        if (expected == null || !expected.equalsIgnoreCase(req.get("imageCode"))) {
            throw new Refusal(1001, "图片验证码错误");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("[stub-server] SMS code for " + mobile + ": " + code);
        return OK;
    }

    private JsonObject sign(User user) {
        boolean signed = today().equals(user.signedDay);
        JsonObject json = new JsonObject();
        json.addProperty("button", signed ? "已签到" : "签到");
        json.addProperty("signed", signed ? 1 : 0);
        json.addProperty("info", signed ? "今天已签到，明天再来" : "今天还没有签到");
        return json;
    }

    /** Marks the user signed for today; false when already signed. */
    boolean signToday(User user) {
        if (today().equals(user.signedDay)) {
            return false;
        }
        user.signedDay = today();
        return true;
    }

    private JsonObject appConf(Req req) {
        JsonObject json = new JsonObject();
        json.add("announcements", app.get("announcements"));
        json.add("hotSearch", app.get("hotSearch"));
        JsonArray recommend = new JsonArray();
        for (Book book : books.values()) {
            if (book.recommended) {
                JsonObject bean = bookJson(book, req.base);
                JsonObject item = new JsonObject();
                for (String key : new String[]{"bookId", "bookName", "bookAuthor", "bookDescription", "bookCoverUrl"}) {
                    item.add(key, bean.get(key));
                }
                recommend.add(item);
            }
        }
        json.add("recommendBooks", recommend);
        long maxId = req.get("maxMessageId").isEmpty() ? 0 : Long.parseLong(req.get("maxMessageId"));
        JsonArray messages = new JsonArray();
        for (JsonElement element : app.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject().deepCopy();
            if (Long.parseLong(message.get("id").getAsString()) > maxId) {
                if ("1".equals(message.get("type").getAsString())) {
                    message.addProperty("targetId", req.base + message.get("targetId").getAsString());
                }
                messages.add(message);
            }
        }
        json.add("messages", messages);
        return json;
    }

    private JsonObject patch(Req req) throws IOException {
        JsonObject json = new JsonObject();
        for (JsonElement element : app.getAsJsonArray("patches")) {
            JsonObject patch = element.getAsJsonObject();
            if (patch.get("tinkerId").getAsString().equals(req.get("tinkerId"))) {
                String file = patch.get("file").getAsString();
                json.addProperty("tinkerId", req.get("tinkerId"));
                String md5 = md5(Files.readAllBytes(new File(dataDir, file).toPath()));
                // Tinker knows a patch by its MD5, which the app records as the installed version.
                json.addProperty("patchVersion", md5);
                json.addProperty("patchUrl", req.base + file);
                json.addProperty("md5", md5);
            }
        }
        return json;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Books whose name or author contains the word. */
    List<Book> find(String word) {
        List<Book> found = new ArrayList<>();
        for (Book book : books.values()) {
            if (!word.isEmpty() && (book.bookName.contains(word) || book.bookAuthor.contains(word))) {
                found.add(book);
            }
        }
        return found;
    }

    private JsonArray search(Req req) {
        JsonArray array = new JsonArray();
        for (Book book : find(req.get("word"))) {
            array.add(bookJson(book, req.base));
        }
        return array;
    }

    private JsonArray suggest(Req req) {
        String word = req.get("word");
        Set<String> seen = new HashSet<>();
        JsonArray array = new JsonArray();
        for (Book book : find(word)) {
            if (book.bookAuthor.contains(word) && seen.add("author:" + book.bookAuthor)) {
                array.add(suggestion(book.bookAuthor, "author"));
            }
            if (book.bookName.contains(word) && seen.add("book:" + book.bookName)) {
                array.add(suggestion(book.bookName, "book"));
            }
        }
        return array;
    }

    private static JsonObject suggestion(String keyword, String type) {
        JsonObject json = new JsonObject();
        json.addProperty("keyword", keyword);
        json.addProperty("type", type);
        return json;
    }

    private JsonArray checkUpdate(Req req) {
        List<String> ids = ids(req.get("bookIds"));
        String[] times = req.get("updateTimes").split(",");
        JsonArray array = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            Book book = books.get(ids.get(i));
            long sent = 0;
            if (i < times.length && !times[i].trim().isEmpty()) {
                sent = Long.parseLong(times[i].trim());
            }
            if (book != null && book.updateTime > sent) {
                array.add(bookJson(book, req.base));
            }
        }
        return array;
    }

    private byte[] chapterList(Book book) {
        JsonArray array = new JsonArray();
        for (int i = 1; i <= book.titles.size(); i++) {
            JsonObject chapter = new JsonObject();
            chapter.addProperty("title", book.titles.get(i - 1));
            chapter.addProperty("price", String.valueOf(book.price(i)));
            array.add(chapter);
        }
        return gson.toJson(array).getBytes(UTF8);
    }

    private boolean mayRead(User user, Book book, int chapter) {
        return book.price(chapter) == 0 || (user != null && user.bought.contains(book.bookId + ":" + chapter));
    }

    /** A zip of N.txt entries, or the order for the chapters the user may not read yet. */
    private Object chapters(Req req) throws Refusal, IOException {
        Book book = needBook(req);
        List<Integer> chapters = chapterIds(req);
        List<Integer> locked = new ArrayList<>();
        for (int chapter : chapters) {
            if (!mayRead(req.user, book, chapter)) {
                locked.add(chapter);
            }
        }
        if (!locked.isEmpty()) {
            return orderInfo(needUser(req), book, locked);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        for (int chapter : chapters) {
            out.putNextEntry(new ZipEntry(chapter + ".txt"));
            out.write(book.texts.get(chapter - 1).getBytes(UTF8));
            out.closeEntry();
        }
        out.close();
        return zip.toByteArray();
    }

    private JsonObject orderInfo(User user, Book book, List<Integer> chapters) {
        JsonArray titles = new JsonArray();
        JsonArray indexes = new JsonArray();
        int words = 0;
        int price = 0;
        for (int chapter : chapters) {
            if (!mayRead(user, book, chapter)) {
                titles.add(book.titles.get(chapter - 1));
                indexes.add(String.valueOf(chapter));
                words += book.texts.get(chapter - 1).replace("\n", "").length();
                price += book.price(chapter);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("autoBuy", user.autoBuy.contains(book.bookId) ? "1" : "0");
        json.add("title", titles);
        json.addProperty("words", words);
        json.addProperty("price", String.valueOf(price));
        json.addProperty("discountPrice", String.valueOf(price));
        json.addProperty("discountInfo", "");
        json.addProperty("balance", String.valueOf(user.balance));
        json.add("chapterIndexes", indexes);
        return json;
    }

    private JsonElement payOrder(Req req) throws Refusal {
        User user = needUser(req);
        Book book = needBook(req);
        List<Integer> chapters = chapterIds(req);
        int cost = 0;
        for (int chapter : chapters) {
            if (!mayRead(user, book, chapter)) {
                cost += book.price(chapter);
            }
        }
        pay(user, cost);
        for (int chapter : chapters) {
            user.bought.add(book.bookId + ":" + chapter);
        }
        if ("1".equals(req.get("autoBuy"))) {
            user.autoBuy.add(book.bookId);
        }
        return OK;
    }

    private JsonElement comment(Req req) throws Refusal {
        User user = needUser(req);
        Book book = needBook(req);
        if (req.get("content").trim().isEmpty()) {
            throw new Refusal(1, "评论内容不能为空");
        }
        Comment comment = new Comment();
        comment.id = String.valueOf(nextId++);
        comment.nickName = user.nickName;
        comment.content = req.get("content");
        comment.replyTo = req.get("replyTo");
        book.comments.add(comment);
        return OK;
    }

    private JsonArray feedbackList(User user, String lastId) {
        long last = lastId.isEmpty() ? 0 : Long.parseLong(lastId);
        JsonArray array = new JsonArray();
        for (JsonObject feedback : user.feedback) {
            if (feedback.get("id").getAsLong() > last) {
                for (JsonObject all : user.feedback) {
                    array.add(all);
                }
                break;
            }
        }
        return array;
    }
}
