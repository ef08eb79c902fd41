// Part of the stand-in server (see StandInServer): the data, in memory, seeded from
// stubs/server/data.json (or the file of the setting standin.data). Records are JSON objects with a
// numeric "id", kept in named collections.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class Store {
    private final Map<String, List<JsonObject>> mCollections = new LinkedHashMap<>();
    /** Session id -> user id. */
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** Files stored by uploads, by key. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** What the server "sends" by other ways than HTTP (text messages) and what it is sent (crash reports). */
    public final List<String> outbox = new ArrayList<>();

    static Store load() throws IOException {
        Store store = new Store();
        store.reset();
        return store;
    }

    /** Back to the data of the data file: sessions, uploads and the outbox are dropped too. */
    public synchronized void reset() throws IOException {
        String file = System.getProperty("standin.data", "stubs/server/data.json");
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        mCollections.clear();
        sessions.clear();
        files.clear();
        outbox.clear();
        add(root);
        // each part of the app may keep its own seed data beside: stubs/server/data/*.json
        File[] parts = new File(new File(file).getParentFile(), "data").listFiles((dir, name) -> name.endsWith(".json"));
        if (parts != null) {
            Arrays.sort(parts);
            for (File part : parts) {
                add(JsonParser.parseString(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
    }

    private void add(JsonObject root) {
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            List<JsonObject> list = mCollections.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                list.add(element.getAsJsonObject());
            }
        }
    }

    public synchronized List<JsonObject> all(String collection) {
        return new ArrayList<>(mCollections.computeIfAbsent(collection, k -> new ArrayList<>()));
    }

    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : mCollections.computeIfAbsent(collection, k -> new ArrayList<>())) {
            if (test.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    public synchronized JsonObject find(String collection, long id) {
        for (JsonObject record : mCollections.computeIfAbsent(collection, k -> new ArrayList<>())) {
            if (record.has("id") && record.get("id").getAsLong() == id) {
                return record;
            }
        }
        return null;
    }

    /** Adds the record with the next free id, and returns it. */
    public synchronized JsonObject insert(String collection, JsonObject record) {
        List<JsonObject> list = mCollections.computeIfAbsent(collection, k -> new ArrayList<>());
        long max = 0;
        for (JsonObject existing : list) {
            max = Math.max(max, existing.get("id").getAsLong());
        }
        record.addProperty("id", max + 1);
        list.add(record);
        return record;
    }

    public synchronized boolean remove(String collection, long id) {
        return mCollections.computeIfAbsent(collection, k -> new ArrayList<>()).removeIf(r -> r.get("id").getAsLong() == id);
    }

    public synchronized void send(String message) {
        outbox.add(message);
        System.out.println("[stand-in server] " + message);
    }

    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public static JsonArray array(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(record);
        }
        return array;
    }
}
