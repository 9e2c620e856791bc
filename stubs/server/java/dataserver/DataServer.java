package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's data server at the *.example hosts: a small HTTP server on this machine's
 * loopback address. It answers by path, whatever the host: the JSON endpoints the app calls
 * (/Api/hwidailyFindData, /Api/hwidailyGroupData, /Api/getHwIdailyEverday,
 * /Api/getHwIdailyReward, /Api/getHwIdailyAudio; GET, query parameters page (from 1), pageSize
 * and id, others ignored), the picture files (/files/ENTRY_ID/FILE) and the audio tracks
 * (/audio/AUDIO_ID.wav, a short tone made on the fly). Answers are computed from Catalog, whose
 * URLs point at this server.
 */
public final class DataServer {
    public static final Pattern FILE = Pattern.compile("/files/([^/]+)/([a-z]+(\\.png)?)");
    public static final Pattern AUDIO = Pattern.compile("/audio/(audio-(\\d+))\\.wav");

    public final HttpServer server;

    public DataServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port, 0 for any free one. */
    public static DataServer start(int port) throws IOException {
        return new DataServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Catalog catalog = new Catalog(baseUrl(), LocalDate.now());
            Object data;
            if (path.equals("/Api/hwidailyFindData")) {
                Map<String, Object> find = new LinkedHashMap<>();
                List<Object> banners = new ArrayList<>(), recent = new ArrayList<>();
                for (List<Map<String, Object>> entries : catalog.groupEntries.values()) {
                    banners.add(entries.get(0));
                    recent.add(entries.get(entries.size() - 1));
                }
                find.put("banner", banners);
                find.put("data", recent);
                find.put("group_list", catalog.groups);
                data = find;
            } else if (path.equals("/Api/hwidailyGroupData")) {
                String id = query.getOrDefault("id", "");
                if (id.equals("all") && "999".equals(query.get("pageSize"))) {
                    List<Object> grouped = new ArrayList<>();
                    for (Map<String, Object> group : catalog.groups.subList(1, catalog.groups.size())) {
                        Map<String, Object> g = new LinkedHashMap<>(group);
                        g.put("data", page(catalog.groupEntries.get(group.get("id")), query));
                        grouped.add(g);
                    }
                    data = grouped;
                } else {
                    data = page(id.equals("all") ? catalog.allEntries() : catalog.groupEntries.get(id), query);
                }
            } else if (path.equals("/Api/getHwIdailyEverday")) {
                data = page(catalog.daily, query);
            } else if (path.equals("/Api/getHwIdailyReward")) {
                data = page(catalog.rewards, query);
            } else if (path.equals("/Api/getHwIdailyAudio")) {
                data = catalog.audio;
            } else {
                sendFile(exchange, path, catalog);
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", 1);
            answer.put("data", data);
            send(exchange, 200, "application/json; charset=utf-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public void sendFile(HttpExchange exchange, String path, Catalog catalog) throws IOException {
        Matcher file = FILE.matcher(path);
        Matcher audio = AUDIO.matcher(path);
        byte[] body = null;
        String type = "application/octet-stream";
        if (file.matches() && catalog.pictures.containsKey(file.group(1))) {
            try (InputStream in = DataServer.class.getResourceAsStream(
                    "pictures/" + catalog.pictures.get(file.group(1)) + "/" + file.group(2))) {
                body = in == null ? null : in.readAllBytes();
            }
            type = file.group(3) != null ? "image/png" : "text/plain; charset=utf-8";
        } else if (audio.matches() && catalog.audio.stream().anyMatch(a -> a.get("id").equals(audio.group(1)))) {
            body = tone(220 * Integer.parseInt(audio.group(2)));
            type = "audio/wav";
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, type, body);
        }
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page-th slice (from 1) of pageSize items; the whole list without pageSize, [] past the end. */
    public static List<Map<String, Object>> page(List<Map<String, Object>> items, Map<String, String> query) {
        if (items == null) {
            return new ArrayList<>();
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        int size = Integer.parseInt(query.getOrDefault("pageSize", String.valueOf(items.size())));
        long from = Math.min((long) (page - 1) * size, items.size());
        return items.subList((int) from, (int) Math.min(from + size, items.size()));
    }

    public static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    public static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.append(json.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return json.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder json = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                json.append(json.length() > 1 ? "," : "").append(toJson(item));
            }
            return json.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    /** One second of a sine tone as an 8 kHz, 8-bit mono WAV file. */
    public static byte[] tone(int hertz) {
        int rate = 8000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 36 + rate, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, 16, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 1, 2);
        writeInt(wav, rate, 4);
        writeInt(wav, rate, 4);
        writeInt(wav, 1, 2);
        writeInt(wav, 8, 2);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(wav, rate, 4);
        for (int i = 0; i < rate; i++) {
            wav.write(128 + (int) (100 * Math.sin(2 * Math.PI * hertz * i / rate)));
        }
        return wav.toByteArray();
    }

    public static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
