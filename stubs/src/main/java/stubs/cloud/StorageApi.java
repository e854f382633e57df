/*
 * Stand-in for the WoCloud storage API (stubs/), written from this project's callers: the /sapi/ calls
 * of AbstractWoStorage, WoStorageServiceImpl and WoStorageServicePath. Folders are kept in memory,
 * file contents in the data folder; a request without a valid access-token header gets 401. A listing
 * leaves out "backupfiles" when the folder holds nothing.
 */
package stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class StorageApi {

    private static final String ROOT_ID = "-1";

    private static final String FOLDER = "bfolder";

    private final int port;

    private final Path data;

    private final Set<String> tokens;

    private final Map<String, Item> items = new ConcurrentHashMap<String, Item>();

    private final AtomicLong nextId = new AtomicLong(1000);

    private HttpServer server;

    private static class Item {
        String id;
        String name;
        String parentId;
        String sourceUri;
        long size;
        long creationdate = System.currentTimeMillis();
        long received;
    }

    StorageApi(int port, Path data, Set<String> tokens) {
        this.port = port;
        this.data = data;
        this.tokens = tokens;
    }

    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sapi/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("access-token")))) {
            send(exchange, 401, null);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubCloud.form(String.valueOf(exchange.getRequestURI().getRawQuery()));
        String action = query.getOrDefault("action", "");
        String type = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals("/sapi/backup/pageitem")) {
            list(exchange, StubCloud.form(new String(body, StandardCharsets.UTF_8)));
        } else if (action.equals("save") && path.startsWith("/sapi/upload/")) {
            upload(exchange, body);
        } else if (action.equals("save") || action.equals("save-metadata")) {
            JsonObject meta = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data");
            Item item = new Item();
            item.id = String.valueOf(nextId.incrementAndGet());
            item.name = StubCloud.text(meta, "name");
            item.parentId = StubCloud.text(meta, meta.has("parentId") ? "parentId" : "folderId");
            item.sourceUri = type;
            item.size = meta.has("size") ? meta.get("size").getAsLong() : 0;
            if (meta.has("creationdate")) {
                item.creationdate = creationdate(StubCloud.text(meta, "creationdate"));
            }
            items.put(item.id, item);
            reply(exchange, "id", item.id);
        } else if (action.equals("move")) {
            JsonObject move = JsonParser.parseString(new String(body, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data");
            int moved = 0;
            for (JsonElement id : move.getAsJsonArray("ids")) {
                Item item = items.get(id.getAsString());
                if (item != null) {
                    item.parentId = StubCloud.text(move, "folderid");
                    moved++;
                }
            }
            reply(exchange, "results", String.valueOf(moved));
        } else if (action.equals("delete")) {
            String ids = StubCloud.form(new String(body, StandardCharsets.UTF_8)).get("id");
            int deleted = 0;
            for (JsonElement id : JsonParser.parseString(ids).getAsJsonObject().getAsJsonArray("ids")) {
                deleted += delete(id.getAsString());
            }
            reply(exchange, "results", String.valueOf(deleted));
        } else if (action.equals("download")) {
            Item item = items.get(query.getOrDefault("id", ""));
            if (item == null || FOLDER.equals(item.sourceUri)) {
                send(exchange, 344, null);
            } else {
                send(exchange, 200, Files.readAllBytes(content(item)));
            }
        } else {
            send(exchange, 400, null);
        }
    }

    private void list(HttpExchange exchange, Map<String, String> form) throws IOException {
        String parentId = form.getOrDefault("parentid", ROOT_ID);
        String search = form.getOrDefault("search", "");
        JsonArray files = new JsonArray();
        for (Item item : items.values()) {
            if (parentId.equals(item.parentId) && item.name.contains(search)) {
                JsonObject file = new JsonObject();
                file.addProperty("id", item.id);
                file.addProperty("name", item.name);
                file.addProperty("sourceUri", item.sourceUri);
                if (!FOLDER.equals(item.sourceUri)) {
                    file.addProperty("url", "/sapi/media/" + item.sourceUri + ";fclusterid=null?id=" + item.id);
                }
                file.addProperty("size", item.size);
                file.addProperty("creationdate", item.creationdate);
                files.add(file);
            }
        }
        JsonObject list = new JsonObject();
        if (files.size() > 0) {
            list.add("backupfiles", files);
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalcount", files.size());
        result.add("data", list);
        send(exchange, 200, result.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A whole file, one "Content-Range: bytes first-last/size" part, or a status query answered by 308 and the Range received. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        Item item = items.get(String.valueOf(exchange.getRequestHeaders().getFirst("x-wocloud-id")));
        if (item == null) {
            send(exchange, 344, null);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        if (range != null && range.startsWith("bytes */")) {
            exchange.getResponseHeaders().add("Range", "0-" + Math.max(item.received - 1, 0));
            send(exchange, 308, null);
            return;
        }
        long first = range == null ? 0 : Long.parseLong(range.substring("bytes ".length(), range.indexOf('-')));
        try (RandomAccessFile file = new RandomAccessFile(content(item).toFile(), "rw")) {
            file.seek(first);
            file.write(body);
        }
        item.received = Math.max(item.received, first + body.length);
        send(exchange, 200, null);
    }

    private int delete(String id) throws IOException {
        Item item = items.remove(id);
        if (item == null) {
            return 0;
        }
        Files.deleteIfExists(content(item));
        List<Item> children = new ArrayList<Item>();
        for (Item child : items.values()) {
            if (id.equals(child.parentId)) {
                children.add(child);
            }
        }
        for (Item child : children) {
            delete(child.id);
        }
        return 1;
    }

    /** "yyyyMMddTHHmmssZ" in UTC as milliseconds; 0 when it is not a date of that form. */
    private static long creationdate(String text) {
        try {
            return LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"))
                    .toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    private Path content(Item item) {
        return data.resolve(item.id);
    }

    private static void reply(HttpExchange exchange, String key, String value) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
