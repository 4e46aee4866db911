// Stand-in for the app's API server (not available): answers the encrypted /api/user/Events requests and serves thumbs, password-protected frame zips and small pages from stubs/server/data.
package com.lanlador.animbackgroundchanger.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    /** The signing certificate the app is given under Robolectric (see SignedApp). */
    public static final byte[] CERT = "stand-in certificate".getBytes(StandardCharsets.UTF_8);
    /** Frames per page of a frames response. */
    public static final int PAGE_SIZE = 2;
    /** The uid answered to init and put in the config. */
    public static final int UID = 101;

    /** The "data" object of the config response; tests may edit it before a request. */
    public final JsonObject config = new JsonObject();
    /** Requests seen, by act ("init", "config", "frames", "unknown") or path kind ("thumb", "file", "page", "fail", "notfound"). */
    public final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

    private static final Pattern THUMB = Pattern.compile("/thumb/(\\d+)/([A-Za-z0-9_-]+)\\.png");
    private static final Pattern FILE = Pattern.compile("/file/(\\d+)/([A-Za-z0-9_-]+)\\.zip");
    private static final Pattern PAGE = Pattern.compile("/page/([A-Za-z0-9_-]+)\\.html");

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Starts on the given port (0 = any free port), serving data from System property "api.data" or stubs/server/data. */
    public ApiServer(int port) {
        this(port, new File(System.getProperty("api.data", "stubs/server/data")));
    }

    public ApiServer(int port, File dataDir) {
        this.dataDir = dataDir;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        fillConfig();
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String endpoint() {
        return base() + "/api/user/Events";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** How many requests of this act or path kind arrived. */
    public int count(String kind) {
        AtomicInteger n = requests.get(kind);
        return n == null ? 0 : n.get();
    }

    /** The app signature string: String.valueOf(Base64.DEFAULT(SHA-256(CERT)).hashCode()). */
    public static String key() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(CERT);
            return String.valueOf((Base64.getEncoder().encodeToString(digest) + "\n").hashCode());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
        return cipher;
    }

    private void fillConfig() {
        config.addProperty("uid", UID);
        config.addProperty("onfullscreen", true);
        config.addProperty("onbanner", true);
        config.addProperty("isValidVersion", 1);
        config.addProperty("isTest", true);
        config.addProperty("isGoogle", true);
        JsonArray moreApps = new JsonArray();
        moreApps.add(moreApp("com.example.moreapp1", 1));
        moreApps.add(moreApp("com.example.moreapp2", 2));
        config.add("moreapps", moreApps);
        config.addProperty("specialhtml", base() + "/page/update.html");
        config.addProperty("specialhtmlratio", 0.5f);
        config.addProperty("gl_banner", "stand-in-gl-banner");
        config.addProperty("gl_interstitial", "stand-in-gl-interstitial");
        config.addProperty("gl_native", "stand-in-gl-native");
        config.addProperty("fb_banner", "stand-in-fb-banner");
        config.addProperty("fb_interstitial", "stand-in-fb-interstitial");
        config.addProperty("fb_native", "stand-in-fb-native");
        config.addProperty("latestversionname", "1.0");
        config.addProperty("enabled", true);
        config.addProperty("popuptype", 1);
        config.addProperty("popupdata", base() + "/page/popup.html");
    }

    private JsonObject moreApp(String pkg, int cat) {
        JsonObject app = new JsonObject();
        app.addProperty("pg", pkg);
        List<String> names = frameNames(cat);
        app.addProperty("img", base() + "/thumb/" + cat + "/" + (names.isEmpty() ? "none" : names.get(0)) + ".png");
        return app;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/api/user/Events")) {
                send(ex, 200, "application/json", api(readAll(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/fail")) {
                record("fail");
                send(ex, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
            } else if ((m = THUMB.matcher(path)).matches() && image(m).isFile()) {
                record("thumb");
                send(ex, 200, "image/png", Files.readAllBytes(image(m).toPath()));
            } else if ((m = FILE.matcher(path)).matches() && image(m).isFile()) {
                record("file");
                send(ex, 200, "application/zip", zip(image(m)));
            } else if ((m = PAGE.matcher(path)).matches()) {
                record("page");
                String html = "<html><body><h1>" + m.group(1) + "</h1><p>Stand-in page.</p></body></html>";
                send(ex, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
            } else {
                record("notfound");
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private File image(Matcher m) {
        return new File(new File(dataDir, m.group(1)), m.group(2) + ".png");
    }

    /** Answers one API request: {"data": URL-encoded encrypted response}. */
    String api(String body) throws Exception {
        String key = key();
        JsonObject response;
        String act = "unknown";
        try {
            JsonObject outer = new JsonParser().parse(body).getAsJsonObject();
            String request = decrypt(key, outer.get("data").getAsString());
            JsonObject req = new JsonParser().parse(request).getAsJsonObject();
            act = req.has("act") ? req.get("act").getAsString() : "unknown";
            if (act.equals("init")) {
                JsonObject data = new JsonObject();
                data.addProperty("uid", UID);
                response = ok(data);
            } else if (act.equals("config")) {
                JsonElement data;
                synchronized (config) {
                    data = config.deepCopy();
                }
                response = ok(data);
            } else if (act.equals("frames")) {
                response = ok(frames(req.get("page").getAsInt(), req.get("cat").getAsInt()));
            } else {
                act = "unknown";
                response = null;
            }
        } catch (Exception e) {
            act = "unknown";
            response = null;
        }
        if (response == null) {
            response = new JsonObject();
            response.addProperty("sts", false);
            response.addProperty("data", "Unknown request");
        }
        record(act);
        JsonObject outer = new JsonObject();
        outer.addProperty("data", URLEncoder.encode(encrypt(key, response.toString()), "UTF-8"));
        return outer.toString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("sts", true);
        response.add("data", data);
        return response;
    }

    /** One page of a category: category 0's page 1 starts with a type-1 item per other category. */
    private JsonObject frames(int page, int cat) {
        JsonArray items = new JsonArray();
        if (cat == 0 && page == 1) {
            for (int other : categories()) {
                List<String> names = frameNames(other);
                if (other != 0 && !names.isEmpty()) items.add(item(1, other, names.get(0)));
            }
        }
        List<String> names = frameNames(cat);
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < names.size() && i < page * PAGE_SIZE; i++) {
            items.add(item(0, cat, names.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("page", page);
        data.addProperty("cateid", cat);
        data.addProperty("fileurl", base() + "/file/");
        data.addProperty("thumburl", base() + "/thumb/");
        return data;
    }

    private static JsonObject item(int type, int cat, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("catid", cat);
        item.addProperty("file", cat + "/" + name + ".zip");
        item.addProperty("thumb", cat + "/" + name + ".png");
        item.addProperty("title", name);
        item.addProperty("credit", "Placeholder frame " + name + " by the stand-in server");
        return item;
    }

    /** Category folder numbers, ascending. */
    private List<Integer> categories() {
        List<Integer> cats = new ArrayList<>();
        String[] dirs = dataDir.list();
        if (dirs != null) {
            for (String dir : dirs) {
                if (dir.matches("\\d+") && new File(dataDir, dir).isDirectory()) cats.add(Integer.valueOf(dir));
            }
        }
        cats.sort(null);
        return cats;
    }

    /** PNG names (without .png) of a category, sorted. */
    private List<String> frameNames(int cat) {
        List<String> names = new ArrayList<>();
        String[] files = new File(dataDir, String.valueOf(cat)).list();
        if (files != null) {
            Arrays.sort(files);
            for (String file : files) {
                if (file.endsWith(".png")) names.add(file.substring(0, file.length() - 4));
            }
        }
        return names;
    }

    /** A zip holding the PNG under its file name, standard zip encryption, password key(). */
    private static byte[] zip(File png) throws Exception {
        File tmp = File.createTempFile("frame", ".zip");
        try {
            tmp.delete();
            ZipParameters params = new ZipParameters();
            params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            params.setEncryptFiles(true);
            params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            params.setPassword(key());
            new ZipFile(tmp).addFile(png, params);
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }

    private void record(String kind) {
        requests.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.endpoint());
        Thread.currentThread().join();
    }
}
