package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the classifieds site behind the app's host_address, which can't be had here: a
 * small HTTP server on this machine's loopback that answers the app's form POSTs (field action:
 * getIndex, getHomePosts, getFavorite, getSearch) from a JSON data file, computing each answer,
 * and serves the files beside that data file, such as the images it names.
 *
 * <p>The data: {"posts": [{id, title, image, link}], "slider": [{image, link}], "top_nav":
 * [{title, value}], "fixed_search", "primary_color", "blog_name"}. An image, link or menu value
 * given as a path is answered as a full address on this server.
 *
 * <p>Run: SiteServer [port [data file]], by default 8765 and data.json beside this file.
 */
public class SiteServer {
    private static final int PAGE_SIZE = 10;
    private final HttpServer server;
    private final JSONObject data;
    private final File folder;

    private SiteServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        folder = dataFile.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static SiteServer start(int port, File dataFile) throws IOException, JSONException {
        return new SiteServer(port, dataFile);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
                new File(args.length > 1 ? args[1] : "stubs/jvm/site/data.json"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                String answer = answer(readForm(exchange), base);
                if (answer == null) {
                    send(exchange, 400, "text/plain", "unknown action".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                String type = Files.probeContentType(file.toPath());
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(Map<String, String> form, String base) throws JSONException {
        JSONArray posts = data.getJSONArray("posts");
        JSONArray answer = new JSONArray();
        switch (form.getOrDefault("action", "")) {
            case "getIndex":
                JSONObject index = new JSONObject(data.toString());
                index.remove("posts");
                index.put("feed", resolve(page(posts, 1), base));
                index.put("slider", resolve(data.optJSONArray("slider"), base));
                index.put("top_nav", resolve(data.optJSONArray("top_nav"), base));
                return index.toString();
            case "getHomePosts":
                return resolve(page(posts, Integer.parseInt(form.get("page"))), base).toString();
            case "getFavorite":
                JSONArray ids = new JSONArray(form.get("ids"));
                for (int i = 0; i < posts.length(); i++) {
                    for (int j = 0; j < ids.length(); j++) {
                        if (posts.getJSONObject(i).optString("id").equals(ids.optString(j))) {
                            answer.put(posts.get(i));
                        }
                    }
                }
                return resolve(answer, base).toString();
            case "getSearch":
                String term = form.getOrDefault("term", "").toLowerCase(Locale.ROOT);
                for (int i = 0; i < posts.length(); i++) {
                    if (posts.getJSONObject(i).optString("title").toLowerCase(Locale.ROOT).contains(term)) {
                        answer.put(posts.get(i));
                    }
                }
                return resolve(answer, base).toString();
            default:
                return null;
        }
    }

    /** The posts of a page, counted from 1. */
    private static JSONArray page(JSONArray posts, int page) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(posts.length(), page * PAGE_SIZE); i++) {
            answer.put(posts.get(i));
        }
        return answer;
    }

    /** Copies of the items, with an image, link or menu value given as a path made a full address on base. */
    private static JSONArray resolve(JSONArray items, String base) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            for (String key : new String[]{"image", "link", "value"}) {
                String value = item.optString(key);
                if (!value.isEmpty() && !value.equalsIgnoreCase("false") && !value.contains("://")) {
                    item.put(key, base + value);
                }
            }
            answer.put(item);
        }
        return answer;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
