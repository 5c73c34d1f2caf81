/*
 * Stand-in for the servers the app talks to: an Xtream-style IPTV portal (player_api.php,
 * xmltv.php, stream files), a file host for the update APK, and the Firestore REST document store
 * that holds the app info. It answers from the files in DATA_DIR (accounts.json, categories.json,
 * streams.json, guide.json, documents/<collection>/<doc>.json, files/<name>); "{PORT}" in a
 * document becomes the port it listens on. JDK only:
 *
 *   java stubs/server/PortalServer.java PORT DATA_DIR      (PORT 0 picks a free port)
 *
 * It listens on 127.0.0.1 and prints "PortalServer listening on http://127.0.0.1:<port>".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
    private final Path data;
    private int port;

    PortalServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        portal.port = server.getAddress().getPort();
        server.createContext("/", ex -> {
            try {
                portal.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            }
        });
        server.start();
        System.out.println("PortalServer listening on http://127.0.0.1:" + portal.port);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path);
        Map<String, String> params = params(ex);
        int docs = path.indexOf("/documents/");
        // Only a path with exactly two segments after /documents/ (a collection and a document) is
        // looked up as a file, so a collection listing or a nested document falls to the 404
        // below, while Firestore's REST API answers a GET on a collection with its list of
        // documents and also serves documents in subcollections.
        Path file = path.contains("..") ? null : docs >= 0 && path.substring(docs + 11).split("/").length == 2
                ? data.resolve("documents/" + path.substring(docs + 11) + ".json")
                : path.startsWith("/files/") ? data.resolve(path.substring(1)) : null;
        if (file != null && Files.isRegularFile(file)) {
            send(ex, 200, docs >= 0 ? "application/json; charset=utf-8" : "application/vnd.android.package-archive",
                    docs >= 0 ? Files.readString(file).replace("{PORT}", "" + port).getBytes(UTF_8) : Files.readAllBytes(file));
            return;
        } else if (docs >= 0) {
            json(ex, 404, "{\"error\":{\"code\":404,\"message\":\"No document to get: " + path + "\",\"status\":\"NOT_FOUND\"}}");
            return;
        }
        String[] parts = path.split("/");
        boolean live = parts.length == 5 && parts[1].equals("live");
        Map<?, ?> account = find("accounts.json", "username", live ? parts[2] : params.get("username"),
                "password", live ? parts[3] : params.get("password"));
        if (path.equals("/player_api.php")) {
            playerApi(ex, account, params);
        } else if (path.equals("/xmltv.php") && account != null) {
            boolean refused = Boolean.TRUE.equals(account.get("epg_post_only")) && ex.getRequestMethod().equals("GET");
            send(ex, refused ? 401 : 200, "application/xml; charset=utf-8", (refused ? "" : xmltv()).getBytes(UTF_8));
        } else if (live && account != null && find("streams.json", "stream_id", parts[4].replaceAll("\\..*", ""), null, null) != null) {
            // MPEG-TS null packets (sync byte 0x47, PID 0x1FFF), or an HLS list of that file.
            byte[] ts = new byte[188 * 200];
            for (int i = 0; i < ts.length; i += 188) {
                System.arraycopy(new byte[]{0x47, 0x1F, (byte) 0xFF, 0x10}, 0, ts, i, 4);
            }
            boolean hls = parts[4].endsWith(".m3u8");
            send(ex, 200, hls ? "application/vnd.apple.mpegurl" : "video/mp2t", hls ? ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n"
                    + parts[4].replace(".m3u8", ".ts") + "\n").getBytes(UTF_8) : ts);
        } else {
            send(ex, path.equals("/xmltv.php") ? 401 : 404, "text/plain", "Not found".getBytes(UTF_8));
        }
    }

    void playerApi(HttpExchange ex, Map<?, ?> account, Map<String, String> params) throws IOException {
        if (account == null) {
            json(ex, 200, "{\"user_info\":{\"auth\":0}}");
            return;
        }
        boolean active = "Active".equals(account.get("status"));
        String action = params.get("action");
        if ("get_live_categories".equals(action)) {
            json(ex, 200, toJson(active ? read("categories.json") : List.of()));
        } else if ("get_live_streams".equals(action)) {
            List<Object> streams = new ArrayList<>();
            for (Object s : active ? (List<?>) read("streams.json") : List.of()) {
                String category = params.get("category_id");
                if (category == null || category.equals(String.valueOf(((Map<?, ?>) s).get("category_id")))) {
                    streams.add(s);
                }
            }
            json(ex, 200, toJson(streams));
        } else if (action == null) {
            Map<Object, Object> user = new LinkedHashMap<>(account);
            user.remove("epg_post_only");
            user.put("auth", 1);
            user.put("message", "");
            json(ex, 200, "{\"user_info\":" + toJson(user) + ",\"server_info\":{\"url\":\"127.0.0.1\",\"port\":\"" + port
                    + "\",\"server_protocol\":\"http\",\"timezone\":\"UTC\",\"timestamp_now\":" + System.currentTimeMillis() / 1000 + "}}");
        } else {
            // Any other action, such as the VOD, series or short-EPG actions of the Xtream player
            // API, gets an empty JSON array here instead of that portal's data.
            json(ex, 200, "[]");
        }
    }

    /** Programmes from two hours before now to six hours after, in each channel's slot length. */
    String xmltv() throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<?, ?> guide = (Map<?, ?>) read("guide.json");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"PortalServer\">\n");
        StringBuilder programmes = new StringBuilder();
        for (Object s : (List<?>) read("streams.json")) {
            Map<?, ?> stream = (Map<?, ?>) s;
            String id = esc(String.valueOf(stream.get("epg_channel_id"))), name = esc(String.valueOf(stream.get("name")));
            Map<?, ?> channel = (Map<?, ?>) guide.get(id);
            if (channel == null) {
                continue;
            }
            xml.append(" <channel id=\"").append(id).append("\"><display-name>")
                    .append(name).append("</display-name></channel>\n");
            long slot = ((Number) channel.get("minutes")).longValue() * 60000;
            List<?> titles = (List<?>) channel.get("titles");
            long now = System.currentTimeMillis();
            for (long t = now / slot * slot - 7200000; t < now + 6 * 3600000; t += slot) {
                String title = esc(String.valueOf(titles.get((int) (t / slot % titles.size()))));
                programmes.append(" <programme start=\"").append(format.format(new Date(t))).append("\" stop=\"")
                        .append(format.format(new Date(t + slot))).append("\" channel=\"").append(id)
                        .append("\"><title>").append(title).append("</title><desc>").append(title)
                        .append(" on ").append(name).append("</desc></programme>\n");
            }
        }
        return xml.append(programmes).append("</tv>\n").toString();
    }

    /** The first entry of the file's list whose key (and key2) have the given values as text. */
    Map<?, ?> find(String file, String key, String value, String key2, String value2) throws IOException {
        for (Object o : (List<?>) read(file)) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (String.valueOf(m.get(key)).equals(value) && (key2 == null || String.valueOf(m.get(key2)).equals(value2))) {
                return m;
            }
        }
        return null;
    }

    Object read(String name) throws IOException {
        return new Json(Files.readString(data.resolve(name))).value();
    }

    /** The query's parameters, then those of a url-encoded or multipart/form-data body. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split > 0 && name > 0 && name < split) {
                    String value = part.substring(split + 4);
                    params.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                            value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(body, params);
        }
        return params;
    }

    static void form(String text, Map<String, String> params) {
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String toJson(Object v) {
        if (v instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) v).forEach((k, x) -> j.add(toJson(k) + ":" + toJson(x)));
            return j.toString();
        }
        if (v instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((List<?>) v).forEach(x -> j.add(toJson(x)));
            return j.toString();
        }
        if (v instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        return String.valueOf(v);
    }

    /** A small JSON reader: objects, arrays, strings, numbers (Long or Double), true, false, null. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<Object, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (i++; skip() != (c == '{' ? '}' : ']'); ) {
                    Object v = value();
                    if (c == '[') {
                        list.add(v);
                    } else if (skip() == ':' && ++i > 0) {
                        map.put(v, value());
                    }
                    if (skip() == ',') i++;
                }
                i++;
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char d = s.charAt(i);
                    if (d == '\\') {
                        d = s.charAt(++i);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else {
                            d = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(d));
                        }
                    }
                    b.append(d);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            switch (word) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default: return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
            }
        }

        char skip() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }
    }
}
