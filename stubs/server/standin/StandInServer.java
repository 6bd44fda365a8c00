/*
 * Stand-in for the app's servers (the v3 "studyhub" API, the older learnapp index.php/get_nce API,
 * the speech-score endpoints, the WeChat sign-in token endpoint and the media file hosts), which
 * can't be had. A small working replacement on 127.0.0.1: replies are computed from data.json and
 * from what the app posts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The server. Every URL the app calls arrives rewritten as {@code <base>/<original host>/<path>},
 * so the first path segment is the original host and the rest is dispatched:
 * {@code v3/<Controller>/<action>} (one form field JsonData), {@code index.php/api/<name>} and
 * {@code get_nce/<name>} (plain form fields), {@code .../api/stt} (speech score), and media files.
 */
public class StandInServer {

    /** Per media file ending: the placeholder file served for it (null: a picture drawn from the name) and its content type. */
    private static final String[][] MEDIA = {
            {".png", null, "image/png"}, {".jpg", null, "image/jpeg"}, {".jpeg", null, "image/jpeg"},
            {".gif", "tiny.gif", "image/gif"}, {".mp4", "tiny.mp4", "video/mp4"}, {".amr", "tiny.amr", "audio/amr"},
            {".pcm", "tiny.pcm", "application/octet-stream"}, {".wav", "tiny.wav", "audio/wav"}, {".mp3", "tiny.wav", "audio/wav"},
            {".apk", "tiny.apk", "application/vnd.android.package-archive"}};

    private final HttpServer server;
    private final Replies replies;
    private final Map<String, List<Map<String, String>>> log = new HashMap<String, List<Map<String, String>>>();

    private StandInServer(HttpServer server, Replies replies) {
        this.server = server;
        this.replies = replies;
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final StandInServer standIn = new StandInServer(http, new Replies(Replies.loadData()));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                standIn.handle(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", the value for the app's server setting. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /**
     * The parameters of every request the app made to an endpoint, oldest first, by action: the
     * last path segment ("userlogin2", "word_task", "submitjsontest", "addword", "audioscore",
     * "user_completed_task", ...). v3 requests give the fields of their JsonData.
     */
    public List<Map<String, String>> posted(String action) {
        synchronized (log) {
            List<Map<String, String>> list = log.get(action);
            return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(list);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer standIn = start(port);
        System.out.println("server stand-in listening on " + standIn.base());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.read(exchange);
            List<String> segments = new ArrayList<String>();
            for (String s : exchange.getRequestURI().getRawPath().split("/")) {
                if (s.length() > 0) {
                    segments.add(urlDecode(s));
                }
            }
            List<String> path = segments.size() > 1 ? segments.subList(1, segments.size()) : new ArrayList<String>();
            String action = path.isEmpty() ? "" : path.get(path.size() - 1);

            if (path.size() == 3 && path.get(0).equals("v3")) {
                Map<String, String> json = request.jsonData();
                record(action, json);
                byte[] body = replies.v3(path.get(1), action, json, request).getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=utf-8", body);
                return;
            }
            String name = media(request.fields.get("filename")) != null ? request.fields.get("filename") : action;
            String[] media = media(name);
            // Any request whose name ends in a known media extension gets placeholder content
            // instead of the named file. Pictures are a drawn 8×8 solid colour, and other types
            // are one fixed small file per extension, so an .mp3 comes back as WAV data. A real
            // file host returns the stored file itself.
            if (media != null && !isLegacyEndpoint(path)) {
                serveMedia(exchange, name, media);
                return;
            }
            if (action.equals("access_token") && path.contains("oauth2")) {
                record(action, request.fields);
                send(exchange, 200, "application/json; charset=utf-8",
                        "{\"errcode\":40029,\"errmsg\":\"invalid code\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (isLegacyEndpoint(path)) {
                record(action, request.fields);
                String reply = replies.legacy(path.get(path.size() - 2), action, request);
                if (reply != null) {
                    send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain; charset=utf-8", ("no such endpoint: " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean isLegacyEndpoint(List<String> path) {
        if (path.size() < 2) {
            return false;
        }
        String family = path.get(path.size() - 2);
        return family.equals("api") || family.equals("get_nce");
    }

    private void record(String action, Map<String, String> params) {
        synchronized (log) {
            List<Map<String, String>> list = log.get(action);
            if (list == null) {
                list = new ArrayList<Map<String, String>>();
                log.put(action, list);
            }
            list.add(new LinkedHashMap<String, String>(params));
        }
    }

    /** The MEDIA entry of a file name, or null. A request names its file by its "filename" parameter, else its last path segment. */
    private static String[] media(String name) {
        for (String[] media : MEDIA) {
            if (name != null && name.toLowerCase(Locale.ROOT).endsWith(media[0])) {
                return media;
            }
        }
        return null;
    }

    private void serveMedia(HttpExchange exchange, String name, String[] media) throws IOException {
        byte[] bytes = media[1] == null ? picture(name, media[0].substring(1)) : resource("media/" + media[1]);
        if (bytes == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("no media " + media[1]).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, media[2], bytes);
    }

    /** A small picture in one solid colour whose hue comes from the file's name, so pictures tell apart; format as ImageIO names it. */
    private static byte[] picture(String name, String format) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
        for (int k = 0; k < 64; k++) {
            image.setRGB(k % 8, k / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** A file of this folder: from the class path (/standin/...), else from stubs/server/standin/. */
    static byte[] resource(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
        if (in == null) {
            String dir = System.getProperty("standin.dir", "stubs/server/standin");
            File file = new File(dir, name);
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** One request: its query and form (url-encoded or multipart) fields, and uploaded files. */
    static class Request {
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                request.parseForm(query);
            }
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                request.parseMultipart(body, contentType);
            } else if (body.length > 0) {
                request.parseForm(new String(body, StandardCharsets.UTF_8));
            }
            return request;
        }

        /** The fields of the v3 JsonData field, every value as a string. */
        Map<String, String> jsonData() {
            Map<String, String> map = new LinkedHashMap<String, String>();
            String json = fields.get("JsonData");
            if (json != null && json.trim().startsWith("{")) {
                com.google.gson.JsonObject object = new com.google.gson.Gson().fromJson(json, com.google.gson.JsonObject.class);
                for (Map.Entry<String, com.google.gson.JsonElement> e : object.entrySet()) {
                    com.google.gson.JsonElement v = e.getValue();
                    map.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
            return map;
        }

        private void parseForm(String form) {
            for (String pair : form.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : urlDecode(pair.substring(eq + 1));
                fields.put(key, value);
            }
        }

        private void parseMultipart(byte[] body, String contentType) {
            String boundary = null;
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = part.substring(9).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = headerParam(headers, "name");
                if (name != null) {
                    if (headerParam(headers, "filename") != null) {
                        files.put(name, content);
                    } else {
                        fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerParam(String headers, String param) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                    continue;
                }
                for (String piece : line.split(";")) {
                    piece = piece.trim();
                    if (piece.startsWith(param + "=")) {
                        return piece.substring(param.length() + 1).replace("\"", "");
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
