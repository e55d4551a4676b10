/*
 * Part of the stub server (stubs/): the small in-memory stand-in for the app's backend, which can't be had.
 * The in-memory store, loaded from stubs/seed.json.
 */
package com.tallevia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * The seed's JSON tree, kept as it is: each top-level key is a collection (an array of objects, e.g.
 * "patients") or a table (an object); keys starting with "_" are comments. "{host}" in the seed text becomes
 * the server's base URL. Objects returned are the live ones: changing them changes the store.
 *
 * <p>Every method is synchronized; the server also runs each handler under this lock.
 */
public final class Store {

    private final Path seed;
    private final String baseUrl;
    private JsonObject data;
    private int lastId;

    Store(Path seed, String baseUrl) throws IOException {
        this.seed = seed;
        this.baseUrl = baseUrl;
        reset();
    }

    /** Reloads the seed file: every change since is lost and new ids start again. */
    public synchronized void reset() throws IOException {
        String text = Files.readString(seed, StandardCharsets.UTF_8).replace("{host}", baseUrl);
        data = JsonParser.parseString(text).getAsJsonObject();
        lastId = 1000;
    }

    /** The stubs/ folder the seed came from. */
    public Path dir() {
        return seed.getParent();
    }

    /** The objects of a collection, in order (a new list of the live objects; empty when the key is absent). */
    public synchronized List<JsonObject> list(String collection) {
        List<JsonObject> result = new ArrayList<>();
        if (data.has(collection)) {
            for (JsonElement e : data.getAsJsonArray(collection)) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    /** The first object of a collection that passes test, or null. */
    public synchronized JsonObject first(String collection, Predicate<JsonObject> test) {
        for (JsonObject o : list(collection)) {
            if (test.test(o)) {
                return o;
            }
        }
        return null;
    }

    /** Appends item to a collection (created when absent) and returns it. */
    public synchronized JsonObject add(String collection, JsonObject item) {
        if (!data.has(collection)) {
            data.add(collection, new JsonArray());
        }
        data.getAsJsonArray(collection).add(item);
        return item;
    }

    /** Removes item, a live object of the collection; false when it is not there. */
    public synchronized boolean remove(String collection, JsonObject item) {
        return data.has(collection) && data.getAsJsonArray(collection).remove(item);
    }

    /** A top-level table (object), or null. */
    public synchronized JsonObject table(String key) {
        return data.has(key) ? data.getAsJsonObject(key) : null;
    }

    /** A new id, prefix + number, unique in this store until reset ("p1001", "p1002", ...; the seed uses fewer digits). */
    public synchronized String newId(String prefix) {
        return prefix + (++lastId);
    }

    /** An absolute URL on this server: url("img/a.png") = "http://127.0.0.1:<port>/img/a.png". */
    public String url(String path) {
        return baseUrl + path;
    }

    /** Now as display text, "2024-05-01 10:20". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The whole store as JSON text. */
    public synchronized String toJson() {
        return Reply.GSON.toJson(data);
    }

    /** The string value of o.key; "" when missing or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A new object with these keys of o, copied; a missing or null key becomes "" (never null, §1.7). */
    public static JsonObject pick(JsonObject o, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) {
            JsonElement e = o.get(key);
            if (e == null || e.isJsonNull()) {
                result.addProperty(key, "");
            } else {
                result.add(key, e.deepCopy());
            }
        }
        return result;
    }
}
