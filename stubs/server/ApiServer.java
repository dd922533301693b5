// Stand-in for the online API the app talks to; it is not that service. It answers from data.json
// beside it: the video calls in the shape of the YouTube Data API v3 (search, videos, channels,
// commentThreads), the app's own calls (songs, tracks, config, play report) as plain JSON, and it
// serves the audio files and thumbnails its answers point at.
// Start: java stubs/server/ApiServer.java PORT [DATA_FILE]   (PORT 0 takes a free port; the port is printed)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class ApiServer {

    final Map<String, Object> data;
    final Map<String, Long> reports = new LinkedHashMap<>();

    ApiServer(Map<String, Object> data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args.length > 1 ? args[1] : Files.exists(Path.of("data.json")) ? "data.json" : "stubs/server/data.json");
        @SuppressWarnings("unchecked")
        ApiServer api = new ApiServer((Map<String, Object>) new Json(Files.readString(file)).value());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("ApiServer listening on " + server.getAddress().getPort());
    }

    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Error bodies carry only a code and a message. The YouTube Data API's error object also has
     * an errors list with a reason, so code that reads that reason finds none here.
     */
    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> q = query(ex);
            String path = ex.getRequestURI().getPath();
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Object out;
            synchronized (this) {
                out = route(path, q, base);
            }
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = path.endsWith(".wav") ? "audio/wav" : "image/png";
            } else {
                body = Json.write(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Failure f) {
            code = f.code;
            body = Json.write(map("error", map("code", code, "message", f.getMessage()))).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            body = Json.write(map("error", map("code", code, "message", String.valueOf(e)))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((raw == null ? "" : raw) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /**
     * Every call ignores the key and part parameters, so no API key is needed and each resource
     * comes back with all its parts. The YouTube Data API requires a key or OAuth and returns only
     * the parts asked for.
     */
    Object route(String path, Map<String, String> q, String base) {
        switch (path) {
            case "/youtube/v3/search":
                return search(q, base);
            case "/youtube/v3/videos":
                return videos(q, base);
            case "/youtube/v3/channels":
                return channels(q, base);
            case "/youtube/v3/commentThreads":
                return comments(q, base);
            case "/api/config":
                return data.get("config");
            case "/api/report":
                return report(q);
            case "/api/songs/search":
                return songs(byPlays(songsWhere(s -> matches(words(q.get("q")), s, "title", "artist", "album"))), base);
            case "/api/songs/top":
                return songs(page(byPlays(songsWhere(s -> blank(q.get("category")) || q.get("category").equalsIgnoreCase(str(s, "genre")))),
                        num(q.get("offset")), num(q.getOrDefault("maxResults", "50"))), base);
            case "/api/songs/trending":
                return songs(byWeek(songsWhere(s -> true)), base);
            case "/api/songs/category":
                return songs(byPlays(songsWhere(s -> need(q, "id").equalsIgnoreCase(str(s, "genre")))), base);
            case "/api/songs/videos":
                return songs(songsWhere(s -> List.of(need(q, "id").split(",")).contains(str(s, "videoId"))), base);
            case "/api/songs/chart":
                return chart(need(q, "id"), base);
            case "/api/songs/playlist":
                return playlist(need(q, "name"), q.get("country"), base);
            case "/api/songs/collection":
                return playlist(need(q, "id"), null, base);
            case "/api/track":
                return track(need(q, "url"), base);
            default:
                if (path.startsWith("/audio/") && path.endsWith(".wav")) {
                    return wav(find("songs", "id", path.substring(7, path.length() - 4), "song"));
                }
                if (path.startsWith("/img/") && path.endsWith(".png")) {
                    return png(path.substring(5, path.length() - 4));
                }
                throw new Failure(404, "no such call: " + path);
        }
    }

    // ---- YouTube-shaped calls ----

    Object search(Map<String, String> q, String base) {
        // Results are always videos, whatever the type parameter says. A YouTube search also
        // returns channels and playlists unless type=video is given.
        List<Map<String, Object>> found;
        if (!blank(q.get("relatedToVideoId"))) {
            Map<String, Object> to = find("videos", "id", q.get("relatedToVideoId"), "video");
            List<Object> tags = list(to.get("tags"));
            found = list("videos").stream()
                    .filter(v -> v != to && (shared(tags, v) > 0 || str(v, "channelId").equals(str(to, "channelId"))))
                    .sorted(Comparator.comparingInt((Map<String, Object> v) -> -shared(tags, v)).thenComparing(this::views, Comparator.reverseOrder()))
                    .collect(Collectors.toList());
        } else if (!blank(q.get("channelId"))) {
            find("channels", "id", q.get("channelId"), "channel");
            found = list("videos").stream().filter(v -> str(v, "channelId").equals(q.get("channelId")))
                    .sorted(Comparator.comparing((Map<String, Object> v) -> str(v, "publishedAt")).reversed())
                    .collect(Collectors.toList());
        } else {
            List<String> words = words(q.get("q"));
            found = list("videos").stream().filter(v -> matches(words, v, "title", "description", "tags"))
                    .sorted(Comparator.comparingInt((Map<String, Object> v) -> -hits(words, str(v, "title"))).thenComparing(this::views, Comparator.reverseOrder()))
                    .collect(Collectors.toList());
        }
        // Each search result here also carries contentDetails with the duration, which a YouTube
        // search result does not have.
        return youtubeList("youtube#searchListResponse", found, q, v -> map("kind", "youtube#searchResult",
                "id", map("kind", "youtube#video", "videoId", v.get("id")), "snippet", snippet(v, base),
                "contentDetails", map("duration", isoDuration(num(v.get("duration"))))));
    }

    Object videos(Map<String, String> q, String base) {
        List<Map<String, Object>> found;
        // chart=trending is answered here by views per day. The YouTube videos call accepts only
        // mostPopular as a chart value.
        if ("mostPopular".equals(q.get("chart"))) {
            found = list("videos").stream().sorted(Comparator.comparing(this::views).reversed()).collect(Collectors.toList());
        } else if ("trending".equals(q.get("chart"))) {
            // Views per day since publishing, counted up to the newest video's day.
            Instant now = list("videos").stream().map(v -> Instant.parse(str(v, "publishedAt"))).max(Comparator.naturalOrder()).orElse(Instant.EPOCH);
            found = list("videos").stream().sorted(Comparator.comparingDouble((Map<String, Object> v) ->
                    -views(v) / (double) (1 + ChronoUnit.DAYS.between(Instant.parse(str(v, "publishedAt")), now)))).collect(Collectors.toList());
        } else {
            List<String> ids = List.of(need(q, "id").split(","));
            found = list("videos").stream().filter(v -> ids.contains(str(v, "id"))).collect(Collectors.toList());
        }
        return youtubeList("youtube#videoListResponse", found, q, v -> map("kind", "youtube#video", "id", v.get("id"),
                "snippet", snippet(v, base), "contentDetails", map("duration", isoDuration(num(v.get("duration")))),
                "statistics", map("viewCount", String.valueOf(views(v)), "likeCount", String.valueOf(v.get("likeCount")))));
    }

    Object channels(Map<String, String> q, String base) {
        // An unknown channel id gives 404 here. The YouTube channels call answers the same request
        // with an empty items list.
        Map<String, Object> c = find("channels", "id", need(q, "id"), "channel");
        long videoCount = list("videos").stream().filter(v -> str(v, "channelId").equals(str(c, "id"))).count();
        return youtubeList("youtube#channelListResponse", List.of(c), q, x -> map("kind", "youtube#channel", "id", c.get("id"),
                "snippet", map("title", c.get("title"), "description", c.get("description"), "publishedAt", c.get("publishedAt"),
                        "thumbnails", thumbnails(base, str(c, "id"))),
                "statistics", map("subscriberCount", String.valueOf(c.get("subscriberCount")), "videoCount", String.valueOf(videoCount))));
    }

    Object comments(Map<String, String> q, String base) {
        String videoId = need(q, "videoId");
        find("videos", "id", videoId, "video");
        List<Map<String, Object>> found = list("comments").stream().filter(c -> videoId.equals(str(c, "videoId")))
                .sorted(Comparator.comparing((Map<String, Object> c) -> str(c, "publishedAt")).reversed()).collect(Collectors.toList());
        return youtubeList("youtube#commentThreadListResponse", found, q, c -> map("kind", "youtube#commentThread", "id", c.get("id"),
                "snippet", map("videoId", videoId, "totalReplyCount", 0, "topLevelComment", map("kind", "youtube#comment", "id", c.get("id"),
                        "snippet", map("authorDisplayName", c.get("author"), "authorProfileImageUrl", base + "/img/" + URLEncoder.encode(str(c, "author"), StandardCharsets.UTF_8) + ".png",
                                "textDisplay", c.get("text"), "publishedAt", c.get("publishedAt"), "likeCount", c.get("likeCount"))))));
    }

    Map<String, Object> youtubeList(String kind, List<Map<String, Object>> all, Map<String, String> q,
            java.util.function.Function<Map<String, Object>, Object> item) {
        // The offset parameter belongs to this server; the YouTube API pages only by pageToken.
        // maxResults is used as given with a default of 5. YouTube caps it at 50 for search and
        // videos and at 100 for commentThreads, and defaults commentThreads to 20.
        int start = blank(q.get("pageToken")) ? num(q.get("offset")) : fromToken(q.get("pageToken"));
        int max = num(q.getOrDefault("maxResults", "5"));
        Map<String, Object> out = map("kind", kind);
        if (start + max < all.size()) {
            out.put("nextPageToken", token(start + max));
        }
        if (start > 0) {
            out.put("prevPageToken", token(Math.max(0, start - max)));
        }
        out.put("pageInfo", map("totalResults", all.size(), "resultsPerPage", max));
        out.put("items", page(all, start, max).stream().map(item).collect(Collectors.toList()));
        return out;
    }

    Map<String, Object> snippet(Map<String, Object> v, String base) {
        Map<String, Object> channel = find("channels", "id", str(v, "channelId"), "channel");
        return map("publishedAt", v.get("publishedAt"), "channelId", v.get("channelId"), "title", v.get("title"),
                "description", v.get("description"), "thumbnails", thumbnails(base, str(v, "id")), "channelTitle", channel.get("title"));
    }

    static Map<String, Object> thumbnails(String base, String id) {
        return map("default", map("url", base + "/img/" + id + ".png", "width", 120, "height", 90),
                "high", map("url", base + "/img/" + id + ".png", "width", 480, "height", 360));
    }

    static String token(int start) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("p" + start).getBytes(StandardCharsets.UTF_8));
    }

    static int fromToken(String token) {
        String s = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
        if (!s.startsWith("p")) {
            throw new Failure(400, "invalid pageToken");
        }
        return Integer.parseInt(s.substring(1));
    }

    /**
     * Zero parts are kept, so 59 s gives PT0M59S and 3600 s gives PT1H0M0S, where YouTube writes
     * PT59S and PT1H.
     */
    static String isoDuration(int seconds) {
        return "PT" + (seconds >= 3600 ? seconds / 3600 + "H" : "") + (seconds % 3600 / 60) + "M" + (seconds % 60) + "S";
    }

    long views(Map<String, Object> v) {
        return ((Number) v.get("viewCount")).longValue() + reports.getOrDefault(str(v, "id"), 0L);
    }

    Object report(Map<String, String> q) {
        Map<String, Object> v = find("videos", "id", need(q, "videoId"), "video");
        reports.merge(str(v, "id"), 1L, Long::sum);
        return map("videoId", v.get("id"), "viewCount", views(v));
    }

    // ---- the app's own song calls ----

    Object chart(String id, String base) {
        List<Map<String, Object>> ranked = byWeek(songsWhere(s -> "all".equalsIgnoreCase(id) || id.equalsIgnoreCase(str(s, "genre"))));
        if (ranked.isEmpty()) {
            throw new Failure(404, "no chart " + id);
        }
        Map<String, Object> out = songs(ranked, base);
        List<Object> items = list(out.get("songs"));
        for (int i = 0; i < items.size(); i++) {
            ((Map<String, Object>) items.get(i)).put("rank", i + 1);
        }
        out.put("chart", id);
        return out;
    }

    Object playlist(String name, String country, String base) {
        Map<String, Object> pl = list("playlists").stream()
                .filter(p -> name.equalsIgnoreCase(str(p, "id")) || name.equalsIgnoreCase(str(p, "name")))
                .min(Comparator.comparingInt(p -> !blank(country) && country.equalsIgnoreCase(str(p, "country")) ? 0 : 1))
                .orElseThrow(() -> new Failure(404, "no playlist " + name));
        List<Map<String, Object>> songs = list(pl.get("songs")).stream().map(id -> find("songs", "id", (String) id, "song")).collect(Collectors.toList());
        Map<String, Object> out = songs(songs, base);
        out.put("id", pl.get("id"));
        out.put("name", pl.get("name"));
        return out;
    }

    Object track(String url, String base) {
        // The id is the v= parameter of a watch link, else the last path segment without extension.
        int v = url.indexOf("v=");
        String id = v >= 0 ? url.substring(v + 2).split("&")[0] : url.replaceAll("[?#].*", "").replaceAll(".*/", "").replaceAll("\\..*", "");
        Map<String, Object> s = list("songs").stream()
                .filter(x -> id.equals(str(x, "id")) || id.equals(str(x, "trackId")) || id.equals(str(x, "videoId")))
                .findFirst().orElseThrow(() -> new Failure(404, "no track for " + url));
        Map<String, Object> out = song(s, base);
        out.put("id", s.get("trackId"));
        return out;
    }

    Map<String, Object> songs(List<Map<String, Object>> songs, String base) {
        return map("songs", songs.stream().map(s -> song(s, base)).collect(Collectors.toList()));
    }

    static Map<String, Object> song(Map<String, Object> s, String base) {
        Map<String, Object> out = new LinkedHashMap<>(s);
        out.put("thumbnail", base + "/img/" + s.get("id") + ".png");
        out.put("url", base + "/audio/" + s.get("id") + ".wav");
        out.put("sourceId", s.get("id"));
        out.put("sourceInfo", "audio/wav");
        return out;
    }

    List<Map<String, Object>> songsWhere(Predicate<Map<String, Object>> p) {
        return list("songs").stream().filter(p).collect(Collectors.toList());
    }

    static List<Map<String, Object>> byPlays(List<Map<String, Object>> l) {
        l.sort(Comparator.comparingLong((Map<String, Object> s) -> ((Number) s.get("plays")).longValue()).reversed());
        return l;
    }

    static List<Map<String, Object>> byWeek(List<Map<String, Object>> l) {
        l.sort(Comparator.comparingLong((Map<String, Object> s) -> ((Number) s.get("weekPlays")).longValue()).reversed());
        return l;
    }

    // ---- served files ----

    static byte[] wav(Map<String, Object> song) {
        // One second of a tone whose pitch follows the song id: 8 kHz, 8-bit mono PCM.
        int rate = 8000;
        double freq = 220 + Math.floorMod(str(song, "id").hashCode(), 440);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + rate, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, rate, 4);
        for (int i = 0; i < rate; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }

    static byte[] png(String id) {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = id.hashCode() & 0xffffff;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, y < 40 ? rgb : ~rgb & 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- data helpers ----

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object o) {
        return o == null ? new ArrayList<>() : (List<T>) o;
    }

    Map<String, Object> find(String key, String field, String value, String what) {
        return list(key).stream().filter(m -> value.equals(str(m, field))).findFirst()
                .orElseThrow(() -> new Failure(404, "no " + what + " " + value));
    }

    static String need(Map<String, String> q, String key) {
        if (blank(q.get(key))) {
            throw new Failure(400, "missing " + key);
        }
        return q.get(key);
    }

    static String str(Map<String, Object> m, String key) {
        Object o = m.get(key);
        return o == null ? "" : o.toString();
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int num(Object o) {
        return o == null || o.toString().isEmpty() ? 0 : (int) Double.parseDouble(o.toString());
    }

    static List<String> words(String q) {
        List<String> out = new ArrayList<>();
        for (String w : (q == null ? "" : q).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    static boolean matches(List<String> words, Map<String, Object> m, String... fields) {
        StringBuilder text = new StringBuilder();
        for (String f : fields) {
            text.append(' ').append(str(m, f));
        }
        String t = text.toString().toLowerCase(Locale.ROOT);
        return words.stream().allMatch(t::contains);
    }

    static int hits(List<String> words, String title) {
        String t = title.toLowerCase(Locale.ROOT);
        return (int) words.stream().filter(t::contains).count();
    }

    static int shared(List<Object> tags, Map<String, Object> v) {
        return (int) list(v.get("tags")).stream().filter(tags::contains).count();
    }

    static <T> List<T> page(List<T> all, int start, int max) {
        return all.subList(Math.min(start, all.size()), Math.min(start + max, all.size()));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A small JSON reader and writer (objects, arrays, strings, numbers, booleans, null). */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String key = string();
                    skip();
                    expect(':');
                    m.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String n = s.substring(start, i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"';) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(c);
                    }
                } else {
                    b.append(c);
                }
            }
            return b.toString();
        }

        void expect(char c) {
            if (s.charAt(i++) != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                String sep = "";
                for (Object e : (List<?>) o) {
                    b.append(sep);
                    write(e, b);
                    sep = ",";
                }
                b.append(']');
            } else if (o instanceof String) {
                b.append('"');
                for (char c : ((String) o).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(o);
            }
        }
    }
}
